/*
 * Startup work for the native service, using NativeService's static context. It first provisions
 * the account, tags crash reports with the loaded realm value and keeps the resolver alive. It
 * then runs a provisioning check and finally starts background registration. Each of these three
 * groups has its own try, so a failure in one does not stop the next.
 */
package com.eldetor.pro.mms;

import com.crittercism.app.Crittercism;

final class NativeStartupRunnable implements Runnable {
    final NativeService service;

    NativeStartupRunnable(NativeService svc) {
        this.service = svc;
    }

    @Override
    public final void run() {
        try {
            NativeService.provisionAccount(false, NativeService.context);
            Crittercism.setUsername(NativeService.loadRealmDn(NativeService.context));
            ContactResolver.keepAlive(NativeService.context);
        } catch (Exception e) {
        }
        try {
            ContactResolver.provisionCheck(NativeService.context, NativeService.loadRealmDn(NativeService.context));
        } catch (Exception e) {
        }
        try {
            AppUtils.startBackgroundRegistration(NativeService.context, true, false);
        } catch (Exception e) {
        }
    }
}

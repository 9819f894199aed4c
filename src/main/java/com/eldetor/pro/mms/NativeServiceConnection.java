/*
 * Ties the remote service binding to the static NativeService.appState field. On connect, it
 * stores the binder wrapped by ServiceStub.asInterface; on disconnect, it sets the field back to
 * null. Code reading appState therefore has to handle null while the service is unbound.
 */
package com.eldetor.pro.mms;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.remote.service.api.ServiceStub;

final class NativeServiceConnection implements ServiceConnection {
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        NativeService.appState = null;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        NativeService.appState = ServiceStub.asInterface(iBinder);
    }
}

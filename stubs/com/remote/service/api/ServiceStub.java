package com.remote.service.api;

import com.android.vending.billing.IInAppBillingService;

/**
 * Stand-in for the obfuscated name of IInAppBillingService.Stub: the app reaches
 * IInAppBillingService.Stub.asInterface(IBinder) through this name.
 */
public abstract class ServiceStub extends IInAppBillingService.Stub {
}

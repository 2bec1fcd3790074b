/*
 * Declares the four billing calls as an interface, plus a Stub that resolves only binders in the
 * same process. The Stub registers itself under DESCRIPTOR when it is built, so asInterface on
 * that same binder finds it through queryLocalInterface. A binder from another process yields no
 * local interface and gives null, since no proxy is written here.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The billing service calls that InAppBill makes (API version 3), written as a plain interface.
 * A service running in the app's own process hands over its Stub, which asInterface returns.
 */
public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        /**
         * The key that both attachInterface and queryLocalInterface use; the two must match for
         * asInterface to find the Stub.
         */
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The implementation behind a binder of this process, or null when there is none.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A local interface of any other type also yields null.
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder.
            return this;
        }
    }
}

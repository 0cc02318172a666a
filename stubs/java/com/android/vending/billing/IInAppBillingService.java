// Stand-in for com.android.vending.billing.IInAppBillingService (the Play Billing v3 AIDL interface; not
// served here), shaped as the AIDL compiler would make it, with only the methods the app calls.
// There is no Play Store behind it: Stub.asInterface() on a remote binder gives an answerer that hands out
// nothing (RESPONSE_CODE 3 = BILLING_UNAVAILABLE, no SKUs, no purchases, no buy intent).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		// 결제 불가 (BILLING_UNAVAILABLE)
		static final int BILLING_UNAVAILABLE = 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IInAppBillingService) {
				return (IInAppBillingService) iin;
			}
			// An AIDL-generated stub would wrap a remote binder in a proxy that forwards each call
			// across it; here mRemote only backs asBinder().
			return new Unavailable(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Unavailable implements IInAppBillingService {
			private final IBinder mRemote;

			Unavailable(IBinder remote) {
				mRemote = remote;
			}

			private static Bundle unavailable() {
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
				return b;
			}

			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				return unavailable();
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				return unavailable();
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				return unavailable();
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				return BILLING_UNAVAILABLE;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}
		}
	}
}

// Stand-in for Google Play's in-app billing service interface (the AIDL com.android.vending.billing.IInAppBillingService, API 3, that apps copy into their source; not served): the calls BillingHelper makes; plain stand-in.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Google Play's billing service as the app sees it once bound. Answers carry "RESPONSE_CODE" (0 = OK) and their
 * data in Bundles, as Play's do.
 */
public interface IInAppBillingService
{
	/**
	 * Unlike the interface Play's AIDL generates, this one doesn't extend IInterface, has no
	 * Stub.asInterface and declares no consumePurchase.
	 */
	int isBillingSupported( int apiVersion, String packageName, String type ) throws RemoteException;

	/**
	 * skusBundle holds "ITEM_ID_LIST"; the answer's "DETAILS_LIST" holds one JSON object per known product.
	 */
	Bundle getSkuDetails( int apiVersion, String packageName, String type, Bundle skusBundle ) throws RemoteException;

	Bundle getBuyIntent( int apiVersion, String packageName, String sku, String type, String developerPayload ) throws RemoteException;

	/**
	 * The answer's "INAPP_PURCHASE_DATA_LIST" holds the owned purchases as JSON.
	 */
	Bundle getPurchases( int apiVersion, String packageName, String type, String continuationToken ) throws RemoteException;
}

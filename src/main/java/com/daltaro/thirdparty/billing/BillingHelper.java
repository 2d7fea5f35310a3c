/*
 * Wraps the bound IInAppBillingService in a small state machine. startSetup must succeed first,
 * since every other operation calls checkSetupDone and throws IllegalStateException otherwise.
 * queryInventoryAsync and the purchase flow bracket their work with flagStartAsync and
 * flagEndAsync, so starting a second one while the first is flagged throws. Despite the names,
 * both run synchronously on the caller's thread and report to their listener before returning.
 * Listeners receive failures as BillingResult codes: Google Play's non-negative codes, or this
 * helper's codes from -1001 down. checkPurchases instead throws its remote and JSON failures to
 * the caller.
 */
package com.daltaro.thirdparty.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.daltaro.application.VictoriousApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3) for subscriptions: setup, the products' details, a
 * purchase and the purchases the device already owns. One operation runs at a time.
 */
public class BillingHelper
{
	private static final String TAG = "BillingHelper";

	/**
	 * Google Play's success code. The negative codes below are the helper's own, described by
	 * HELPER_DESCRIPTIONS at index -1000 - code.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_HELPER_REMOTE_EXCEPTION = -1001;
	public static final int BILLING_HELPER_BAD_RESPONSE = -1002;
	public static final int BILLING_HELPER_USER_CANCELLED = -1005;
	public static final int BILLING_HELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int BILLING_HELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_SUBS = "subs";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

	/**
	 * Indexed by response code: entry 7 is the text for code 7.
	 */
	private static final String[] RESPONSE_DESCRIPTIONS = ( "0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/"
			+ "4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned" ).split( "/" );
	/**
	 * Indexed by -1000 - code: code -1005 gives index 5, the entry for -1005, and entry 0 belongs
	 * to -1000 itself.
	 */
	private static final String[] HELPER_DESCRIPTIONS = ( "0:OK/-1001:Remote exception during initialization/"
			+ "-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/"
			+ "-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
			+ "-1009:Subscriptions not available/-1010:Invalid consumption attempt" ).split( "/" );

	/** The app's public key in Google Play; purchases are verified by the backend, which receives the token. */
	private final String publicKey;
	private IInAppBillingService service;
	private String packageName;
	private boolean setupDone;
	/**
	 * Set by flagStartAsync and cleared by flagEndAsync; asyncOperation names the current
	 * operation for the error message.
	 */
	private boolean asyncInProgress;
	private String asyncOperation = "";
	/**
	 * The request code of the purchase in flight. handleActivityResult acts only on results with
	 * this code, and only while purchaseListener is set.
	 */
	private int requestCode;
	/**
	 * Set only between a successful getBuyIntent and finishPurchase, which clears it before
	 * reporting so a result is delivered once.
	 */
	private BillingListener purchaseListener;

	public interface SetupListener
	{
		void onSetupFinished( BillingResult result );
	}

	public interface BillingListener
	{
		void onInventoryQueried( BillingResult result, Inventory inventory );

		void onPurchaseFinished( BillingResult result, Purchase purchase );
	}

	public interface PurchaseCheckListener
	{
		void onAlreadyOwned( String orderId, String token );
	}

	public BillingHelper( String publicKey )
	{
		this.publicKey = publicKey;
	}

	/**
	 * Binds Google Play's billing service and checks that it sells subscriptions to this app.
	 */
	public void startSetup( SetupListener listener )
	{
		BillingResult result;
		// A call after a successful setup does not bind again; it reports OK at once.
		if( setupDone )
		{
			result = new BillingResult( BILLING_RESPONSE_RESULT_OK, "Setup successful." );
		}
		else
		{
			// The service is bound on every call until setup succeeds, so a failed setup can be
			// retried.
			service = InAppBillingService.bind();
			packageName = VictoriousApp.getAppContext().getPackageName();
			try
			{
				int response = service.isBillingSupported( API_VERSION, packageName, ITEM_TYPE_SUBS );
				if( response == BILLING_RESPONSE_RESULT_OK )
				{
					setupDone = true;
					result = new BillingResult( response, "Setup successful." );
				}
				else
				{
					// Any non-OK support answer is reported with the helper's code -1009 instead
					// of Google Play's own code.
					result = new BillingResult( BILLING_HELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Error checking for billing v3 support." );
				}
			}
			catch( RemoteException e )
			{
				result = new BillingResult( BILLING_HELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing." );
			}
		}
		// The listener is called synchronously, before startSetup returns; with a null listener
		// the result is dropped.
		if( listener != null )
		{
			listener.onSetupFinished( result );
		}
	}

	/**
	 * Reports each subscription the device already owns to the listener, with its order id and purchase token.
	 */
	public void checkPurchases( PurchaseCheckListener listener ) throws JSONException, RemoteException
	{
		checkSetupDone( "checkPurchases" );
		// Unlike the flagged operations, this one does not take the async flag. A non-OK answer is
		// only logged, and the listener hears nothing.
		Bundle owned = service.getPurchases( API_VERSION, packageName, ITEM_TYPE_SUBS, null );
		int response = getResponseCodeFromBundle( owned );
		if( response != BILLING_RESPONSE_RESULT_OK )
		{
			Log.w( TAG, "getPurchases() failed: " + getResponseDesc( response ) );
			return;
		}
		// Each entry is one purchase's JSON. A malformed entry throws JSONException out of the
		// loop, so the purchases after it are not reported.
		ArrayList<String> purchases = owned.getStringArrayList( "INAPP_PURCHASE_DATA_LIST" );
		if( purchases == null )
		{
			return;
		}
		for( String purchaseData : purchases )
		{
			Purchase purchase = new Purchase( purchaseData );
			listener.onAlreadyOwned( purchase.getOrderId(), purchase.getToken() );
		}
	}

	/**
	 * Asks Google Play for the details (price, title) of these subscriptions; the answer goes to the listener.
	 */
	public void queryInventoryAsync( boolean querySkuDetails, List<String> moreSkus, BillingListener listener )
	{
		checkSetupDone( "queryInventory" );
		// checkSetupDone runs first, so a helper that is not set up throws before the async flag
		// is taken.
		flagStartAsync( "refresh inventory" );
		BillingResult result;
		Inventory inventory = new Inventory();
		try
		{
			int response = BILLING_RESPONSE_RESULT_OK;
			// When details are not wanted or no skus are given, nothing is asked, and the result
			// is OK with an empty inventory.
			if( querySkuDetails && moreSkus != null && !moreSkus.isEmpty() )
			{
				response = querySkuDetails( inventory, moreSkus );
			}
			result = new BillingResult( response, response == BILLING_RESPONSE_RESULT_OK
					? "Inventory refresh successful." : "Error refreshing inventory (querying prices of items)." );
		}
		catch( RemoteException e )
		{
			result = new BillingResult( BILLING_HELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory." );
		}
		catch( JSONException e )
		{
			result = new BillingResult( BILLING_HELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory." );
		}
		// The flag is cleared before the listener runs, so the listener can start the next
		// operation.
		flagEndAsync();
		if( listener != null )
		{
			// On failure the listener gets a null inventory, never a partial one.
			listener.onInventoryQueried( result, result.isSuccess() ? inventory : null );
		}
	}

	/**
	 * Buys a subscription. Google Play answers with the purchase or a failure; either goes to the listener's
	 * onPurchaseFinished.
	 */
	public void launchSubscriptionPurchaseFlow( Activity activity, String sku, int requestCode, BillingListener listener, String extraData )
	{
		checkSetupDone( "launchPurchaseFlow" );
		flagStartAsync( "launchPurchaseFlow" );
		try
		{
			// extraData is passed to Google Play as the developer payload.
			Bundle buyIntentBundle = service.getBuyIntent( API_VERSION, packageName, sku, ITEM_TYPE_SUBS, extraData );
			int response = getResponseCodeFromBundle( buyIntentBundle );
			if( response != BILLING_RESPONSE_RESULT_OK )
			{
				Log.e( TAG, "Unable to buy item, Error response: " + getResponseDesc( response ) );
				// The flag is cleared before reporting, so the listener may retry at once.
				flagEndAsync();
				if( listener != null )
				{
					listener.onPurchaseFinished( new BillingResult( response, "Unable to buy item" ), null );
				}
				return;
			}
			// The request code and listener are stored before finishing, because finishPurchase
			// reads the listener from the field.
			this.requestCode = requestCode;
			purchaseListener = listener;
			// No store screen here: the service answers with what that screen returns as its result.
			Intent data = new Intent();
			data.putExtras( buyIntentBundle );
			// The buy bundle is passed as the extras of an OK result, so finishPurchase reads its
			// RESPONSE_CODE and its purchase data.
			finishPurchase( Activity.RESULT_OK, data );
		}
		catch( RemoteException e )
		{
			flagEndAsync();
			if( listener != null )
			{
				listener.onPurchaseFinished( new BillingResult( BILLING_HELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow" ), null );
			}
		}
	}

	/**
	 * Takes the purchase screen's result. Returns false when it was the running purchase's (consumed here), true
	 * when the result is not a billing one and is left to the activity.
	 */
	public boolean handleActivityResult( int requestCode, int resultCode, Intent data )
	{
		// With a different request code, or with no purchase pending, the result is left to the
		// caller.
		if( requestCode != this.requestCode || purchaseListener == null )
		{
			return true;
		}
		finishPurchase( resultCode, data );
		return false;
	}

	private void finishPurchase( int resultCode, Intent data )
	{
		// The listener is taken and the field cleared first, so the same purchase cannot be
		// reported twice.
		BillingListener listener = purchaseListener;
		purchaseListener = null;
		checkSetupDone( "handleActivityResult" );
		flagEndAsync();

		BillingResult result;
		Purchase purchase = null;
		if( data == null )
		{
			result = new BillingResult( BILLING_HELPER_BAD_RESPONSE, "Null data in billing activity result." );
		}
		else
		{
			int response = getResponseCodeFromIntent( data );
			String purchaseData = data.getStringExtra( RESPONSE_INAPP_PURCHASE_DATA );
			// Success needs all three: an OK activity result, an OK response code and purchase
			// data.
			if( resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null )
			{
				try
				{
					purchase = new Purchase( purchaseData );
					result = new BillingResult( BILLING_RESPONSE_RESULT_OK, "Success" );
				}
				catch( JSONException e )
				{
					result = new BillingResult( BILLING_HELPER_BAD_RESPONSE, "Failed to parse purchase data." );
				}
			}
			else if( resultCode == Activity.RESULT_OK )
			{
				// An OK activity result with an OK code but no purchase data becomes -1006. A
				// non-OK code is passed on as it is, for example 7 for an item already owned.
				result = new BillingResult( response == BILLING_RESPONSE_RESULT_OK ? BILLING_HELPER_UNKNOWN_PURCHASE_RESPONSE : response,
						"Problem purchasing item." );
			}
			else if( resultCode == Activity.RESULT_CANCELED )
			{
				// RESULT_CANCELED maps to -1005, whatever code the bundle holds.
				result = new BillingResult( BILLING_HELPER_USER_CANCELLED, "User canceled." );
			}
			else
			{
				result = new BillingResult( BILLING_HELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response." );
			}
		}
		if( listener != null )
		{
			listener.onPurchaseFinished( result, purchase );
		}
	}

	/**
	 * Ends the operation in progress, so that a new one may start.
	 */
	public void endAsyncOperation()
	{
		flagEndAsync();
	}

	/**
	 * Unbinds the billing service; the helper cannot be used afterwards.
	 */
	public void dispose()
	{
		setupDone = false;
		// Only references are dropped here. With setupDone false, every later operation except
		// startSetup throws.
		service = null;
		purchaseListener = null;
	}

	private int querySkuDetails( Inventory inventory, List<String> skus ) throws RemoteException, JSONException
	{
		Bundle query = new Bundle();
		// The skus are copied into an ArrayList, the type putStringArrayList takes.
		query.putStringArrayList( "ITEM_ID_LIST", new ArrayList<>( skus ) );
		Bundle skuDetails = service.getSkuDetails( API_VERSION, packageName, ITEM_TYPE_SUBS, query );
		// A reply without DETAILS_LIST is a failure even when its code says OK: a missing code or
		// a code of 0 becomes -1002.
		if( !skuDetails.containsKey( "DETAILS_LIST" ) )
		{
			int response = getResponseCodeFromBundle( skuDetails );
			return response != BILLING_RESPONSE_RESULT_OK ? response : BILLING_HELPER_BAD_RESPONSE;
		}
		for( String json : skuDetails.getStringArrayList( "DETAILS_LIST" ) )
		{
			JSONObject details = new JSONObject( json );
			// optString turns missing fields into empty strings. A later entry with the same
			// productId replaces the earlier one in the inventory.
			inventory.addSkuDetails( new SkuDetails( details.optString( "productId" ), details.optString( "price" ), details.optString( "title" ) ) );
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	private void checkSetupDone( String operation )
	{
		if( !setupDone )
		{
			throw new IllegalStateException( "BillingHelper is not set up. Can't perform operation: " + operation );
		}
	}

	private void flagStartAsync( String operation )
	{
		if( asyncInProgress )
		{
			throw new IllegalStateException( "Can't start async operation (" + operation
					+ ") because another async operation(" + asyncOperation + ") is in progress." );
		}
		asyncOperation = operation;
		asyncInProgress = true;
	}

	private void flagEndAsync()
	{
		asyncOperation = "";
		asyncInProgress = false;
	}

	private static int getResponseCodeFromBundle( Bundle bundle )
	{
		// A null bundle is treated the same as a bundle with no code.
		Object code = bundle == null ? null : bundle.get( RESPONSE_CODE );
		if( code == null )
		{
			// A missing code means OK, as Google Play leaves it out then.
			return BILLING_RESPONSE_RESULT_OK;
		}
		if( code instanceof Number )
		{
			return ((Number) code).intValue();
		}
		// A code that is not numeric, such as a String, is thrown as an unchecked exception
		// instead of being returned as a result.
		throw new RuntimeException( "Unexpected type for bundle response code: " + code.getClass().getName() );
	}

	private static int getResponseCodeFromIntent( Intent intent )
	{
		return getResponseCodeFromBundle( intent.getExtras() );
	}

	static String getResponseDesc( int code )
	{
		// Codes from -1000 down use the helper table. For example, -1002 gives index 2, "-1002:Bad
		// response received", while -1020 is past the end and gives "-1020:Unknown IAB Helper
		// Error".
		if( code <= -1000 )
		{
			int index = -1000 - code;
			return index >= 0 && index < HELPER_DESCRIPTIONS.length ? HELPER_DESCRIPTIONS[index] : code + ":Unknown IAB Helper Error";
		}
		// Other negative codes such as -5, and codes from 9 up, fall through to "<code>:Unknown".
		return code >= 0 && code < RESPONSE_DESCRIPTIONS.length ? RESPONSE_DESCRIPTIONS[code] : code + ":Unknown";
	}
}

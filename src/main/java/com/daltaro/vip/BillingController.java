/*
 * Wraps a BillingHelper so callers can run setup, purchase checks, product detail queries and
 * subscription purchases, with each outcome reported through a BillingEvents listener. Every
 * helper call gets the same BillingCallbacks object, which holds the controller only weakly and
 * turns each helper result into one success or failure event. The usual order is
 * checkDeviceSubscriptions, then, after onSetupSuccess, queryPurchases or querySkuDetails, then
 * launchPurchase. dispose releases the helper and leaves the controller without one.
 */
package com.daltaro.vip;

import android.app.Activity;
import android.os.RemoteException;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.application.VictoriousApp;
import com.daltaro.thirdparty.billing.BillingHelper;
import com.daltaro.thirdparty.billing.BillingResult;
import com.daltaro.thirdparty.billing.Inventory;
import com.daltaro.thirdparty.billing.Purchase;
import com.daltaro.thirdparty.billing.SkuDetails;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BillingController
{
	BillingHelper billingClient;
	/**
	 * Created once per controller and reused for every helper call, so all results reach this
	 * controller's listener.
	 */
	BillingCallbacks callbacks = new BillingCallbacks( this );
	private BillingEvents listener;
	/**
	 * Set only by the two-argument constructor, so launchPurchase needs a controller built with an
	 * activity. It is held weakly so the controller does not keep the activity alive.
	 */
	private WeakReference<Activity> activityRef;
	/**
	 * Static, so every controller shares one SKU list: setSkuList on any instance replaces it for
	 * all, and collectSkuDetails reads it when inventory arrives.
	 */
	private static List<String> skuList = new ArrayList<>();
	/**
	 * True when the controller is built without an activity, which lets checkDeviceSubscriptions
	 * run with no SKU list set.
	 */
	private boolean deviceCheckOnly = false;

	public BillingController( BillingEvents listener )
	{
		deviceCheckOnly = true;
		this.listener = listener;
		initBillingClient();
	}

	public BillingController( BillingEvents listener, Activity activity )
	{
		deviceCheckOnly = false;
		this.listener = listener;
		activityRef = new WeakReference<>( activity );
		initBillingClient();
	}

	public BillingHelper getBillingClient()
	{
		return billingClient;
	}

	private void initBillingClient()
	{
		String productKey = VictoriousApp.getAppContext().getResources().getString( R.string.google_play_key );
		billingClient = new BillingHelper( productKey );
	}

	public void setSkuList( List<String> skuList )
	{
		BillingController.skuList = skuList;
	}

	public void checkDeviceSubscriptions()
	{
		// A controller built with an activity needs a non-empty SKU list. For example, such a
		// controller with no SKUs reports onSetupFailure and never starts setup, while a
		// device-check-only controller proceeds.
		if( !deviceCheckOnly && AppUtils.isEmpty( skuList ) )
		{
			final String exception = "Cannot make request, key parameters are not properly set. " +
					"checkDeviceSubscriptions: " + deviceCheckOnly + ", " +
					"is skulist empty: " + AppUtils.isEmpty( skuList );
			listener.onSetupFailure( exception );
			return;
		}

		// dispose nulls the helper, so calling setup after dispose builds a fresh one with the
		// same resource key.
		if( getBillingClient() == null )
		{
			initBillingClient();
		}

		// The result arrives later in BillingCallbacks.onSetupFinished.
		getBillingClient().startSetup( callbacks );
	}

	public void queryPurchases()
	{
		try
		{
			// Results arrive through the callbacks. JSON or remote errors are only printed, so the
			// listener gets no event for them.
			billingClient.checkPurchases( callbacks );
		}
		catch( JSONException | RemoteException e )
		{
			e.printStackTrace();
		}
	}

	public void querySkuDetails()
	{
		try
		{
			// The result arrives in onInventoryQueried, which keeps only details for SKUs in this
			// shared list.
			billingClient.queryInventoryAsync( true, skuList, callbacks );
		}
		catch( IllegalStateException e )
		{
			e.printStackTrace();
		}
	}

	public void launchPurchase( String sku )
	{
		billingClient.endAsyncOperation();

		try
		{
			Activity activity = activityRef.get();
			// If the activity has already been collected, no flow starts and the listener gets no
			// event.
			if( activity != null )
			{
				billingClient.launchSubscriptionPurchaseFlow( activity, sku, 10000, callbacks, null );
			}
		}
		catch( IllegalStateException e )
		{
			e.printStackTrace();
		}
	}

	public void dispose()
	{
		try
		{
			if( billingClient != null )
			{
				billingClient.dispose();
			}
		}
		catch( Exception ignored )
		{
		}
		// Exceptions from the helper's dispose are swallowed. The field is nulled either way, so a
		// later checkDeviceSubscriptions rebuilds the helper.
		billingClient = null;
	}

	/**
	 * One object serves as the helper's setup, purchase-check and purchase listener.
	 */
	static class BillingCallbacks implements BillingHelper.BillingListener, BillingHelper.SetupListener, BillingHelper.PurchaseCheckListener
	{
		/**
		 * Held weakly so pending helper callbacks do not keep a discarded controller alive; every
		 * callback returns silently once the controller is gone.
		 */
		private final WeakReference<BillingController> owner;

		public BillingCallbacks( BillingController owner )
		{
			this.owner = new WeakReference<>( owner );
		}

		@Override
		public void onSetupFinished( BillingResult result )
		{
			BillingController controller = owner.get();
			if( controller == null )
			{
				// the controller no longer exists
				return;
			}

			if( controller.billingClient != null )
			{
				controller.billingClient.endAsyncOperation();
			}

			// Success needs a non-null successful result and a helper that has not been disposed
			// in the meantime. Every other case is reported as a failure, using the result's
			// message when there is one.
			if( result != null && result.isSuccess() && controller.billingClient != null )
			{
				if( result.isSuccess() )
				{
					controller.listener.onSetupSuccess( "successful startup" );
				}
			}
			else
			{
				if( result != null )
				{
					controller.listener.onSetupFailure( result.getMessage() );
				}
				else
				{
					controller.listener.onSetupFailure( "setup failed" );
				}
			}
		}

		@Override
		public void onInventoryQueried( BillingResult result, Inventory inventory )
		{
			BillingController controller = owner.get();
			if( controller == null )
			{
				// the controller no longer exists
				return;
			}
			// Starts as a failure, and only a non-empty SKU detail list clears it. A null result,
			// a failed result, or a success with no matching SKUs all end in onInventoryFailure. A
			// null inventory with a result that is not a failure does too, and it keeps the
			// default "successful query" message.
			boolean failure = true;
			String message = "successful query";
			if( result == null )
			{
				message = "Key parameters are null";
			}
			else if( result.isFailure() )
			{
				message = "Query for the inventory failed in the mQueryFinishedListener. Details: " + result.getMessage();
			}
			else if( inventory != null && result.isSuccess() )
			{
				ArrayList<SkuDetails> productSkuList = collectSkuDetails( inventory );
				if( productSkuList.size() > 0 )
				{
					failure = false;
					controller.listener.onInventoryLoaded( productSkuList, "successful query" );
				}
				else
				{
					message = "Failed while querying details for product SKUs";
				}
			}

			if( failure )
			{
				controller.listener.onInventoryFailure( message );
			}
		}

		@Override
		public void onPurchaseFinished( BillingResult result, Purchase purchase )
		{
			BillingController controller = owner.get();
			if( controller == null )
			{
				// the controller no longer exists
				return;
			}
			// Success also needs a purchase with an order ID. A successful result without one
			// falls through with the default message, so onPurchaseFailure receives "Transaction
			// completed".
			boolean failure = true;
			String message = "Transaction completed";

			if( result == null )
			{
				message = "Null input parameters, cannot proceed";
			}
			else if( result.isFailure() )
			{
				message = "Transaction failed. Error details: " + result.getMessage();
			}
			else if( purchase != null && result.isSuccess() && purchase.getOrderId() != null )
			{
				failure = false;
				controller.listener.onPurchaseSuccess( purchase.getOrderId(), purchase.getToken(), "Transaction completed" );
			}

			if( failure )
			{
				controller.listener.onPurchaseFailure( message );
			}
		}

		/**
		 * Keeps the order of the shared SKU list and drops SKUs that have no details. For example,
		 * list [a, b] with details only for b gives [b].
		 */
		ArrayList<SkuDetails> collectSkuDetails( Inventory inventory )
		{
			ArrayList<SkuDetails> productSkuList = new ArrayList<>();
			for( String sku : BillingController.skuList )
			{
				SkuDetails skuDetail = inventory.getSkuDetails( sku );
				if( skuDetail != null )
				{
					productSkuList.add( skuDetail );
				}
			}
			return productSkuList;
		}

		@Override
		public void onAlreadyOwned( String orderId, String receipt )
		{
			BillingController controller = owner.get();
			if( controller == null || orderId == null || receipt == null )
			{
				return;
			}
			controller.listener.onPurchaseSuccess( orderId, receipt, "Already subscribed" );
		}
	}

}

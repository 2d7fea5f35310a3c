/*
 * Decides whether VIP content must be paygated, opens the paygate screen, and runs a subscription
 * check on the device. initBilling creates one static BillingController, and its
 * VipBillingListener follows a successful setup with a purchase check. A reported purchase or an
 * already-owned subscription is tracked, sent to the back end for validation, and the user is
 * marked VIP locally without waiting for that validation. The static billing field and the
 * sessionGranted flag are shared by all these methods.
 */
package com.daltaro.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daltaro.api.ApiException;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.InitData;
import com.daltaro.model.Model;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.PurchaseData;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.VipData;
import com.daltaro.net.Requests;
import com.daltaro.paygate.VipPayGateActivity;
import com.daltaro.thirdparty.billing.SkuDetails;

public class VipManager
{
	private static BillingController billing;
	/**
	 * Set when a purchase is reported during this session, so needsPaygate lets the user through
	 * even when the stored VIP data is missing or inactive. It is reset when initBilling creates a
	 * new controller.
	 */
	static boolean sessionGranted = false;

	public static boolean needsPaygate()
	{
		boolean result = false;
		if( isSubscriptionEnabled() )
		{
			User user = ComponentFacade.getUserLogin();
			VipData vipData = user != null ? user.getVip() : null;
			// For example, with subscriptions enabled, inactive VIP data and no session grant, the
			// result is true; if subscriptions are disabled, it is always false.
			result = (vipData == null || !vipData.isActive()) && !sessionGranted;
		}
		return result;
	}

	public static boolean isPaygatedContent( ViewedContent viewedContent )
	{
		return FestivalComponentFacade.isVip( viewedContent ) && needsPaygate();
	}

	public static boolean isAvailable()
	{
		return true;
	}


	/**
	 * contentReference may be null, as openPaygateForType passes.
	 */
	public static void openPaygate( final Context context, final int accessType, final ContentReference contentReference )
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt( "access_type", accessType );
		bundle.putSerializable( "content_reference", contentReference );
		intent.putExtras( bundle );
		intent.setClass( context, VipPayGateActivity.class );
		context.startActivity( intent );
	}

	public static void openPaygateForType( final Context context, final int accessType )
	{
		openPaygate( context, accessType, null );
	}

	public static void initBilling()
	{
		// Only one controller exists at a time. It is built without an activity, so it can check
		// purchases but cannot launch them.
		if( billing == null )
		{
			sessionGranted = false;
			billing = new BillingController( new VipBillingListener() );
			billing.checkDeviceSubscriptions();
		}
	}

	private static boolean isSubscriptionEnabled()
	{
		Model model = Model.getInstance();
		if( model != null )
		{
			InitData data = model.getInitData();
			// A model without init data counts as subscriptions disabled.
			return data != null && data.getSubscription().isEnabled();
		}

		return false;
	}


	public static void markVipActive()
	{
		UserLogin user = ComponentFacade.getUserLogin();
		if( user != null )
		{
			// Set whenever a user exists, even if that user has no VIP data to update.
			sessionGranted = true;
			VipData vipData = user.getVip();
			if( vipData != null )
			{
				vipData.setIsActive( true );
				user.setVip( vipData );
				// Writes the user back so that later needsPaygate calls read the active flag.
				ComponentFacade.setUserLogin( user );
			}
		}
	}

	/**
	 * Handles the back end's answer to validateVipSubscription. Both outcomes only send tracking,
	 * since the device has already marked the user VIP.
	 */
	private static class VipPurchaseCallback extends WeakCallerCallback
	{
		public VipPurchaseCallback( VipBillingListener caller )
		{
			super( caller );
		}

		@Override
		protected void onFailureCalled( ApiException exception, Object caller )
		{
			handleFailure( exception, (VipBillingListener) caller );
		}

		protected void handleFailure( ApiException exception, VipBillingListener caller )
		{

			String errorText;
			if( exception != null )
			{
				errorText = exception.toString();
			}
			else
			{
				// A null exception gives an empty detail text.
				errorText = "";
			}

			Requests.sendTrackingPingForAppError( 404, "The transaction is successful on Google's side, but our back end failed to verify the transaction: " + errorText );
		}

		@Override
		public void onSuccessCalled( Object payload, Object caller )
		{
			handlePurchase( (PurchaseData) payload, (VipBillingListener) caller );
		}

		public void handlePurchase( PurchaseData purchaseData, VipBillingListener caller )
		{
			VipData vipData = purchaseData.getVipData();

			// A back-end confirmation sends the receipt-from-backend ping. Otherwise an app-error
			// ping is sent and the local VIP state is left as it is.
			if( vipData != null && vipData.isActive() )
			{
				VipTracking tracking = new VipTracking();
				tracking.sendReceiptFromBackend();
			}
			else
			{
				String s = "The transaction is successful on Google's side, but our backend didn't mark the user as VIP during the token verification. The user is marked as VIP on the device.";
				Requests.sendTrackingPingForAppError( 404, s );
			}
		}
	}

	private static class VipBillingListener implements BillingEvents
	{
		@Override
		public void onSetupSuccess( String message )
		{
			if( billing != null )
			{
				// The purchase check reports an owned subscription through onPurchaseSuccess.
				billing.queryPurchases();
			}
		}


		@Override
		public void onSetupFailure( String message )
		{
			if( billing != null )
			{
				// Disposes the controller but keeps the field set, so initBilling will not create
				// another controller.
				billing.dispose();
			}
		}

		@Override
		public void onInventoryLoaded( Iterable<SkuDetails> skuDetailsList, String message )
		{

		}

		@Override
		public void onInventoryFailure( String message )
		{

		}

		@Override
		public void onPurchaseSuccess( String orderId, String token, String message )
		{
			// The store-receipt and send-to-backend pings are sent before validation is requested.
			VipTracking tracking = new VipTracking();
			tracking.sendReceiptFromStore();
			tracking.sendReceiptToBackend();

			String vipUrl = ComponentFacade.getNetworkResources().getPurchaseURL();

			VipPurchaseCallback callback = new VipPurchaseCallback( this );
			Requests.validateVipSubscription( callback, orderId, token, vipUrl );

			// Clearing the field lets initBilling build a new controller later. The user is marked
			// VIP only while a controller is still held.
			if( billing != null )
			{
				billing.dispose();
				billing = null;
				VipManager.markVipActive();
			}
		}

		@Override
		public void onPurchaseFailure( String message )
		{
			if( billing != null )
			{
				billing.dispose();
				billing = null;
			}
		}
	}
}

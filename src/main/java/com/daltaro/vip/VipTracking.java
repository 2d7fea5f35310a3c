/*
 * Sends tracking pings for paygate events. Each method reads its URL list from the paygate screen
 * configuration in ComponentFacade at the time of the call. Most pings go through sendPing, which
 * attaches the session duration; component views and product taps use other Requests methods.
 */
package com.daltaro.vip;

import com.daltaro.application.VictoriousApp;
import com.daltaro.model.ComponentFacade;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingBuilder;

import java.util.List;

public class VipTracking
{
	public VipTracking()
	{
	}

	/**
	 * Each of these getters looks up the paygate screen again on every call instead of caching the
	 * URL list.
	 */
	private static List<String> buttonsProductTapUrls()
	{
		return ComponentFacade.getVipPaygateScreen().getButtonsProduct().getTracking().getButtonTap();
	}

	private static List<String> closeButtonCancelUrls()
	{
		return ComponentFacade.getVipPaygateScreen().getCloseButton().getTracking().getButtonTapCancel();
	}

	private static List<String> componentViewUrls()
	{
		return ComponentFacade.getVipPaygateScreen().getTracking().getComponentViewTrackingUrls();
	}

	private static List<String> receiptFromStoreUrls()
	{
		return ComponentFacade.getVipPaygateScreen().getTracking().getSubscriptionReceiptReceivedFromStore();
	}

	private static List<String> exploreFirstTapUrls()
	{
		return ComponentFacade.getVipPaygateScreen().getButtonExploreFirst().getTracking().getButtonTap();
	}

	private static List<String> takeTourAgainTapUrls()
	{
		return ComponentFacade.getVipPaygateScreen().getButtonTakeTourAgain().getTracking().getButtonTap();
	}

	private static List<String> sendReceiptToBackendUrls()
	{
		return ComponentFacade.getVipPaygateScreen().getTracking().getSubscriptionSendReceiptToBackend();
	}

	private static List<String> receiptFromBackendUrls()
	{
		return ComponentFacade.getVipPaygateScreen().getTracking().getSubscriptionReceiptReceivedFromBackend();
	}

	private static List<String> sendUserToStoreUrls()
	{
		return ComponentFacade.getVipPaygateScreen().getTracking().getSubscriptionSendUserToStore();
	}


	private void sendPing( List<String> list )
	{
		// Every ping sent through this helper carries the app's current session duration.
		Requests.sendTrackingPingWithSessionTime( list, VictoriousApp.getSessionDuration() );
	}


	public void sendReceiptFromStore()
	{
		sendPing( receiptFromStoreUrls() );
	}

	public void sendCloseCancel()
	{
		sendPing( closeButtonCancelUrls() );
	}

	public void sendComponentView()
	{
		// Uses the request variant that adds room, trigger and content ID in place of session
		// time.
		Requests.sendTrackingPingWithRoomIdAndTriggerAndContentId( componentViewUrls() );
	}

	public void sendSkuTap( final String sku )
	{
		// Replaces the %%SKU%% macro in each product-tap URL with the tapped SKU before sending.
		Requests.sendTrackingPing( new TrackingBuilder().addTrackingMacro( "%%SKU%%", sku ).prepareTrackingUrls( buttonsProductTapUrls() ) );
	}

	public void sendReceiptToBackend()
	{
		sendPing( sendReceiptToBackendUrls() );
	}

	public void sendUserToStore()
	{
		sendPing( sendUserToStoreUrls() );
	}

	public void sendReceiptFromBackend()
	{
		sendPing( receiptFromBackendUrls() );
	}

	public void sendExploreFirstTap()
	{
		sendPing( exploreFirstTapUrls() );
	}

	public void sendTakeTourAgainTap()
	{
		sendPing( takeTourAgainTapUrls() );
	}
}

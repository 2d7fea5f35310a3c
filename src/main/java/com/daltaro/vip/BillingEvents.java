/*
 * Contract a BillingController uses to report setup, inventory and purchase outcomes, with one
 * success and one failure method per stage.
 */
package com.daltaro.vip;

import com.daltaro.thirdparty.billing.SkuDetails;

public interface BillingEvents
{
		void onSetupSuccess( String message );

		void onSetupFailure( String message );

		void onInventoryLoaded( Iterable<SkuDetails> skuDetailsList, String message );

		void onInventoryFailure( String message );

		void onPurchaseSuccess( String orderId, String token, String message );

		void onPurchaseFailure( String message );
}

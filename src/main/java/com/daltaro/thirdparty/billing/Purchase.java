/*
 * Parses one purchase's JSON at construction and keeps the raw text for toString. Text that is not
 * valid JSON throws JSONException from the constructor.
 */
package com.daltaro.thirdparty.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it (its INAPP_PURCHASE_DATA JSON): the order id and the purchase token the
 * backend verifies.
 */
public class Purchase
{
	private final String orderId;
	private final String token;
	private final String originalJson;

	public Purchase( String jsonPurchaseInfo ) throws JSONException
	{
		originalJson = jsonPurchaseInfo;
		JSONObject json = new JSONObject( jsonPurchaseInfo );
		// orderId is null when the key is missing.
		orderId = json.optString( "orderId", null );
		// The token is read from "token", then from "purchaseToken", and is an empty string when
		// neither key is present.
		token = json.optString( "token", json.optString( "purchaseToken" ) );
	}

	public String getOrderId()
	{
		return orderId;
	}

	public String getToken()
	{
		return token;
	}

	@Override
	public String toString()
	{
		return "PurchaseInfo:" + originalJson;
	}
}

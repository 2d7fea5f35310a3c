// Stand-in for Google Play's in-app billing service (com.android.vending's InAppBillingService, bound through IInAppBillingService; Google Play is not here): it answers unpaid - it lists the products it is asked about with their prices and owns nothing, and a purchase does not complete; only a test's own grantPurchaseForTest lets one purchase complete; plain stand-in.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The billing service of this device. Its catalogue is the app's subscriptions as the store would list them. A
 * completed purchase gets a purchase token "&lt;base64url of orderId|sku|purchaseTime|packageName&gt;.&lt;hex
 * HMAC-SHA256 of that part&gt;", signed with the key the backend stand-in checks tokens with (standing for the
 * backend's own query to Google Play about a token).
 */
public final class InAppBillingService implements IInAppBillingService
{
	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_UNAVAILABLE = 4;
	static final int RESULT_ERROR = 6;
	static final int RESULT_ITEM_ALREADY_OWNED = 7;

	/** Key shared with stubs/backend (VipPurchases) to sign and check purchase tokens. */
	static final String TOKEN_KEY = "play-stand-in-purchase-tokens";

	/** sku -> price, title of the subscriptions on sale. */
	private static final Map<String, String[]> CATALOGUE = new LinkedHashMap<>();

	static
	{
		CATALOGUE.put( "vip.monthly", new String[]{ "$4.99", "VIP Monthly" } );
		CATALOGUE.put( "vip.yearly", new String[]{ "$39.99", "VIP Yearly" } );
	}

	private static final InAppBillingService SERVICE = new InAppBillingService();
	private static final Set<String> grantedForTest = new HashSet<>();
	private static final List<String> owned = new ArrayList<>();
	private static final SecureRandom random = new SecureRandom();

	private InAppBillingService()
	{
	}

	/**
	 * Binding Google Play's billing service: here the stand-in itself.
	 */
	public static IInAppBillingService bind()
	{
		return SERVICE;
	}

	/**
	 * Test only: the next purchase of this sku completes, as if the user paid.
	 */
	public static synchronized void grantPurchaseForTest( String sku )
	{
		grantedForTest.add( sku );
	}

	/**
	 * Test only: forgets granted and completed purchases.
	 */
	public static synchronized void resetForTest()
	{
		grantedForTest.clear();
		owned.clear();
	}

	@Override
	public int isBillingSupported( int apiVersion, String packageName, String type )
	{
		// The answer comes from the version and type alone; the package name is never checked.
		return apiVersion >= 3 && ("subs".equals( type ) || "inapp".equals( type )) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails( int apiVersion, String packageName, String type, Bundle skusBundle )
	{
		Bundle answer = new Bundle();
		ArrayList<String> asked = skusBundle == null ? null : skusBundle.getStringArrayList( "ITEM_ID_LIST" );
		if( asked == null )
		{
			answer.putInt( "RESPONSE_CODE", RESULT_ERROR );
			return answer;
		}
		ArrayList<String> details = new ArrayList<>();
		try
		{
			for( String sku : asked )
			{
				String[] product = CATALOGUE.get( sku );
				if( product != null )
				{
					JSONObject json = new JSONObject();
					json.put( "productId", sku );
					json.put( "type", type );
					json.put( "price", product[0] );
					// Every price is read as a dollar amount after its first character and
					// reported in USD, and the listed type is whichever type the caller asked for;
					// Google Play lists only products of the asked type, each under its own type.
					json.put( "price_amount_micros", Math.round( Double.parseDouble( product[0].substring( 1 ) ) * 1000000 ) );
					json.put( "price_currency_code", "USD" );
					json.put( "title", product[1] );
					details.add( json.toString() );
				}
			}
		}
		catch( JSONException e )
		{
			throw new IllegalStateException( e );
		}
		answer.putInt( "RESPONSE_CODE", RESULT_OK );
		answer.putStringArrayList( "DETAILS_LIST", details );
		return answer;
	}

	/**
	 * No payment can be taken here, so a purchase ends with an error, unless a test granted it: then it completes
	 * at once (there is no store screen) and the answer holds what the store screen returns, "INAPP_PURCHASE_DATA".
	 */
	@Override
	public synchronized Bundle getBuyIntent( int apiVersion, String packageName, String sku, String type, String developerPayload )
	{
		Bundle answer = new Bundle();
		if( !CATALOGUE.containsKey( sku ) )
		{
			answer.putInt( "RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE );
		}
		else if( ownedPurchase( packageName, sku ) != null )
		{
			answer.putInt( "RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED );
		}
		else if( grantedForTest.remove( sku ) )
		{
			String purchase = newPurchase( packageName, sku, type, developerPayload );
			owned.add( purchase );
			// The answer holds no BUY_INTENT and no INAPP_DATA_SIGNATURE. Google Play returns a
			// PendingIntent here and hands over the purchase data and its signature only when the
			// store screen finishes.
			answer.putInt( "RESPONSE_CODE", RESULT_OK );
			answer.putString( "INAPP_PURCHASE_DATA", purchase );
		}
		else
		{
			answer.putInt( "RESPONSE_CODE", RESULT_ERROR );
		}
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases( int apiVersion, String packageName, String type, String continuationToken )
	{
		// Type and continuation token are ignored, and neither INAPP_PURCHASE_ITEM_LIST nor a
		// signature list is returned; Google Play filters by type and sends those lists too.
		ArrayList<String> purchases = new ArrayList<>();
		for( String purchase : owned )
		{
			if( packageName.equals( field( purchase, "packageName" ) ) )
			{
				purchases.add( purchase );
			}
		}
		Bundle answer = new Bundle();
		answer.putInt( "RESPONSE_CODE", RESULT_OK );
		answer.putStringArrayList( "INAPP_PURCHASE_DATA_LIST", purchases );
		return answer;
	}

	private String ownedPurchase( String packageName, String sku )
	{
		for( String purchase : owned )
		{
			if( packageName.equals( field( purchase, "packageName" ) ) && sku.equals( field( purchase, "productId" ) ) )
			{
				return purchase;
			}
		}
		return null;
	}

	private static String newPurchase( String packageName, String sku, String type, String developerPayload )
	{
		long time = System.currentTimeMillis();
		String orderId = String.format( "GPA.%04d-%04d-%04d-%05d", random.nextInt( 10000 ), random.nextInt( 10000 ),
				random.nextInt( 10000 ), random.nextInt( 100000 ) );
		String signed = Base64.getUrlEncoder().withoutPadding().encodeToString(
				(orderId + "|" + sku + "|" + time + "|" + packageName).getBytes( StandardCharsets.UTF_8 ) );
		try
		{
			JSONObject json = new JSONObject();
			json.put( "orderId", orderId );
			json.put( "packageName", packageName );
			json.put( "productId", sku );
			json.put( "purchaseTime", time );
			json.put( "purchaseState", 0 );
			json.put( "developerPayload", developerPayload == null ? "" : developerPayload );
			json.put( "purchaseToken", signed + "." + hmacHex( signed ) );
			json.put( "autoRenewing", "subs".equals( type ) );
			return json.toString();
		}
		catch( JSONException e )
		{
			throw new IllegalStateException( e );
		}
	}

	private static String field( String json, String name )
	{
		try
		{
			return new JSONObject( json ).optString( name, null );
		}
		catch( JSONException e )
		{
			return null;
		}
	}

	private static String hmacHex( String text )
	{
		try
		{
			Mac mac = Mac.getInstance( "HmacSHA256" );
			mac.init( new SecretKeySpec( TOKEN_KEY.getBytes( StandardCharsets.UTF_8 ), "HmacSHA256" ) );
			StringBuilder hex = new StringBuilder();
			for( byte b : mac.doFinal( text.getBytes( StandardCharsets.UTF_8 ) ) )
			{
				hex.append( String.format( "%02x", b ) );
			}
			return hex.toString();
		}
		catch( GeneralSecurityException e )
		{
			throw new IllegalStateException( e );
		}
	}
}

/*
 * Maps each sku to its SkuDetails; only code in the billing package can create or fill it.
 */
package com.daltaro.thirdparty.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The products Google Play listed for a query, by sku.
 */
public class Inventory
{
	private final Map<String, SkuDetails> skuMap = new HashMap<>();

	Inventory()
	{
	}

	public SkuDetails getSkuDetails( String sku )
	{
		return skuMap.get( sku );
	}

	void addSkuDetails( SkuDetails details )
	{
		// A second entry with the same sku replaces the first.
		skuMap.put( details.getSku(), details );
	}
}

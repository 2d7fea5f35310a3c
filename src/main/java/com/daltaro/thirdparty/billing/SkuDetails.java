/*
 * An immutable value holding one product's sku, its store-formatted price and its title, as read
 * from Google Play's details list.
 */
package com.daltaro.thirdparty.billing;

/**
 * A product on sale as Google Play lists it: its sku, its price as the store formats it, and its title.
 */
public class SkuDetails
{
	private final String sku;
	private final String price;
	private final String title;

	public SkuDetails( String sku, String price, String title )
	{
		this.sku = sku;
		this.price = price;
		this.title = title;
	}

	public String getSku()
	{
		return sku;
	}

	public String getPrice()
	{
		return price;
	}

	@Override
	public String toString()
	{
		// The title is read only here; no getter exposes it.
		return "SkuDetails:" + sku + " " + price + " " + title;
	}
}

// Stand-in for Google Play in-app billing (which cannot be had here): one purchase of a SKU.
package com.torvono.billing.util;

public class Purchase
{
	final String mSku;
	final String mDeveloperPayload;

	Purchase( String sku, String developerPayload )
	{
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	@Override
	public String toString()
	{
		return "Purchase: " + mSku + " (payload: " + mDeveloperPayload + ")";
	}
}

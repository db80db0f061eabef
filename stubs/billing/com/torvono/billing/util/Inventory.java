// Stand-in for Google Play in-app billing (which cannot be had here): what the user owns.
package com.torvono.billing.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory
{
	final List<Purchase> mPurchases = new ArrayList<Purchase>();

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>( mPurchases );
	}
}

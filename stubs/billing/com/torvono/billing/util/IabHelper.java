// Stand-in for Google Play in-app billing's helper, as the billing service cannot be had here.
// The purchase screen is an activity started for a result; a SKU is paid for only when a test's own
// call to MarkBoughtForTest says so, so everything else answers unpaid.
package com.torvono.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class IabHelper
{
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished( IabResult result );
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished( IabResult result, Purchase purchase );
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished( IabResult result, Inventory inventory );
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished( Purchase purchase, IabResult result );
	}

	static final String TAG = "IabHelper stand-in";
	public static final String ACTION_PURCHASE = "com.torvono.billing.PURCHASE";

	private static final Set<String> mBoughtSKUs = ConcurrentHashMap.newKeySet();

	boolean m_bDebugLog;
	volatile boolean m_bAsyncInProgress;
	int mPurchaseRequestCode;
	String mPurchaseSku;
	String mPurchasePayload;
	OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * Ignores both arguments; the real helper keeps the key to verify purchase signatures.
	 */
	public IabHelper( Context ctx, String base64PublicKey )
	{
	}

	// Tests only: the user has paid for this SKU
	public static void MarkBoughtForTest( String sku )
	{
		mBoughtSKUs.add( sku );
	}

	public void enableDebugLogging( boolean enable )
	{
		m_bDebugLog = enable;
	}

	public void startSetup( OnIabSetupFinishedListener listener )
	{
		// Reports success at once on the calling thread, where the real helper first binds to the
		// billing service and answers when it connects.
		listener.onIabSetupFinished( new IabResult( 0, "Setup successful." ) );
	}

	public boolean IsAsyncInProgress()
	{
		return m_bAsyncInProgress;
	}

	public void launchPurchaseFlow( Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData )
	{
		if( m_bDebugLog ) Log.d( TAG, "Launching purchase flow for " + sku );
		m_bAsyncInProgress = true;
		mPurchaseRequestCode = requestCode;
		mPurchaseSku = sku;
		mPurchasePayload = extraData;
		mPurchaseListener = listener;
		act.startActivityForResult( new Intent( ACTION_PURCHASE ).putExtra( "sku", sku ), requestCode );
	}

	public boolean handleActivityResult( int requestCode, int resultCode, Intent data )
	{
		if( mPurchaseListener == null || requestCode != mPurchaseRequestCode ) return false;

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		m_bAsyncInProgress = false;
		if( resultCode != Activity.RESULT_OK )
			listener.onIabPurchaseFinished( new IabResult( 1, "User cancelled." ), null );
		else if( !mBoughtSKUs.contains( mPurchaseSku ) )
			listener.onIabPurchaseFinished( new IabResult( 6, "Not paid: " + mPurchaseSku ), null );
		else
			listener.onIabPurchaseFinished( new IabResult( 0, "Success" ), new Purchase( mPurchaseSku, mPurchasePayload ) );
		return true;
	}

	/**
	 * Answers synchronously, while the real helper queries on a background thread.
	 */
	public void queryInventoryAsync( QueryInventoryFinishedListener listener )
	{
		Inventory inventory = new Inventory();
		for( String sku : mBoughtSKUs )
		{
			inventory.mPurchases.add( new Purchase( sku, "" ) );
		}
		listener.onQueryInventoryFinished( new IabResult( 0, "Inventory refresh successful." ), inventory );
	}

	public void consumeAsync( Purchase purchase, OnConsumeFinishedListener listener )
	{
		mBoughtSKUs.remove( purchase.getSku() );
		listener.onConsumeFinished( purchase, new IabResult( 0, "Successful consume of sku " + purchase.getSku() ) );
	}

	public void dispose()
	{
		mPurchaseListener = null;
		m_bAsyncInProgress = false;
	}
}

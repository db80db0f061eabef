package com.torvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.torvono.billing.util.IabHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

// Each test takes SKUs of its own: what a test marks bought stays owned until consumed
public class BillingTest extends EngineTestCase
{
	/**
	 * Sets the billing flags before the activity is created, through Start's configure step.
	 */
	void StartWithBilling( String key ) throws Exception
	{
		Start( a -> { a.m_bUsingGooglePlayBilling = true; a.m_sBillingBase64EncodedPublicKey = key; } );
	}

	// The purchase screen answers, delivered to the activity as Android does
	void AnswerPurchase( int resultCode )
	{
		ShadowActivity shadow = shadowOf( mActivity );
		shadow.receiveResult( shadow.getNextStartedActivity(), resultCode, null );
	}

	/**
	 * Counts recorded calls that match the string exactly.
	 */
	int Count( String call )
	{
		return Collections.frequency( ShadowTorvoNoEngineActivity.mCalls, call );
	}

	@Test
	public void PurchaseOfABoughtItemReachesTheEngine() throws Exception
	{
		StartWithBilling( "key" );
		IabHelper.MarkBoughtForTest( "sword" );
		ShadowTorvoNoEngineActivity.mConsumableSKUs.put( "sword", 0 );
		TorvoNoEngineActivity.TryToPurchase( "sword" );
		AnswerPurchase( Activity.RESULT_OK );
		AwaitCall( "ndkOnBillingFinished 0 sword" );
	}

	@Test
	public void PurchaseFailsUnpaidOrWhileAFlowRunsAndConsumesConsumables() throws Exception
	{
		StartWithBilling( "key" );
		TorvoNoEngineActivity.TryToPurchase( "unpaid" );
		TorvoNoEngineActivity.TryToPurchase( "second" );
		// The second request fails at once because the first flow still waits for an answer, so
		// one failure is recorded before any result comes back.
		assertEquals( 1, Count( "ndkOnBillingFinished 2 null" ) );
		AnswerPurchase( Activity.RESULT_OK );
		Await( "unpaid: PURCHASE_ERROR", () -> Count( "ndkOnBillingFinished 2 null" ) == 2 );

		IabHelper.MarkBoughtForTest( "potion" );
		ShadowTorvoNoEngineActivity.mConsumableSKUs.put( "potion", 1 );
		TorvoNoEngineActivity.TryToPurchase( "potion" );
		AnswerPurchase( Activity.RESULT_OK );
		AwaitCall( "ndkOnBillingFinished 0 potion" );
		TorvoNoEngineActivity.TryToRestorePurchases();
		// Only one consumable query for potion: it was consumed after the purchase, so the
		// restore's inventory no longer holds it.
		assertEquals( 1, Count( "ndkIsProductSKUConsumable potion" ) );
	}

	@Test
	public void FailedSetupAnswersErrorsWithoutAFlow() throws Exception
	{
		StartWithBilling( "override" );
		TorvoNoEngineActivity.TryToPurchase( "gem" );
		TorvoNoEngineActivity.TryToRestorePurchases();
		assertEquals( 1, Count( "ndkOnBillingFinished 2 null" ) );
		assertEquals( 1, Count( "ndkOnBillingFinished 3 null" ) );
		assertNull( shadowOf( mActivity ).getNextStartedActivity() );
	}

	@Test
	public void BillingOffReachesNothing() throws Exception
	{
		Start( a -> {} );
		TorvoNoEngineActivity.TryToPurchase( "gem" );
		TorvoNoEngineActivity.TryToRestorePurchases();
		assertFalse( ShadowTorvoNoEngineActivity.mCalls.stream().anyMatch( c -> c.startsWith( "ndkOnBillingFinished" ) ) );
		assertNull( shadowOf( mActivity ).getNextStartedActivity() );
	}

	@Test
	public void RestoreHandsOwnedItemsToTheEngine() throws Exception
	{
		StartWithBilling( "key" );
		IabHelper.MarkBoughtForTest( "castle" );
		ShadowTorvoNoEngineActivity.mConsumableSKUs.put( "castle", 0 );
		TorvoNoEngineActivity.TryToRestorePurchases();
		AwaitCall( "ndkOnBillingFinished 0 castle" );
	}

	@Test
	public void RestoreConsumesConsumablesAndFailsWhileAFlowRuns() throws Exception
	{
		StartWithBilling( "key" );
		IabHelper.MarkBoughtForTest( "coins" );
		ShadowTorvoNoEngineActivity.mConsumableSKUs.put( "coins", 1 );
		TorvoNoEngineActivity.TryToRestorePurchases();
		AwaitCall( "ndkOnBillingFinished 0 coins" );
		TorvoNoEngineActivity.TryToRestorePurchases();
		assertEquals( 1, Count( "ndkIsProductSKUConsumable coins" ) );

		TorvoNoEngineActivity.TryToPurchase( "shield" );
		TorvoNoEngineActivity.TryToRestorePurchases();
		assertTrue( ShadowTorvoNoEngineActivity.mCalls.contains( "ndkOnBillingFinished 3 null" ) );
	}
}

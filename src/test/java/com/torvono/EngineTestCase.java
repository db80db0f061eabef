package com.torvono;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

// Starts the engine activity as the program does, with the engine stand-in reset
@RunWith( RobolectricTestRunner.class )
public abstract class EngineTestCase
{
	protected ActivityController<? extends TorvoNoEngineActivity> mController;
	protected TorvoNoEngineActivity mActivity;

	@Before
	public void ResetEngine()
	{
		ShadowTorvoNoEngineActivity.mCalls.clear();
		ShadowTorvoNoEngineActivity.mConsumableSKUs.clear();
		ShadowTorvoNoEngineActivity.m_bBackPressedTaken = false;
	}

	@After
	public void DestroyActivity() throws Exception
	{
		// A test may already have destroyed the activity itself; driving the lifecycle again is
		// skipped then.
		if( mController != null && !mActivity.isDestroyed() )
		{
			mController.pause().stop().destroy();
		}
		// Null when a test never called Start.
		if( mActivity != null )
		{
			// Waits up to 2 s for the audio thread, whose loop runs until the activity's static
			// reference is cleared on destroy.
			ReflectionHelpers.<Thread>getField( mActivity, "mAudioThread" ).join( 2000 );
		}
	}

	// The manifest's launcher activity, configured as a game does, then created, started, resumed and focused
	protected TorvoNoEngineActivity Start( Consumer<TorvoNoEngineActivity> configure ) throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
		mController = Robolectric.buildActivity( Class.forName( launch.getComponent().getClassName() )
			.asSubclass( TorvoNoEngineActivity.class ), launch );
		mActivity = mController.get();
		configure.accept( mActivity );
		mController.create().start().resume().visible().windowFocusChanged( true );
		return mActivity;
	}

	protected static void AwaitCall( String call ) throws InterruptedException
	{
		// The message holds the call list as it stood when waiting began.
		Await( call + " in " + ShadowTorvoNoEngineActivity.mCalls, () -> ShadowTorvoNoEngineActivity.mCalls.contains( call ) );
	}

	// For what the engine hears on the game view's GL thread or from the audio thread
	protected static void Await( String what, BooleanSupplier condition ) throws InterruptedException
	{
		// Up to 500 checks 10 ms apart, about 5 s, then one last check that fails the test.
		for( int i = 0; i < 500 && !condition.getAsBoolean(); i++ )
		{
			Thread.sleep( 10 );
		}
		assertTrue( what, condition.getAsBoolean() );
	}
}

package com.torvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

// The README's start: run with -Drobolectric.logging=stdout to see the engine stand-in's log
public class StartTest extends EngineTestCase
{
	@Test
	public void StartsFullScreenAndHandsTheEngineWhatItNeeds() throws Exception
	{
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// 300 × 1048576 bytes, which the activity must hand on as ndkGameSetFreeRAMInMb 300, in
		// whole megabytes.
		memoryInfo.availMem = 300L * 1048576L;
		shadowOf( (ActivityManager)RuntimeEnvironment.getApplication().getSystemService( Context.ACTIVITY_SERVICE ) ).setMemoryInfo( memoryInfo );

		Start( a -> { a.m_bWantGLES_2_0 = true; a.m_bNeedAccelerometer = true; } );

		assertTrue( ShadowTorvoNoEngineActivity.mCalls.contains( "ndkGameSetAppClassLoader true" ) );
		assertTrue( ShadowTorvoNoEngineActivity.mCalls.contains( "ndkGameSetFreeRAMInMb 300" ) );
		assertTrue( mActivity.getWindow().hasFeature( Window.FEATURE_NO_TITLE ) );
		assertTrue( ( mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN ) != 0 );
		assertSame( mActivity.mGLView, ( (ViewGroup)mActivity.findViewById( android.R.id.content ) ).getChildAt( 0 ) );
		// Read by reflection because GLSurfaceView keeps the client version private; 2 comes from
		// m_bWantGLES_2_0.
		assertEquals( 2, (int)ReflectionHelpers.getField( mActivity.mGLView, "mEGLContextClientVersion" ) );
		// m_bWantZBuffer is left unset, and the chooser built from it must ask for no depth bits.
		assertEquals( 0, (int)ReflectionHelpers.getField( ReflectionHelpers.getField( mActivity.mGLView, "mEGLConfigChooser" ), "mDepthSize" ) );
		assertTrue( shadowOf( (SensorManager)mActivity.getSystemService( Context.SENSOR_SERVICE ) ).hasListener( mActivity ) );
		AwaitCall( "ndkGameFillAudioBuffer" );
	}

	@Test
	public void RendererSizesTheEngineThenHasItDraw() throws Exception
	{
		Start( a -> {} );
		mActivity.mGLView.onSurfaceChanged( null, 800, 480 );
		mActivity.mGLView.onDrawFrame( null );
		// indexOf finds the first of each call, so this checks that sizing came before the first
		// draw.
		int nInit = ShadowTorvoNoEngineActivity.mCalls.indexOf( "ndkGameInit 800x480" );
		assertTrue( nInit >= 0 && ShadowTorvoNoEngineActivity.mCalls.indexOf( "ndkGameRender" ) > nInit );
	}

	@Test
	public void SoundPlaysWhatTheEngineMixesAndStopsAskingWhilePaused() throws Exception
	{
		AtomicInteger nWritten = new AtomicInteger();
		// Counts bytes written to any AudioTrack; the listener is static in ShadowAudioTrack, so
		// finally removes it for later tests.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = ( track, data, format ) -> nWritten.addAndGet( data.length );
		ShadowAudioTrack.addAudioDataListener( listener );
		try
		{
			Start( a -> {} );
			AwaitCall( "ndkGameFillAudioBuffer" );
			AwaitPlayState( AudioTrack.PLAYSTATE_PLAYING );
			mActivity.mAudioRunnable.SetPaused( true );
			// Once the paused state is seen, every later pass of the loop takes the paused branch,
			// so no further ndkGameFillAudioBuffer may appear in the next 100 ms.
			AwaitPlayState( AudioTrack.PLAYSTATE_PAUSED );
			assertTrue( nWritten.get() > 0 );
			int nAsked = Collections.frequency( ShadowTorvoNoEngineActivity.mCalls, "ndkGameFillAudioBuffer" );
			Thread.sleep( 100 );
			assertEquals( nAsked, Collections.frequency( ShadowTorvoNoEngineActivity.mCalls, "ndkGameFillAudioBuffer" ) );
		}
		finally
		{
			ShadowAudioTrack.removeAudioDataListener( listener );
		}
	}

	@Test
	public void FocusPausesAndResumesDrawingAndSoundAndLifecycleMovesTheSensors() throws Exception
	{
		Start( a -> a.m_bNeedAccelerometer = true );
		SensorManager sensorManager = (SensorManager)mActivity.getSystemService( Context.SENSOR_SERVICE );

		mController.windowFocusChanged( false );
		assertEquals( GLSurfaceView.RENDERMODE_WHEN_DIRTY, mActivity.mGLView.getRenderMode() );
		AwaitPlayState( AudioTrack.PLAYSTATE_PAUSED );

		mController.windowFocusChanged( true );
		assertEquals( GLSurfaceView.RENDERMODE_CONTINUOUSLY, mActivity.mGLView.getRenderMode() );
		AwaitPlayState( AudioTrack.PLAYSTATE_PLAYING );

		mController.pause();
		assertFalse( shadowOf( sensorManager ).hasListener( mActivity ) );
		mController.resume();
		assertTrue( shadowOf( sensorManager ).hasListener( mActivity ) );
	}

	@Test
	public void ShutdownDestroysTheGameAndKillsTheProcess() throws Exception
	{
		Start( a -> { a.m_bUsingGooglePlayBilling = true; a.m_sBillingBase64EncodedPublicKey = "key"; } );
		mController.pause().stop().destroy();
		assertTrue( ShadowTorvoNoEngineActivity.mCalls.contains( "ndkGameDestroy" ) );
		assertEquals( null, mActivity.mBillingHelper );
		assertEquals( null, TorvoNoEngineActivity.static_activity_ref );
		assertTrue( ShadowProcess.wasKilled( android.os.Process.myPid() ) );
	}

	void AwaitPlayState( int state ) throws InterruptedException
	{
		// Reads the AudioTrack that the audio thread assigns when its run begins.
		Await( "play state " + state, () -> mActivity.mAudioRunnable.mAudioTrack.getPlayState() == state );
	}
}

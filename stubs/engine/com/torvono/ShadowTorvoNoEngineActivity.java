// Stand-in for the native engine library (libtorvono), which cannot be had here: a Robolectric
// shadow of TorvoNoEngineActivity's ndk* natives. It records and logs each call, and answers from
// plain defaults that a test may set.
package com.torvono;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements( TorvoNoEngineActivity.class )
public class ShadowTorvoNoEngineActivity extends ShadowActivity
{
	static final String TAG = "TorvoNo Engine stand-in";

	public static final List<String> mCalls = new CopyOnWriteArrayList<String>();
	public static final Map<String, Integer> mConsumableSKUs = new ConcurrentHashMap<String, Integer>();
	public static volatile boolean m_bBackPressedTaken = false;

	static void Record( String call )
	{
		mCalls.add( call );
		Log.d( TAG, call );
	}

	@Implementation
	protected static void ndkGameSetAppClassLoader( Object appClassLoader )
	{
		Record( "ndkGameSetAppClassLoader " + ( appClassLoader == TorvoNoEngineActivity.class.getClassLoader() ) );
	}

	@Implementation
	protected static void ndkGameSetFreeRAMInMb( int value )
	{
		Record( "ndkGameSetFreeRAMInMb " + value );
	}

	@Implementation
	protected static void ndkGameInit( int width, int height )
	{
		Record( "ndkGameInit " + width + "x" + height );
	}

	@Implementation
	protected static void ndkGameRender()
	{
		Record( "ndkGameRender" );
	}

	@Implementation
	protected static void ndkGameDestroy()
	{
		Record( "ndkGameDestroy" );
	}

	// Silence, at the pace a real audio device would take it
	@Implementation
	protected static int ndkGameFillAudioBuffer( byte[] buffer )
	{
		Record( "ndkGameFillAudioBuffer" );
		Arrays.fill( buffer, (byte)0 );
		try
		{
			Thread.sleep( buffer.length * 1000L / ( AudioTrackThread.SAMPLE_RATE * 4 ) + 1 );
		}
		catch( InterruptedException e )
		{
		}
		return buffer.length;
	}

	@Implementation
	protected static boolean ndkGameOnBackPressed()
	{
		Record( "ndkGameOnBackPressed" );
		return m_bBackPressedTaken;
	}

	@Implementation
	protected static void ndkOnAccelerometerChanged( float x, float y, float z )
	{
		Record( "ndkOnAccelerometerChanged " + x + " " + y + " " + z );
	}

	@Implementation
	protected static void ndkOnBillingFinished( int what, String sku )
	{
		Record( "ndkOnBillingFinished " + what + " " + sku );
	}

	@Implementation
	protected static int ndkIsProductSKUConsumable( String sku )
	{
		Record( "ndkIsProductSKUConsumable " + sku );
		return mConsumableSKUs.getOrDefault( sku, -1 );
	}
}

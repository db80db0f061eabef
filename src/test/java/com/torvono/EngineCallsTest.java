package com.torvono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.Surface;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

// What the engine asks of the activity, and what the activity hands on to the engine
public class EngineCallsTest extends EngineTestCase
{
	@Test
	public void TiltReachesTheEngineRemappedForTheDisplayRotation() throws Exception
	{
		Start( a -> a.m_bNeedAccelerometer = true );
		// Lying flat, face up, top towards magnetic north
		shadowOf( ShadowDisplay.getDefaultDisplay() ).setRotation( Surface.ROTATION_90 );
		Send( Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f );
		Send( Sensor.TYPE_MAGNETIC_FIELD, 0, 22, -42 );
		// AssertTilt reads only the newest tilt call, so this checks what the activity reported
		// after the magnetic event.
		AssertTilt( 0, 0, 0 );
		// Remapped with x to -y and y to -x: the device's new x points south, y west, z down
		shadowOf( ShadowDisplay.getDefaultDisplay() ).setRotation( Surface.ROTATION_0 );
		Send( Sensor.TYPE_MAGNETIC_FIELD, 0, 22, -42 );
		AssertTilt( -Math.PI / 2, 0, Math.PI );

		int nTilts = Tilts().size();
		// A sensor type the activity does not turn into tilt must leave the number of tilt calls
		// unchanged.
		Send( Sensor.TYPE_GYROSCOPE, 1, 2, 3 );
		assertEquals( nTilts, Tilts().size() );
	}

	static List<String> Tilts()
	{
		return ShadowTorvoNoEngineActivity.mCalls.stream().filter( c -> c.startsWith( "ndkOnAccelerometerChanged " ) ).collect( Collectors.toList() );
	}

	void Send( int type, float x, float y, float z )
	{
		shadowOf( (SensorManager)mActivity.getSystemService( Context.SENSOR_SERVICE ) ).sendSensorEventToListeners(
			SensorEventBuilder.newBuilder( ShadowSensor.newInstance( type ), new float[] { x, y, z } ).build() );
	}

	static void AssertTilt( double azimuth, double pitch, double roll )
	{
		String last = Tilts().get( Tilts().size() - 1 );
		String[] values = last.split( " " );
		double[] expected = { azimuth, pitch, roll };
		// Half the difference goes into sin, which is 0 whenever the difference is a whole number
		// of turns: expecting π and getting -π gives sin(-π) = 0, and the 1e-3 tolerance allows
		// about 0.002 rad.
		for( int i = 0; i < 3; i++ )
		{
			// Angles a full turn apart are the same
			assertEquals( last, 0, Math.sin( ( Double.parseDouble( values[ i + 1 ] ) - expected[ i ] ) / 2 ), 1e-3 );
		}
	}

	@Test
	public void BackKeyFinishesTheActivityOnlyWhenTheEngineDoesNotTakeIt() throws Exception
	{
		Start( a -> {} );
		ShadowTorvoNoEngineActivity.m_bBackPressedTaken = true;
		mActivity.onBackPressed();
		assertFalse( mActivity.isFinishing() );
		ShadowTorvoNoEngineActivity.m_bBackPressedTaken = false;
		mActivity.onBackPressed();
		assertTrue( mActivity.isFinishing() );
	}

	@Test
	public void OpenUrlStartsAViewIntent() throws Exception
	{
		Start( a -> {} );
		TorvoNoEngineActivity.android_open_url( "https://example.com/game" );
		Intent intent = shadowOf( mActivity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, intent.getAction() );
		assertEquals( Uri.parse( "https://example.com/game" ), intent.getData() );
	}

	@Test
	public void RestoreDialogShowsTheCaptionAndTextThenHides() throws Exception
	{
		Start( a -> { a.mRestoreDlgCaption = "Caption"; a.mRestoreDlgText = "Text"; } );
		TorvoNoEngineActivity.ShowRestoreDialog();
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue( dialog.isShowing() );
		assertEquals( "Caption", shadowOf( dialog ).getTitle().toString() );
		assertEquals( "Text", shadowOf( dialog ).getMessage().toString() );
		TorvoNoEngineActivity.HideRestoreDialog();
		assertFalse( dialog.isShowing() );
		// Hiding also clears the activity's dialog field, not just dismissing the dialog.
		assertNull( mActivity.mRestoreDlg );
	}

	@Test
	public void DownloadFillsTheArrayAndReturnsTheByteCount() throws Exception
	{
		// Needs no started activity: the download is a static call, given a file URL here.
		File file = File.createTempFile( "download", ".bin" );
		file.deleteOnExit();
		Files.write( file.toPath(), new byte[] { 1, 2, 3, 4, 5 } );
		byte[] data = new byte[ 8 ];
		// With the file's 5-byte length passed, it returns 5 and fills only the first five bytes
		// of the 8-byte array.
		assertEquals( 5, TorvoNoEngineActivity.android_get_data_from_url( file.toURI().toString(), data, 5 ) );
		assertArrayEquals( new byte[] { 1, 2, 3, 4, 5, 0, 0, 0 }, data );

		// Passing 4 for the same 5-byte file returns 0, as does a file that does not exist.
		assertEquals( 0, TorvoNoEngineActivity.android_get_data_from_url( file.toURI().toString(), data, 4 ) );
		assertEquals( 0, TorvoNoEngineActivity.android_get_data_from_url( new File( file.getPath() + ".missing" ).toURI().toString(), data, 8 ) );
	}
}

/*
 * Streams 16-bit stereo PCM at 44100 Hz from the engine to an AudioTrack on its own thread, for as
 * long as the activity's static reference stays set. Each pass asks the engine to fill a byte
 * buffer and writes the count it filled. While SetPaused holds true, the loop pauses the track and
 * sleeps in 10 ms steps instead.
 */
package com.torvono;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioTrackThread implements Runnable
{
	static final int SAMPLE_RATE = 44100;

	public AudioTrack	mAudioTrack;
	/**
	 * Volatile so the audio loop sees a change made by SetPaused on another thread.
	 */
	private volatile boolean m_bPaused;

	public void SetPaused( boolean bPaused )
	{
		m_bPaused = bPaused;
	}

	@Override
	public void run()
	{
		int nBufferSize = AudioTrack.getMinBufferSize( SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT );
		mAudioTrack = new AudioTrack( AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
			AudioFormat.ENCODING_PCM_16BIT, nBufferSize, AudioTrack.MODE_STREAM );
		byte[] buffer = new byte[ nBufferSize ];
		mAudioTrack.play();

		while( TorvoNoEngineActivity.static_activity_ref != null )
		{
			if( m_bPaused )
			{
				if( mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING )
				{
					mAudioTrack.pause();
				}
				try
				{
					Thread.sleep( 10 );
				}
				catch( InterruptedException e )
				{
					break;
				}
				continue;
			}
			if( mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING )
			{
				mAudioTrack.play();
			}
			int nFilled = TorvoNoEngineActivity.ndkGameFillAudioBuffer( buffer );
			if( nFilled > 0 )
			{
				mAudioTrack.write( buffer, 0, nFilled );
			}
		}
		mAudioTrack.stop();
		mAudioTrack.release();
	}
}

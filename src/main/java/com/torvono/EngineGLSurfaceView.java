/*
 * Draws the native engine through a GLSurfaceView that is its own renderer: on the GL thread each
 * size change calls ndkGameInit with the new width and height, and each frame calls ndkGameRender.
 * The constructor reads the activity's flags for context version and depth buffer, which
 * GLSurfaceView accepts only before setRenderer.
 */
package com.torvono;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EngineGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	public EngineGLSurfaceView( TorvoNoEngineActivity activity )
	{
		super( activity );
		if( activity.m_bWantGLES_2_0 )
		{
			setEGLContextClientVersion( 2 );
		}
		setEGLConfigChooser( activity.m_bWantZBuffer );
		setRenderer( this );
	}

	public void SetPaused( boolean bPaused )
	{
		setRenderMode( bPaused ? RENDERMODE_WHEN_DIRTY : RENDERMODE_CONTINUOUSLY );
	}

	public void DestroyGame()
	{
		TorvoNoEngineActivity.ndkGameDestroy();
	}

	@Override
	public void onSurfaceCreated( GL10 gl, EGLConfig config )
	{
	}

	@Override
	public void onSurfaceChanged( GL10 gl, int width, int height )
	{
		TorvoNoEngineActivity.ndkGameInit( width, height );
	}

	@Override
	public void onDrawFrame( GL10 gl )
	{
		TorvoNoEngineActivity.ndkGameRender();
	}
}

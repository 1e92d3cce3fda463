package com.weldavel.barnyardsliderfree;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wraps up the logic for executing OpenGL calls
 * for rendering a single frame, and initializing
 * the GL context.
 */
public class GameRenderer implements GLSurfaceView.Renderer
{
	private TextureManager textureManager;
	private Context context;
	private GameEngine engine;

	public GameRenderer(GameEngine engine, Context context)
	{
		this.context = context;
		textureManager = null;
		this.engine = engine;
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		//wait for the frame data to be
		//available. We use a semaphore
		//to safely guarantee that the
		//renderer is never working with
		//half-constructed scene state.
		boolean done;
		do
		{
			engine.lock.acquireUninterruptibly();
			if (engine.state == 1)
			{
				done = true;
			}
			else if (engine.state == 2)
			{
				engine.lock.release();
				return;
			}
			else
			{
				engine.lock.release();
				try
				{
					Thread.sleep(0);
				}
				catch (InterruptedException e)
				{
				}
				done = false;
			}
		}
		while (!done);

		// Runs on the GL thread with the lock held, before anything is drawn.
		textureManager.processPending();

		gl.glLoadIdentity();

		engine.draw(gl);

		// Setting 0 before the release lets the logic thread step the next frame.
		engine.state = 0; //done rendering
		engine.lock.release();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		engine.setSize(w, h);
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// One unit per pixel with the origin at bottom left; GameSession.handleTouch flips touch y
		// to match.
		GLU.gluOrtho2D(gl, 0, w, 0, h);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		gl.glClearColor(0f, 0f, 0f, 1f);

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
				  GL10.GL_FASTEST);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_DEPTH_TEST);

		// With GL_ONE as the source factor, textures are expected to carry premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		textureManager = new TextureManager(context, gl);

		// Last, so the texture manager exists before the engine loads anything with it.
		engine.start(context, textureManager);
	}
}

package com.weldavel.barnyardsliderfree;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the game logic on its own thread and hands each
 * finished frame to the renderer, using a semaphore and
 * a shared state value to keep the two threads in step.
 */
public class GameEngine
{
	
	/**
	 * state
	 *  
	 * Used to safely communicate between the GameEngine's renderThread and
	 * the GLSurfaceView that is calling our onDrawFrame and onSurfaceChanged callbacks.
	 * 
	 * 0=frame drawn, next frame may be calculated
	 * 1=frame ready
	 * 2=shutting down
	 */
	public volatile int state;
	
	/**
	 * Hands the finished GameSession's message on to the UI side.
	 */
	private Handler eventHandler;
	private Thread renderThread;
	private int width;
	private int height;
	private TextureManager textureManager;
	private LoadingScreen loadingScreen;
	private Handler uiHandler;
	private GameSession session;
	/**
	 * False until the first loaded tick, which only records lastFrameTime so the first update
	 * never gets a delta measured from time zero.
	 */
	private boolean hasFrameTime;
	private long lastFrameTime; //absolute time in milliseconds
	
	/**
	 * Main game loop. Runs in a separate thread
	 * and calculates the next frame whenever the
	 * renderer has drawn the previous one.
	 */
	Runnable renderLoop = new Runnable()
	{
		@Override
		public void run()
		{
			while (true)
			{
				boolean isReady;
				do
				{
					lock.acquireUninterruptibly();
					if(state == 2)
					{
						lock.release();
						return;
					}
					else if(state == 0)
					{
						isReady = true;
					}
					else
					{	
						lock.release();
						try
						{
							Thread.sleep(0);
						}
						catch (InterruptedException e)
						{}
						isReady = false;
					}
				}while(!isReady);
				
				// Runs with the lock held; the lock is released only after state becomes 1, which
				// hands the frame to onDrawFrame.
				updateSession();
				
				state = 1;
				
				lock.release();
			}
		}
	};
	private boolean started = false;
	/**
	 * Null until start(); stop() uses that to do nothing when the engine never started.
	 */
	public Semaphore lock;
	
	public GameEngine(Handler eventHandler, Handler uiHandler)
	{
		this.uiHandler = uiHandler;
		this.eventHandler = eventHandler;
		this.lock = null;
	}
	
	/**this method is called as part of the update loop*/
	private void updateSession()
	{
		if(!started)
		{
			// Until everything is loaded no frame is stepped and the loading screen is drawn
			// instead. Message 0 tells the UI, once, that the game is ready.
			if(session.isLoaded())
			{
				uiHandler.sendEmptyMessage(0);
				started = true;
			}
			else
			{
				return;
			}
		}
		
		//get the frame time of the new frame
		long timeNow = System.currentTimeMillis();
		//on the first tick there is no previous time to calculate a delta from
		//if the delta is greater than one second then cap at 1second delta
		if(!hasFrameTime)
		{
			hasFrameTime = true;
			lastFrameTime = timeNow; //we obtained lastFrameTime so next time we can calculate the elapsed time
		}
		else
		{
			long delta = timeNow - lastFrameTime;
			// Caps long stalls, e.g. a 2500 ms pause after resume is stepped as 1000 ms.
			if(delta > 1000){ //if delta greater than a whole second then bump it down to one second
				delta = 1000;
			}
			session.update(delta);
			lastFrameTime = timeNow;
		}	
	}

	public void stop()
	{
		if(lock != null)
		{
			// This loop always runs once; holding the lock keeps the profile save from overlapping
			// a logic step.
			while(true)
			{
				//wait for any outstanding operations to
				//finish.
				lock.acquireUninterruptibly();
				if(session != null)
				{
					//safe to access session if we have the semaphore
					session.saveProfile();
				}
				//okay safe to shut down when we hold
				//semaphore
				state = 2;
				lock.release();
				break;
			}
			// The game state is written only after the logic thread has exited, so no update can
			// change it mid-write.
			while(renderThread.isAlive()) // stall until the thread is no longer alive
			{
				try
				{
					Thread.sleep(0);
				}
				catch (InterruptedException e)
				{}
			}
			//thread already stopped, so should be safe to access session object
			if(session != null)
			{
				session.saveState();
			}
		}
	}
	
	public void handleTouch(float x, float y) {
		if(started){
			session.handleTouch(x, y);
		}
	}
	
	/**
	 * Notify that the screen has been resized
	 */
	public void setSize(int w, int h)
	{
		width = w;
		height = h;
		
		session.setSize(width, height);
		
		if (loadingScreen != null)
			loadingScreen.setScreenSize(width, height);
	}
	
	/**
	 * This method starts the system.
	 * It must be called from the 
	 * onSurfaceCreated method of the GL callback.
	 */
	public void start(Context context, TextureManager textureManager)
	{
		lock = new Semaphore(1);
		state = 0;		
		this.textureManager = textureManager;
		
		started = false;
		loadingScreen = new LoadingScreen(this.textureManager);
		loadingScreen.setScreenSize(width, height);
		
		session = new GameSession(context, this.textureManager, eventHandler);
		hasFrameTime = false;
		
		renderThread = new Thread(renderLoop, "GameLogic");
		renderThread.start();
	}
	
	/**
	 * Called from onDrawFrame. Draw our scene.
	 */
	public void draw(GL10 g)
	{
		// Called by the renderer while it holds the lock, so reading started and the session here
		// does not race the logic thread.
		if(started)
		{
			//start from untextured, per-vertex colour state
			g.glDisable(GL10.GL_BLEND);
			g.glDisable(GL10.GL_TEXTURE_2D);
			g.glEnableClientState(GL10.GL_COLOR_ARRAY);
			g.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
			session.draw(g);
		}
		else
		{
			loadingScreen.draw(g, session.getProgress());
		}
	}

	/**
	 * Safe before start(); toggleNumbers, restart, isMusicOn, toggleMusic and getScore below need
	 * the session to exist.
	 */
	public boolean isSoundOn()
	{
		return session != null ? session.isSoundOn() : false;
	}
	
	public boolean isHintOn()
	{
		return session != null ? session.isHintOn() : false;
	}
	
	public void toggleNumbers()
	{
		session.toggleNumbers();
	}
	
	public void restart()
	{
		session.restart();		
	}

	public boolean isMusicOn()
	{
		return session.isMusicOn();
	}


	public void toggleMusic()
	{
		session.toggleMusic();
	}

	public int getScore()
	{
		return session.getScore();
	}

	
}

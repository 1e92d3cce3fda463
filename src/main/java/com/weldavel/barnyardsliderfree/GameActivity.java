/*
 * Runs the game screen: it uses or creates the first profile, builds the engine and its renderer
 * on the GL view, and turns touches, menu picks and engine messages into engine calls. The engine
 * reports back on the main thread through two handlers, one when a puzzle is solved and one when
 * textures finish loading. A change of board size or picture goes through newSession, which pauses
 * the view, stops the engine and updates the profile before resuming the view.
 */
package com.weldavel.barnyardsliderfree;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Starts the game: joins the engine, its renderer and the GL view.
 */
public class GameActivity extends Activity
{
	/**
	 * Package-private so the tests can reach the engine, renderer, view and bannerIndex directly.
	 */
	GameEngine engine;
	GameRenderer renderer;
	GLSurfaceView view;
	private ImageView banner;
	int bannerIndex;
	private ProfileManager profiles;

	//puzzle solved
	private Handler eventHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Shows the solved board's score, then moves to the next picture in the same board
			// size.
			Toast.makeText(GameActivity.this, getString(R.string.solved, engine.getScore()), Toast.LENGTH_LONG).show();
			newSession(profiles.getMode(), true);
		}
	};

	//every texture loaded
	private Handler uiHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The index is kept so that a banner click opens the same game that is shown.
			bannerIndex = GameHelper.randomGameIndex();
			banner.setImageResource(GameHelper.getBannerResource(bannerIndex));
			banner.setVisibility(View.VISIBLE);
			findViewById(R.id.banner_word).setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		profiles = ((GameApplication)getApplication()).gameContext.profiles;
		// Uses the first stored profile, or makes one when none exists.
		if(profiles.getProfileCount() > 0)
		{
			profiles.selectProfile(0);
		}
		else
		{
			profiles.createProfile();
		}
		setContentView(R.layout.game);
		engine = new GameEngine(eventHandler, uiHandler);
		renderer = new GameRenderer(engine, this);
		view = findViewById(R.id.game_view);
		view.setRenderer(renderer);
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only ACTION_DOWN reaches the engine, so one touch makes at most one move;
				// returning true keeps the later events of the gesture coming here, where they are
				// dropped.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					engine.handleTouch(event.getX(), event.getY());
				}
				return true;
			}
		});
		banner = findViewById(R.id.banner);
		banner.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GameHelper.launchGame(GameActivity.this, bannerIndex);
			}
		});
	}

	/**
	 * Stops the engine (it saves the board) and lets the GL thread
	 * start a new session, which loads the save for the mode, if any.
	 */
	private void newSession(int mode, boolean nextPicture)
	{
		// Pausing the view first and resuming it last puts the new mode and progress in place
		// before the GL thread runs again.
		view.onPause();
		engine.stop();
		profiles.setMode(mode);
		if(nextPicture)
		{
			// Example: with three puzzle images and progress 2, progress wraps to 0; deleting the
			// save makes the new picture start on a fresh board rather than resume the old one.
			profiles.setProgress((profiles.getProgress() + 1) % pictureCount());
			profiles.deleteCurrentSave();
		}
		view.onResume();
	}

	private int pictureCount()
	{
		try
		{
			return getAssets().list("tex/themes/barnyard/puzzles").length;
		}
		catch (IOException e)
		{
			// A count of 1 keeps the modulo above defined and leaves progress at 0.
			return 1;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.game, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.sound:
			engine.toggleMusic();
			return true;
		case R.id.numbers:
			engine.toggleNumbers();
			return true;
		case R.id.restart:
			engine.restart();
			return true;
		// Modes 0, 1 and 2 are the 3x3, 4x4 and 5x5 boards; nextPicture is false, so a save left
		// in that mode is resumed.
		case R.id.size_3x3:
			newSession(0, false);
			return true;
		case R.id.size_4x4:
			newSession(1, false);
			return true;
		case R.id.size_5x5:
			newSession(2, false);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		view.onPause();
		engine.stop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		view.onResume();
	}
}

package com.weldavel.barnyardsliderfree;

import android.app.Application;

/**
 * The application object: holds the game's shared context.
 */
public class GameApplication extends Application
{
	public GameContext gameContext;

	@Override
	public void onCreate()
	{
		super.onCreate();
		gameContext = new GameContext(this);
	}
}

/*
 * Holds the application, a pending counter and a profile manager built from its application
 * context.
 */
package com.weldavel.barnyardsliderfree;

public class GameContext
{
	GameApplication app;
	public int pendingCount;
	ProfileManager profiles;

	public GameContext(GameApplication app)
	{
		this.app = app;
		this.profiles = new ProfileManager(app.getApplicationContext());
	}
}

package com.weldavel.barnyardsliderfree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest
{
	@Test
	public void profileKeepsItsBestScorePerModeAcrossLoads()
	{
		GameApplication app = (GameApplication)RuntimeEnvironment.getApplication();
		ProfileManager profiles = app.gameContext.profiles;
		profiles.createProfile();
		profiles.addScore(2);
		profiles.addScore(1); // lower: the best stays
		profiles.setMode(1);
		profiles.addScore(3);

		ProfileManager again = new ProfileManager(app);
		assertEquals(1, again.getProfileCount());
		again.selectProfile(0);
		assertEquals(2, again.getScore());
		again.setMode(1);
		assertEquals(3, again.getScore());
		again.setMode(2);
		assertEquals(0, again.getScore());
	}
}

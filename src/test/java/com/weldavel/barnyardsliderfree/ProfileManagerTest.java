/*
 * Checks that ProfileManager writes each profile to its own file and that a new instance reads it
 * back, keeping the best score separately for each mode. Also checks that missing, empty or
 * old-format files still load with defaults.
 */
package com.weldavel.barnyardsliderfree;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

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
		profiles.setProgress(2);
		profiles.addScore(3);

		// A new ProfileManager reloads from the files, so these values must have been saved.
		ProfileManager again = new ProfileManager(app);
		assertEquals(1, again.getProfileCount());
		again.selectProfile(0);
		assertEquals(1, again.getMode()); // the board size and picture are kept too
		assertEquals(2, again.getProgress());
		assertEquals(3, again.getScore());
		again.setMode(0);
		assertEquals(2, again.getScore());
		again.setMode(2);
		assertEquals(0, again.getScore());
	}

	@Test
	public void missingEmptyOrOlderProfileFilesLoadAndTheOthersToo() throws Exception
	{
		GameApplication app = (GameApplication)RuntimeEnvironment.getApplication();
		ProfileManager profiles = app.gameContext.profiles;
		String[] files = new String[4];
		for(int i = 0; i < 4; i++)
		{
			profiles.createProfile();
			profiles.addScore(i + 1);
			String save = profiles.getCurrentSaveName(); // "save_" + file + mode
			// Drops the five-character save_ prefix and the one mode character, leaving the
			// profile's file name.
			files[i] = save.substring(5, save.length() - 1);
		}
		app.deleteFile(files[0]);
		new FileOutputStream(app.getFileStreamPath(files[1])).close();
		DataOutputStream old = new DataOutputStream(new FileOutputStream(app.getFileStreamPath(files[2])));
		old.writeInt(1); // format 1: scores, no mode or progress
		old.writeUTF("ply");
		old.writeInt(7);
		old.writeInt(0);
		old.writeInt(0);
		old.close();

		ProfileManager again = new ProfileManager(app);
		assertEquals(4, again.getProfileCount());
		// The deleted and empty files read as score 0, the format 1 file gives the 7 written
		// first, and the untouched last profile keeps its 4; every profile reads mode 0.
		int[] scores = {0, 0, 7, 4};
		for(int i = 0; i < 4; i++)
		{
			again.selectProfile(i);
			assertEquals(0, again.getMode());
			assertEquals(scores[i], again.getScore());
		}
	}
}

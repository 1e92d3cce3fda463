/*
 * The start on this host: runs GameActivity under Robolectric with StubGL as
 * the GL thread, taps the game view at each -Dtaps="x,y x,y ..." point and
 * prints the move count, then pauses the activity, which saves the board.
 */
package com.weldavel.barnyardsliderfree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayGame
{
    @Test
    public void play()
    {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        StubGL stub = new StubGL(activity);
        stub.untilBoard();
        System.out.println("board drawn, moves " + activity.engine.getScore());
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (!tap.isEmpty()) {
                String[] xy = tap.split(",");
                stub.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                System.out.println("tap " + tap + ": moves " + activity.engine.getScore());
            }
        }
        controller.pause();
        System.out.println("paused, board saved");
    }
}

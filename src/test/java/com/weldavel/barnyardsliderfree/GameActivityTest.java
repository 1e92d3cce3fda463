/*
 * Drives GameActivity end to end under Robolectric, with StubGL running the GL thread frame by
 * frame. Each check reads the live board, sound pool or bound textures through reflection into the
 * engine's private fields. start builds a fresh GameContext and activity, and launch also runs
 * frames until the board appears. A test that pauses and then launches again therefore reads back
 * what the previous activity saved. Taps go through the real view, so they exercise the touch
 * mapping as well as the puzzle rules.
 */
package com.weldavel.barnyardsliderfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	private static final String PUZZLES = "tex/themes/barnyard/puzzles/";
	private final GameApplication app = (GameApplication)RuntimeEnvironment.getApplication();
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private StubGL stub;

	// Start the activity with a fresh GameContext on the same files, as a new process would
	private void start()
	{
		// A new GameContext rereads the profile files, so any state carried between launches must
		// come from disk.
		app.gameContext = new GameContext(app);
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		stub = new StubGL(activity);
	}

	private void launch()
	{
		start();
		stub.untilBoard();
	}

	@After
	public void stopEngine()
	{
		// Stops the engine of the last activity started, as onPause does.
		activity.engine.stop();
	}

	private static Object field(Object object, String name) throws Exception
	{
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there, not inherited.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private int[][] grid() throws Exception
	{
		// Takes the grid from the board's own writeState bytes, decoded the same way
		// SlidingPuzzleTest.grid decodes them.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		((PuzzleView)field(field(activity.engine, "session"), "board")).writeState(new DataOutputStream(bytes));
		return SlidingPuzzleTest.grid(bytes.toByteArray());
	}

	private boolean played(int sound) throws Exception
	{
		Object soundManager = field(field(activity.engine, "session"), "soundPlayer");
		return shadowOf((SoundPool)field(soundManager, "soundPool")).wasResourcePlayed(sound);
	}

	// Whether the last frame bound the texture of this path
	private boolean drawn(String path) throws Exception
	{
		// Copies the last frame's texture ids, binds the texture for path against an empty set and
		// checks that its id was among them. The frame's set is then put back, so later checks see
		// it unchanged.
		Set<Integer> drawn = new HashSet<Integer>(stub.bound);
		stub.bound.clear();
		((TextureManager)field(activity.renderer, "textureManager")).requestTexture(path).bind();
		boolean bound = drawn.containsAll(stub.bound);
		stub.bound.clear();
		stub.bound.addAll(drawn);
		return bound;
	}

	// Tap cell x, y of a 3x3 board on the 480x800 view (y = 0 the bottom row)
	private void tap(int x, int y)
	{
		// Cells are 144 pixels apart and view y grows downward, so row 0 lies lowest: tap(2, 0)
		// touches (384, 544) and tap(0, 2) touches (96, 256).
		stub.tap(96 + 144 * x, 544 - 144 * y);
	}

	private int[] blank() throws Exception
	{
		int[][] grid = grid();
		for(int x = 0; x < 3; x++)
		{
			for(int y = 0; y < 3; y++)
			{
				if(grid[x][y] == -1)
				{
					return new int[] {x, y};
				}
			}
		}
		return null;
	}

	// Slide the tile above or below the blank; returns the cell it left
	private int[] slide() throws Exception
	{
		int[] blank = blank();
		// Takes the cell below the blank, or the one above when the blank is in the bottom row: a
		// blank at (2, 0) gives (2, 1), and a blank at (1, 2) gives (1, 1).
		int[] cell = {blank[0], blank[1] == 0 ? 1 : blank[1] - 1};
		tap(cell[0], cell[1]);
		return cell;
	}

	// A profile with a board one move from solved on the given picture (GameSession's save format)
	private String saveOneMoveFromSolved(int picture) throws Exception
	{
		app.gameContext.profiles.createProfile();
		String name = app.gameContext.profiles.getCurrentSaveName();
		// The file is written before launch, so the new session finds it and resumes that board;
		// the third int is the picture index.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(app.getFileStreamPath(name)));
		out.writeInt(1);
		out.writeInt(0);
		out.writeInt(picture);
		out.writeInt(0);
		out.writeLong(0);
		out.write(SlidingPuzzleTest.state(SlidingPuzzleTest.ONE_MOVE));
		out.close();
		return name;
	}

	// Tap the last tile home, then frames through the fade until the next board is drawn
	private void solve()
	{
		// In ONE_MOVE the tile at (2, 0) is the one that must slide into the blank.
		tap(2, 0);
		stub.frames(2500);
		stub.untilBoard();
	}

	@Test
	public void loadingBarAdvancesATextureAFrameThenTheBoardIsDrawn() throws Exception
	{
		start();
		float bar = 0;
		// Each loading frame loads one texture, so the fourth vertex float from the last
		// glVertexPointer call grows every frame; after six frames it reaches 119, and the seventh
		// frame draws the board.
		for(int i = 0; i < 6; i++)
		{
			stub.frame();
			assertTrue(stub.vertices.get(3) > bar);
			bar = stub.vertices.get(3);
			assertEquals(2, stub.bound.size()); // the loading texture and the one loaded
		}
		assertEquals(119f, bar, 0.001f);
		stub.frame();
		assertTrue(drawn(PUZZLES + "0.png"));
		assertTrue(drawn("tex/themes/barnyard/misc/board.png"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());
	}

	@Test
	public void tapBesideTheBlankSlidesItOtherTapsMoveNothing() throws Exception
	{
		launch();
		int[][] before = grid();
		int[] blank = blank();
		int[] cell = slide();
		int[][] after = grid();
		assertEquals(before[cell[0]][cell[1]], after[blank[0]][blank[1]]);
		assertEquals(-1, after[cell[0]][cell[1]]);
		assertEquals(1, activity.engine.getScore());
		assertTrue(played(R.raw.slide));

		// the blank is now at cell: tap a cell diagonal to it, then off the board
		tap(cell[0] == 0 ? 1 : cell[0] - 1, cell[1] == 0 ? 1 : cell[1] - 1);
		// Taps near the top left corner and lower right of the view, outside every cell that tap()
		// aims at.
		stub.tap(10, 10);
		stub.tap(470, 700);
		assertArrayEquals(after, grid());
		assertEquals(1, activity.engine.getScore());
	}

	@Test
	public void pauseSavesTheBoardAndTheNextLaunchResumesIt() throws Exception
	{
		launch();
		slide();
		int[][] board = grid();
		// Pausing stops the engine, which saves the board; the next launch reads it back together
		// with its move count.
		controller.pause();

		launch();
		assertArrayEquals(board, grid());
		assertEquals(1, activity.engine.getScore());
	}

	@Test
	public void solvingScoresAndGoesOnToANewBoardOfTheNextPicture() throws Exception
	{
		String save = saveOneMoveFromSolved(2);
		launch();
		tap(2, 0);
		assertTrue(played(R.raw.good));
		stub.frames(2500);
		stub.untilBoard();

		// The toast shows the one move used, and the save is gone because newSession deletes it
		// when moving to the next picture.
		assertEquals(activity.getString(R.string.solved, 1), ShadowToast.getTextOfLatestToast());
		assertFalse(app.getFileStreamPath(save).exists());
		assertTrue(drawn(PUZZLES + "0.png")); // after the last picture, the first
		assertEquals(0, activity.engine.getScore());
		assertFalse(Arrays.deepEquals(SlidingPuzzleTest.SOLVED, grid()));
		// A fresh ProfileManager reads the score from the profile file rather than from memory.
		ProfileManager profiles = new ProfileManager(app);
		profiles.selectProfile(0);
		assertEquals(3, profiles.getScore());
	}

	@Test
	public void aResumedBoardKeepsItsPicture() throws Exception
	{
		saveOneMoveFromSolved(1);
		launch();
		controller.pause();

		launch();
		// Pausing before solving checks that the picture index survives a second save and load,
		// not just the first.
		assertTrue(drawn(PUZZLES + "1.png"));
		solve();
		assertTrue(drawn(PUZZLES + "2.png"));
		assertEquals(2, app.gameContext.profiles.getScore());
	}

	@Test
	public void bannerShowsAGameOnceLoadedAndATapOpensItsStorePage() throws Exception
	{
		launch();
		ImageView banner = (ImageView)activity.findViewById(R.id.banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_word).getVisibility());
		assertEquals(GameHelper.getBannerResource(activity.bannerIndex), shadowOf(banner.getDrawable()).getCreatedFromResId());

		banner.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		// Calls launchGame directly to get the Intent expected for the same index, then compares
		// its data with that of the Intent the click started.
		GameHelper.launchGame(activity, activity.bannerIndex);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(shadowOf(activity).getNextStartedActivity().getData(), opened.getData());
	}

	@Test
	public void storeLinksOpenAGamePageOrTheMoreGamesPage()
	{
		start();
		GameHelper.launchGame(activity, 1);
		assertEquals("market://details?id=com.weldavel.animalsliderfree",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Index 17 gets the publisher search link instead of a game's page.
		GameHelper.launchGame(activity, 17);
		assertEquals("market://search?q=pub:Weldavel", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void soundOffSilencesSlidesAndOnAgainPlaysThem() throws Exception
	{
		launch();
		shadowOf(activity).clickMenuItem(R.id.sound);
		slide();
		assertEquals(1, activity.engine.getScore());
		assertFalse(played(R.raw.slide));
		shadowOf(activity).clickMenuItem(R.id.sound);
		slide();
		assertTrue(played(R.raw.slide));
	}

	@Test
	public void numbersOnDrawsTheNumbersOverTheTilesOffHidesThem() throws Exception
	{
		launch();
		// frame() returns the draw calls made, so turning numbers on must add draws and bind the
		// numbers texture.
		int plain = stub.frame();
		shadowOf(activity).clickMenuItem(R.id.numbers);
		assertTrue(stub.frame() > plain);
		assertTrue(drawn("tex/ui/numbers9.png"));
		shadowOf(activity).clickMenuItem(R.id.numbers);
		assertEquals(plain, stub.frame());
	}

	@Test
	public void restartReshufflesAndClearsTheMoves() throws Exception
	{
		launch();
		slide();
		int[][] board = grid();
		shadowOf(activity).clickMenuItem(R.id.restart);
		assertEquals(0, activity.engine.getScore());
		assertFalse(Arrays.deepEquals(board, grid()));
	}

	@Test
	public void boardSizeStartsA4x4BoardAndBackTo3x3RestoresTheBoardAsLeft() throws Exception
	{
		launch();
		slide();
		int[][] board = grid();
		shadowOf(activity).clickMenuItem(R.id.size_4x4);
		stub.untilBoard();
		int[][] big = grid();
		assertEquals(4, big.length);
		int[] tiles = Arrays.stream(big).flatMapToInt(Arrays::stream).sorted().toArray();
		assertArrayEquals(IntStream.rangeClosed(-1, 14).toArray(), tiles); // 15 tiles and the blank
		controller.pause();
		// Relaunching after the pause reads mode 1 back from the profile, so the 4x4 board
		// returns.
		launch();
		assertArrayEquals(big, grid()); // the next launch keeps the size

		shadowOf(activity).clickMenuItem(R.id.size_3x3);
		stub.untilBoard();
		// The 3x3 board and its single move come back because a size change keeps each mode's
		// save.
		assertArrayEquals(board, grid());
		assertEquals(1, activity.engine.getScore());
	}

	@Test
	public void soundAndNumbersSettingsAreKeptForTheNextLaunch() throws Exception
	{
		launch();
		shadowOf(activity).clickMenuItem(R.id.sound);
		shadowOf(activity).clickMenuItem(R.id.numbers);
		// A new Settings object reads the stored values, so the check is on what persists, not on
		// the running engine.
		Settings settings = new Settings(app);
		assertFalse(settings.isMusicOn());
		assertTrue(settings.isNumbersOn());
	}
}

/*
 * Owns one puzzle screen: a cloud layer, the puzzle board, a black backdrop for fades, settings, a
 * sound player and the application's profile manager. The board is rebuilt from the current
 * profile's save file if one can be read, otherwise created from the profile's mode and progress.
 * update moves state from 0 to 1 when board.update returns true, runs a two-second fade, then
 * records the score, sends message 0 and settles in state 2, which draw follows. setSize must run
 * before drawing, since it builds the backdrop and lays out the layers.
 */
package com.weldavel.barnyardsliderfree;

import android.content.Context;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * Wraps the game's layers, settings, sound and saved state,
 * and passes input on to the puzzle board.*/
public class GameSession
{
	private CloudLayer clouds;
	private PuzzleView board;
	private int state;
	private int width;
	private int height;
	private ColoredQuad backdrop;
	private Handler handler;
	
	private long elapsedMillis;
	
	private ProfileManager profiles;
	private Context context;
	
	private SoundManager soundPlayer;
	
	private Settings settings;

	public GameSession(Context context, TextureManager textureManager, Handler handler)
	{
		this.context = context;
		profiles = ((GameApplication)context.getApplicationContext()).gameContext.profiles;
		settings = new Settings(context);
		this.handler = handler;
		clouds = new CloudLayer(textureManager);
		state = 0;
		
		//initialize sound
		soundPlayer = new SoundManager();
		soundPlayer.initialize(context);
		soundPlayer.loadSound(1, R.raw.good);
		if(!loadSave(textureManager))
		{
			// The profile's mode and progress pick the puzzle when no save was read.
			board = new PuzzleView(settings, textureManager, soundPlayer, profiles.getMode(), profiles.getProgress());
		}
	}
	
	private void drawBackground(GL10 g)
	{
		//set up state
		g.glEnable(GL10.GL_TEXTURE_2D);
		g.glEnable(GL10.GL_BLEND);
		g.glDisableClientState(GL10.GL_COLOR_ARRAY);
		g.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
	private void drawFade(GL10 g)
	{
		//draw fade animation
		float fade = elapsedMillis/1000f;
		// Alpha is elapsed time over one second, capped at 1, so at 500 ms it is 0.5 and the
		// backdrop is fully opaque by 1000 ms, halfway through the 2000 ms fade.
		if(fade > 1f){
			fade = 1f;
		}
		//set up state
		g.glEnable(GL10.GL_BLEND);
		g.glDisable(GL10.GL_TEXTURE_2D);
		g.glEnableClientState(GL10.GL_COLOR_ARRAY);
		g.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		backdrop.setAlpha(fade);
		backdrop.draw(g);
		//reset state
		g.glEnable(GL10.GL_TEXTURE_2D);
		g.glDisableClientState(GL10.GL_COLOR_ARRAY);
		g.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	private void layout()
	{
		//init layers
		clouds.init(width, height);
		board.layout(width, height);
		// A full-screen opaque black quad whose alpha drawFade overwrites each frame.
		backdrop = new ColoredQuad(width, height, 0f, 0f, 0f, 1f);
	}

	private void playSound() {
		if(settings.isMusicOn()){
			soundPlayer.playSound(1);
		}
	}
	
	public void handleTouch(float x, float y) {
		// Touch y counts down from the top while the projection set in GameRenderer puts y=0 at
		// the bottom; with height 800, a touch at y=100 becomes 700.
		y = height - y;
		board.onTouch(x, y);
	}
	
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		layout();
	}

	public void update(long millis)
	{
		if(this.state != 2)
		{
			if(this.state == 1)
			{
				//let the fade animation play
				elapsedMillis += millis;
				// Clamping lets the equality test below fire once even when a large delta
				// overshoots 2000.
				if(elapsedMillis > 2000){
					elapsedMillis = 2000;
				}
				if(elapsedMillis == 2000){
					// Records progress+1 as the score, which also writes the profile file, before
					// signalling the handler.
					profiles.addScore(profiles.getProgress()+1);
					handler.sendEmptyMessage(0);
					this.state = 2;
				}
			}
			clouds.update(millis);
			// A true return starts the fade from zero and plays the sound if music is on.
			if(board.update(millis))
			{
				playSound();
				elapsedMillis = 0;
				this.state = 1;
			}
		}
	}
	
	public void draw(GL10 g)
	{
		if(this.state == 2)
		{
			// Pins the fade at full strength so a finished session draws only the black backdrop.
			this.elapsedMillis = 2000;
			this.drawFade(g);
		}
		else if(clouds.isReady())
		{
			drawBackground(g);
			clouds.draw(g);
			if(this.state == 1)
			{
				this.drawFade(g);
			}
			board.draw(g);
		}
	}

	public boolean isLoaded() {
		return clouds.isReady() && board.isLoaded();
	}

	public boolean loadSave(TextureManager textureManager)
	{
		FileInputStream fs;
		try
		{
			fs = context.openFileInput(profiles.getCurrentSaveName());
			
			try(DataInputStream stream = new DataInputStream(fs)){
				// Field order must mirror saveState: version, mode, progress, state, elapsed time,
				// then the board's own data.
				stream.readInt(); // format version
				int mode = stream.readInt();
				int progress = stream.readInt();
				profiles.setProgress(progress);
				this.state = stream.readInt();
				this.elapsedMillis = stream.readLong();
				board = new PuzzleView(settings, textureManager, soundPlayer, mode, progress);
				board.readState(stream);
				return true;
			}catch (IOException e){
				// A read failure returns false, so the constructor replaces any partly built board
				// with a fresh one.
				e.printStackTrace();
			}
			
			
		}
		catch (FileNotFoundException e)
		{
			//no saved state exists
		}
		return false;
	}

	public float getProgress()
	{	//puzzleview progress + cloudlayer progress
		// Counts the board's required layers plus one for the clouds; with 4 required,
		// textureReady returning 1 and 2 layers loaded, the result is 3/5 = 0.6.
		int totalProgress = PuzzleView.requiredCount() + 1;
		int progress = clouds.textureReady() + board.getLayerCount();
		return progress == 0 ? 0 : (float)progress / (float)totalProgress;
	}

	public void saveProfile()
	{
		profiles.saveCurrent();
	}

	public boolean isSoundOn()
	{
		return settings.isSoundOn();
	}
	
	public boolean isHintOn()
	{
		return settings.isHintOn();
	}

	public void saveState() {
		FileOutputStream fs;
		try
		{
			fs = context.openFileOutput(profiles.getCurrentSaveName(), Context.MODE_PRIVATE);
		}
		catch (FileNotFoundException e1)
		{
			// If the file can't be opened nothing is written and any earlier save stays as it was.
			return;
		}
		
		try(DataOutputStream stream = new DataOutputStream(fs))
		{
			// Version 1; loadSave reads this value and ignores it.
			stream.writeInt(1);
			stream.writeInt(profiles.getMode());
			stream.writeInt(profiles.getProgress());
			stream.writeInt(state);
			stream.writeLong(elapsedMillis);
			board.writeState(stream);
			stream.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void toggleNumbers()
	{
		settings.toggleNumbers();
	}
	
	public void restart()
	{
		state = 0;
		board.reset();
	}

	public boolean isMusicOn()
	{
		return settings.isMusicOn();
	}


	public void toggleMusic()
	{
		settings.setMusicOn(!settings.isMusicOn());
	}

	public int getScore()
	{
		// The score reported is the board's move count.
		return board.getMoveCount();
	}

	
	
}

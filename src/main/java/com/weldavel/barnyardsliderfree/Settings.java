/*
 * Holds four on/off options that load from a private file named settings when constructed and are
 * rewritten to it on every change; with no file, music starts on and the rest off.
 */
package com.weldavel.barnyardsliderfree;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Settings
{
	private Context context;
	private boolean numbersOn = false;
	private boolean soundOn = false;
	private boolean hintsOn = false;
	private boolean musicOn = true;
	
	Settings(Context context)
	{
		this.context = context;
		loadSettings();
	}
	
	private void saveSettings()
	{
		FileOutputStream fileStream;
		try
		{
			fileStream = context.openFileOutput("settings", Context.MODE_PRIVATE);
		}
		catch (FileNotFoundException e1)
		{
			return;
		}
		
		try(DataOutputStream stream = new DataOutputStream(fileStream))
		{
			// Version 1, then the four flags in the order loadSettings reads them.
			stream.writeInt(1);
			stream.writeBoolean(musicOn);
			stream.writeBoolean(numbersOn);
			stream.writeBoolean(soundOn);
			stream.writeBoolean(hintsOn);
			stream.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void setMusicOn(boolean b)
	{
		musicOn = b;
		saveSettings();
	}

	public boolean isMusicOn()
	{
		return musicOn;
	}
	
	public boolean isSoundOn(){
		return soundOn;
	}
	
	public boolean isNumbersOn()
	{
		return numbersOn;
	}
	
	public void toggleNumbers()
	{
		numbersOn = !numbersOn;
		saveSettings();
	}

	public boolean isHintOn()
	{
		return hintsOn;
	}
	
	public void loadSettings()
	{
		FileInputStream fs;
		try
		{
			fs = context.openFileInput("settings");
		}
		catch (FileNotFoundException e)
		{
			return;
		}
		
		try(DataInputStream stream = new DataInputStream(fs))
		{
			// The version number is read but not checked.
			stream.readInt();
			// A read error part way keeps the flags read so far and the defaults for the rest.
			musicOn = stream.readBoolean();
			numbersOn = stream.readBoolean();
			soundOn = stream.readBoolean();
			hintsOn = stream.readBoolean();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}

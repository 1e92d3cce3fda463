/*
 * Keeps a list of player profiles: a file named profiles lists each profile's data file name, and
 * each data file holds one PlayerData. The constructor loads the list but selects nothing, so
 * selectProfile or createProfile must set selectedIndex before the getters and setters, which
 * index the list directly. Each profile also owns one game save per mode, named from its data file
 * name and current mode.
 */
package com.weldavel.barnyardsliderfree;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * A simple save system for managing multiple profiles.
 * Each profile keeps its scores, current mode and progress,
 * and has one saved game file per mode.
 */

public class ProfileManager
{
	private Context context;
	private ArrayList<ProfileEntry> profiles;
	private int selectedIndex;
	
	public ProfileManager(Context context)
	{
		profiles = new ArrayList<ProfileEntry>();
		// -1 means no selection; only saveCurrent and hasSelection check for it.
		selectedIndex = -1;
		this.context = context;
		loadProfiles();
	}
	
	private void saveProfiles()
	{
		FileOutputStream fileStream;
		try
		{
			fileStream = context.openFileOutput("profiles", Context.MODE_PRIVATE);
		}
		catch (FileNotFoundException e1)
		{
			return;
		}
		
		try(DataOutputStream stream = new DataOutputStream(fileStream))
		{
			int profileCount = profiles.size();
			// Version 1, the only value loadProfiles accepts.
			stream.writeInt(1);
			stream.writeInt(profileCount);
			for(int i=0; i < profileCount; ++i)
			{
				stream.writeUTF(profiles.get(i).fileName);
			}
			stream.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private void loadProfiles()
	{
		// Starting empty means a missing or unknown-version index leaves no profiles, and a read
		// error part way keeps the entries read so far.
		profiles.clear();
		FileInputStream fileStream;
		try
		{
			fileStream = context.openFileInput("profiles");
		}
		catch (FileNotFoundException e1)
		{
			return;
		}
		
		try(DataInputStream stream = new DataInputStream(fileStream))
		{
			int version = stream.readInt();
			if(1 == version)
			{
				int profileCount = stream.readInt();
				for(int i=0; i < profileCount; ++i)
				{
					ProfileEntry entry = new ProfileEntry(stream);
					profiles.add(entry);
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public int getProfileCount()
	{
		return profiles.size();
	}
	
	public void selectProfile(int index)
	{
		selectedIndex = index;
	}
	
	public void createProfile()
	{
		ProfileEntry entry = new ProfileEntry("ply");
		// The current size is the index the new entry takes once added.
		selectedIndex = profiles.size();
		profiles.add(entry);
		// The entry's data file is written before the index file that names it.
		entry.save();
		saveProfiles();
	}
	
	public void setMode(int mode)
	{
		// Changes memory only; the data file is rewritten by saveCurrent or addScore.
		profiles.get(selectedIndex).data.mode = mode;
	}
	
	public void deleteCurrentSave()
	{
		profiles.get(selectedIndex).deleteSave();
	}
	
	public void setProgress(int progress)
	{
		profiles.get(selectedIndex).data.progress = progress;
	}
	
	public int getMode()
	{
		return profiles.get(selectedIndex).data.mode;
	}
	
	public void addScore(int score)
	{
		profiles.get(selectedIndex).data.recordScore(score);
		saveCurrent();
	}
	
	public int getProgress()
	{
		return profiles.get(selectedIndex).data.progress;
	}
	
	public int getScore()
	{
		return profiles.get(selectedIndex).data.getScore();
	}
	
	public String getCurrentSaveName()
	{
		return profiles.get(selectedIndex).getSaveFileName();
	}
	
	public boolean hasSaveFile()
	{
		File file = context.getFileStreamPath(getCurrentSaveName());
		return file.exists();
	}
	
	public void saveCurrent()
	{
		if(selectedIndex != -1)
		{
			profiles.get(selectedIndex).save();
		}
	}
	
	public boolean hasSelection()
	{
		return selectedIndex >= 0;
	}
	
	private class ProfileEntry
	{
		public PlayerData data;
		private String fileName;
		
		public ProfileEntry(DataInputStream stream) throws IOException
		{
			// Reads just the file name from the index; the player data comes from that file.
			fileName = stream.readUTF();
			
			FileInputStream fileStream;
			try
			{
				fileStream = context.openFileInput(fileName);
			}
			catch (FileNotFoundException e1)
			{
				data = new PlayerData(""); // start the profile afresh
				return;
			}
			
			try(DataInputStream dataStream = new DataInputStream(fileStream))
			{
				int version = dataStream.readInt(); // format version
				data = new PlayerData(dataStream, version);
			}
			catch (IOException e)
			{
				data = new PlayerData(""); // unreadable: start the profile afresh
				e.printStackTrace();
			}
		}
		
		ProfileEntry(String name)
		{
			Random generator = new Random();
			data = new PlayerData(name);
			do{
				// Name, underscore, current milliseconds and a random 0 to 9999998, retried until
				// no file by that name exists.
				fileName = name + "_" + Long.toString(System.currentTimeMillis()) + Integer.toString(generator.nextInt(9999999));
			}while(context.getFileStreamPath(fileName).exists());
		}
		
		public String getSaveFileName()
		{
			// The mode suffix gives each mode its own save; a file name ply_42 in mode 2 gives
			// save_ply_422.
			return "save_" + fileName + Integer.toString(getMode());
		}
		
		public void deleteSave()
		{
			context.deleteFile(getSaveFileName());
		}
		
		public void save()
		{
			FileOutputStream fileStream;
			try
			{
				fileStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			}
			catch (FileNotFoundException e1)
			{
				return;
			}
			
			try(DataOutputStream stream = new DataOutputStream(fileStream))
			{
				// Always written as version 2, so PlayerData also reads mode and progress back.
				stream.writeInt(2);
				data.writeTo(stream);
				stream.flush();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}

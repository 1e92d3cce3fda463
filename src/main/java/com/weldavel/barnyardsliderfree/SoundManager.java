/*
 * Plays sound effects keyed by caller-chosen indexes; initialize must run first to create the
 * pool, map and audio service, and each index must be loaded before it is played.
 */
package com.weldavel.barnyardsliderfree;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager
{
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundIds;
	private AudioManager audioManager;
	private Context context;
	
	public void playSound (int index )
	{
		// Uses the music stream's level as a fraction of its maximum, e.g. level 5 of 15 gives
		// about 0.33 for both channels.
		float volume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)/(float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(soundIds.get(index), volume, volume, 1, 0, 1.0f);
	}
	
	public void loadSound (int index,int resId )
	{
		soundIds.put(index, soundPool.load(context, resId, 1));		
	}
	
	public void initialize (Context context)
	{
		this.context=context;
		soundPool=new SoundPool(4,AudioManager.STREAM_MUSIC,0);
		soundIds=new HashMap<Integer, Integer>();
		audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}
}

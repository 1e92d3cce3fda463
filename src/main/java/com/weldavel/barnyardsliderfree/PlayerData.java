/*
 * Holds one player's name, best score for each of modes 0 to 2, current mode and progress, and
 * reads or writes them as binary fields.
 */
package com.weldavel.barnyardsliderfree;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PlayerData
{

	public String playerName;
	public int mode;
	public int scoreMode0;
	public int scoreMode1;
	public int scoreMode2;
	public int progress;
	
	PlayerData(DataInputStream stream, int version) throws IOException
	{
		playerName = stream.readUTF();
		scoreMode0 = stream.readInt();
		scoreMode1 = stream.readInt();
		scoreMode2 = stream.readInt();
		if(version > 1) // version 1 kept no mode or progress
		{
			mode = stream.readInt();
			progress = stream.readInt();
		}
	}
	
	PlayerData(String name)
	{
		if(name.equals(""))
		{
			playerName = "Player";
		}
		else
		{
			playerName = name;
		}
		scoreMode0 = 0;
		scoreMode1 = 0;
		scoreMode2 = 0;
		mode = 0;
		progress = 0;
	}
	
	public int getScore()
	{
		// A mode outside 0 to 2 reads as a score of 0.
		switch(mode)
		{
			case 0:
				return scoreMode0;
			case 1:
				return scoreMode1;
			case 2:
				return scoreMode2;
			default:
				return 0;
		}
	}
	
	public void recordScore(int value)
	{
		// Keeps the best value for the current mode only; a lower value or a mode outside 0 to 2
		// changes nothing.
		switch(mode)
		{
			case 0:
				if(value > scoreMode0)
				{
					scoreMode0 = value;
				}
				break;
			case 1:
				if(value > scoreMode1)
				{
					scoreMode1 = value;
				}
				break;
			case 2:
				if(value > scoreMode2)
				{
					scoreMode2 = value;
				}
				break;
			default:
				break;
		}
	}
	
	public void writeTo(DataOutputStream stream) throws IOException
	{
		// Always writes all six fields, the layout the reader expects for versions above 1.
		stream.writeUTF(playerName);
		stream.writeInt(scoreMode0);
		stream.writeInt(scoreMode1);
		stream.writeInt(scoreMode2);
		stream.writeInt(mode);
		stream.writeInt(progress);
	}
	
}

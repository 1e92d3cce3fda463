/*
 * Chooses a random entry from a shared index numbering of 0 to 20, then maps that index to a
 * banner drawable or a store action. randomGameIndex produces the index, getBannerResource turns
 * it into artwork and launchGame turns the same index into a store page, so the two switches must
 * keep the same pairing. Index 17 is the more-games entry, and index 3 has no case in either
 * switch, so it reaches the default entry in both.
 */
package com.weldavel.barnyardsliderfree;

import android.app.Activity;

import java.util.Random;

public class GameHelper
{
	static public int randomGameIndex()
	{
		int index;
		Random random = new Random();
		
		// one time in ten, pick from a few featured entries
		if(random.nextInt(100) < 10)
		{
			// Within this branch the odds are 10% each for 7, 6 and 13 and 70% for 3, so index 3
			// gets 7% overall from here plus its 1-in-21 share of the other branch.
			int randomDraw = random.nextInt(100);
			
			if(randomDraw < 10)
			{
				index = 7;
			}
			else if(randomDraw < 20)
			{
				index = 6;
			}
			else if(randomDraw < 30)
			{
				index = 13;
			}
			else
			{
				index = 3;
			}
		}
		else
		{
			int gamesInList = 21;
			// nextInt(21) returns 0 to 20 inclusive, so every value either has a case below or
			// reaches the default.
			index = random.nextInt(gamesInList);
		}
		return index;
	}
	
	static public int getBannerResource(int index)
	{
		int bannerResource;
		switch(index)
		{
		case 0:
			bannerResource = R.drawable.banner_animal_matchem;
			break;
		case 1:
			bannerResource = R.drawable.banner_animal_slider;
			break;
		case 2:
			bannerResource = R.drawable.banner_astro_matchem;
			break;
		case 4:
			bannerResource = R.drawable.banner_ocean_slider;
			break;
		case 5:
			bannerResource = R.drawable.banner_crazy_matchem;
			break;
		case 6:
			bannerResource = R.drawable.banner_deluxe_matchem;
			break;
		case 7:
			bannerResource = R.drawable.banner_dino_machem;
			break;
		case 8:
			bannerResource = R.drawable.banner_fish_matchem;
			break;
		case 9:
			bannerResource = R.drawable.banner_ocean_matchem;
			break;
		case 10:
			bannerResource = R.drawable.banner_pet_matchem;
			break;
		case 11:
			bannerResource = R.drawable.banner_pet_slider;
			break;
		case 12:
			bannerResource = R.drawable.banner_safari_matchem;
			break;
		case 13:
			bannerResource = R.drawable.banner_matchem_season;
			break;
		case 14:
			bannerResource = R.drawable.banner_spooky_matchem;
			break;
		case 15:
			bannerResource = R.drawable.banner_zoo_matchem;
			break;
		case 16:
			bannerResource = R.drawable.banner_zoo_slider;
			break;
		case 17:
			bannerResource = R.drawable.banner_more_games_a;
			break;
		case 18:
			bannerResource = R.drawable.banner_freecell;
			break;
		case 19:
			bannerResource = R.drawable.banner_spidersolitaire;
			break;
		case 20:
			bannerResource = R.drawable.banner_vegassolitaire;
			break;
		// Reached by index 3 and by any value outside 0 to 20.
		default:
			bannerResource = R.drawable.banner_barnyard_matchem;
			break;
		}
		return bannerResource;
	}

	static public void launchGame(Activity activity, int index)
	{
		// 17 opens a general listing rather than one product, matching the more-games banner.
		if (index == 17)
		{
			StoreLinks.showMoreGames(activity);
		}
		else
		{
			String productName;
			switch (index)
			{
			case 0:
				productName = "animalmatchem";
				break;
			case 1:
				productName = "animalsliderfree";
				break;
			case 2:
				productName = "astroconcentration";
				break;
			case 4:
				productName = "oceansliderfree";
				break;
			case 5:
				productName = "crazymatchem";
				break;
			case 6:
				productName = "deluxematchem";
				break;
			case 7:
				productName = "dinosaurmatchem";
				break;
			case 8:
				productName = "fishmatchem";
				break;
			case 9:
				productName = "oceanconcentration";
				break;
			case 10:
				productName = "petmatchem";
				break;
			case 11:
				productName = "petsliderfree";
				break;
			case 12:
				productName = "safarimatchem";
				break;
			case 13:
				productName = "matchemseasons";
				break;
			case 14:
				productName = "spookymatchem";
				break;
			case 15:
				productName = "zoomatchem";
				break;
			case 16:
				productName = "zoosliderfree";
				break;
			case 18:
				productName = "freecell";
				break;
			case 19:
				productName = "spidersolitairefree";
				break;
			case 20:
				productName = "vegassolitairefree";
				break;
			default:
				productName = "barnyardmatchem";
				break;
			}
			// Every other index, including 3 and out-of-range values through the default, opens
			// one named product page.
			StoreLinks.openProduct(activity, productName);
		}
	}
}

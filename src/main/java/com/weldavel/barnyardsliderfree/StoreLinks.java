/*
 * Builds market: URIs for one product or the publisher search and starts an ACTION_VIEW activity
 * on each.
 */
package com.weldavel.barnyardsliderfree;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store pages of the maker's games.
 */
public class StoreLinks
{
	public static void openProduct(Context context, String productName)
	{
		// The name is appended to the fixed package prefix, so "x" opens details for id
		// com.weldavel.x.
		open(context, "market://details?id=com.weldavel." + productName);
	}

	public static void showMoreGames(Context context)
	{
		open(context, "market://search?q=pub:Weldavel");
	}

	private static void open(Context context, String uri)
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}
}

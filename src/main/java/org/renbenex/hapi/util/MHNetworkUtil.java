/*
 * Answers connectivity questions from the active network that ConnectivityManager reports;
 * canMakeRequests allows requests only when that network is connected or connecting and not
 * roaming.
 */
package org.renbenex.hapi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MHNetworkUtil 
{
	public static boolean hasNetwork(final Context c)
	{
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// With no active network the result is false; a network that is still connecting counts as
		// available.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	public static boolean isRoaming(final Context c) 
	{
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		return networkInfo != null && networkInfo.isRoaming();
	}

	public static boolean canMakeRequests(final Context c) 
	{
		// The active network is queried twice, so the two checks can see different networks if it
		// changes in between.
		return hasNetwork(c) && !isRoaming(c);
	}
}

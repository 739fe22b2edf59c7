package com.norriria.mobilecommerce.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a connected network. CheckInternetConnection refreshes the static flag
 * that callers read right after it.
 */
public class ConnectionDetector
{
	public static boolean IsConnectedToInternet = false;

	public static void CheckInternetConnection(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		IsConnectedToInternet = info != null && info.isConnected();
	}
}

/*
 * Reports whether the active network is connected, using the application context from BaseApp. The
 * answer is false when there is no connectivity service or no active network.
 */
package com.mivelio.qianshiye.model.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivelio.qianshiye.view.base.BaseApp;

public class NetworkUtils {

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) BaseApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

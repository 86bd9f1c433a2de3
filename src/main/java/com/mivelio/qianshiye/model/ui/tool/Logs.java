/*
 * Writes an error-level entry, prefixed with its tag and '=>', only while Configs.bShowLog() is
 * true; a null message throws on toString.
 */
package com.mivelio.qianshiye.model.ui.tool;

import android.util.Log;

import com.mivelio.qianshiye.Configs;

public class Logs {

	public static final String sDefaultTag = "AppLogTag";

	public static void e(Object sMsg) {
		e(sDefaultTag, sMsg);
	}

	public static void e(String sTag, Object sMsg) {
		if (Configs.bShowLog()) {
			Log.e(sTag, sTag + "=>" + sMsg.toString());
		}
	}
}

package com.mivelio.qianshiye.controller.api;

import android.os.Environment;

public class MUtils {
	/** Folder for the photos the certification steps take. */
	public static final String storageFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qianshiye/";
}

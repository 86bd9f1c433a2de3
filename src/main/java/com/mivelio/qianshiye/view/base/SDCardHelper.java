package com.mivelio.qianshiye.view.base;

import android.os.Environment;

public class SDCardHelper {

	/** True when external storage is mounted and writable. */
	public static boolean hasSDCard() {
		// Mounted read-only counts as no card.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

package com.mivelio.qianshiye.model.ui.diy.sense;

import android.os.Environment;

import java.io.File;

/**
 * The liveness helpers of com.sensetime.stlivenesslibrary.Utils under this package, plus the folder
 * the liveness step keeps its files in (read as view.myloan.Constants.storageFolder).
 */
public class Utils extends com.sensetime.stlivenesslibrary.Utils {

	/**
	 * Built once when the class loads; ends with a separator so file names can be appended
	 * directly.
	 */
	public static final String storageFolder = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "liveness" + File.separator;
}

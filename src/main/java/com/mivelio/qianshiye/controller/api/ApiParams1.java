package com.mivelio.qianshiye.controller.api;

import android.app.Activity;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One form-encoded call for ApiUtil2: the fields go out as they are.
 */
public class ApiParams1 {
	private Activity mActivity;
	private HashMap<String, String> mParams;
	private boolean bShowProgress;
	private String sProgressMsg;

	public ApiParams1(Activity mActivity, HashMap<String, String> mParams, boolean bShowProgress, String sProgressMsg) {
		this.mActivity = mActivity;
		this.mParams = mParams;
		this.bShowProgress = bShowProgress;
		this.sProgressMsg = sProgressMsg;
	}

	public JSONObject getParamsList() {
		return mParams == null ? null : new JSONObject(mParams);
	}

	public HashMap<String, String> getParamsList1() {
		return mParams;
	}

	public HashMap<String, File> getUploadFiles() {
		return null;
	}

	public boolean isShowProgress() {
		return bShowProgress;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public String getProgressMsg() {
		return sProgressMsg;
	}

	/** In seconds. */
	public int getConnectTimeout() {
		return 30;
	}

	public int getReadTimeout() {
		return 30;
	}

	public int getWriteTimeout() {
		return 30;
	}
}

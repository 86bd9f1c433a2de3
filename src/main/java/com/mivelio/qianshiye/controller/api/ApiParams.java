package com.mivelio.qianshiye.controller.api;

import android.app.Activity;

import com.mivelio.qianshiye.model.utils.SPManage;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One backend call for ApiUtil: the method name goes out as the "service" field beside the JSON's
 * fields, with the stored login token as "token" when the call needs it.
 */
public class ApiParams {
	private Activity mActivity;
	private JSONObject mParams = new JSONObject();
	private boolean bShowProgress;
	private String sProgressMsg;

	/**
	 * No progress dialog and no progress message.
	 */
	public ApiParams(Activity mActivity, String sMethod, JSONObject mJson, boolean bNeedToken) {
		this(mActivity, sMethod, mJson, bNeedToken, false);
	}

	public ApiParams(Activity mActivity, String sMethod, JSONObject mJson, boolean bNeedToken, boolean bShowProgress) {
		this(mActivity, sMethod, mJson, bNeedToken, bShowProgress, null);
	}

	public ApiParams(Activity mActivity, String sMethod, JSONObject mJson, boolean bNeedToken, boolean bShowProgress,
			String sProgressMsg) {
		this.mActivity = mActivity;
		this.bShowProgress = bShowProgress;
		this.sProgressMsg = sProgressMsg;
		// Every field of mJson is copied first. "service" and "token" are put afterwards, so they
		// overwrite any mJson field of the same name.
		try {
			if (mJson != null) {
				Iterator<String> keys = mJson.keys();
				while (keys.hasNext()) {
					String sKey = keys.next();
					mParams.put(sKey, mJson.get(sKey));
				}
			}
			// A null sMethod removes the "service" key instead of setting it; this is how
			// ApiParams1 sends no method name.
			mParams.put("service", sMethod);
			if (bNeedToken) {
				mParams.put("token", new SPManage(mActivity).getToken());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the object itself, so changes the caller makes go into the request.
	 */
	public JSONObject getParamsList() {
		return mParams;
	}

	/** No caller attaches files to these calls. */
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

	/**
	 * Also in seconds.
	 */
	public int getReadTimeout() {
		return 30;
	}

	/**
	 * Also in seconds.
	 */
	public int getWriteTimeout() {
		return 30;
	}
}

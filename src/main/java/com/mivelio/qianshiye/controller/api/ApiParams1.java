package com.mivelio.qianshiye.controller.api;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One form-encoded call for ApiUtil2: the fields go out as they are, with no method name or token.
 */
public class ApiParams1 extends ApiParams {
	private HashMap<String, String> mParams;

	public ApiParams1(Activity mActivity, HashMap<String, String> mParams, boolean bShowProgress, String sProgressMsg) {
		// The JSON copies the map's entries now. Later changes to the map show in getFormParams
		// but not in getParamsList.
		super(mActivity, null, mParams == null ? null : new JSONObject(mParams), false, bShowProgress, sProgressMsg);
		this.mParams = mParams;
	}

	public HashMap<String, String> getFormParams() {
		return mParams;
	}
}

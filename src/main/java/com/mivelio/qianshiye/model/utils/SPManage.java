/*
 * Persists settings in two private SharedPreferences files, opened lazily and cached per instance:
 * one for general settings (boot flag, token, user data, last phone and password) and one for
 * gesture data keyed by the current user's phone. Sensitive strings are written through
 * AES.AES_Encrypt and read back through AES.AES_Decrypt. Setters commit synchronously and mostly
 * return the commit result.
 */
package com.mivelio.qianshiye.model.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.mivelio.qianshiye.model.utils.secret.AES;
import com.mivelio.qianshiye.view.base.BaseApp;

import org.json.JSONObject;

@SuppressLint("CommitPrefEdits")
public class SPManage {
	private SharedPreferences spGesture;
	private SharedPreferences spSetting;
	private Context mContext;

	public SPManage(Context mContext) {
		this.mContext = mContext;
	}

	private SharedPreferences getSpGesture() {
		if (spGesture == null) {
			spGesture = mContext
					.getSharedPreferences("spGesture", Context.MODE_PRIVATE);
		}
		return spGesture;
	}

	private SharedPreferences getSpSetting() {
		if (spSetting == null) {
			spSetting = mContext
					.getSharedPreferences("spSetting", Context.MODE_PRIVATE);
		}
		return spSetting;
	}

	public boolean setShowBoot(boolean bShow) {
		return getSpSetting().edit()
				.putBoolean("SettingShowBootV3", bShow).commit();
	}

	public boolean getShowBoot() {
		return getSpSetting().getBoolean("SettingShowBootV3",false);
	}

	public boolean setToken(String sToken) {
		return getSpSetting().edit().putString("isToken", sToken)
				.commit();
	}

	public String getToken() {
		return getSpSetting().getString("isToken", "aa");
	}

	/**
	 * Returns null when nothing is stored, when decryption gives null, or when the text is not
	 * valid JSON: an empty string fails the JSONObject constructor and that exception is
	 * swallowed.
	 */
	public JSONObject getUserData() {
		String sPwd = getSpSetting().getString("suserdata", "");
		String ss = sPwd.length() > 0 ? AES.AES_Decrypt("PLACEHOLDER_KEY1",
				sPwd) : "";
		JSONObject object = null;
		try {
			object = (ss != null ? new JSONObject(ss) : null);
		} catch (Exception e) {

		}
		return object;
	}

	public boolean setUserData(JSONObject mJson) {
		// A null object removes the stored entry instead of writing one.
		return (mJson == null ? getSpSetting().edit()
				.remove("suserdata").commit() : getSpSetting().edit()
				.putString("suserdata", AES.AES_Encrypt("PLACEHOLDER_KEY1", mJson.toString()))
				.commit());
	}

	/**
	 * Returns an empty string, never null, when no phone is saved or decryption gives null;
	 * getLastUserPwd and getGesture follow the same rule.
	 */
	public String getLastUserPhone() {
		String s = getSpSetting().getString("suserLastUserPhone", "");
		String ss = s.length() > 0 ? AES.AES_Decrypt("PLACEHOLDER_KEY2",s) : "";
		return (ss == null ? "" : ss);
	}

	public boolean setLastUserPhone(String sPhone) {
		return getSpSetting().edit()
				.putString("suserLastUserPhone", AES.AES_Encrypt("PLACEHOLDER_KEY2", sPhone))
				.commit();
	}

	public String getLastUserPwd() {
		String sPwd = getSpSetting().getString("suserpwd", "");
		String ss = sPwd.length() > 0 ? AES.AES_Decrypt("PLACEHOLDER_KEY3",
				sPwd) : "";
		return (ss == null ? "" : ss);
	}

	public boolean setLastUserPwd(String sPwd) {
		return getSpSetting().edit()
				.putString("suserpwd", AES.AES_Encrypt("PLACEHOLDER_KEY3", sPwd))
				.commit();
	}

	/**
	 * The key is 'sgesturepwd' plus the current user's phone, so each user keeps a separate
	 * gesture; null or empty sPwd removes it and returns true without checking that commit.
	 */
	public boolean setGesture(String sPwd) {
		boolean bsc = true;
		String sPhonePre
		        = "sgesturepwd" + BaseApp.getApp().getUserInfo().getUserPhone();
		if (sPwd == null || sPwd.length() == 0) {
			getSpGesture().edit().remove(sPhonePre).commit();
		} else {
			bsc = getSpGesture()
					.edit()
					.putString(sPhonePre,
							AES.AES_Encrypt("PLACEHOLDER_KEY4", sPwd)).commit();
		}
		return bsc;
	}

	public String getGesture() {
		String sPwd = getSpGesture().getString("sgesturepwd" + BaseApp.getApp().getUserInfo().getUserPhone(), "");
		String ss = sPwd.length() > 0 ? AES.AES_Decrypt("PLACEHOLDER_KEY4",
				sPwd) : "";
		return (ss == null ? "" : ss);
	}

	/**
	 * true =不再显示界面
	 */
	public boolean getGestureToast() {
		String sUserPhone = BaseApp.getApp().getUserInfo().getUserPhone();
		// With no current phone this reports true, so the prompt counts as already dismissed.
		return ((sUserPhone != null && sUserPhone.length() > 0) ? getSpGesture().getBoolean("mtoast"
				+ sUserPhone, false) : true);
	}

	/**
	 * true =不再显示界面
	 */
	public boolean setGestureToast(boolean bToast) {
		String sUserPhone = BaseApp.getApp().getUserInfo().getUserPhone();
		// Without a phone nothing is stored, yet true is returned.
		return ((sUserPhone != null && sUserPhone.length() > 0) ? getSpGesture().edit().putBoolean("mtoast"
				+ sUserPhone, bToast).commit() : true);
	}
}

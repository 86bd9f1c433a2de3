/*
 * Keeps the user's JSON record in memory and derives login state from it. setUserData also
 * persists the record through SPManage, while phone and password are read from SPManage instead of
 * the JSON. Getters return an empty string on any failure, and the token is held only in memory.
 */
package com.mivelio.qianshiye.model.datamodel;

import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.view.base.BaseApp;

import org.json.JSONObject;

public class UserInfo {

	private String token = "";

	JSONObject mUserData = null;
	
	public UserInfo()
	{
		init();
	}
	
	public void init()
	{
		// Clears only the in-memory record and does not call SPManage.
		mUserData = null;
	}
	
	
	public JSONObject getUserData()
	{
		return mUserData;
	}
	
	public void setUserData(JSONObject userData)
	{
		mUserData = userData;
		SPManage mSPManage = new SPManage(BaseApp.getApp());
		mSPManage.setUserData(mUserData);
	}
	
	public String getRealName()
	{
		String sRealName = "";
		if (isLogin())
		{
			try
			{
				// A missing realName key throws inside the try, which leaves the empty string.
				sRealName = getUserData().get("realName").toString();
			}
			catch (Exception e)
			{
			}
		}
		return sRealName;
	}
	

	
	public String getUserPhone()
	{
		String sUserPhone = "";
		if (isLogin())
		{
			try
			{
				SPManage mSPManage = new  SPManage(BaseApp.getApp());
				sUserPhone = mSPManage.getLastUserPhone();
			}
			catch (Exception e)
			{
			}
		}
		return sUserPhone;
	}
	
	public String getUserPwd()
	{
		String sUserPwd = "";
		if (isLogin())
		{
			try
			{
				SPManage mSPManage = new  SPManage(BaseApp.getApp());
				sUserPwd = mSPManage.getLastUserPwd();
			}
			catch (Exception e)
			{
			}
		}
		return sUserPwd;
	}
	
	public void changPwd(String s)
	{
			// Writes the new value whether or not the user is logged in, and any error is ignored.
			try
			{
				SPManage mSPManage = new  SPManage(BaseApp.getApp());
				mSPManage.setLastUserPwd(s);
			}
			catch (Exception e)
			{
			}
	}
	
	
	public long  getUserID()
	{
		long nUserID = -1;
		try
		{
			// A null record, a missing key or a non-numeric value all leave -1. For example,
			// customerNo "1024" gives 1024 and counts as logged in, while "0" does not.
			nUserID = Long.parseLong(getUserData().get("customerNo").toString());
			
		}
		catch (NumberFormatException e)
		{
		}
		catch (Exception e)
		{
		}
		return nUserID;
	}

	public boolean isLogin()
	{
		return getUserID() > 0;
	}

	/**
	 * 获取Token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * 设置Token
	 * 
	 * @param token
	 */
	public void setToken(String token) {
		this.token = token;
	}

}

/*
 * Checks with a server whether the app needs an upgrade, asks the user through a dialog, downloads
 * the new package into one fixed cache file and opens the system installer when the download
 * reports completion. checkUpgrade sends the request, and its success callback passes the response
 * JSON to doGetData. doGetData builds or reuses the dialog, whose right button calls
 * startDownload. startDownload hands the URL and save file to an UpgradeHandler, which reads
 * progress from each Message. The dialog is created once and shared by later checks, and
 * installation goes ahead only when the downloaded archive matches this app's package name and
 * signatures.
 */
package com.mivelio.qianshiye.controller.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.mivelio.qianshiye.controller.api.ApiMethods;
import com.mivelio.qianshiye.controller.api.ApiParams;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.controller.api.DownLoadUtil;
import com.mivelio.qianshiye.model.ui.diy.dialog.MessDialog;
import com.mivelio.qianshiye.model.ui.tool.Logs;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

public class UpgradeManage
{
	private Activity mActivity = null;
	private File mSavePath = null;
	private String type = "orgin";	
	
	public UpgradeManage(Activity activity)
	{
		mActivity = activity;
		// The directory is named after the package, inside the cache area that StorageUtils
		// resolves, and is created if missing so the download has somewhere to write.
		File mNewApkDir = StorageUtils.getOwnCacheDirectory(mActivity, mActivity.getPackageName() + "/updater/apks");
		if (!mNewApkDir.exists())
		{
			mNewApkDir.mkdirs();
		}
		// Every download writes to the same apk.apk file, so installApk always looks at the most
		// recent one.
		mSavePath = new File(mNewApkDir, "apk.apk");
	}
	
	/**
	 * 
	 * @param sUrl 更新的地址
	 * @param sTitle 下载显示进度条的内容
	 * @param bShowProgress 是否显示
	 */
	public void startDownload(String sUrl, String sTitle, boolean bShowProgress)
	{
		// Each download gets its own handler, and its handleMessage reacts to the progress
		// messages that DownLoadUtil posts.
		UpgradeHandler mUpgradeHandler = new UpgradeHandler(mActivity);
		mUpgradeHandler.startDown(sUrl, sTitle, mSavePath, bShowProgress);
	}
	
	
	
	private void installApk()
	{
		// If the file is absent or fails the signature check, nothing happens and the user is not
		// told.
		if (mSavePath.exists() && hasOwnSignature(mSavePath))
		{
			Intent mIntent = new Intent(Intent.ACTION_VIEW);
			mIntent.setDataAndType(Uri.fromFile(mSavePath), "application/vnd.android.package-archive");
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(mIntent);
		}		
	}
	
	private boolean hasOwnSignature(File apk)
	{
		try
		{
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			// True only when the archive parses, has at least one signature, declares the running
			// app's package name, and its signature array equals the installed app's element by
			// element.
			return archive != null && archive.signatures != null && archive.signatures.length > 0
					&& mActivity.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, own.signatures);
		}
		catch (Exception e)
		{
			// Any exception from the package manager is logged and treated as a mismatch, so no
			// install follows.
			Logs.e(e);
			return false;
		}
	}
	
	
	private MessDialog msgDialog = null;
	private void hideMsgDialog()
	{
		if (msgDialog != null)
		{
			msgDialog.dismiss();
		}
	}
	
	
	class UpgradeHandler extends DownLoadUtil
	{
		public UpgradeHandler(Activity mActivity)
		{
			super(mActivity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The progress value travels in what. For example, 100 closes the dialog and installs,
			// -1 only closes it, and 0 to 99 do nothing beyond the superclass handling.
			int progress = msg.what;
			if (progress >= 100)
			{
				hideMsgDialog();
				installApk();
			}
			else if (progress < 0)
			{
				hideMsgDialog();
			}
		}
	}
	
	
	
	public void doGetData(String sData)
	{
		try
		{
			JSONObject mData = new JSONObject(sData);
			boolean bNeedUpdate = false;
			// Both "0" and "1" mean an update is offered, and any other value means none. A
			// missing key makes getString throw JSONException, which the catch below logs.
			if (mData.getString("key").equals("0"))
			{
				bNeedUpdate = true;
			}
			else if (mData.getString("key").equals("1"))
			{				
				bNeedUpdate = true;
			}
			
			if (bNeedUpdate)
			{
				// Only key "1" adds a notice through Mess.show that the current version must be
				// updated.
				if (mData.getString("key").equals("1"))
				{
					Mess.show("您当前的版本不可用,请务必更新到最新版本!");
				}				
				boolean bShowMsg = true;
				final String sUrl = mData.getString("url");
				if (bShowMsg)
				{
					// Title and button texts are set only the first time the dialog is built. The
					// message and listener are refreshed on every call.
					if (msgDialog == null)
					{
						msgDialog = new MessDialog(mActivity);
						msgDialog.setTitle(mData.getString("title"));
						msgDialog.setMsgGravity(Gravity.LEFT);						
						msgDialog.setLeftText("取消");
						msgDialog.setRightText("立即升级");
					}					
					msgDialog.setMsg(mData.getString("message"));
					// The listener captures this call's sUrl and replaces the previous listener,
					// so the button always downloads the latest URL.
					msgDialog.setOnRightListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							startDownload(sUrl, "正在下载最新版本,请等待!", true);
						}
					});
					msgDialog.show();
				}
				else
				{
					startDownload(sUrl, "正在下载最新版本,请等待!", false);
				}
			}
		}
		catch (Exception e)
		{
			Logs.e(e);
		}
	}
	
	
	
	public void checkUpgrade()
	{
		ApiParams mApiParams = new ApiParams(mActivity, ApiMethods.AppUpgrade, null, false);
		
		// Success passes the data string to doGetData, while fail and error show the returned text
		// through Mess.show.
		new ApiUtil(mApiParams, new ApiResult()
		{
			@Override
			public void onSuccess(String sMsg, String sData)
			{
				doGetData(sData);
			}
			
			@Override
			public void onFinish()
			{
			}
			
			@Override
			public void onFail(String sMsg, String sData)
			{
				Mess.show(sMsg);
			}
			
			@Override
			public void onError(String sError)
			{
				Mess.show(sError);
			}
		}, "http://upgrade.example/api/member/submit.do");
	}
}

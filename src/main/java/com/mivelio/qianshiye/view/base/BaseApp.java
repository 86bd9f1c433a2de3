/*
 * Application object that keeps the single app instance in a static field, along with the
 * session's UserInfo and AuditInfoEntity, both created fresh at start-up. At launch it also
 * configures the shared image loader with a disk cache under the app's own cache directory and
 * sets up the analytics agent. Logout either sends the user to the home screen, or signs off,
 * clears the user data and opens a given activity on its first item.
 */
package com.mivelio.qianshiye.view.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivelio.qianshiye.model.datamodel.AuditInfoEntity;
import com.mivelio.qianshiye.model.datamodel.UserInfo;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApp extends Application {
	static BaseApp app_;
	UserInfo user_;
	AuditInfoEntity auditInfoEntity;

	@Override
	public void onCreate() {
		super.onCreate();
		app_ = this;
		user_ = new UserInfo();
		auditInfoEntity = new AuditInfoEntity();
		initImageLoader(getApplicationContext());
		initUmeng(getApplicationContext());
	}

	/**
	 * This is null until onCreate has run, and callers such as BaseFunction.syncData dereference
	 * it directly.
	 */
	public static BaseApp getApp() {
		return app_;
	}

	public void Logout(Activity mAct) {
		Logout(mAct, null);
	}
	
	// Without a target class, go to the home screen; otherwise sign off and open the target
	public void Logout(Activity mAct,Class<?> mcls) {
		try {
			// With both arguments null, nothing happens. A non-null mcls with a null mAct still
			// signs off and clears the user data; building or starting the intent then fails, and
			// that exception is dropped.
			if(mcls == null && mAct != null) {
				Intent MyIntent = new Intent(Intent.ACTION_MAIN);
				MyIntent.addCategory(Intent.CATEGORY_HOME);
				mAct.startActivity(MyIntent);
			}else if(mcls != null) {
				MobclickAgent.onProfileSignOff();
				getUserInfo().setUserData(null);
				try {
					Intent intent = new Intent(mAct, mcls);
					JSONObject data = new JSONObject();
					try {
						// Opens the target on its first tab, item 0 in "intentdata", the same
						// format BaseFunction.IntentActivity builds.
						data.put("item", 0);
					} catch (JSONException e) {
					}
					if(data != null) {
						Bundle bundle = new Bundle();
						bundle.putString("intentdata", data.toString());
						intent.putExtras(bundle);
					}
					mAct.startActivity(intent);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	public static void initImageLoader(Context context) {
		try {
			File cacheDir = StorageUtils.getOwnCacheDirectory(context,
					context.getPackageName() + "/zhangsan/imgcache");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			 ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context); 
			 // Priority 3 (NORM_PRIORITY 5 minus 2) keeps image loading threads below normal
			 // threads such as the UI thread.
			 config.threadPriority(Thread.NORM_PRIORITY - 2); 
			 // Only one decoded size per image URI is kept in memory, so other sizes of the same
			 // image are dropped.
			 config.denyCacheImageMultipleSizesInMemory();
			 // Cache file names are MD5 hashes of the image URIs, which turns any URL into a valid
			 // file name.
			 config.diskCacheFileNameGenerator(new Md5FileNameGenerator()); 
			 config.diskCacheSize(400*1024*1024); // 缓存大小
			 config.tasksProcessingOrder(QueueProcessingType.LIFO); // 设置图片下载和显示的工作队列排序
			 // Images are stored in the cacheDir created above, inside the app's own cache
			 // directory.
			 UnlimitedDiskCache diskCache = new UnlimitedDiskCache(cacheDir);
			 config.diskCache(diskCache); 
			 ImageLoader.getInstance().init(config.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void initUmeng(Context context) {
		MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.enableEncrypt(true);
	}
	public UserInfo getUserInfo() {
		return user_;
	}
	public AuditInfoEntity getAuditInfoEntity() {
		return auditInfoEntity;
	}
}

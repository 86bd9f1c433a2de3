/*
 * Home screen that holds three tab fragments in a ViewPager driven by a RadioGroup: the audit
 * page, the repayment page and the zone page. Tabs two and three need a user in BaseApp, and
 * without one the screen opens LoginActivity and closes. Broadcasts ("fragment", "zone", "login")
 * and intent data with an "item" index also switch tabs. onResume registers the receiver once and
 * sends a login 24 hours old or more back to LoginActivity. Pressing Back twice within three
 * seconds logs out.
 */
package com.mivelio.qianshiye.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.upgrade.UpgradeManage;
import com.mivelio.qianshiye.model.ui.diy.FixedSpeedScroller;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.view.base.BaseActivity;
import com.mivelio.qianshiye.view.base.BaseApp;
import com.mivelio.qianshiye.view.base.BaseFragmentPagerAdapter;
import com.mivelio.qianshiye.view.login.LoginActivity;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MainActivity extends BaseActivity{

	private RadioGroup home_group;
	private ViewPager homevp;
	/**
	 * Set once the receiver is registered, so onResume registers it only once and onDestroy
	 * unregisters only what was registered.
	 */
	private boolean mReceiverTag = false;
	private IntentFilter intentFilter;
	private BaseFragmentPagerAdapter mBaseFragmentPagerAdapter;
	private UpgradeManage mUpgradeManage;
	private RadioButton menu_2;
	private RadioButton menu_3;
	private RadioButton menu_1;
	/**
	 * Time of the last unconfirmed Back press; starting at 0 makes the first press always show the
	 * prompt.
	 */
	private long exitTime = 0;

	@Override
	public void setLayoutID() {
		super.setContentView(R.layout.activity_main);
	}
	@Override
	public void setViews() {
		// 清空标题
		super.setTitle(null);

		homevp = (ViewPager) findViewById(R.id.homevp);
		menu_2=(RadioButton) findViewById(R.id.menu_2);
		menu_1=(RadioButton) findViewById(R.id.menu_1);
		menu_3=(RadioButton) findViewById(R.id.menu_3);
		// With three pages and a limit of 2, every fragment stays alive whichever page is shown.
		homevp.setOffscreenPageLimit(2);
		home_group=(RadioGroup) findViewById(R.id.home_group);
		setViewPagerScrollSpeed();
		// 初始化界面
		mBaseFragmentPagerAdapter = new BaseFragmentPagerAdapter(this);
		// The order of put() fixes the page indexes: 0 audit, 1 repayment, 2 zone, matching menu_1
		// to menu_3.
		mBaseFragmentPagerAdapter.put(new AuditFragment());
		mBaseFragmentPagerAdapter.put(new LoadFragment());
		mBaseFragmentPagerAdapter.put(new ZoneFragment());
	}

	private void setViewPagerScrollSpeed() {
		try {
			Field mScroller = null;
			// Reflection swaps ViewPager's private mScroller for a FixedSpeedScroller; if this
			// fails, the exception is swallowed and default scrolling stays.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);

			FixedSpeedScroller scroller = new FixedSpeedScroller(homevp.getContext());
			mScroller.set(homevp, scroller);
		}catch(NoSuchFieldException | IllegalArgumentException | IllegalAccessException ex){
		}catch (Exception e){
		}
	}
	@Override
	public void setListens() {
		// The adapter built in setViews is attached here, so setViews must have run first.
		homevp.setAdapter(mBaseFragmentPagerAdapter);
		// 菜单切换
		home_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup,
					int checkedId) {
				// The selected tab's text turns #fe6300 and the other two turn #828d9a.
				switch (checkedId) {
					case R.id.menu_1:
						homevp.setCurrentItem(0);
						menu_1.setTextColor(Color.parseColor("#fe6300"));
						menu_3.setTextColor(Color.parseColor("#828d9a"));
						menu_2.setTextColor(Color.parseColor("#828d9a"));
						break;
					case R.id.menu_2:
						// With no user in memory, the tab does not switch: LoginActivity opens and
						// this activity finishes.
						if(BaseApp.getApp().getUserInfo().getUserData()==null){
							Intent mIntent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(mIntent);
							finish();
							break;
						}
						if(BaseApp.getApp().getUserInfo().getUserData()==null){
							Intent mIntent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(mIntent);
							finish();
							break;
						}
						homevp.setCurrentItem(1);
						menu_2.setTextColor(Color.parseColor("#fe6300"));
						menu_1.setTextColor(Color.parseColor("#828d9a"));
						menu_3.setTextColor(Color.parseColor("#828d9a"));
						break;
					case R.id.menu_3:
						if(BaseApp.getApp().getUserInfo().getUserData()==null){
							Intent mIntent1 = new Intent(getActivity(),
									LoginActivity.class);

                           startActivity(mIntent1);
							finish();
							break;
						}
						if(BaseApp.getApp().getUserInfo().getUserData()==null){
							Intent mIntent1 = new Intent(getActivity(),
									LoginActivity.class);
                            startActivity(mIntent1);
							finish();
							break;
						}
						homevp.setCurrentItem(2);
						menu_3.setTextColor(Color.parseColor("#fe6300"));
						menu_2.setTextColor(Color.parseColor("#828d9a"));
						menu_1.setTextColor(Color.parseColor("#828d9a"));
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public void initData() {

		if (mUpgradeManage == null) {
			mUpgradeManage = new UpgradeManage(this);
		}
		 mUpgradeManage.checkUpgrade();
		try{
			// Only the fragment on the current page is initialised, and any failure is ignored.
			mBaseFragmentPagerAdapter.getItem(homevp.getCurrentItem()).initData();
		}catch(Exception ex){
		}

		// The stored user is restored only after the fragment's initData, so that call sees the
		// in-memory state as it was before.
		if (BaseApp.getApp().getUserInfo().getUserData() == null) {
			//加载用户数据
			SPManage mSPManage = new SPManage(this);
			JSONObject mUserData = mSPManage.getUserData();
			if (mUserData != null) {
				BaseApp.getApp().getUserInfo().setUserData(mUserData);
			}
		}

	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionFilter = intent.getAction();

			// These action strings must match the ones added to the filter in onResume; "zone" and
			// "login" both go to page 0.
			if (actionFilter.equals("fragment")) {
				homevp.setCurrentItem(1);
				// setChecked fires the group's listener, which recolours the tabs and repeats the
				// login check.
				menu_2.setChecked(true);
			}
			if (actionFilter.equals("zone")) {
				homevp.setCurrentItem(0);
				menu_1.setChecked(true);
			}
			if (actionFilter.equals("login")) {
				homevp.setCurrentItem(0);
				menu_1.setChecked(true);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		if (!mReceiverTag) {
			IntentFilter intentFilter = new IntentFilter();
			mReceiverTag = true;
			intentFilter.addAction("fragment");
			intentFilter.addAction("zone");
			intentFilter.addAction("login");
			registerReceiver(broadcastReceiver,intentFilter);

			SimpleDateFormat sDateFormat1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// getTimeDifferenceHour parses with "yyyy-MM-dd HH:mm" and ignores the trailing ":ss".
			// This check runs only on the resume that registers the receiver.
			Configs.endTime = sDateFormat1.format(System.currentTimeMillis());

			// A login 24 hours old or more is sent back to LoginActivity.
			if(Configs.startTime!=null&&Float.parseFloat(getTimeDifferenceHour(Configs.startTime, Configs.endTime))>=24){
				Intent intent1 = new Intent(this,LoginActivity.class);
				startActivity(intent1);
			}
		}
	}
	@Override
	public void onIntentData(JSONObject jsonObject) {
		if (jsonObject != null) {
			if (jsonObject.has("item")) {
				try {
					// getInt throws on a missing or non-numeric value, which the catch absorbs.
					int index = jsonObject.getInt("item");
					switch(index){
					case 0:
						// check() fires the group listener, so for items 1 and 2 a logged-out user
						// is sent to login.
						home_group.check(R.id.menu_1);
						menu_1.setTextColor(Color.parseColor("#fe6300"));
						menu_3.setTextColor(Color.parseColor("#828d9a"));
						menu_2.setTextColor(Color.parseColor("#828d9a"));

						break;
					case 1:
						home_group.check(R.id.menu_2);
						menu_2.setTextColor(Color.parseColor("#fe6300"));
						menu_1.setTextColor(Color.parseColor("#828d9a"));
						menu_3.setTextColor(Color.parseColor("#828d9a"));

						break;
					case 2:
						home_group.check(R.id.menu_3);
						menu_3.setTextColor(Color.parseColor("#fe6300"));
						menu_2.setTextColor(Color.parseColor("#828d9a"));
						menu_1.setTextColor(Color.parseColor("#828d9a"));

						break;
						default:
							break;
					}

					// ViewPager clamps the index, so item 5 shows page 2 without changing the
					// checked tab.
					homevp.setCurrentItem(index);
					mBaseFragmentPagerAdapter.notifyDataSetChanged();
				} catch (Exception ex) {
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second press 2000 ms after the first (2000 ≤ 3000) logs out; a press after 4000 ms
			// only prompts again.
			if ((System.currentTimeMillis() - exitTime) > 3000) {
				Mess.show("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				BaseApp.getApp().Logout(this);
			}
			// Returning true consumes Back, so the default handling never finishes the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws for a receiver that isn't registered, hence the flag check.
		if (mReceiverTag) {
			mReceiverTag = false;
			if(broadcastReceiver !=null)
			unregisterReceiver(broadcastReceiver);
		}
	}

	/**
	 * Returns the gap in hours as a decimal string, or "" if either time fails to parse. From
	 * 08:00 to 09:30 is 5400000 ms / 3600000 = "1.5", and the result is negative if the end time
	 * is earlier.
	 */
	public String getTimeDifferenceHour(String starTime, String endTime) {
		String ret = "";
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date begin = dfs.parse(starTime);
			Date end = dfs.parse(endTime);
			long betweenTime = (end.getTime() - begin.getTime());
			String str = Long.toString(betweenTime);
			float result = Float.parseFloat(str) /3600000;
			ret = Float.toString(result);
			Log.i("wwwwtime", "wwwwtime" + ret);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return ret;
	}
}

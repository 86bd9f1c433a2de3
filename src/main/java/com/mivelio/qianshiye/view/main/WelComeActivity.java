/*
 * Launch screen: on first run, when SPManage's boot flag is false, it opens BootActivity, sets the
 * flag and closes. Otherwise a message delayed 1000 ms opens MainActivity and closes. onDestroy
 * drops that pending message.
 */
package com.mivelio.qianshiye.view.main;

import android.os.Handler;
import android.os.Message;

import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.view.base.BaseActivity;

import org.json.JSONObject;

public class WelComeActivity extends BaseActivity{

	private final static int CHANGE_IMAGE = 0;
	private final static int GOTO_MAIN_ACTIVITY = 1;

	private SPManage mSPManage;

	/**
	 * The Handler is created during field setup on the main thread, so goMain runs there even
	 * though a worker thread sends the message.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case GOTO_MAIN_ACTIVITY:
				goMain();
				break;
			default:
				break;
			}
		}
	};
	private void goMain() {
		// 进入主界面
		super.IntentActivity(MainActivity.class);
		finish();
	}
	@Override
	public void setLayoutID() {

		super.setSystemBar(R.color.transparent);  //顶部设置状态栏背景颜色
		setContentView(R.layout.activity_welcome);
	}
	@Override
	public void setViews() {
		mSPManage = new SPManage(this);
	}
	@Override
	public void setListens() {
	}
	@Override
	public void initData() {
		//判断boot界面是否显示
		if(!mSPManage.getShowBoot()){
			super.IntentActivity(BootActivity.class);
			/**设置为已打开*/
			this.mSPManage.setShowBoot(true);
			finish();
		}else{

			// 延时进入主界面
			new Thread(){
				public void run() {
					// The call returns at once; the Handler counts the 1000 ms delay, so the
					// worker thread ends right away.
					mHandler.sendEmptyMessageDelayed(GOTO_MAIN_ACTIVITY, 1000);
				}
			}.start();

		}

	}
	@Override
	protected void onDestroy() {
		// leaving within the second drops the pending move to the main screen
		mHandler.removeMessages(GOTO_MAIN_ACTIVITY);
		super.onDestroy();
	}
	@Override
	public void onIntentData(JSONObject jsonObject) {

	}
}

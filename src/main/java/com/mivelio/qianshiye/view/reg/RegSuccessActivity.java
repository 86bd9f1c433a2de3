/*
 * Shows the registration confirmation screen, whose only button opens the login screen and closes
 * this activity.
 */
package com.mivelio.qianshiye.view.reg;

import android.view.View;
import android.widget.Button;

import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.view.base.BaseActivity;
import com.mivelio.qianshiye.view.login.LoginActivity;

import org.json.JSONObject;

public class RegSuccessActivity extends BaseActivity {
	
	private Button but_ok;
		
	@Override
	public void setLayoutID() {
		super.setContentView(R.layout.activity_success);
	}
	
	@Override
	public void initData() {
		
	}
	
	@Override
	public void setViews() {
		super.setTitle(null);
		but_ok = (Button) findViewById(R.id.but_ok);
	}
	
	@Override
	public void setListens() {
		but_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IntentActivity(LoginActivity.class);
				// Finishing here means Back from the login screen does not return to this
				// confirmation.
				finish();
			}
		});
	}
	
	@Override
	public void onIntentData(JSONObject data) {

	}

}

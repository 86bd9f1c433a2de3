/*
 * Repayment tab: inflates fragment_load, labels the title and the button for repaying, and builds
 * a separate hint-dialog view. When listeners are set, a user with no loan on record gets a toast.
 * The button opens the GetBank web page with the stored token.
 */
package com.mivelio.qianshiye.view.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.view.base.BaseApp;
import com.mivelio.qianshiye.view.base.BaseSwitchFragment;

import org.json.JSONObject;

public class LoadFragment extends BaseSwitchFragment{

	private TextView text_title,Text_ok;
	private View viewHint;
	private TextView txt_hint;
	private LinearLayout linear_main;
	private Button btn_ok1;
    private String state1="7";
	private SPManage spManage;
	private PopupWindow popupWindow;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the caller attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_load, container,
				false);
		findViewById(view);
		return view;
	}

	private void findViewById(View view) {
		text_title=(TextView) view.findViewById(R.id.text_title);
		Text_ok=(TextView) view.findViewById(R.id.Text_ok);
		// The hint layout is inflated on its own, so txt_hint and btn_ok are looked up in
		// viewHint, not in the fragment view.
		viewHint = View.inflate(getActivity(), R.layout.hintdialog, null);
		txt_hint=(TextView) viewHint.findViewById(R.id.txt_hint);
		linear_main=(LinearLayout) view.findViewById(R.id.linear_main);
	    btn_ok1=(Button) viewHint.findViewById(R.id.btn_ok);
		text_title.setText("还款");
		Text_ok.setText("我要还款");
		// The click handler in setListens reads the token through spManage, so it must be set
		// before a click.
		spManage = new SPManage(getActivity());
	}

	@Override
	public void setViews() {

	}

	@Override
	public void setListens() {

		// Only a user without a loan is told so; loanFlg is "1" once the user has borrowed.
		JSONObject user = BaseApp.getApp().getUserInfo().getUserData();
		// A missing user record counts as no loan, and the toast shows each time setListens runs.
		if (user == null || !"1".equals(user.optString("loanFlg"))) {
			Mess.show("您还没有借过款哦！");
		}
		Text_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The token is concatenated straight onto GetBank's URL with no separator,
				// followed by "&_appwebview=1".
				IntentWebView1(Configs.HtmlUrls.GetBank.getTitle(),Configs.HtmlUrls.GetBank.getUrl()+spManage.getToken()+"&_appwebview=1");
			}
		});
	}

	@Override
	public void initData() {

	}

}

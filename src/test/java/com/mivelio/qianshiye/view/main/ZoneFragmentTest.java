/*
 * Tests the Zone fragment hosted in a bare FragmentActivity. It covers what the fragment shows
 * signed out and signed in (masked phone and referral code, used and total credit), which page
 * each menu row opens, the logout confirmation, the change-password dialog through to a fresh
 * login, and the credit-state check behind the loan entry. open re-syncs a signed-in user and adds
 * a new fragment, replacing the activity field that opened and the assertions read started intents
 * from. toastAfter clears the toast state before each click, so every toast is seen even when its
 * text repeats.
 */
package com.mivelio.qianshiye.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivelio.qianshiye.AppTest;
import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiMethods;
import com.mivelio.qianshiye.model.ui.diy.dialog.MessDialog;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.view.base.BaseApp;
import com.mivelio.qianshiye.view.login.LoginActivity;
import com.mivelio.qianshiye.view.reg.RegActivity;
import com.mivelio.qianshiye.view.webview.BaseWebView1Activity;
import com.mivelio.qianshiye.view.webview.BaseWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Money;
import stubserver.State;
import stubserver.StubServer;

public class ZoneFragmentTest extends AppTest {

	/**
	 * Always the host created by the latest open. opened and the started-activity checks read from
	 * it, so a stale host would show no starts.
	 */
	private FragmentActivity activity;

	/** Opens the Zone tab in a host activity, a user's data first synced from the backend (userInfo); gives its view. */
	private View open() throws Exception {
		// Only a signed-in user is synced. With no user data there is nothing to fetch, and the
		// fragment shows its signed-out view.
		if (BaseApp.getApp().getUserInfo().getUserData() != null) {
			syncUser();
		}
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ZoneFragment()).commit();
		// Runs the commit at once, so the fragment's view exists for the findViewById that
		// follows.
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.findViewById(R.id.linear_main);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The page the click opened: its activity class and the address in its intent data. */
	private String opened(View view, int id) throws Exception {
		view.findViewById(id).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Keeps only the class's simple name. For example, ".view.webview.BaseWebView1Activity"
		// becomes "BaseWebView1Activity". The url is read from the JSON in the intentdata extra.
		return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
				+ new JSONObject(intent.getStringExtra("intentdata")).getString("url");
	}

	private static String toastAfter(View button) throws Exception {
		ShadowToast.reset();
		Mess.sLastMess = null; // a repeated text would be dropped within 1 s
		button.performClick();
		// The toast may come from an asynchronous answer, so it is awaited rather than read right
		// after the click.
		assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loggedOutAsksToLogInOrRegister() throws Exception {
		// Clears the user first, so open skips the sync and the fragment shows its signed-out
		// state.
		BaseApp.getApp().getUserInfo().setUserData(null);
		View zone = open();
		assertEquals("您好！请先登录", text(zone, R.id.txt_user));
		assertEquals(View.GONE, zone.findViewById(R.id.show_credit).getVisibility());
		assertEquals(View.GONE, zone.findViewById(R.id.show_change_user).getVisibility());
		zone.findViewById(R.id.reg_btn).performClick();
		assertEquals(RegActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		zone.findViewById(R.id.login_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInShowsTheUserAndOpensTheMenuPages() throws Exception {
		JSONObject user = signIn("13700000201");
		// The value is added to the returned user record before open syncs. The fragment then
		// shows it masked, keeping the first three and last four digits, as with the phone below.
		user.put("invitedCode", "13900000000");
		View zone = open();
		assertEquals("137****0201", text(zone, R.id.txt_phone));
		assertEquals("已使用额度：0", text(zone, R.id.creditUsed));
		assertEquals("信用额度：3000", text(zone, R.id.creditAmount));
		assertEquals("推荐码：139****0000", text(zone, R.id.invate_code));
		assertEquals(View.VISIBLE, zone.findViewById(R.id.show_change_user).getVisibility());

		// The expected addresses are built from these values. m1 and m7 append the customer
		// number; m3 and m4 append the token plus "&_appwebview=1".
		String id = user.getString("customerNo"), token = new SPManage(activity).getToken();
		assertEquals("BaseWebView1Activity " + Configs.HtmlUrls.Invest.getUrl() + id, opened(zone, R.id.m1));
		assertEquals("BaseWebView1Activity " + Configs.HtmlUrls.GetBank.getUrl() + token + "&_appwebview=1", opened(zone, R.id.m3));
		assertEquals("BaseWebView1Activity " + Configs.HtmlUrls.SetBank.getUrl() + token + "&_appwebview=1", opened(zone, R.id.m4));
		assertEquals("BaseWebViewActivity " + Configs.HtmlUrls.AboutUs.getUrl(), opened(zone, R.id.m5));
		assertEquals("BaseWebViewActivity " + Configs.HtmlUrls.Question.getUrl(), opened(zone, R.id.m6));
		assertEquals("BaseWebViewActivity " + Configs.HtmlUrls.QChat.getUrl(), opened(zone, R.id.m8));
		// the loan agreement needs a user who has borrowed
		assertEquals("您还没有借过款哦！", toastAfter(zone.findViewById(R.id.m7)));
		// Without a loan, the agreement row only shows the toast and starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// a loan as borrowApply grants it: the used credit counts it and the agreement opens
		Money.lend(user, 1500, 3, 0);
		// Re-opened, so the sync picks up the new loan: 1500 used out of a credit of 3000.
		zone = open();
		assertEquals("已使用额度：1500", text(zone, R.id.creditUsed));
		assertEquals("信用额度：3000", text(zone, R.id.creditAmount));
		assertEquals("BaseWebViewActivity " + Configs.HtmlUrls.Agreement.getUrl() + id, opened(zone, R.id.m7));

		// logout asks first
		zone.findViewById(R.id.but_logout).performClick();
		// The logout click only shows a confirmation dialog. Its right button confirms, closing
		// the dialog, clearing the user and starting LoginActivity.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确认退出账户？", text(ask.getWindow().getDecorView(), R.id.text));
		ask.findViewById(R.id.right).performClick();
		assertFalse(ask.isShowing());
		assertNull(BaseApp.getApp().getUserInfo().getUserData());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changedPasswordIsCheckedSetAndUsedToLogInAgain() throws Exception {
		String phone = "13700000202";
		signIn(phone);
		View zone = open();
		zone.findViewById(R.id.but_change_pwd).performClick();
		MessDialog dialog = (MessDialog) ShadowDialog.getLatestDialog();
		assertEquals("修改密码", text(dialog.getWindow().getDecorView(), R.id.title));
		EditText old_pwd = (EditText) dialog.findViewById(R.id.old_pwd);
		EditText new_pwd = (EditText) dialog.findViewById(R.id.new_pwd);
		EditText new_pwd2 = (EditText) dialog.findViewById(R.id.new_pwd2);
		View ok = dialog.findViewById(R.id.right);

		old_pwd.setText("abc123");
		new_pwd.setText("abc123");
		// Identical old and new passwords are rejected before any request, and focus moves to the
		// new-password field.
		assertEquals("新旧密码不得相同！", toastAfter(ok));
		assertTrue(new_pwd.isFocused());
		new_pwd.setText("xyz789");
		new_pwd2.setText("xyz789");
		old_pwd.setText("abc124");
		// A wrong old password is refused, and the dialog stays open so the user can correct it.
		assertEquals("旧密码错误", toastAfter(ok));
		assertTrue(dialog.isShowing());

		old_pwd.setText("abc123");
		assertEquals("修改成功！", toastAfter(ok));
		// the passwords and the token go over https only
		assertEquals("https://api.example", StubServer.BASES.get(ApiMethods.ChangePwd));
		assertFalse(dialog.isShowing());
		// The stub's user record now holds the new password.
		assertEquals("xyz789", State.users.get(phone).getString("password"));
		// logged in again with the new password: the stand-in's user data is kept
		String token = new SPManage(activity).getToken();
		// optString avoids an exception while the user data has no token yet.
		assertTrue(await(() -> !token.equals(BaseApp.getApp().getUserInfo().getUserData().optString("token"))));
		assertEquals(phone, State.tokens.get(BaseApp.getApp().getUserInfo().getUserData().getString("token")));
		// The user ID is compared as text, since the stub keeps the customer number as a string.
		assertEquals(State.users.get(phone).getString("customerNo"), String.valueOf(BaseApp.getApp().getUserInfo().getUserID()));
		assertEquals("xyz789", BaseApp.getApp().getUserInfo().getUserPwd());
		assertEquals("https://api.example", StubServer.BASES.get(ApiMethods.loginsubmit));
		// After the re-login, the same fragment still shows the masked phone.
		assertEquals("137****0202", text(zone, R.id.txt_phone));
	}

	@Test
	public void loanEntryAsksTheCreditStateFirst() throws Exception {
		signIn("13700000203");
		View zone = open();
		zone.findViewById(R.id.m2).performClick();
		// a user with no certification done may not borrow yet
		assertTrue(await(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing()));
		// Read again after the await, which only checked that a showing popup exists.
		PopupWindow hint = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertEquals("未认证完成！", text(hint.getContentView(), R.id.txt_hint));
		// Here the stub's base map is keyed by the call's name as a string rather than an
		// ApiMethods constant.
		assertEquals("https://api.example", StubServer.BASES.get("getCreditState.do"));
	}
}

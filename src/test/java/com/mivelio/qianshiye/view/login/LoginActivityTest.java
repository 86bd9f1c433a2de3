/*
 * Exercises login and password reset through the screens and the test server's State. Wrong or
 * empty input produces a toast and keeps the screen open. A correct login starts MainActivity and
 * stores the token and user both in the app and in SPManage. A reset with captcha and SMS code
 * replaces the old password. The helpers type into fields, click, and wait for the resulting toast
 * or for the screen to finish.
 */
package com.mivelio.qianshiye.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.mivelio.qianshiye.AppTest;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiMethods;
import com.mivelio.qianshiye.model.ui.diy.ValidationCode;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.view.base.BaseApp;
import com.mivelio.qianshiye.view.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

public class LoginActivityTest extends AppTest {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks and gives the toast it leads to, after the stand-in answered if asked. */
	private static String click(Activity activity, int id) throws Exception {
		// Both resets make the returned text come from this click alone; without them an earlier
		// toast would satisfy the wait.
		ShadowToast.reset();
		Mess.sLastMess = null; // a repeated text would be dropped within 1 s
		activity.findViewById(id).performClick();
		assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null || activity.isFinishing()));
		// Gives null when the screen finished without a toast, as after a successful login.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in from a new LoginActivity; gives it. */
	private static LoginActivity login(String phone, String password) throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, R.id.edit_phone, phone);
		type(activity, R.id.edit_pass, password);
		// The toast is ignored; callers judge the result by isFinishing and the app's user data.
		click(activity, R.id.but_ok);
		return activity;
	}

	@Test
	public void loginKeepsTheUserAndRemembersThePhone() throws Exception {
		String phone = "13700000101";
		State.addUser(phone, "abc123");
		// Clearing the user data first lets the failed attempt below be checked by a null result.
		BaseApp.getApp().getUserInfo().setUserData(null);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText pass = (EditText) activity.findViewById(R.id.edit_pass);

		type(activity, R.id.edit_phone, phone);
		assertEquals("密码不得为空！", click(activity, R.id.but_ok));
		// An empty password also moves focus to the password field.
		assertTrue(pass.isFocused());

		// the eye shows and hides the password
		assertSame(PasswordTransformationMethod.getInstance(), pass.getTransformationMethod());
		activity.findViewById(R.id.mSwitchButton).performClick();
		assertSame(HideReturnsTransformationMethod.getInstance(), pass.getTransformationMethod());
		activity.findViewById(R.id.mSwitchButton).performClick();
		assertSame(PasswordTransformationMethod.getInstance(), pass.getTransformationMethod());

		type(activity, R.id.edit_pass, "abc124");
		assertEquals("手机号或密码错误", click(activity, R.id.but_ok));
		// A failed login stores nothing and leaves the screen open.
		assertNull(BaseApp.getApp().getUserInfo().getUserData());
		assertFalse(activity.isFinishing());

		type(activity, R.id.edit_pass, "abc123");
		click(activity, R.id.but_ok);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// the password goes over https only
		assertEquals("https://service.example", StubServer.BASES.get(ApiMethods.loginsubmit));
		JSONObject user = BaseApp.getApp().getUserInfo().getUserData();
		// getUserID is compared through String.valueOf against the customerNo string held by
		// State.
		assertEquals(State.users.get(phone).getString("customerNo"), String.valueOf(BaseApp.getApp().getUserInfo().getUserID()));
		String token = BaseApp.getApp().getUserInfo().getToken();
		assertEquals(user.getString("token"), token);
		// The token the app holds is one that State issued for this phone.
		assertEquals(phone, State.tokens.get(token));
		SPManage sp = new SPManage(activity);
		assertEquals(token, sp.getToken());
		// The same token and user JSON are persisted in SPManage, not just held in memory.
		assertEquals(user.toString(), sp.getUserData().toString());

		// the next login screen starts with the phone filled in
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(phone, ((EditText) again.findViewById(R.id.edit_phone)).getText().toString());
	}

	@Test
	public void forgottenPasswordIsResetWithCaptchaAndSmsCode() throws Exception {
		String phone = "13700000102";
		State.addUser(phone, "abc123");
		FogotPwdActivity activity = Robolectric.buildActivity(FogotPwdActivity.class).setup().get();
		type(activity, R.id.edit_phone, phone);
		String captcha = ((ValidationCode) activity.findViewById(R.id.val_pic)).getCodeString();
		// The code is typed in upper case, so the request passes only if the captcha check ignores
		// letter case or the code has no lower-case letters.
		type(activity, R.id.edit_pic, captcha.toUpperCase());
		assertEquals("发送验证码成功!", click(activity, R.id.but_sms));
		// The server state records the code it sent, so the test can read it back.
		String code = State.smsCodes.get(phone);

		type(activity, R.id.edit_sms, code);
		type(activity, R.id.edit_pass, "new12345");
		type(activity, R.id.edit_pass2, "new12346");
		assertEquals("两次密码不一致！", click(activity, R.id.but_ok));
		assertTrue(activity.findViewById(R.id.edit_pass2).isFocused());
		type(activity, R.id.edit_pass2, "new12345");
		// Chooses a code sure to differ from the real one: if the code is 123456 it types 654321,
		// otherwise 123456.
		type(activity, R.id.edit_sms, code.equals("123456") ? "654321" : "123456");
		assertEquals("短信验证码错误或已失效", click(activity, R.id.but_ok));
		assertFalse(activity.isFinishing());
		type(activity, R.id.edit_sms, code);
		assertEquals("找回密码成功！", click(activity, R.id.but_ok));
		assertEquals("https://service.example", StubServer.BASES.get(ApiMethods.ForgotPWd));
		assertTrue(activity.isFinishing());

		BaseApp.getApp().getUserInfo().setUserData(null);
		// After the reset, the old password fails and the new one logs in.
		assertFalse(login(phone, "abc123").isFinishing());
		assertNull(BaseApp.getApp().getUserInfo().getUserData());
		assertTrue(login(phone, "new12345").isFinishing());
		assertEquals(phone, BaseApp.getApp().getUserInfo().getUserPhone());
	}
}

/*
 * Registers a new user on RegActivity from start to finish. It picks a province and city from
 * SelectView dialogs, fails and then passes the picture captcha to get an SMS code, and walks the
 * form's checks on but_ok. It ends on RegSuccessActivity and then LoginActivity. The stubserver
 * State maps smsCodes and users are read to confirm what the server side received at each step.
 * The helpers type, click and choose all work on the activity field, so it must be set before any
 * of them runs.
 */
package com.mivelio.qianshiye.view.reg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivelio.qianshiye.AppTest;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.model.ui.diy.TimeButton;
import com.mivelio.qianshiye.model.ui.diy.ValidationCode;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.ui.diy.spinner.SelectDialog;
import com.mivelio.qianshiye.model.ui.diy.spinner.SelectView;
import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.view.login.LoginActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

public class RegActivityTest extends AppTest {

	/**
	 * Set at the start of the test; every helper reads it.
	 */
	private RegActivity activity;

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks a button and gives the toast it leads to (after the stand-in answered, if asked). */
	private String click(int id) throws Exception {
		// Clearing the last toast is needed so the await below sees only the toast this click
		// produces.
		ShadowToast.reset();
		Mess.sLastMess = null; // a repeated text would be dropped within 1 s
		activity.findViewById(id).performClick();
		// A click that starts an activity may show no toast, so a started activity also ends the
		// wait, and click may then return null.
		assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens a SelectView's list (asking the stand-in) and picks the row with that text. */
	private void choose(int id, String text) throws Exception {
		activity.findViewById(id).performClick();
		// The list arrives from the server side before the dialog shows, hence the wait for a
		// showing SelectDialog rather than an immediate lookup.
		assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof SelectDialog && ShadowDialog.getLatestDialog().isShowing()));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.gview);
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is a Map keyed by SelectDialog.sText, and the first row whose text equals
			// the wanted text is clicked.
			if (text.equals(((Map<?, ?>) list.getItemAtPosition(i)).get(SelectDialog.sText))) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		// If no row matches, the test fails naming the missing text instead of going on with the
		// old selection.
		throw new AssertionError(text + " not offered");
	}

	@Test
	public void newUserRegistersWithProvinceCaptchaAndSmsCode() throws Exception {
		activity = Robolectric.buildActivity(RegActivity.class).setup().get();
		SelectView item1 = (SelectView) activity.findViewById(R.id.item1);
		SelectView item2 = (SelectView) activity.findViewById(R.id.item2);

		// the province list comes from the stand-in; picking one loads its cities, the first preselected
		choose(R.id.item1, "河北省");
		assertEquals("河北省", item1.getText());
		// Picking the province fills item2 with its first city and opens the city dialog. The next
		// line cancels that dialog so choose can open the list again itself.
		assertTrue(await(() -> "石家庄市".equals(item2.getText()) && ShadowDialog.getLatestDialog().isShowing()));
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		choose(R.id.item2, "唐山市");
		assertEquals("唐山市", item2.getText());

		// the captcha must match before a code is sent; case does not matter
		String phone = "13700000001";
		type(R.id.edit_phone, phone);
		type(R.id.edit_pass, "abc12");
		type(R.id.edit_pic, "0000");
		// A wrong captcha gives the error toast and moves focus to edit_pic. No SMS is sent, so
		// smsCodes has no entry for the phone.
		assertEquals("图片验证码错误！", click(R.id.but_sms));
		assertTrue(activity.findViewById(R.id.edit_pic).isFocused());
		assertFalse(State.smsCodes.containsKey(phone));
		// Upper-casing the generated code checks that the comparison ignores case.
		type(R.id.edit_pic, ((ValidationCode) activity.findViewById(R.id.val_pic)).getCodeString().toUpperCase());
		assertEquals("发送成功", click(R.id.but_sms));
		TimeButton but_sms = (TimeButton) activity.findViewById(R.id.but_sms);
		// Advancing the main looper by one second gives one tick of the button's countdown, which
		// then reads (59) and stays disabled.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("(59)重新获取", but_sms.getText().toString());
		assertFalse(but_sms.isEnabled());

		// the first failing check speaks and takes the focus; the stand-in refuses a wrong code
		assertEquals("密码长度必须在6-20位！", click(R.id.but_ok));
		assertTrue(activity.findViewById(R.id.edit_pass).isFocused());
		type(R.id.edit_pass, "abc123");
		assertEquals("短信验证码不得为空！", click(R.id.but_ok));
		assertTrue(activity.findViewById(R.id.edit_sms).isFocused());
		String code = State.smsCodes.get(phone);
		// Picks a code sure to differ from the real one: 654321 if the sent code is 123456,
		// otherwise 123456.
		type(R.id.edit_sms, code.equals("123456") ? "654321" : "123456");
		assertEquals("短信验证码错误或已失效", click(R.id.but_ok));
		// A refused code creates no user on the server side.
		assertFalse(State.users.containsKey(phone));

		type(R.id.edit_sms, code);
		type(R.id.inviteCode, "13900000000");
		click(R.id.but_ok);
		// The success screen's intent is reused below to build RegSuccessActivity with the same
		// extras.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegSuccessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("abc123", State.users.get(phone).getString("password"));
		assertEquals("河北省", State.users.get(phone).getString("currentProvince"));
		assertEquals("唐山市", State.users.get(phone).getString("currentCity"));
		// The phone is also stored through SPManage as the last user's phone.
		assertEquals(phone, new SPManage(activity).getLastUserPhone());

		Activity success = Robolectric.buildActivity(RegSuccessActivity.class, next).setup().get();
		success.findViewById(R.id.but_ok).performClick();
		// The success screen's button goes to LoginActivity and finishes itself.
		assertEquals(LoginActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
		assertTrue(success.isFinishing());
	}
}

/*
 * Drives ReceiptInfoActivity through Robolectric. The first test presses the save button
 * (text_right) after fixing one field at a time, so it sees the validation toasts in order: card
 * number, bank name, then phone. It then checks the "bank" object saved on the signed-in user's
 * JSON, first for a new card and again after signedCard. The second test opens the hotline popup
 * and follows its call and cancel buttons. Each screen is built fresh with setup(), so it starts
 * from its layout state.
 */
package com.mivelio.qianshiye.view.myloan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.mivelio.qianshiye.MoneyTest;
import com.mivelio.qianshiye.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ReceiptInfoActivityTest extends MoneyTest {

	@Test
	public void submitChecksFieldsAndSavesCard() throws Exception {
		// The JSONObject that signIn returns is read again after saving, so the assertions on
		// "bank" see what the save wrote into this same object.
		JSONObject user = signIn("13800008301");
		ReceiptInfoActivity a = Robolectric.buildActivity(ReceiptInfoActivity.class).setup().get();
		View ok = a.findViewById(R.id.text_right);
		// With every field empty the card check fails first, and the order of the toasts below
		// follows the order the screen validates in.
		ok.performClick();
		assertTrue(await(() -> toast("银行卡格式错误！")));
		((EditText) a.findViewById(R.id.et_card)).setText("6216610200016587010");
		ok.performClick();
		assertTrue(await(() -> toast("开户银行不得为空！")));
		((EditText) a.findViewById(R.id.edit_bank)).setText("中国银行");
		((EditText) a.findViewById(R.id.et_phone)).setText("1380000830");
		ok.performClick();
		assertTrue(await(() -> toast("请输入正确的手机号！")));
		((EditText) a.findViewById(R.id.et_phone)).setText("13800008301");
		ok.performClick();
		// A successful save must both toast and finish the screen, so the test waits for the two
		// together.
		assertTrue(await(() -> a.isFinishing() && toast("保存成功！")));
		JSONObject card = user.getJSONObject("bank");
		assertEquals("6216610200016587010", card.getString("bankAccount"));
		assertEquals("中国银行", card.getString("bankName"));
		assertEquals("13800008301", card.getString("bankPhone"));
		// a new card needs signing; the card already signed keeps its agreement
		assertEquals("0", card.getString("bankSign"));
		// After signedCard, a second save with another card number and bank but the same phone
		// must leave bankSign at "1" and noAgree at "AG1". This test never types either value.
		signedCard(user);
		ReceiptInfoActivity same = Robolectric.buildActivity(ReceiptInfoActivity.class).setup().get();
		((EditText) same.findViewById(R.id.et_card)).setText("6228480011223344");
		((EditText) same.findViewById(R.id.edit_bank)).setText("中国农业银行");
		((EditText) same.findViewById(R.id.et_phone)).setText("13800008301");
		same.findViewById(R.id.text_right).performClick();
		// Here only the screen finishing is awaited, not the toast text.
		assertTrue(await(same::isFinishing));
		assertEquals("1", user.getJSONObject("bank").getString("bankSign"));
		assertEquals("AG1", user.getJSONObject("bank").getString("noAgree"));
	}

	@Test
	public void hotlinePopupCalls() throws Exception {
		ReceiptInfoActivity a = Robolectric.buildActivity(ReceiptInfoActivity.class).setup().get();
		a.findViewById(R.id.rel_call).performClick();
		// This is the latest popup shown anywhere in the application, so the test relies on the
		// rel_call click opening the last one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_call).performClick();
		// The call button must start an ACTION_CALL intent, and the number is compared as the full
		// tel: URI.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:00000000000", call.getDataString());
		// Cancel must dismiss the same popup instance that the call button was in.
		popup.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(popup.isShowing());
	}
}

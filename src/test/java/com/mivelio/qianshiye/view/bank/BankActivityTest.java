/*
 * Drives the bank-card screen against the test server's state. A certified user picks a bank and
 * enters a card, then is refused once while the payment service reports unpaid. The bind succeeds
 * after MobileSecurePayer is switched to paid, and a fresh screen shows the bound card. A second
 * case turns away a user with one unfinished certification item to MainActivity.
 */
package com.mivelio.qianshiye.view.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.mivelio.qianshiye.MoneyTest;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.llpay.utils.MobileSecurePayer;
import com.mivelio.qianshiye.model.ui.diy.spinner.SelectView;
import com.mivelio.qianshiye.view.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.State;

public class BankActivityTest extends MoneyTest {

	@Test
	public void bindsCardThroughSigning() throws Exception {
		JSONObject user = certified("13800008001");
		BankActivity a = Robolectric.buildActivity(BankActivity.class).setup().get();
		Button ok = a.findViewById(R.id.but_ok);
		SelectView bank = a.findViewById(R.id.item1);
		// Wait for loading to settle before reading the button; before any card is bound it reads
		// 添加.
		assertTrue(await(MoneyTest::idle));
		assertEquals("添加", ok.getText().toString());

		// no bank chosen yet: told so, and the chooser opens
		ok.performClick();
		assertTrue(await(() -> toast("请选择开户银行！") && bank.getSelectDialog() != null && bank.getSelectDialog().isShowing()));
		// Picking by index relies on the chooser's list order: index 4 must stay 招商银行 for the next
		// assert.
		choose(bank, 4);
		assertEquals("招商银行", bank.getText());
		((EditText) a.findViewById(R.id.item2)).setText("6225880112345678");
		ok.performClick();
		// the payment service answers unpaid, and its message shows
		assertTrue(await(() -> message().equals("支付未完成")));
		pull(a.findViewById(R.id.ScrollView_pull));
		assertTrue(await(() -> ok.getText().toString().equals("立即绑定") && idle()));

		// From here the payment answers paid, so the same click completes signing and closes the
		// screen.
		MobileSecurePayer.setPaidForTest(true);
		ok.performClick();
		assertTrue(await(a::isFinishing));
		assertTrue(await(() -> toast("绑定银行卡成功！")));
		// The user object held by the test is changed in place, so reading it after the flow shows
		// the sign result.
		assertEquals("1", user.getJSONObject("bank").getString("bankSign"));

		// A second screen loads the saved card: its button shows the bound wording and both fields
		// come back filled.
		BankActivity again = Robolectric.buildActivity(BankActivity.class).setup().get();
		assertTrue(await(() -> ((Button) again.findViewById(R.id.but_ok)).getText().toString().equals("已绑定，点击修改") && idle()));
		assertEquals("招商银行", ((SelectView) again.findViewById(R.id.item1)).getText());
		assertEquals("6225880112345678", ((EditText) again.findViewById(R.id.item2)).getText().toString());
	}

	@Test
	public void uncertifiedUserIsSentToAuditTab() throws Exception {
		// one item left undone is enough
		State.auth(certified("13800008002")).put("phone", "0");
		BankActivity a = Robolectric.buildActivity(BankActivity.class).setup().get();
		assertTrue(await(a::isFinishing));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Item 0 in the intent data selects the Audit tab of MainActivity.
		assertEquals(0, new JSONObject(next.getStringExtra("intentdata")).getInt("item"));
		assertTrue(await(() -> toast("请先完成用户认证！")));
	}
}

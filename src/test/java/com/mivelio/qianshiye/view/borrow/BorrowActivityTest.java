/*
 * Covers the borrow screen for a user with a signed card and credit state "2". The user chooses an
 * amount and a term, sees the fee breakdown and repayment plan, applies a coupon, submits, and
 * then finds three monthly bills in BillActivity. Without a signed card, the screen closes and
 * sends the user to BankActivity.
 */
package com.mivelio.qianshiye.view.borrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivelio.qianshiye.MoneyTest;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.model.ui.diy.spinner.SelectView;
import com.mivelio.qianshiye.view.bank.BankActivity;
import com.mivelio.qianshiye.view.bill.BillActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BorrowActivityTest extends MoneyTest {

	@Test
	public void borrowsAndTheLoanIsBilled() throws Exception {
		JSONObject user = certified("13800008201").put("creditState", "2");
		signedCard(user);
		BorrowActivity a = Robolectric.buildActivity(BorrowActivity.class).setup().get();
		SelectView money = a.findViewById(R.id.item1), term = a.findViewById(R.id.item2);
		Button ok = a.findViewById(R.id.but_ok);
		assertTrue(await(MoneyTest::idle));
		// pulling the page reloads it, and the refresh ends
		PullToRefreshScrollView page = a.findViewById(R.id.ScrollView_pull);
		pull(page);
		// Checked right after the pull and before any wait, so the refresh must start
		// synchronously.
		assertTrue(page.isRefreshing());
		assertTrue(await(() -> !page.isRefreshing()));

		// nothing chosen yet
		ok.performClick();
		assertTrue(await(() -> toast("请选择借款金额！")));
		// Item3 is the coupon chooser; with no coupons on the user it answers with a toast.
		a.findViewById(R.id.item3).performClick();
		assertTrue(await(() -> toast("您还没有免息券哦！")));

		money.performClick();
		assertTrue(await(() -> money.getSelectDialog() != null && money.getSelectDialog().isShowing()));
		// Index 2 of the amount list is 2000 and index 1 of the term list is 3 months; both depend
		// on the list order.
		choose(money, 2);
		assertEquals("2000", money.getText());
		term.performClick();
		assertTrue(await(() -> term.getSelectDialog() != null && term.getSelectDialog().isShowing()));
		choose(term, 1);
		assertEquals("3月", term.getText());
		TextView plan = a.findViewById(R.id.returnMoneyList);
		assertTrue(await(() -> plan.getText().length() > 0));
		// The three fee figures add up to 120 + 240 + 60 = 420, which equals 3 × the 140 fee per
		// period in the plan below.
		assertEquals("120元", ((TextView) a.findViewById(R.id.b2)).getText().toString());
		assertEquals("240元", ((TextView) a.findViewById(R.id.b3)).getText().toString());
		assertEquals("60元", ((TextView) a.findViewById(R.id.b4)).getText().toString());
		assertEquals("×3", ((TextView) a.findViewById(R.id.b5)).getText().toString());
		// 2000 over 3 periods: the first two get 666 each, and the last takes the rest, 2000 −
		// 1332 = 668.
		assertEquals("1期（本金：666元 费率140元）\n2期（本金：666元 费率140元）\n3期（本金：668元 费率140元）", plan.getText().toString());
		// a coupon of 15 interest-free days takes its share off the interest at once
		user.put("coupons", new JSONArray().put(new JSONObject().put("couponNo", "C1").put("couponValue", 15)));
		SelectView coupon = a.findViewById(R.id.item3);
		coupon.performClick();
		assertTrue(await(() -> coupon.getSelectDialog() != null && coupon.getSelectDialog().isShowing()));
		choose(coupon, 0);
		// The figure drops from 120 to 100, 20 less, without anything being resubmitted.
		assertTrue(await(() -> ((TextView) a.findViewById(R.id.b2)).getText().toString().equals("100元")));

		ok.performClick();
		assertTrue(await(() -> a.isFinishing() && toast("借款申请成功！")));
		// the loan's three monthly bills are waiting
		BillActivity bills = Robolectric.buildActivity(BillActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) bills.findViewById(R.id.listView)).getRefreshableView();
		// A 3-month loan yields three bills; the cast unwraps the pull-to-refresh header adapter,
		// as in the bill tests.
		assertTrue(await(() -> rows.getAdapter() != null && ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 3));
	}

	@Test
	public void userWithoutSignedCardIsSentToBank() throws Exception {
		certified("13800008202").put("creditState", "2");
		BorrowActivity a = Robolectric.buildActivity(BorrowActivity.class).setup().get();
		// Credit state "2" alone is not enough: without signedCard the screen finishes and points
		// to BankActivity.
		assertTrue(await(() -> a.isFinishing() && toast("请先绑定银行卡！")));
		assertEquals(BankActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}

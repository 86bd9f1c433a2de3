/*
 * Walks one bill through the bill list and its detail screen. The list starts empty, then a loan
 * is added to the server state. Repaying from the list fails while the payment service answers
 * unpaid, and repaying from the detail screen succeeds once payment is switched to paid.
 * Afterwards the unpaid list is empty, and the loan-record view reached from the header's right
 * menu lists the loan as repaid.
 */
package com.mivelio.qianshiye.view.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivelio.qianshiye.MoneyTest;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.llpay.utils.MobileSecurePayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Money;

public class BillActivityTest extends MoneyTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The list's own adapter (the list view wraps it with the pull-to-refresh header and footer). */
	private static ListAdapter bills(ListView rows) {
		// Gives null until the list's first load sets an adapter, so callers can wait on it.
		// Otherwise the cast assumes the list view has wrapped the adapter with header and footer
		// views.
		return rows.getAdapter() == null ? null : ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void repaysBillFromListAndDetail() throws Exception {
		JSONObject user = certified("13800008101");
		signedCard(user);
		BillActivity a = Robolectric.buildActivity(BillActivity.class).setup().get();
		PullToRefreshListView list = a.findViewById(R.id.listView);
		ListView rows = list.getRefreshableView();
		// Wait both for the adapter and for idle, so the count below comes from a finished load.
		assertTrue(await(() -> bills(rows) != null && idle()));
		assertEquals(0, bills(rows).getCount());
		assertEquals("暂无数据", ((TextView) rows.getEmptyView()).getText().toString());
		assertEquals(View.VISIBLE, rows.getEmptyView().getVisibility());

		Money.lend(user, 2000, 1, 0);
		// amounts with cents add up as money
		user.getJSONArray("bills").getJSONObject(0).put("loanInterest", 300.03);
		pull(list);
		assertTrue(await(() -> bills(rows).getCount() == 1 && idle()));
		// Kept so that, later, the switch to the loan record can be told apart by a different
		// adapter.
		ListAdapter unpaid = bills(rows);
		View row = unpaid.getView(0, null, rows);
		assertEquals("2000", text(row, R.id.item2));
		assertEquals("2300.03元", text(row, R.id.item4));
		assertEquals("未还款", text(row, R.id.item5));
		// the payment service answers unpaid: its message shows
		row.findViewById(R.id.item_btn).performClick();
		assertTrue(await(() -> message().equals("支付未完成")));

		row.findViewById(R.id.item_left).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(BillDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen is built from the intent the list row started, so it shows the same
		// bill.
		BillDetailActivity d = Robolectric.buildActivity(BillDetailActivity.class, detail).setup().get();
		View page = d.getWindow().getDecorView();
		assertTrue(await(() -> text(page, R.id.item4).equals("未还款") && idle()));
		assertEquals("2000元", text(page, R.id.item1));
		assertEquals("1个月", text(page, R.id.item2));
		assertEquals("6228480011223344", text(page, R.id.item3));
		assertEquals("应还金额：2300.03元", text(page, R.id.item22));
		MobileSecurePayer.setPaidForTest(true);
		page.findViewById(R.id.item_btn).performClick();
		assertTrue(await(() -> toast("还款成功！") && text(page, R.id.item4).equals("已还款")));
		assertEquals("已还金额：2300.03元", text(page, R.id.item25));
		assertFalse(page.findViewById(R.id.item_btn).isEnabled());

		// the bill has left the unpaid list; the loan record shows it repaid
		pull(list);
		assertTrue(await(() -> bills(rows).getCount() == 0 && idle()));
		a.findViewById(R.id.ui_header_menu_right).performClick();
		// The header menu switches the list to the loan record. Requiring a new adapter keeps the
		// old unpaid adapter from satisfying the wait.
		assertTrue(await(() -> bills(rows) != unpaid && bills(rows).getCount() == 1 && idle()));
		View loan = bills(rows).getView(0, null, rows);
		assertEquals("2000元", text(loan, R.id.item2));
		assertEquals("1个月", text(loan, R.id.item3));
		assertEquals("已还款", text(loan, R.id.item4));
	}
}

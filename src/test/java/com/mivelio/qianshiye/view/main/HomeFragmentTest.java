/*
 * Hosts HomeFragment in a bare FragmentActivity with a signed-in user and one banner added to the
 * server state. It checks the fee popup before and after the products load, the banner pager and
 * the notice area, and the https base used for the credit state. It also checks that a banner tap
 * opens its web page.
 */
package com.mivelio.qianshiye.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivelio.qianshiye.MoneyTest;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.view.webview.BaseWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Money;
import stubserver.StubServer;

public class HomeFragmentTest extends MoneyTest {

	@Test
	public void opensWithBannerFeesAndNotices() throws Exception {
		signIn("13800008401");
		Money.addBanner("新手指南", "http://lender.example/h5/question.html");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		HomeFragment home = new HomeFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
		// Runs the transaction now, so the fragment's views exist for the clicks below.
		host.getSupportFragmentManager().executePendingTransactions();
		// a tap before the products arrive shows no fees yet
		host.findViewById(R.id.rel_detail).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("0~0元", ((TextView) popup.getContentView().findViewById(R.id.txt_total)).getText().toString());
		popup.getContentView().findViewById(R.id.btn_ok).performClick();
		// The ViewPager is the first child of the loop_view_pager container, not the container
		// itself.
		ViewPager pager = (ViewPager) ((ViewGroup) host.findViewById(R.id.loop_view_pager)).getChildAt(0);
		assertTrue(await(() -> pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0));
		assertEquals(3, ((ViewGroup) host.findViewById(R.id.txt_hint)).getChildCount());

		// the fee popup of the chosen amount, from the products
		assertTrue(await(() -> !ReflectionHelpers.<java.util.List<?>>getField(home, "listP").isEmpty()));
		host.findViewById(R.id.rel_detail).performClick();
		// The popup captured earlier is the one shown again, so the fragment reuses a single
		// popup.
		assertTrue(popup.isShowing());
		assertEquals("150~220元", ((TextView) popup.getContentView().findViewById(R.id.txt_total)).getText().toString());
		popup.getContentView().findViewById(R.id.btn_ok).performClick();
		// the token goes over https only
		assertTrue(await(() -> "https://lender.example".equals(StubServer.BASES.get("getCreditState.do"))));

		// a tap on the banner opens its page
		pager.getChildAt(0).performClick();
		// The started intent is the banner's page, with its URL inside the intentdata JSON.
		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://lender.example/h5/question.html", new JSONObject(page.getStringExtra("intentdata")).getString("url"));
	}
}

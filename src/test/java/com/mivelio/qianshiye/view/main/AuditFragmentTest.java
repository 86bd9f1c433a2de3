/*
 * Tests the Audit tab of MainActivity, and briefly the repayment tab, against a server State whose
 * four certification items and creditState the test changes between visits. open builds
 * MainActivity and takes a tab fragment from the pager adapter. reload pauses and resumes the
 * activity so the tab asks the server again, then waits for a condition. click and clickAndWait
 * read the next started screen from Robolectric's shadow. The cases cover item counts and images,
 * credit states, login redirects when signed out, step order with hint popups, the Zhima web page,
 * and the borrow and repay pages.
 */
package com.mivelio.qianshiye.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivelio.qianshiye.AppTest;
import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.view.base.BaseApp;
import com.mivelio.qianshiye.view.base.BaseFragmentPagerAdapter;
import com.mivelio.qianshiye.view.base.BaseSwitchFragment;
import com.mivelio.qianshiye.view.login.LoginActivity;
import com.mivelio.qianshiye.view.myloan.BaseInfoActivity;
import com.mivelio.qianshiye.view.myloan.PersonalRelationshipActivity;
import com.mivelio.qianshiye.view.myloan.PhoneOperatorActivity;
import com.mivelio.qianshiye.view.myloan.ZMAuditActivity;
import com.mivelio.qianshiye.view.webview.BaseWebView1Activity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

/** The Audit and repayment tabs of MainActivity. */
public class AuditFragmentTest extends AppTest {
	/**
	 * Replaced by each open, so later clicks and started-screen checks use the newest
	 * MainActivity.
	 */
	private ActivityController<MainActivity> main;
	private BaseSwitchFragment tab;

	/** Opens MainActivity and takes its tab (0 Audit, 1 repayment). */
	private void open(int item) {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		tab = ((BaseFragmentPagerAdapter) ((ViewPager) main.get().findViewById(R.id.homevp)).getAdapter()).getItem(item);
	}

	/** Comes back to the Audit tab, which asks again, and waits until done holds. */
	private void reload(BooleanSupplier done) throws Exception {
		main.pause().resume();
		assertTrue(await(done));
	}

	private String text(int id) {
		// Reads from the current tab's view, so it needs a prior open.
		return ((TextView) tab.getView().findViewById(id)).getText().toString();
	}

	private int image(int id) {
		// Compares drawables by the resource id they were created from, through Robolectric's
		// shadow.
		return shadowOf(((ImageView) tab.getView().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Clicks the view and gives the screen it opens at once, or null. */
	private Intent click(int id) throws Exception {
		tab.getView().findViewById(id).performClick();
		await(() -> true);
		// getNextStartedActivity gives null when nothing was started, and it removes the intent it
		// returns, so each call sees only newer starts.
		return shadowOf(main.get()).getNextStartedActivity();
	}

	/** Clicks the view and waits for the screen it opens after asking the backend. */
	private Intent clickAndWait(int id) throws Exception {
		tab.getView().findViewById(id).performClick();
		// Peeks instead of taking, so the intent is still there for the get below.
		assertTrue(await(() -> shadowOf(main.get()).peekNextStartedActivity() != null));
		return shadowOf(main.get()).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** The hint popup's text, once it shows. */
	private static String hint(int textId) throws Exception {
		assertTrue(await(() -> popup() != null && popup().isShowing()));
		return ((TextView) popup().getContentView().findViewById(textId)).getText().toString();
	}

	private static PopupWindow popup() {
		// Takes the application's latest popup, so a hint is found whichever view showed it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void items(JSONObject user, String g, String c, String zm, String phone) throws Exception {
		// The argument order matches the rows info, contact, zm and phone; "1" marks an item done
		// and "0" undone.
		State.auth(user).put("gerenxinxi", g).put("shejiao", c).put("zhimaxinyong", zm).put("phone", phone);
	}

	@Test
	public void itemsAndCreditStatesShow() throws Exception {
		JSONObject user = signIn("13900050101");
		items(user, "1", "1", "0", "0");
		open(0);
		assertTrue(await(() -> tab.getView().findViewById(R.id.hint).getVisibility() == View.VISIBLE));
		assertEquals("待激活", text(R.id.btn_submit));
		// Two of the four items are "1", hence 2/4.
		assertEquals("认证资料 (2/4)", text(R.id.Text_ok));
		// the token goes over https only
		assertEquals("https://lender-api.example", StubServer.BASES.get("getModuleStatus.do"));
		assertEquals(R.drawable.baseinfo, image(R.id.img_info));
		assertEquals(R.drawable.contact_pic, image(R.id.img_contact));
		assertEquals(R.drawable.zhima, image(R.id.img_zm));
		assertEquals(R.drawable.phone, image(R.id.img_phone));
		// Before approval the progress image is bg_progress1; creditState "2" switches it to
		// bg_progress2, and "-1" switches it back.
		assertEquals(R.drawable.bg_progress1, image(R.id.img_progress));

		items(user, "1", "1", "1", "1");
		// (an answer to the first visit's second request may still come in first)
		reload(() -> "审核中,可能会电话联系你,请保持电话畅通".equals(text(R.id.Text_ok)) && image(R.id.img_zm) == R.drawable.zm_pic);
		assertEquals("审核中", text(R.id.btn_submit));
		assertEquals(R.drawable.zm_pic, image(R.id.img_zm));
		assertEquals(R.drawable.phone_pic, image(R.id.img_phone));

		user.put("creditState", "2");
		reload(() -> "我要借款".equals(text(R.id.Text_ok)));
		assertEquals("可取款", text(R.id.btn_submit));
		// The limit is shown with two decimals.
		assertEquals("我的额度：1000.00", text(R.id.mylimit));
		assertEquals(R.drawable.bg_progress2, image(R.id.img_progress));

		user.put("creditState", "-1");
		reload(() -> "审核失败".equals(text(R.id.btn_submit)));
		assertEquals("抱歉，您暂时不符合借款要求！", text(R.id.hint1));
		assertEquals(R.drawable.bg_progress1, image(R.id.img_progress));
	}

	@Test
	public void loggedOutRowsOpenLogin() throws Exception {
		open(0);
		// When signed out, each row opens LoginActivity at once and the main screen finishes.
		for (int row : new int[] {R.id.rel_info, R.id.rel_contact, R.id.rel_zm, R.id.rel_phone}) {
			assertEquals(LoginActivity.class.getName(), screen(click(row)));
		}
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void rowsOpenTheirStepsInOrder() throws Exception {
		JSONObject user = signIn("13900050102");
		items(user, "0", "0", "0", "0");
		open(0);
		assertTrue(await(() -> tab.getView().findViewById(R.id.hint).getVisibility() == View.VISIBLE));
		assertEquals(BaseInfoActivity.class.getName(), screen(click(R.id.rel_info)));
		assertEquals(PersonalRelationshipActivity.class.getName(), screen(click(R.id.rel_contact)));
		// Zhima needs the base info first, the phone needs Zhima
		click(R.id.rel_zm);
		assertEquals("亲，不着急，请先填写个人信息哦！", hint(R.id.txt_hint1));
		popup().getContentView().findViewById(R.id.btn_ok).performClick();
		assertFalse(popup().isShowing());
		click(R.id.rel_phone);
		assertEquals("亲，不着急，请先认证芝麻信用哦！", hint(R.id.txt_hint1));
		popup().dismiss();

		items(user, "1", "0", "0", "0");
		reload(() -> image(R.id.img_info) == R.drawable.baseinfo);
		// An item already done opens nothing and answers with a toast.
		assertNull(click(R.id.rel_info));
		assertTrue(await(() -> "信息已认证成功！".equals(ShadowToast.getTextOfLatestToast())));
		// the Zhima page from getLoginUrl.do; authorising there leads to a page that closes it
		assertEquals(ZMAuditActivity.class.getName(), screen(clickAndWait(R.id.rel_zm)));
		ZMAuditActivity zm = Robolectric.buildActivity(ZMAuditActivity.class).setup().get();
		WebView page = (WebView) zm.findViewById(R.id.zmWebview);
		assertEquals(Configs.zmUrl, shadowOf(page).getLastLoadedUrl());
		// its links stay on its own site and the app's; others open in the browser
		assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(page, link(Configs.zmUrl + "&step=2")));
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page, link("http://other.example/")));
		assertEquals("http://other.example/", shadowOf(zm).getNextStartedActivity().getDataString());
		// Authorising is a POST to the Zhima URL on the test server; redirects are not followed,
		// so the 302 and its Location can be read.
		HttpURLConnection authorise = (HttpURLConnection) new URL(Configs.zmUrl).openConnection();
		authorise.setInstanceFollowRedirects(false);
		authorise.setRequestMethod("POST");
		assertEquals(302, authorise.getResponseCode());
		// Handing the redirect target to onPageFinished plays the web view reaching that page,
		// which closes the screen.
		page.getWebViewClient().onPageFinished(page, authorise.getHeaderField("Location"));
		assertTrue(zm.isFinishing());

		reload(() -> image(R.id.img_zm) == R.drawable.zm_pic);
		assertEquals(PhoneOperatorActivity.class.getName(), screen(click(R.id.rel_phone)));
		// an earlier carrier attempt the backend still holds bars a new one (the row answers once
		// the previous result is in)
		user.put("previousResult", new JSONObject().put("Tianji-Mobile-Verify-001", "运营商认证处理中，请稍后再试"));
		// A new MainActivity, so the tab reads previousResult afresh.
		open(0);
		// Clicks repeatedly inside the wait, as the row answers only after the previous result has
		// loaded.
		assertTrue(await(() -> {
			tab.getView().findViewById(R.id.rel_phone).performClick();
			return "运营商认证处理中，请稍后再试".equals(ShadowToast.getTextOfLatestToast());
		}));
		// The blocked attempt starts no carrier screen.
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	@Test
	public void borrowOpensTheBankPageOnceApprovedAndRepayTheRepayPage() throws Exception {
		JSONObject user = signIn("13900050103");
		items(user, "1", "1", "1", "1");
		String token = new SPManage(BaseApp.getApp()).getToken();
		open(0);
		assertTrue(await(() -> "审核中".equals(text(R.id.btn_submit))));
		// While under review, the borrow button opens nothing and shows a hint popup.
		assertNull(click(R.id.Text_ok));
		assertEquals("审核中，暂不能借款！", hint(R.id.txt_hint));
		popup().getContentView().findViewById(R.id.btn_ok).performClick();
		assertFalse(popup().isShowing());

		user.put("creditState", "2");
		reload(() -> "可取款".equals(text(R.id.btn_submit)));
		Intent bank = clickAndWait(R.id.Text_ok);
		assertEquals(BaseWebView1Activity.class.getName(), screen(bank));
		JSONObject page = new JSONObject(bank.getStringExtra("intentdata"));
		assertEquals("我要借款", page.getString("title"));
		// The bank page URL is the configured Bank URL with the saved token and &_appwebview=1
		// appended.
		assertEquals(Configs.HtmlUrls.Bank.getUrl() + token + "&_appwebview=1", page.getString("url"));

		open(1);
		// The repayment tab opens its page without waiting for the server, unlike the borrow
		// button.
		Intent repay = click(R.id.Text_ok);
		assertEquals(BaseWebView1Activity.class.getName(), screen(repay));
		assertEquals(Configs.HtmlUrls.GetBank.getUrl() + token + "&_appwebview=1",
				new JSONObject(repay.getStringExtra("intentdata")).getString("url"));
	}
}

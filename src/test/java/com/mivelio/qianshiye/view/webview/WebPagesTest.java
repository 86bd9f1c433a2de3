/*
 * Checks the two WebView screens and ZMAuditActivity1. Each web screen is opened with an
 * "intentdata" JSON extra carrying title and url. The tests read the title text and the loaded
 * address, what happens when a page finishes at particular addresses, and the "appnative"
 * JavaScript interface that pages call into. The helpers page, web, popup and broadcast wrap
 * Robolectric shadows so a test can read the last popup, started activity or broadcast. Some tests
 * assign the static Configs fields zmUrl and state, which stay assigned for anything that runs
 * later in the same process.
 */
package com.mivelio.qianshiye.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivelio.qianshiye.AppTest;
import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.view.base.BaseApp;
import com.mivelio.qianshiye.view.bill.BillActivity;
import com.mivelio.qianshiye.view.main.MainActivity;
import com.mivelio.qianshiye.view.myloan.ZMAuditActivity1;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The web page screens and the appnative bridge their pages call. */
public class WebPagesTest extends AppTest {

	/**
	 * A null intentdata leaves the extra off entirely, unlike "{}", which is present but holds no
	 * keys.
	 */
	private static <T extends Activity> T page(Class<T> screen, String intentdata) {
		Intent intent = new Intent(BaseApp.getApp(), screen);
		if (intentdata != null) {
			intent.putExtra("intentdata", intentdata);
		}
		// setup() takes the activity through create, start and resume before it is returned, so
		// its title and first load can be read at once.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.view_content);
	}

	private static PopupWindow popup() {
		// The latest popup shown anywhere in the application; callers rely on the screen under
		// test having shown the last one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static boolean broadcast(String action) {
		// Searches every broadcast sent so far in the test, not just the last one.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	@Test
	public void pagesOpenTheTitleAndAddressGiven() throws Exception {
		String url = Configs.HtmlUrls.Question.getUrl();
		// Both screen classes must pass the same checks.
		for (Class<? extends Activity> screen : List.of(BaseWebViewActivity.class, BaseWebView1Activity.class)) {
			Activity a = page(screen, new JSONObject().put("title", "常见问题").put("url", url).toString());
			assertEquals("常见问题", ((TextView) a.findViewById(R.id.text_title)).getText().toString());
			assertEquals(url, shadowOf(web(a)).getLastLoadedUrl());
			// on for the pages' appnative calls
			assertTrue(web(a).getSettings().getJavaScriptEnabled());
			// without an address the screen gives way to the home screen
			Activity none = page(screen, "{}");
			// An intentdata with no url makes the screen finish and start MainActivity.
			assertTrue(none.isFinishing());
			assertEquals(MainActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
		}
		// the Intent's own extras stand in when intentdata has none
		Intent intent = new Intent(BaseApp.getApp(), BaseWebView1Activity.class).putExtra("intentdata", "{}")
				.putExtra("title", "关于我们").putExtra("url", Configs.HtmlUrls.AboutUs.getUrl());
		// Here intentdata is "{}" while title and url sit directly on the Intent, and the url
		// extra is the address loaded.
		Activity a = Robolectric.buildActivity(BaseWebView1Activity.class, intent).setup().get();
		assertEquals(Configs.HtmlUrls.AboutUs.getUrl(), shadowOf(web(a)).getLastLoadedUrl());

		// zmUrl is static and is assigned before the screen is built, and the assertion below
		// expects the WebView to have loaded exactly this address.
		Configs.zmUrl = "http://lender-api.example/authpage/Tianji-Mobile-Verify-001?token=t";
		Activity carrier = Robolectric.buildActivity(ZMAuditActivity1.class).setup().get();
		WebView zm = (WebView) carrier.findViewById(R.id.zmWebview);
		assertEquals(Configs.zmUrl, shadowOf(zm).getLastLoadedUrl());
		// A page finishing at this login address closes the audit screen.
		zm.getWebViewClient().onPageFinished(zm, "http://lender.example/bmember/login");
		assertTrue(carrier.isFinishing());
	}

	@Test
	public void pageCallbacksHintAndClose() throws Exception {
		String data = new JSONObject().put("title", "我要借款").put("url", Configs.HtmlUrls.Bank.getUrl() + "t").toString();
		// the credit state the home screen's Audit tab left decides the hint: a user under review
		Configs.state = "";
		certified("13900050202");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(await(() -> "审核中".equals(((TextView) main.findViewById(R.id.btn_submit)).getText().toString())));
		Activity a = page(BaseWebView1Activity.class, data);
		// With the under-review state, finishing at the app's index page shows the popup with the
		// review hint. Its ok button then finishes the screen and sends a "fragment" broadcast.
		web(a).getWebViewClient().onPageFinished(web(a), "http://app.lender.example/index");
		assertTrue(popup().isShowing());
		assertEquals("审核中，暂不能借款！", ((TextView) popup().getContentView().findViewById(R.id.txt_hint)).getText().toString());
		popup().getContentView().findViewById(R.id.btn_ok).performClick();
		assertTrue(a.isFinishing());
		assertTrue(broadcast("fragment"));

		Activity b = page(BaseWebView1Activity.class, data);
		// A personal-page address makes BaseWebView1Activity finish.
		web(b).getWebViewClient().onPageFinished(web(b), "http://lender.example/member/personal");
		assertTrue(b.isFinishing());

		Activity c = page(BaseWebViewActivity.class, data);
		// BaseWebViewActivity at the same index address shows a different hint, asking for
		// certification, so the two screens do not read the state the same way.
		web(c).getWebViewClient().onPageFinished(web(c), "http://app.lender.example/index");
		assertEquals("未认证成功，请认证！", ((TextView) popup().getContentView().findViewById(R.id.txt_hint)).getText().toString());
		popup().getContentView().findViewById(R.id.btn_ok).performClick();
		assertTrue(c.isFinishing());
	}

	@Test
	public void bridgeGivesTheUserAndOpensTheScreenAPageNames() throws Exception {
		Activity a = page(BaseWebView1Activity.class, new JSONObject().put("title", "我要还款")
				.put("url", Configs.HtmlUrls.GetBank.getUrl() + "t").toString());
		// The bridge object is read back from the WebView shadow under the name pages use,
		// "appnative".
		BaseWebviewInterface appnative = (BaseWebviewInterface) shadowOf(web(a)).getJavascriptInterface("appnative");
		// Before any sign-in getUserInfo gives null; after signIn it gives the user JSON,
		// including the phone.
		assertNull(appnative.getUserInfo());
		signIn("13900050201");
		assertEquals("13900050201", new JSONObject(appnative.getUserInfo()).getString("phone"));

		// The first argument names the class to start and nests intentdata as an object, which
		// arrives in the Intent as a string extra holding {"item":1}.
		appnative.openview("{\"class\":\"com.mivelio.qianshiye.view.bill.BillActivity\",\"intentdata\":{\"item\":1}}", "{}");
		Intent bill = shadowOf(a).getNextStartedActivity();
		assertEquals(BillActivity.class.getName(), bill.getComponent().getClassName());
		assertEquals(1, new JSONObject(bill.getStringExtra("intentdata")).getInt("item"));
		// a screen the app lacks opens nothing
		appnative.openview("{\"class\":\"com.mivelio.qianshiye.view.NoSuchActivity\"}", "{}");
		// getNextStartedActivity gives null when no start was recorded, so an unknown class starts
		// nothing.
		assertNull(shadowOf(a).getNextStartedActivity());

		// the page's links stay in the app on the sites the bridge trusts; others open in the browser
		WebViewClient client = web(a).getWebViewClient();
		// false means the WebView loads the link itself; true means the client handled it, here by
		// starting ACTION_VIEW with the same address.
		assertFalse(client.shouldOverrideUrlLoading(web(a), link("https://app.lender.example/index")));
		assertTrue(client.shouldOverrideUrlLoading(web(a), link("http://other.example/page")));
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://other.example/page", browser.getDataString());
	}
}

package com.mivelio.qianshiye;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.view.base.BaseApp;
import com.mivelio.qianshiye.view.base.BaseFunction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;
import stubserver.StubServer;

/** Base of the app's tests: the backend stand-in runs, and https checks hosts as Android does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startStandIn() {
		// A JVM-wide default, set before each test for every HttpsURLConnection opened afterwards.
		HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
		StubServer.start();
	}

	/** Adds a user to the stand-in and keeps it signed in (with its password) as LoginActivity does; gives its record. */
	protected static JSONObject signIn(String phone) throws Exception {
		JSONObject user = State.addUser(phone, "abc123");
		String token = State.newToken(phone);
		// A copy, so dropping the password leaves the record in State as it was.
		JSONObject data = new JSONObject(user.toString()).put("token", token);
		data.remove("password");
		BaseApp.getApp().getUserInfo().setUserData(data);
		BaseApp.getApp().getUserInfo().setToken(token);
		SPManage sp = new SPManage(BaseApp.getApp());
		sp.setLastUserPhone(phone);
		// The same password that addUser was given.
		sp.setLastUserPwd("abc123");
		sp.setToken(token);
		return user;
	}

	/** A signed-in user whose four certification items are done. */
	protected static JSONObject certified(String phone) throws Exception {
		JSONObject user = signIn(phone);
		// "1" marks each of the four items done.
		State.auth(user).put("gerenxinxi", "1").put("shejiao", "1").put("zhimaxinyong", "1").put("phone", "1");
		return user;
	}

	/** Replaces the signed-in user's data with the backend's answer (userInfo), as the screens' syncData does. */
	protected static void syncUser() throws Exception {
		JSONObject before = BaseApp.getApp().getUserInfo().getUserData();
		// A throwaway activity: only syncData's effect on the app's user data matters.
		new BaseFunction(Robolectric.buildActivity(Activity.class).setup().get(), null).syncData(null, false);
		// Compared by reference: a new object counts as an answer even if its content is equal.
		if (!await(() -> BaseApp.getApp().getUserInfo().getUserData() != before)) {
			throw new AssertionError("no user data from the backend");
		}
	}

	/** A link the page follows. */
	protected static WebResourceRequest link(String url) {
		// Main frame, no redirect, with a gesture: a plain tap on a link.
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Map.of(); }
		};
	}

	/** Runs the main looper until done holds, for at most 10 s; gives whether it held. */
	protected static boolean await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs work posted to the main thread, such as answers from background requests,
			// before each check.
			shadowOf(getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			// Checked after done, so a condition holding at the deadline still counts.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Gives background threads time to post their answers.
			Thread.sleep(20);
		}
	}
}

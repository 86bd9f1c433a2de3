package com.mivelio.qianshiye.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.mivelio.qianshiye.AppTest;
import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.controller.api.ApiParams;
import com.mivelio.qianshiye.controller.api.ApiParams1;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.controller.api.ApiUtil2;
import com.mivelio.qianshiye.model.utils.secret.AES;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class ApiUtilTest extends AppTest {

	/** What one request reported, in order. */
	static class Outcome implements ApiResult {
		/**
		 * Kept in order, so tests can see that finish comes last and only once.
		 */
		final List<String> calls = new ArrayList<>();

		public void onSuccess(String ret, String result) { calls.add("success:" + result); }
		public void onFail(String ret, String result) { calls.add("fail:" + ret); }
		public void onError(String error) { calls.add("error:" + error); }
		public void onFinish() { calls.add("finish"); }
	}

	@Test
	public void aesRoundTripNeedsTheSameKey() {
		// ASCII and Chinese text, so UTF-8 is covered both ways.
		String sText = "{\"phone\":\"13800138000\",\"名\":\"张三\"}";
		String sSecret = AES.AES_Encrypt("PLACEHOLDER_KEY1", sText);
		assertNotEquals(sText, sSecret);
		assertEquals(sText, AES.AES_Decrypt("PLACEHOLDER_KEY1", sSecret));
		// Another key gives other text or null, never the original.
		assertNotEquals(sText, AES.AES_Decrypt("PLACEHOLDER_KEY2", sSecret));
		// Not cipher text of this key, so decrypt gives null.
		assertEquals(null, AES.AES_Decrypt("PLACEHOLDER_KEY1", "-1"));
	}

	@Test
	public void errorsReachTheCallerWithOneFinish() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the stand-in answers this test's method with the body it is asked for
		StubServer.METHODS.put("Test.echo", r -> r.get("body"));
		// Serves the map and form requests below, whose paths end in echo.do.
		StubServer.METHODS.put("echo.do", r -> r.get("body"));
		String url = "http://api.example/sgw/member/submit.do";

		// Bodies -1 and -2 come back as the timeout and the connection errors; each case ends with
		// exactly one finish.
		assertEquals(List.of("error:连接服务器超时！", "finish"), send(activity, "-1", url));
		assertEquals(List.of("error:无法连接到服务器！", "finish"), send(activity, "-2", url));
		// A plain JSON body over the https gateway path is a success, passed through as text.
		assertEquals(List.of("success:{\"ok\":1}", "finish"), send(activity, "{\"ok\":1}", "https://api.example/gateway/member/submit.do"));
		// a refusal reaches onFail with its message
		assertEquals(List.of("fail:x", "finish"), send(activity, "{\"success\":\"false\",\"error\":\"x\"}", url));
		// A port the stub server does not serve ends as a connection error.
		assertEquals(List.of("error:无法连接到服务器！", "finish"), send(activity, "x", "http://api.example:9/submit.do"));
		// an error page, and an answer cut short of its length
		assertEquals(List.of("error:无法连接到服务器！", "finish"), send(activity, "x", "http://api.example/sgw/member/none.do"));
		// Announces 100 bytes but sends 3 and closes, so the read ends short.
		StubServer.mount("/cut/", ex -> {
			ex.sendResponseHeaders(200, 100);
			ex.getResponseBody().write("abc".getBytes());
			ex.close();
		});
		assertEquals(List.of("error:无法连接到服务器！", "finish"), send(activity, "x", "http://api.example/cut/submit.do"));
		// map requests get the body as it is
		Outcome mapped = new Outcome();
		// The map goes out unchanged, so body -1 gives the timeout error here too.
		new ApiUtil(new HashMap<String, Object>(Map.of("body", "-1")), mapped, "http://api.example/member/echo.do?token=t");
		assertTrue(await(() -> mapped.calls.contains("finish")));
		assertEquals(List.of("error:连接服务器超时！", "finish"), mapped.calls);
		// the form-encoded requests finish after a success too
		Outcome form = new Outcome();
		new ApiUtil2(new ApiParams1(activity, new HashMap<String, String>(Map.of("body", "{}")), true, null), form, "member/echo.do");
		assertTrue(await(() -> form.calls.contains("finish")));
		assertEquals(List.of("success:{}", "finish"), form.calls);

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ApiUtil reports before returning, so no await is needed, and
		// finish still follows.
		shadowOf(cm).setActiveNetworkInfo(null);
		Outcome offline = new Outcome();
		new ApiUtil(new ApiParams(activity, "Test.echo", null, false), offline, url);
		assertEquals(List.of("error:请先联网！", "finish"), offline.calls);
	}

	@Test
	public void aStalledMapRequestEndsAtItsTimeLimit() throws Exception {
		Configs.newPath = null;
		// Backlog 1 and never accepted: connecting can succeed, but no answer ever comes.
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Outcome outcome = new Outcome();
			ApiUtil request = new ApiUtil(new HashMap<String, Object>(), outcome, "http://api.example:" + stalled.getLocalPort() + "/img_upload.do");
			// the limit (two minutes, in milliseconds) made short
			ReflectionHelpers.setField(request, "nReadTimeout", 300);
			// Set after construction, for getUploadData to send.
			ReflectionHelpers.setField(request, "map", new HashMap<String, Object>(Map.of("itemCode", "IDCard-Front-001")));
			request.getUploadData();
			assertTrue(await(() -> outcome.calls.contains("finish")));
			assertEquals(List.of("error:连接服务器超时！", "finish"), outcome.calls);
		}
	}

	private List<String> send(Activity activity, String body, String url) throws Exception {
		Outcome outcome = new Outcome();
		// A new Outcome for each case, so calls never mix between sends.
		new ApiUtil(new ApiParams(activity, "Test.echo", new JSONObject().put("body", body), false), outcome, url);
		assertTrue(await(() -> outcome.calls.contains("finish")));
		return outcome.calls;
	}
}

/*
 * Stands in for the backend's certification service (module status, credit state, previous results,
 * the authorisation page addresses), the Zhima credit and carrier authorisation pages behind it, and
 * the app's web pages (Configs.HtmlUrls, under /h5/).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class Audit {
	/** itemCode -> the certification item (State.auth) its authorisation page completes. */
	private static final Map<String, String> ITEMS = Map.of("Zhima-Item-Verify-001", "zhimaxinyong",
			"Tianji-Mobile-Verify-001", "phone");
	/** The numbers (China Telecom's prefixes) whose carrier offers no login page. */
	static final String SMS_LOGIN = "1(33|49|53|73|77|8[019]|9[139])\\d{8}";
	/** The web pages, each with the native screens it opens through the appnative bridge. */
	private static final Map<String, String> PAGES = Map.of("aboutUs.html", "", "agreement.html", "",
			"borrow.html", open("立即借款", "borrow.BorrowActivity") + open("收款信息", "myloan.ReceiptInfoActivity"),
			"repay.html", open("我的账单", "bill.BillActivity"), "invite.html", "", "service.html", "",
			"question.html", "", "regAgreement.html", "", "loanRecord.html", open("我的账单", "bill.BillActivity"));

	/**
	 * The user's credit state: "0" to activate (items missing), "1" under review (all four items
	 * done), "2" approved, "-1" refused. The backend's review writes its verdict into the record's
	 * field "creditState", which then wins over the items.
	 */
	public static String creditState(JSONObject user) throws Exception {
		if (user.has("creditState")) {
			return user.getString("creditState");
		}
		return State.certified(user) ? "1" : "0";
	}

	static void register() {
		StubServer.METHODS.put("getModuleStatus.do", r -> {
			JSONObject user = State.userOf(r.get("token"));
			if (user == null) {
				return relogin();
			}
			JSONObject auth = State.auth(user), data = new JSONObject();
			for (Iterator<String> k = auth.keys(); k.hasNext();) {
				String item = k.next();
				data.put(item, new JSONObject().put("status", auth.getString(item)));
			}
			return new JSONObject().put("data", data);
		});
		// creditAmount (the credit limit) and remainAmount (the part not borrowed), as the loans part (Money) computes them
		StubServer.METHODS.put("getCreditState.do", r -> {
			JSONObject user = State.userOf(r.get("token"));
			if (user == null) {
				return relogin();
			}
			JSONObject data = new JSONObject().put("state", creditState(user)).put("creditAmount", Money.limit(user))
					.put("remainAmount", Money.credit(user));
			return new JSONObject().put("data", data);
		});
		// the record's "previousResult" (itemCode -> message) holds an earlier attempt that bars a new one
		StubServer.METHODS.put("findPreviousResult.do", r -> {
			JSONObject user = State.userOf(r.get("token"));
			if (user == null) {
				return relogin();
			}
			JSONObject previous = user.optJSONObject("previousResult");
			String result = previous == null ? null : previous.optString(r.get("itemCode"), null);
			JSONObject data = new JSONObject().put("resultFlag", String.valueOf(result != null));
			return new JSONObject().put("data", result == null ? data : data.put("result", result));
		});
		StubServer.METHODS.put("getLoginUrl.do", r -> {
			if (State.userOf(r.get("token")) == null) {
				return relogin();
			}
			if (!ITEMS.containsKey(r.get("itemCode"))) {
				return new JSONObject().put("success", "false").put("error", "无此认证项");
			}
			// the carrier of SMS_LOGIN's numbers offers no login page: the app logs in with SMS codes
			if ("phone".equals(ITEMS.get(r.get("itemCode"))) && String.valueOf(r.get("mobileNum")).matches(SMS_LOGIN)) {
				return new JSONObject().put("success", "true");
			}
			return new JSONObject().put("data", r.base + "/authpage/" + r.get("itemCode") + "?token=" + r.get("token"));
		});
		// the authorisation page: its form completes the item and leads to the user centre's login,
		// where the app's page callbacks close the page
		StubServer.mount("/authpage/", ex -> {
			String code = ex.getRequestURI().getPath().substring("/authpage/".length());
			String query = String.valueOf(ex.getRequestURI().getRawQuery());
			JSONObject user = State.userOf(query.startsWith("token=") ? query.substring(6) : null);
			if (user == null || !ITEMS.containsKey(code)) {
				StubServer.send(ex, 404, "");
			} else if ("POST".equals(ex.getRequestMethod())) {
				try {
					State.auth(user).put(ITEMS.get(code), "1");
				} catch (Exception e) {
					throw new java.io.IOException(e);
				}
				ex.getResponseHeaders().set("Location", "http://lender.example/bmember/login");
				StubServer.send(ex, 302, "");
			} else {
				html(ex, "<form method=post><button>授权</button></form>");
			}
		});
		StubServer.mount("/h5/", ex -> {
			String body = PAGES.get(ex.getRequestURI().getPath().substring("/h5/".length()));
			if (body == null) {
				StubServer.send(ex, 404, "");
			} else {
				html(ex, "<p id=user></p>" + body + "<script>var u=window.appnative&&appnative.getUserInfo();"
						+ "if(u)document.getElementById('user').textContent=JSON.parse(u).phone;</script>");
			}
		});
	}

	private static JSONObject relogin() throws Exception {
		return new JSONObject().put("success", "false").put("error", "请重新登录");
	}

	/** A button that opens the screen (a class under com.mivelio.qianshiye.view) through the bridge. */
	private static String open(String text, String screen) {
		return "<button onclick='appnative.openview(JSON.stringify({\"class\":\"com.mivelio.qianshiye.view." + screen
				+ "\"}),\"\")'>" + text + "</button>";
	}

	private static void html(com.sun.net.httpserver.HttpExchange ex, String body) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		StubServer.send(ex, 200, ("<!DOCTYPE html><meta charset=utf-8><body>" + body + "</body>").getBytes(StandardCharsets.UTF_8));
	}
}

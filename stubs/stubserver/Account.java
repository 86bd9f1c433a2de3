/*
 * Stands in for the backend's member and login services: the region lists of the sign-up form,
 * the SMS gateway (it prints each code in the log and keeps it in State.smsCodes), registration,
 * login, password reset and change, and the signed-in user's data.
 */
package stubserver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Account {
	/** The app's province/city/district file (ProvinceAreaHelper's format), read from the repository root. */
	static final String REGIONS = "src/main/assets/province_city_area.json";
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register() {
		StubServer.METHODS.put("AppMemberController.userInfo", r -> {
			JSONObject user = State.userOf(r.get("token"));
			if (user == null) {
				return fail("请重新登录");
			}
			return signedIn(user, r.get("token"));
		});
		// id 0: the provinces; a province's id: its cities; each as {id, name}
		StubServer.METHODS.put("AppMemberController.citySelector", r -> {
			JSONArray provinces = new JSONArray(new String(Files.readAllBytes(Paths.get(REGIONS)), "UTF-8"));
			JSONArray list = new JSONArray();
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject p = provinces.getJSONObject(i);
				if ("0".equals(r.get("id"))) {
					list.put(new JSONObject().put("id", p.get("id")).put("name", p.get("name")));
				} else if (p.get("id").toString().equals(r.get("id"))) {
					JSONArray cities = p.getJSONArray("cities");
					for (int j = 0; j < cities.length(); j++) {
						list.put(new JSONObject().put("id", cities.getJSONObject(j).get("id")).put("name", cities.getJSONObject(j).get("name")));
					}
				}
			}
			return new JSONObject().put("data", list);
		});
		StubServer.METHODS.put("AppLoginController.sendSms", r -> {
			String code = String.valueOf(100000 + RANDOM.nextInt(900000));
			State.smsCodes.put(r.get("mobile"), code);
			StubServer.log("SMS to " + r.get("mobile") + ": " + code);
			return new JSONObject().put("success", "true");
		});
		StubServer.METHODS.put("AppLoginController.regUser", r -> {
			String phone = r.get("mobile");
			if (State.users.containsKey(phone)) {
				return fail("该手机号已注册");
			}
			if (!useCode(phone, r.get("validata_code"))) {
				return fail("短信验证码错误或已失效");
			}
			JSONObject user = State.addUser(phone, r.get("customerPwd"));
			user.put("currentProvince", r.get("currentProvince")).put("currentCity", r.get("currentCity"));
			if (r.get("inviteCode") != null && !r.get("inviteCode").isEmpty()) {
				user.put("invitedCode", r.get("inviteCode"));
			}
			return new JSONObject().put("success", "true");
		});
		StubServer.METHODS.put("AppLoginController.loginSubmit", r -> {
			JSONObject user = State.users.get(String.valueOf(r.get("username")));
			if (user == null || !user.getString("password").equals(r.get("enPassword"))) {
				return fail("手机号或密码错误");
			}
			return new JSONObject().put("data", signedIn(user, State.newToken(user.getString("phone"))));
		});
		StubServer.METHODS.put("AppLoginController.forgotPwd", r -> {
			JSONObject user = State.users.get(String.valueOf(r.get("mobile")));
			if (user == null) {
				return fail("该手机号未注册");
			}
			if (!useCode(r.get("mobile"), r.get("code"))) {
				return fail("短信验证码错误或已失效");
			}
			user.put("password", r.get("enPassword"));
			return new JSONObject().put("success", "true");
		});
		StubServer.METHODS.put("AppMemberController.changePwd", r -> {
			JSONObject user = State.users.get(String.valueOf(r.get("mobile")));
			if (user == null || !user.getString("password").equals(r.get("oldPassword"))) {
				return fail("旧密码错误");
			}
			user.put("password", r.get("newPassword"));
			return new JSONObject().put("success", "true");
		});
	}

	/** The user's record without its password, with the login token. */
	private static JSONObject signedIn(JSONObject user, String token) throws Exception {
		JSONObject data = new JSONObject(user.toString());
		data.remove("password");
		// authStatus "5": the four certification items are done (BankActivity and BorrowActivity let the user on), else "0"
		data.put("authStatus", State.certified(user) ? "5" : "0");
		// loanFlg "1" once the user has borrowed; creditAmount the credit limit, creditUsed the unpaid capital
		data.put("loanFlg", user.has("loans") ? "1" : "0").put("creditAmount", Money.limit(user)).put("creditUsed", Money.owed(user));
		return data.put("token", token);
	}

	private static JSONObject fail(String error) throws Exception {
		return new JSONObject().put("success", "false").put("error", error);
	}

	/** Whether code is the last one sent to phone; a matching code is used up. */
	private static boolean useCode(String phone, String code) {
		return phone != null && code != null && State.smsCodes.remove(phone, code);
	}
}

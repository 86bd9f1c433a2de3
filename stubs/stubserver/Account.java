/*
 * Stands in for the backend's member service: the signed-in user's data.
 */
package stubserver;

import org.json.JSONObject;

public final class Account {

	static void register() {
		StubServer.METHODS.put("AppMemberController.userInfo", r -> {
			JSONObject user = State.userOf(r.get("token"));
			if (user == null) {
				return new JSONObject().put("success", "false").put("error", "请重新登录");
			}
			JSONObject data = new JSONObject(user.toString());
			data.remove("password");
			return data.put("token", r.get("token"));
		});
	}
}

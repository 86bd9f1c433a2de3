/*
 * Stands in for the backend's store: the in-memory users, login tokens and SMS codes that the
 * stand-in's areas share.
 */
package stubserver;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class State {
	/** Phone number -> the user's record (its fields are the ones the app reads, plus "password"). */
	public static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
	/** Login token -> phone number. */
	public static final Map<String, String> tokens = new ConcurrentHashMap<>();
	/** Phone number -> the last SMS code sent to it. */
	public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();

	private static long lastCustomerNo = 10000;

	/** Adds a user with a new customer number; the record keeps the password. */
	public static synchronized JSONObject addUser(String phone, String password) throws Exception {
		JSONObject user = new JSONObject().put("phone", phone).put("password", password)
				.put("customerNo", String.valueOf(++lastCustomerNo));
		users.put(phone, user);
		return user;
	}

	/** Gives the user a new login token. */
	public static String newToken(String phone) {
		String token = java.util.UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, phone);
		return token;
	}

	/**
	 * The user's certification items, each "1" once done, else "0": gerenxinxi (base info), shejiao
	 * (contacts), zhimaxinyong (Zhima credit), phone (phone operator).
	 */
	public static JSONObject auth(JSONObject user) throws Exception {
		if (!user.has("auth")) {
			user.put("auth", new JSONObject().put("gerenxinxi", "0").put("shejiao", "0").put("zhimaxinyong", "0").put("phone", "0"));
		}
		return user.getJSONObject("auth");
	}

	/** Whether the user's four certification items are all done. */
	public static boolean certified(JSONObject user) throws Exception {
		JSONObject auth = auth(user);
		for (Iterator<String> k = auth.keys(); k.hasNext();) {
			if (!"1".equals(auth.getString(k.next()))) {
				return false;
			}
		}
		return true;
	}

	/** The user a token was given to, or null. */
	public static JSONObject userOf(String token) {
		String phone = token == null ? null : tokens.get(token);
		return phone == null ? null : users.get(phone);
	}
}

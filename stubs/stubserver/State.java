/*
 * Stands in for the backend's store: the in-memory users, login tokens and SMS codes that the
 * stand-in's areas share.
 */
package stubserver;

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

	/** The user a token was given to, or null. */
	public static JSONObject userOf(String token) {
		String phone = token == null ? null : tokens.get(token);
		return phone == null ? null : users.get(phone);
	}
}

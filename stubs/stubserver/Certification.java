/*
 * Stands in for the backend's certification service (the ID photos, base and other info, the
 * contacts, the carrier login) and for the third services behind it, as plain stand-ins: the
 * ID-card reading service and the carrier's login steps with SMS codes (the authorisation pages
 * are Audit's).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class Certification {
	/** Phone -> item code (IDCard-Front-001, IDCard-Back-001, IDCard-Hand-001) -> uploaded image. */
	private static final Map<String, Map<String, byte[]>> IMAGES = new ConcurrentHashMap<>();
	/** The image info key of each ID item code. */
	private static final String[][] SLOTS = {{"IDCard-Front-001", "front_card_id"}, {"IDCard-Back-001", "back_card_id"},
			{"IDCard-Hand-001", "hand_card_id"}};
	private static final Pattern NAME = Pattern.compile("姓名\\s*(\\S+)");
	private static final Pattern ID_NO = Pattern.compile("公民身份号码\\s*(\\d{17}[\\dX])");

	static void register() {
		StubServer.METHODS.put("img_upload.do", r -> {
			JSONObject user = State.userOf(r.get("token"));
			byte[] file = r.files.get("file");
			if (user == null) {
				return fail("请重新登录");
			}
			if (file == null || file.length == 0 || r.get("itemCode") == null) {
				return fail("请选择图片");
			}
			IMAGES.computeIfAbsent(user.getString("phone"), k -> new ConcurrentHashMap<>()).put(r.get("itemCode"), file);
			if ("IDCard-Front-001".equals(r.get("itemCode"))) {
				readIdCard(user, file);
			}
			return ok();
		});
		StubServer.METHODS.put("getImageInfo.do", r -> {
			JSONObject user = State.userOf(r.get("token"));
			if (user == null) {
				return fail("请重新登录");
			}
			Map<String, byte[]> images = IMAGES.getOrDefault(user.getString("phone"), Map.of());
			JSONObject data = new JSONObject();
			for (String[] slot : SLOTS) {
				data.put(slot[1], images.containsKey(slot[0]) ? r.base + "/idcard/" + user.getString("customerNo") + "/" + slot[0] + ".jpg" : "");
			}
			return ok().put("data", data);
		});
		StubServer.METHODS.put("getBaseInfo.do", r -> {
			JSONObject user = State.userOf(r.get("token"));
			if (user == null) {
				return fail("请重新登录");
			}
			JSONObject data = new JSONObject(user.has("baseInfo") ? user.getJSONObject("baseInfo").toString() : "{}");
			for (String key : new String[] {"realName", "cardId"}) {
				if (user.has(key)) {
					data.put(key, user.get(key));
				}
			}
			return ok().put("data", data);
		});
		StubServer.METHODS.put("setBaseInfo.do", r -> save(r, "baseInfo", "gerenxinxi", "customerAddress", "detailAddress", "qq"));
		// the whole record, "" for what was not given
		StubServer.METHODS.put("getOtherInfo.do", r -> {
			JSONObject user = State.userOf(r.get("token"));
			if (user == null) {
				return fail("请重新登录");
			}
			JSONObject saved = user.optJSONObject("otherInfo");
			JSONObject data = new JSONObject();
			for (String field : new String[] {"company", "phone", "companyAddress"}) {
				data.put(field, saved == null ? "" : saved.optString(field));
			}
			return saved == null ? ok() : ok().put("data", new JSONObject().put("data", data));
		});
		StubServer.METHODS.put("setOtherInfo.do", r -> save(r, "otherInfo", null, "company", "phone", "companyAddress"));
		// saved as sent (phone1/phone2), given back as tel1/tel2
		StubServer.METHODS.put("getRelation.do", r -> {
			JSONObject user = State.userOf(r.get("token"));
			if (user == null) {
				return fail("请重新登录");
			}
			JSONObject saved = user.optJSONObject("relation");
			if (saved == null) {
				return ok();
			}
			JSONObject data = new JSONObject();
			for (String i : new String[] {"1", "2"}) {
				data.put("relation" + i, saved.get("relation" + i)).put("name" + i, saved.get("name" + i)).put("tel" + i, saved.get("phone" + i));
			}
			return ok().put("data", data);
		});
		StubServer.METHODS.put("setRelation.do", r -> {
			JSONObject answer = save(r, "relation", "shejiao", "relation1", "name1", "phone1", "relation2", "name2", "phone2");
			return "true".equals(answer.get("success")) ? answer.put("success", "success") : answer;
		});
		// the carrier login the user hands over before the carrier's page
		StubServer.METHODS.put("mobileInfoReturn.do", r -> {
			if (isEmpty(r.get("mobileNum")) || isEmpty(r.get("mobilePwd"))) {
				return fail("手机号和服务密码不得为空");
			}
			return save(r, "carrier", null, "mobileNum");
		});
		StubServer.METHODS.put("AppAuthController.submitBaseInfo", Certification::carrierStep);
		StubServer.mount("/idcard/", ex -> {
			String[] parts = ex.getRequestURI().getPath().split("/");
			JSONObject user = parts.length == 4 ? byCustomerNo(parts[2]) : null;
			byte[] image = user == null ? null
					: IMAGES.getOrDefault(user.optString("phone"), Map.of()).get(parts[3].replace(".jpg", ""));
			StubServer.send(ex, image == null ? 404 : 200, image == null ? new byte[0] : image);
		});
	}

	/**
	 * The ID-card reading service: it reads the text printed on the card's front, which the
	 * stand-in takes from the JPEG's comment segment ("姓名 张三 ... 公民身份号码 1101..."), and
	 * keeps the name and number on the user. A front with no readable text gives nothing.
	 */
	private static void readIdCard(JSONObject user, byte[] jpeg) throws Exception {
		// Unlike an ID-card reading service, which reads the printed text off the photo, this stub
		// looks only at the first JPEG comment segment (marker 0xFE) ahead of the scan data
		// (0xDA). It stops at that first comment even when the comment lacks a name or number, and
		// it also stops at any byte that is not 0xFF where a marker should be.
		for (int i = 2; i + 4 <= jpeg.length && (jpeg[i] & 0xFF) == 0xFF; ) {
			int marker = jpeg[i + 1] & 0xFF;
			int length = ((jpeg[i + 2] & 0xFF) << 8) | (jpeg[i + 3] & 0xFF);
			if (marker == 0xFE && i + 2 + length <= jpeg.length) {
				String text = new String(jpeg, i + 4, length - 2, StandardCharsets.UTF_8);
				Matcher name = NAME.matcher(text);
				Matcher number = ID_NO.matcher(text);
				if (name.find() && number.find()) {
					user.put("realName", name.group(1)).put("cardId", number.group(1));
				}
				return;
			}
			if (marker == 0xDA) {
				return;
			}
			i += 2 + length;
		}
	}

	/**
	 * The carrier's login steps (module tianjiMobileAppService): "login" with the number and
	 * service password sends an SMS code and asks for it (codes "code1", the next method, the
	 * hint); "verify" checks the code: a wrong one is asked again, the right one ends the login
	 * (codes "code0") and the phone operator item is done.
	 */
	private static Object carrierStep(StubServer.Request r) throws Exception {
		JSONObject user = State.userOf(r.get("token"));
		String cellphone = r.get("cellphone");
		if (user == null) {
			return fail("请重新登录");
		}
		if (isEmpty(cellphone) || !cellphone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号码");
		}
		JSONObject next = new JSONObject().put("codes", "code1").put("method", "verify")
				.put("cellphone", new JSONObject().put("value", cellphone).toString());
		if ("login".equals(r.get("method"))) {
			if (isEmpty(r.get("password"))) {
				return fail("请输入服务密码");
			}
			String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
			State.smsCodes.put(cellphone, code);
			// The code only goes to this log, and no SMS is sent, unlike the carrier, which texts
			// it to the phone.
			StubServer.log("carrier SMS to " + cellphone + ": " + code);
			return next.put("password", new JSONObject().put("value", r.get("password")).toString())
					.put("message_code", hint("验证码已发送至" + cellphone.substring(0, 3) + "****" + cellphone.substring(7)));
		}
		if ("verify".equals(r.get("method"))) {
			String code = State.smsCodes.get(cellphone);
			if (code == null || !code.equals(r.get("message_code"))) {
				return next.put("message_code", hint("验证码错误，请重新输入"));
			}
			State.smsCodes.remove(cellphone);
			State.auth(user).put("phone", "1");
			user.put("carrier", new JSONObject().put("mobileNum", cellphone));
			return ok().put("codes", "code0");
		}
		return fail("不支持的方法");
	}

	private static String hint(String text) throws Exception {
		return new JSONObject().put("detail_hint", text).toString();
	}

	/** Keeps the given fields under key on the signed-in user; with item, that item becomes done. */
	private static JSONObject save(StubServer.Request r, String key, String item, String... fields) throws Exception {
		JSONObject user = State.userOf(r.get("token"));
		if (user == null) {
			return fail("请重新登录");
		}
		JSONObject saved = user.has(key) ? user.getJSONObject(key) : new JSONObject();
		for (String field : fields) {
			if (r.get(field) != null) {
				saved.put(field, r.get(field));
			}
		}
		user.put(key, saved);
		if (item != null) {
			State.auth(user).put(item, "1");
		}
		return ok();
	}

	private static JSONObject byCustomerNo(String customerNo) {
		for (JSONObject user : State.users.values()) {
			if (user.optString("customerNo").equals(customerNo)) {
				return user;
			}
		}
		return null;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("success", "true");
	}

	private static JSONObject fail(String error) throws Exception {
		return new JSONObject().put("success", "false").put("error", error);
	}
}

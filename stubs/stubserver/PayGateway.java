/*
 * Stand-in for the payment gateway that the com.zenbevio.secure tasks post to
 * (https://pay.example/secure/trans). It is billing: it checks the request's signature with the
 * merchant key registered by partner(), and answers unpaid ("3001") unless a test's own call of
 * succeed(true) lets it carry out the transaction.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayGateway implements HttpHandler {
    static final long CODE_LIFE_MS = 5 * 60 * 1000;

    private static final Map<String, String> partnerKeys = new ConcurrentHashMap<>();
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final Map<String, Long> smsExpiry = new ConcurrentHashMap<>();
    private static final Map<String, String> signPasswords = new ConcurrentHashMap<>();
    /** User -> the id_no of the card the user signed (2003). */
    private static final Map<String, String> idNumbers = new ConcurrentHashMap<>();
    private static volatile boolean succeed;

    /** Registers a merchant and the key its requests are signed with. */
    public static void partner(String oidPartner, String key) {
        partnerKeys.put(oidPartner, key);
    }

    /** Only a test's own call may make the gateway carry out transactions. */
    public static void succeed(boolean on) {
        succeed = on;
    }

    /** The SMS code last sent to a user (the SMS side is this stand-in's log). */
    public static String smsCode(String userNo) {
        return smsCodes.get(userNo);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JSONObject answer;
        try {
            answer = answer(new JSONObject(read(ex.getRequestBody())));
        } catch (Exception e) {
            answer = ret("9999", "请求格式错误");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(JSONObject req) throws Exception {
        String key = partnerKeys.get(req.optString("oid_partner"));
        if (key == null || !sign(req, key).equals(req.optString("sign"))) {
            return ret("9001", "签名验证失败");
        }
        if (!succeed) {
            return ret("3001", "订单未支付");
        }
        String user = req.optString("oid_userno");
        switch (req.optString("transcode")) {
        case "": // agreement query
            JSONObject agreement = new JSONObject().put("agreement_title", req.optString("bank_code") + "快捷支付服务协议")
                    .put("agreement_url", "https://pay.example/secure/agreement?bank_code=" + req.optString("bank_code")
                            + "&prod_id=" + req.optString("prod_id"));
            return ret("0000", "交易成功").put("agreement_list", new JSONArray().put(agreement));
        case "2001": // verify code send
            String code = String.format("%06d", new Random().nextInt(1000000));
            smsCodes.put(user, code);
            smsExpiry.put(user, System.currentTimeMillis() + CODE_LIFE_MS);
            StubServer.log("pay gateway: SMS code for " + user + ": " + code);
            return ret("0000", "验证码已发送");
        case "2002": // verify code confirm
            JSONObject wrong = checkCode(user, req.optString("cd_smscd"));
            return wrong != null ? wrong : ret("0000", "验证成功");
        case "2003": // card auth sign
            JSONObject failed = checkCode(user, req.optString("verify_code"));
            if (failed != null) {
                return failed;
            }
            if (req.has("cardtype") && !"1".equals(req.optString("cardtype"))) {
                // credit card: one digit each for validate and cvv2, "1" where it is missing
                String help = (req.optString("validate").isEmpty() ? "1" : "0") + (req.optString("cvv2").isEmpty() ? "1" : "0");
                if (help.contains("1")) {
                    return ret("1004", "请补充信用卡有效期和安全码").put("binary_help", help);
                }
            }
            if (!req.optString("id_no").isEmpty()) {
                idNumbers.put(user, req.optString("id_no"));
            }
            return ret("0000", "签约成功");
        case "2005":
            signPasswords.put(user, req.optString("signs"));
            return ret("0000", "支付密码已设置");
        case "2006":
            return req.optString("signs").equals(signPasswords.get(user)) ? ret("0000", "验证成功") : ret("1010", "支付密码错误");
        default: // id card check: the tail of the ID number the user signed the card with
            String idNo = idNumbers.get(user), tail = req.optString("short_idcard");
            return idNo != null && !tail.isEmpty() && idNo.endsWith(tail) ? ret("0000", "验证成功") : ret("1011", "身份证号不符");
        }
    }

    /** "888888" when the user has no live code (never sent or expired), null when the code matches. */
    private static JSONObject checkCode(String user, String code) throws Exception {
        Long expiry = smsExpiry.get(user);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return ret("888888", "验证码已失效，请重新获取");
        }
        return code.equals(smsCodes.get(user)) ? null : ret("1009", "验证码错误");
    }

    private static String sign(JSONObject req, String key) throws Exception {
        TreeMap<String, String> fields = new TreeMap<>();
        for (Iterator<String> it = req.keys(); it.hasNext();) {
            String name = it.next();
            if (!name.equals("sign") && !req.optString(name).isEmpty()) {
                fields.put(name, req.optString(name));
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(f.getKey()).append('=').append(f.getValue());
        }
        text.append("&key=").append(key);
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static JSONObject ret(String code, String msg) {
        return new JSONObject(Map.of("ret_code", code, "ret_msg", msg));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}

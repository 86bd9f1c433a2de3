package com.zenbevio.secure.request;

import android.content.Context;

import com.zenbevio.secure.model.PayOrder;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the gateway requests: the order's base fields, then the trans code and the signature. */
public class RequestBuilder {

    /** The order's fields and the app's package; null if they can't be put. */
    public static JSONObject createBaseParams(Context context, PayOrder payOrder) {
        JSONObject params = new JSONObject();
        try {
            // A null value removes its key instead of throwing, so that field is neither sent nor
            // signed.
            params.put("oid_partner", payOrder.oidPartner);
            params.put("no_order", payOrder.noOrder);
            params.put("dt_order", payOrder.dtOrder);
            params.put("money_order", payOrder.moneyOrder);
            params.put("app_package", context.getPackageName());
            // Sent and signed like the other fields.
            params.put("sign_type", "MD5");
        } catch (JSONException e) {
            return null;
        }
        return params;
    }

    /**
     * Adds transcode (none when null) and "sign": the MD5 (hex) of the non-empty fields sorted by
     * name as "k=v" joined by "&", followed by "&key=" and the order's key.
     */
    public static JSONObject signRequest(Context context, JSONObject params, PayOrder payOrder, String transCode) {
        try {
            // A null transCode removes the key, so no transcode is signed or sent.
            params.put("transcode", transCode);
            List<String> keys = new ArrayList<String>();
            for (Iterator<String> it = params.keys(); it.hasNext();) {
                keys.add(it.next());
            }
            // Sorted in String order, e.g. app_package, dt_order, money_order, no_order,
            // oid_partner, sign_type, transcode.
            Collections.sort(keys);
            StringBuilder content = new StringBuilder();
            for (String key : keys) {
                String value = params.optString(key);
                // An old sign is never part of the content, and empty values are skipped; e.g.
                // dt_order=x, memo="" gives "dt_order=x&...".
                if (!key.equals("sign") && value.length() > 0) {
                    content.append(content.length() > 0 ? "&" : "").append(key).append('=').append(value);
                }
            }
            // Appended even after empty content; a null signKey is appended as the text "null".
            content.append("&key=").append(payOrder.signKey);
            params.put("sign", md5(content.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Two lower-case hex digits per byte: the 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are required in every Java platform, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}

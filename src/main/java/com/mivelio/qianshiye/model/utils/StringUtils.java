/*
 * Static helpers for strings, numbers and JSON: rounding to BigDecimal, URL coding, hex output,
 * checks for phone numbers, codes and passwords, thousands separators, and merging org.json
 * arrays. The methods share no state, and many overloads forward to a fuller version with a
 * default such as two decimals or UTF-8. Many failures are caught and turned into a fallback value
 * (0.00, an empty string, an empty array or null) rather than thrown.
 */
package com.mivelio.qianshiye.model.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtils {
    /**
     * 解析字符串并四舍五入保留n位小数
     */
    public static BigDecimal parseDouble(String d, int n) {
        // The text goes through Double.parseDouble first, so a null or non-numeric d throws before
        // the 0.00 fallback can apply.
        return parseDouble(Double.parseDouble(d), n);
    }

    /**
     * 解析字符串并四舍五入保留两位小数
     */
    public static BigDecimal parseDouble(String d) {
        return parseDouble(d, 2);
    }

    /**
     * 四舍五入保留两位小数
     */
    public static BigDecimal parseDouble(double d) {
        return parseDouble(d, 2);
    }

    /**
     * Returns the index of the first element equal to value2, or 0 when none matches, arr is null,
     * or a null element is met first; 0 is also the answer for a real match at the first slot.
     */
    public static int indexOfArr(String[] arr, String value2) {
        try {
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].equals(value2)) {
                    return i;
                }
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * 四舍五入保留n位小数，n<=0时不处理，出错时返回0.00
     */
    public static BigDecimal parseDouble(double d, int n) {
        // For n 2, 2.345 becomes 2.35; with n 0 or less the value keeps its natural scale, so 3.0
        // stays 3.0. NaN or infinity makes valueOf throw, giving 0.00.
        BigDecimal mD = null;
        try {
            // BigDecimal.valueOf takes the double's shortest decimal form, so 1.005 rounds to 1.01.
            mD = (n <= 0 ? BigDecimal.valueOf(d)
                    : BigDecimal.valueOf(d).setScale(n, BigDecimal.ROUND_HALF_UP));
        } catch (Exception e) {
            mD = new BigDecimal("0.00");
        }
        return mD;
    }

    /**
     * 字符串去掉小数点尾部的0
     */
    public static String subZeroAndDot(String s) {
        // Only text with a dot after the first character is changed: '12.500' becomes '12.5',
        // '12.00' becomes '12.' then '12', and '1200' keeps its zeros.
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");// 去掉多余的0
            s = s.replaceAll("[.]$", "");// 如最后一位是.则去掉
        }
        return s;
    }

    public static String byte2hex(byte[] b) {
        String str = "";
        String stmp = "";
        for (int n = 0, len = b.length; n < len; n++) {
            // Masking with 0xFF stops negative bytes from sign-extending, and single digits get a
            // leading 0, so {0x0A, (byte) 0xFF} gives '0aff'.
            stmp = Integer.toHexString(b[n] & 0XFF);
            if (stmp.length() == 1) {
                str = str + "0" + stmp;
            } else {
                str += stmp;
            }

        }
        return str.toLowerCase();
    }

    public static String nullToStrTrim(String str) {
        str = (null == str) ? "" : str;
        return str.trim();
    }

    // 判断字符串是否有值,如果有值返回true,否则返回false
    public static boolean isNotEmpty(String str) {
        // Whitespace-only text and the exact text 'null' count as empty; 'null' surrounded by
        // spaces does not.
        return str != null && str.trim().length() > 0 && !("null".equals(str));
    }

    // 判断字符串是否有值,如果有值返回true,否则返回false
    public static boolean isNotEmpty(Object str) {
        return str != null && isNotEmpty(str.toString());
    }

    public static int getRealLength(String str) {
        return getRealLength(str, "utf-8");
    }

    public static int getRealLength(String str, String charsetName) {
        int realLength = 0;
        String s = nullToStrTrim(str);
        try {
            // Counts encoded bytes of the trimmed text, so in UTF-8 '中a' gives 4; an unknown
            // charset leaves 0.
            realLength = s.getBytes(charsetName).length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return realLength;
    }

    /**
     * 编码字符串
     */
    public static String encode(String str, String enc) {
        String strEncode = "";
        if (str != null) {
            try {
                // A null str or an unknown encoding name yields an empty string rather than null.
                strEncode = URLEncoder.encode(str, enc);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return strEncode;
    }

    /**
     * 解码字符串
     */
    public static String decode(String str, String enc) {
        String strDecode = "";
        if (str != null) {
            try {
                // A malformed percent escape makes URLDecoder throw IllegalArgumentException,
                // which is not caught here.
                strDecode = URLDecoder.decode(str, enc);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return strDecode;
    }

    public static boolean isID(String str) {
        // Checks only that the trimmed text has 18 characters, not what those characters are.
        return !(str == null || "".equals(str.trim()) || str.trim().length() != 18);
    }

    public static boolean isMobileNO(String mobiles) {
        // Eleven digits: a 1, then 3, 5 or 8, then nine more; matches() needs the whole string to
        // fit, so spaces or a country prefix fail.
        String telRegex = "[1][358]\\d{9}";
        if (!isNotEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    public static boolean isAuthCode(String auth_code) {
        String telRegex = "\\d{6}";
        if (!isNotEmpty(auth_code))
            return false;
        else
            return auth_code.matches(telRegex);
    }

    public static boolean isPasswordLength(String str) {
        // Length is taken after trimming and must be 6 to 16 inclusive.
        return !(str == null || "".equals(str.trim()) || (str.trim().length() < 6 || str.trim().length() > 16));
    }

    public static boolean isPasswordSame(String str) {
        return isSame(str);
    }

    public static boolean isPasswordSimple(String str) {
        // One repeated character returns false here; any other text takes the answer of
        // isPasswordContinuous.
        boolean b = isSame(str);
        if (b) {
            return !b;
        } else {
            return isPasswordContinuous(str);
        }
    }

    /**
     * Returns false only for all-digit text whose neighbouring digits differ by at most 1, such as
     * '123456', '112233' or the empty string; a larger step like '135' or any non-digit gives
     * true.
     */
    public static boolean isPasswordContinuous(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        boolean isDight = pattern.matcher(str).matches();
        if (isDight) {
            for (int k = 0; k < str.length() - 1; k++) {
                // 获得字符串中每一位的数字
                int previous = Integer.parseInt(String.valueOf(str.charAt(k)));
                if (k == str.length() - 1) {
                    // 获得前一位的数字
                    int ago = Integer.parseInt(String.valueOf(str.charAt(k - 1)));
                    if ((previous - ago == 1 || previous - ago <= 0) && (previous - ago == -1 || previous - ago >= 0)) {
                        continue;
                    } else {
                        return true;
                    }
                } else {
                    // 获得后一位的数字
                    int next = Integer.parseInt(String.valueOf(str.charAt(k + 1)));
                    // (d == 1 || d <= 0) && (d == -1 || d >= 0) holds just for d of -1, 0 or 1, so
                    // only those steps continue the scan.
                    if ((next - previous == 1 || next - previous <= 0)
                            && (next - previous == -1 || next - previous >= 0)) {
                        continue;
                    } else {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Whether every character is the first one again; false for an empty string.
     */
    public static boolean isSame(String str) {
        return str.matches("(.)\\1*");
    }

    public static final boolean isChineseCharacter(String chineseStr) {
        char[] charArray = chineseStr.toCharArray();
        boolean isChinese = false;
        for (int i = 0; i < charArray.length; i++) {

            // True as soon as any char lies in 0x4E00 to 0x9FBB, within the CJK Unified Ideographs
            // block, so 'abc中' counts; an empty string gives false.
            if (charArray[i] >= 0x4e00 && charArray[i] <= 0x9fbb) {

                isChinese = true;

                break;

            }

        }

        return isChinese;
    }

    /**
     * 编码字符串
     */
    public static String encode(String str) {
        return encode(str, "utf-8");
    }

    /**
     * 解码字符串
     */
    public static String decode(String str) {
        return decode(str, "utf-8");
    }

    public static String AM_PM() {
        String type = "";
        // Uses the default time zone: AM_PM is 0 before noon and 1 from noon on, choosing the
        // morning or afternoon greeting.
        GregorianCalendar ca = new GregorianCalendar();
        if (ca.get(GregorianCalendar.AM_PM) == 0) {
            type = "上午好";
        } else if (ca.get(GregorianCalendar.AM_PM) == 1) {
            type = "下午好";
        } else {
            type = "今天好";
        }
        return type;
    }

    /**
     * Groups the part before the last dot in threes from the right and keeps the rest:
     * '1234567.89' reverses to '7654321', splits to '765,432,1', and reverses back to '1,234,567'
     * followed by '.89'.
     */
    public static String threeComma(String str) {
        String str1 = "";
        String str2 = "";
        if (str.contains(".")) {
            str1 = str.substring(0, str.lastIndexOf("."));
        } else {
            str1 = str;
        }
        str1 = new StringBuilder(str1).reverse().toString();
        for (int i = 0; i < str1.length(); i++) {
            if (i * 3 + 3 > str1.length()) {
                str2 += str1.substring(i * 3, str1.length());
                break;
            }
            str2 += str1.substring(i * 3, i * 3 + 3) + ",";
        }
        // When the length is a multiple of three the last pass adds an empty piece after a comma,
        // e.g. '654,321,' for '123456', so that trailing comma is cut.
        if (str2.endsWith(",")) {
            str2 = str2.substring(0, str2.length() - 1);
        }
        if (str.contains(".")) {
            str2 = new StringBuilder(str2).reverse().toString() + str.substring(str.lastIndexOf("."));
        } else {
            str2 = new StringBuilder(str2).reverse().toString();
        }
        return str2;
    }

    public static JSONArray parseJson2Array(String data) {
        JSONArray result = new JSONArray();
        return putObject2Array(result, data);
    }

    public static JSONArray parseString2Array(String data) {
        // Null or malformed text gives an empty array rather than null.
        JSONArray array;
        try {
            array = new JSONArray(data);
        } catch (Exception e) {
            array = new JSONArray();
        }
        return array;
    }

    /**
     * Returns array itself, not a copy, when mData is null or empty. Otherwise both arrays are
     * written out as text and parsed into a new array: [{a:1}] and [{b:2}] give [{a:1},{b:2}]. An
     * element that is not a JSONObject, or a null array, ends in the swallowed exception and a
     * null result.
     */
    public static JSONArray joinJSONArray(JSONArray mData, JSONArray array) {
        if (mData == null || mData.length() == 0) {
            return array;
        }
        JSONArray result = null;
        StringBuffer buffer = new StringBuffer();
        try {
            int len = mData.length();

            for (int i = 0; i < len; i++) {
                JSONObject obj1 = (JSONObject) mData.get(i);

                if (i == len - 1) {
                    buffer.append(obj1.toString());
                } else {
                    buffer.append(obj1.toString()).append(",");
                }
            }
            len = array.length();
            if (len > 0) {
                buffer.append(",");
            }
            for (int i = 0; i < len; i++) {
                JSONObject obj1 = (JSONObject) array.get(i);
                if (i == len - 1) {
                    buffer.append(obj1.toString());
                } else {
                    buffer.append(obj1.toString()).append(",");
                }
            }
            buffer.insert(0, "[").append("]");
            result = new JSONArray(buffer.toString());
        } catch (Exception e) {


        }
        return result;
    }

    /**
     * Reads an object whose keys are indexes, such as {"0":{...},"1":{...},"count":"2"}, and puts
     * each value as a JSONObject at the old length plus the key: with 3 existing items, key 1
     * lands at index 4. JSONArray.put fills any gap with nulls.
     */
    public static JSONArray putObject2Array(JSONArray result, String data) {
        try {
            if (result == null) {
                result = new JSONArray();
            }
            int nLen = result.length();
            JSONObject mData = new JSONObject(data);
            Iterator<String> it = mData.keys();
            while (it.hasNext()) {
                try {
                    String key = it.next();
                    String value = mData.getString(key);
                    try {
                        // 'count' is skipped; keys that are not integers and values that are not
                        // JSON objects throw into the inner catch and are skipped too, while the
                        // remaining entries are still added.
                        if (key.equals("count")) {// 属于总条数，暂时不加入
                            Integer.parseInt(value);
                            continue;
                        }
                        int nKey = nLen + Integer.parseInt(key);
                        result.put(nKey, new JSONObject(value));
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        // On unparseable data the array comes back unchanged, or empty if null was passed.
        return result;
    }
}

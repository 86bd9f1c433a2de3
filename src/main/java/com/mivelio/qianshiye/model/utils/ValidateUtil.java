/*
 * Static helpers that check input strings against regular expressions and mask or reformat phone,
 * id and bank card numbers for display. The methods share no state, and each works only on its
 * argument.
 */
package com.mivelio.qianshiye.model.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证字符串格式是否正确
 */
public class ValidateUtil {

	/**
	 * 验证邮箱格式是否正确
	 */
	public static boolean isEmail(String strEmail) {
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		return strEmail.matches(strPattern);
	}

	/**
	 * 验证身份证格式是否正确
	 */
	public static boolean isCardId(String id) {
		// Accepts exactly 15 or 18 characters: all digits except the last, which may be a digit or
		// a letter.
		String myStr = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";
		 Pattern myPattern = Pattern.compile(myStr);
		Matcher myMatcher = myPattern.matcher(id);
		if (myMatcher.matches()) {
			return true;
		}
		return false;
	}
	/**
	 * 验证纯数字
	 */
	public static boolean isNumber(String num) {
		// Needs one or more ASCII digits, so the empty string is rejected.
		String myStr = "[0-9]+";
		Pattern myPattern = Pattern.compile(myStr);
		Matcher myMatcher = myPattern.matcher(num);
		if (myMatcher.matches()) {
			return true;
		}
		return false;
	}

	/**
	 * 验证手机号码格式是否正确
	 */
	public static boolean isMobileNO(String mobiles) {
		boolean flag = false;
		// Eleven digits starting with 1, e.g. "13812345678"; TextUtils.isEmpty turns null and ""
		// into false before matching.
		String telRegex = "[1]\\d{10}";
		if (TextUtils.isEmpty(mobiles)) {
			flag = false;
		} else {
			flag = mobiles.matches(telRegex);
		}
		return flag;
	}

	/**
	 * 替换手机号中间字符
	 */
	public static String replacePhone(String srource) {

		try {
			String result = srource;
			if (srource.length() == 11) {
				// The start length is length minus (length - 3), i.e. the first three characters;
				// with end taken from index 7, "13812345678" becomes "138****5678". Strings of any
				// other length come back unchanged.
				String start = srource
						.substring(0, srource.length()
								- srource.substring(3).length());
				String end = srource.substring(7);
				result = start + "****" + end;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * 替换真实姓名字符
	 * */
	public static  String replaceRealName(String srource) {
		 
		String result = "";
		
		if(srource.length()<=0){
		
			return result;
		}else{
		// Keeps the first character and adds one star for each remaining character, so "ABC"
		// becomes "A**".
		result =result+ srource.substring(0,1);
		for(int i=0;i<srource.length()-1;i++){
			result = result+"*";
		}
		}
		return result;
	}
	/**
	 * 替换身份证字符
	 * */
	public static  String replaceCardID(String srource) {
		String result = "";
			
		if(srource.length()<=0){
		
			return result;
		}
		else{
		// Keeps the first six and last four characters around eight fixed stars, so an
		// 18-character id stays 18 characters long.
		String start = srource
				.substring(0, srource.length()
						- srource.substring(6).length());
		String end = srource.substring(srource.length()-4);
		
		result = start + "********" + end;
		}
		
			return result;
	}


	/**
	 * 限定简单密码
	 */
	public static boolean isNotAllowPassWord(String password) {
		if(password.length()<6||password.length()>24){
			return true;
		}
		return false;
	}


	public static String parseFlowCompany(String string) {

		if (string.equals("cmcc")) {
			return "中国移动";

		} else if (string.equals("ctcc")) {
			return "中国电信";

		} else if (string.equals("cucc")) {
			return "中国联通";
			} else {
			return "其它";

		}

	}
	/**
	 * 后五位
	 */
	public static String getBankLast(String bankCardNo){
    	String result = "";
		if(bankCardNo.length()<=0){
		
			return result;
		}
		else{
			// Keeps only the last five characters, e.g. "6222000012345" gives "12345".
			result = bankCardNo.substring(bankCardNo.length()-5);
			
		}
		
			return result;
    	
    }
  
	  /**
     * 转换成人民币格式
     * 无法转换为千分符返回原值
     */
	public static String replaceMoney(BigDecimal str){
        String result = str+"";

		try{
			// The pattern groups thousands and allows no fraction digits, so 1234567 becomes
			// "1,234,567" and fractions are rounded away; if formatting throws, the toString value
			// set above is returned.
			DecimalFormat format = new DecimalFormat(",###");
			 result = format.format(str);
		}catch (Exception e){}
		return result;
    }

   
}

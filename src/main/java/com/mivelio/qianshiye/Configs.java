package com.mivelio.qianshiye;

import java.io.File;

/**
 * App-wide settings and the state the screens share.
 */
public class Configs {

	/** Credit state from the home page, read by the web pages' popup. */
	public static String state = "";
	/** Address the Zhima and carrier pages open. */
	public static String zmUrl = "";
	/** Which certification step opened zmUrl ("zm" or "phone"). */
	public static String typeFlag = "";
	/** Login time and the last return to the home screen, "yyyy-MM-dd HH:mm:ss". */
	public static String startTime = null;
	public static String endTime = null;
	public static boolean tokenlose = false;
	/** Photo that ApiUtil's map request uploads. */
	public static File newPath = null;

	/**
	 * Fixed at true; this method has no build or runtime switch.
	 */
	public static boolean bShowLog() {
		return true;
	}

	public static String getInterfaceUrl(String path) {
		return "https://lender-api.example/" + path;
	}

	/**
	 * The web pages; an address ending in "=" takes the token or user id the caller appends.
	 */
	public enum HtmlUrls {
		AboutUs("关于我们", "http://lender.example/h5/aboutUs.html"),
		Agreement("借款协议", "http://lender.example/h5/agreement.html?userId="),
		Bank("我要借款", "https://lender.example/h5/borrow.html?token="),
		GetBank("我要还款", "https://lender.example/h5/repay.html?token="),
		Invest("邀请好友", "http://lender.example/h5/invite.html?userId="),
		QChat("在线客服", "http://lender.example/h5/service.html"),
		Question("常见问题", "http://lender.example/h5/question.html"),
		RegAgree("注册协议", "http://lender.example/h5/regAgreement.html"),
		SetBank("借款记录", "https://lender.example/h5/loanRecord.html?token=");

		private final String title;
		private final String url;

		HtmlUrls(String title, String url) {
			this.title = title;
			this.url = url;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}
	}
}

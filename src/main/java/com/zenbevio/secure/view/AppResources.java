/*
 * Fixed view ids and display texts for the views built in code. The views give them to their
 * children through setId rather than taking them from a layout.
 */
package com.zenbevio.secure.view;

/** Ids of the views this part builds in code, and its texts. */
public class AppResources {

	/**
	 * findViewById returns the first match, so these ids must stay distinct.
	 */
	public static class Ids {
		public static final int cardName = 0x00ec0001;
		public static final int cardNumber = 0x00ec0002;
		public static final int cardStatus = 0x00ec0003;
		public static final int sectionTitle = 0x00ec0004;
		public static final int itemTitle = 0x00ec0005;
		public static final int itemLock = 0x00ec0006;
		public static final int itemCheck = 0x00ec0007;
	}

	public static class Strings {
		/**
		 * A format with one %s argument, filled with String.format.
		 */
		public static final String cardTailFormat = "尾号%s";
		public static final String currentCardNotice = "当前使用的卡";
		public static final String cardNotice = "该卡暂不可用";
		public static final String debitCardHeader = "储蓄卡";
		public static final String creditCardHeader = "信用卡";
		public static final String itemLock = "暂不支持";
		/**
		 * The toast BaseTask.execute shows when a request gets no answer.
		 */
		public static final String networkError = "网络连接失败，请稍后再试";
	}
}

package com.mivelio.qianshiye.controller.llpay.utils;

/**
 * codes is null until the first carrier step's answer sets it.
 */
public class Constants {

	/**
	 * Which reply the carrier (phone operator) login step gave: "code1" when it asks for an SMS
	 * code, which PhoneOperatorActivity then collects in its hint popup. Each step's answer sets it.
	 */
	public static String codes;
}

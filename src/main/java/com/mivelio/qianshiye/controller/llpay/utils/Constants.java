package com.mivelio.qianshiye.controller.llpay.utils;

public class Constants {

	/**
	 * Which reply the carrier (phone operator) login gives: "code1" when it asks for an SMS code,
	 * which PhoneOperatorActivity then collects in its hint popup. Nothing in the app changes it.
	 */
	public static String codes = "code1";
}

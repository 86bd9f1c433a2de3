/*
 * Holds one shared string constant, sIntentPre, for intent-related code.
 */
package com.mivelio.qianshiye.model.intent;

public class IntentData{

	public static final String sIntentPre="intentdata";

}

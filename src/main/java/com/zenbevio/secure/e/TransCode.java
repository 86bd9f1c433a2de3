/*
 * Fixed transaction codes: one given to RequestBuilder.signRequest becomes the request's
 * "transcode" field and, being non-empty, part of the signed content.
 */
package com.zenbevio.secure.e;

/** The gateway's transaction codes, sent as "transcode". */
public class TransCode {
    public static final String TRANS_VERIFYCODE_SEND = "2001";
    public static final String TRANS_VERIFYCODE_CONFIRM = "2002";
    public static final String TRANS_CARDAUTHSIGN = "2003";
    public static final String TRANS_VERIFY_IDCARD = "2004";
    public static final String TRANS_SIGNSPASSWD_SET = "2005";
    public static final String TRANS_SIGNSPASSWD_VERIFY = "2006";
}

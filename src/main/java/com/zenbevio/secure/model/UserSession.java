package com.zenbevio.secure.model;

/** The signed-in pay user: user number and session token. */
public class UserSession {
    public String userNo;
    /**
     * The user's session token, apart from TokenInfo's card token.
     */
    public String token;
}

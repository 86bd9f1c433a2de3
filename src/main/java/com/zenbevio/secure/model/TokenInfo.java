package com.zenbevio.secure.model;

/** The token the gateway gave for a card authorisation. */
public class TokenInfo {
    public String token;
}

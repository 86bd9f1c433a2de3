/*
 * Holds the four parts of a pay session, set once in the constructor with no setters. A session
 * shared by several tasks therefore keeps the same objects, though their own public fields can
 * still change.
 */
package com.zenbevio.secure.model;

/** The pay session the tasks and the card list work from. */
public class CardSource {
    /**
     * Any of the four may be null; the constructor doesn't check them.
     */
    private PayOrder payOrder;
    private UserSession userSession;
    private TokenInfo tokenInfo;
    private BankCard selectedCard;

    public CardSource(PayOrder payOrder, UserSession userSession, TokenInfo tokenInfo, BankCard selectedCard) {
        this.payOrder = payOrder;
        this.userSession = userSession;
        this.tokenInfo = tokenInfo;
        this.selectedCard = selectedCard;
    }

    public PayOrder getPayOrder() {
        return payOrder;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public BankCard getSelectedCard() {
        return selectedCard;
    }
}

package com.zenbevio.secure.util;

public class CardFormatter {

    /** The last four digits of a card number (all of a shorter one, "" for none). */
    public static String cardTail(String cardNo) {
        if (cardNo == null) {
            return "";
        }
        // "6228480011223344" gives "3344"; "123" stays "123".
        return cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo;
    }
}

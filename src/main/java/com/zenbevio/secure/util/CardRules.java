package com.zenbevio.secure.util;

import android.text.TextUtils;

import com.zenbevio.secure.model.BankCard;

public class CardRules {

    public static boolean hasNotice(BankCard card) {
        // card must not be null; a null or empty notice means none.
        return !TextUtils.isEmpty(card.notice);
    }

    /** Same card number; false when either card is missing. */
    public static boolean isSameCard(BankCard a, BankCard b) {
        // Two cards without numbers never count as the same.
        return a != null && b != null && a.cardNo != null && a.cardNo.equals(b.cardNo);
    }
}

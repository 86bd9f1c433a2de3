package com.zenbevio.secure.model;

/** A bound card. cardType "1" is a debit card; notice is the bank's notice for the card, if any. */
public class BankCard {
    public String cardNo;
    public String bankName;
    /**
     * Compared as text: only "1" means debit.
     */
    public String cardType;
    public String notice;
}

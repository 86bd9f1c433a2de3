package com.zenbevio.secure.model;

/** A bank (and card type) the user can pick; status "0" is selectable. Holds the card being signed. */
public class BankItem {
    public String name;
    public String bankCode;
    public String cardType;
    /**
     * Text, not a number: only "0" marks the bank selectable.
     */
    public String status;
    public String cardNo;
    public String idType;
    public String idNo;
    public String acctName;
}

package com.zenbevio.secure.model;

/** The merchant's order the tasks act for; signKey is the merchant's key and is never sent. */
public class PayOrder {
    public String oidPartner;
    public String noOrder;
    public String dtOrder;
    public String moneyOrder;
    public String flagPayProduct;
    /**
     * Only appended after "&key=" when signing; createBaseParams never puts it in the request.
     */
    public String signKey;
}

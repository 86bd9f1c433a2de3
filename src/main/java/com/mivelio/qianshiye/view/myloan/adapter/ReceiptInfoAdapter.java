package com.mivelio.qianshiye.view.myloan.adapter;

/**
 * Adapter of the receipt info screen. ReceiptInfoActivity declares one but neither builds nor binds
 * it, so it has no members yet.
 */
public class ReceiptInfoAdapter {
}

package com.belnovio.partnersdk.partnerapi.model;

/**
 * One line of a sales transaction, sent by Gson under the keys below. price is in cents.
 */
public class SalesLineItem {
    private String sku;

    private String name;

    private int quantity;

    private long price;
}

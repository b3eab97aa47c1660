package com.belnovio.partnersdk.partnerapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A gift card issued to a customer, parsed by Gson under the keys below. id is the issued card's
 * id, cardDefId that of its Giftcard definition; balance is in cents.
 */
public class CustomerGiftcard implements Serializable {
    private long id;

    @SerializedName("card_number")
    private String cardNumber;

    @SerializedName("card_def_id")
    private long cardDefId;

    private String name;

    private long balance;

    @SerializedName("customer_id")
    private String customerId;
}

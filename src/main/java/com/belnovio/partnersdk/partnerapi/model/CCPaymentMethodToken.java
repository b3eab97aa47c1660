package com.belnovio.partnersdk.partnerapi.model;

import java.io.Serializable;

/**
 * The token of a stored payment method, parsed by Gson under the keys below. Serializable because
 * CCPaymentMethod holds one.
 */
public class CCPaymentMethodToken implements Serializable {
    private String token;

    private String last4;

    private String brand;

    private String expiry;
}

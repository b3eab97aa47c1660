package com.belnovio.partnersdk.partnerapi.model;

/**
 * A partner's key and secret, parsed by Gson under the keys below.
 */
public class CCPartnerKeys {
    private String partnerkey;

    private String partnersecret;
}

package com.belnovio.partnersdk.partnerapi.model;

/**
 * The reply to a kiosk check-in: a message and a banner, both may be null.
 */
public class CheckinResponse {
    private String message;

    private String banner;

    public String getMessage() {
        return message;
    }

    public String getBanner() {
        return banner;
    }
}

/*
 * Checked exception for partner API failures that can carry a server reason string and a numeric
 * response code besides the message and cause. The static factories turn an error JSON body into
 * an exception: its "response" text becomes both message and reason, and its "responseCode"
 * becomes the code.
 */
package com.belnovio.partnersdk.partnerapi;

import org.json.JSONObject;

public class PartnerApiException extends Exception {
    private static final long serialVersionUID = 1997753363232807009L;
    private String mReason;
    private int mCode;

    public PartnerApiException(String detailMessage) {
        super(detailMessage);
    }

    public PartnerApiException(Throwable throwable) {
        super(throwable);
    }

    public PartnerApiException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        this.mReason = reason;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    /**
     * If the body lacks "response", the message and reason stay null; if it lacks "responseCode",
     * the code stays 0. A code sent as the string "22" still becomes 22 because optInt converts
     * numeric strings.
     */
    public static PartnerApiException make(JSONObject obj) {
        String msg = null;
        if (obj.has("response"))
            msg = obj.optString("response");

        PartnerApiException apiEx = new PartnerApiException(msg);
        apiEx.setReason(msg);
        if (obj.has("responseCode"))
            apiEx.setCode(obj.optInt("responseCode"));

        return apiEx;
    }

    public static PartnerApiException makeNetworkException(JSONObject obj) {
        String msg = null;
        if (obj.has("response"))
            msg = obj.optString("response");

        PartnerApiException apiEx = new PartnerApiException(msg);
        apiEx.setReason(msg);
        if (obj.has("responseCode"))
            apiEx.setCode(obj.optInt("responseCode"));

        return apiEx;
    }

}

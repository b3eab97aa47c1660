/*
 * Holds one stored payment method: status, type, token, identifiers, provider text, a default flag
 * and an after value. It is Serializable. For Gson, the SerializedName annotations give the JSON
 * keys for unique_id, correlation_id and is_default, and the other fields map by their own names.
 */
package com.belnovio.partnersdk.partnerapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CCPaymentMethod implements Serializable {
    private String status;

    private String type;

    /**
     * Java serialization of this object includes token, so a non-null token must itself be
     * Serializable.
     */
    private CCPaymentMethodToken token;

    @SerializedName("unique_id")
    private String uniqueId;

    @SerializedName("correlation_id")
    private String correlationId;

    private String providerString;

    /**
     * The field is named isDefault, but its accessors are isDefault() and setDefault(boolean).
     */
    @SerializedName("is_default")
    private boolean isDefault;

    private String after;

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CCPaymentMethodToken getToken() {
        return token;
    }

    public void setToken(CCPaymentMethodToken token) {
        this.token = token;
    }

    public String getProviderString() {
        return providerString;
    }

    public void setProviderString(String providerString) {
        this.providerString = providerString;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getAfter() {
        return after;
    }

    public void setAfter(String after) {
        this.after = after;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}

/*
 * Account model that adds a point-of-sale type, read by Gson from the JSON key "pos_type".
 */
package com.belnovio.partnersdk.partnerapi.model;

import com.google.gson.annotations.SerializedName;

public class RestaurantAccount extends CCAccount {
    @SerializedName("pos_type")
    private String posType;

    public String getPosType() {
        return posType;
    }

    public void setPosType(String posType) {
        this.posType = posType;
    }
}

/*
 * Gson model of a customer update reply, mapping its "processed" and "created" counts onto int
 * fields; a missing key leaves its count at 0.
 */
package com.belnovio.partnersdk.partnerapi.model;

import com.google.gson.annotations.SerializedName;

public class UpdateCustomerResponse {

    /*
    Sample JSONPayload
    {"processed": 1, "created": 0}
     */
    @SerializedName("processed")
    private int howManyProcessed;
    @SerializedName("created")
    private int howManyCreated;

    public int getHowManyProcessed() {
        return howManyProcessed;
    }

    public void setHowManyProcessed(int howManyProcessed) {
        this.howManyProcessed = howManyProcessed;
    }

    public int getHowManyCreated() {
        return howManyCreated;
    }

    public void setHowManyCreated(int howManyCreated) {
        this.howManyCreated = howManyCreated;
    }
}

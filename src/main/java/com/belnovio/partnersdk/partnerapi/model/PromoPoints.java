/*
 * Holds a promotion id and a points count, mapped by Gson to the JSON keys "id" and "points". The
 * only constructor takes the id, and points stays 0 until set.
 */
package com.belnovio.partnersdk.partnerapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PromoPoints implements Serializable {

    public PromoPoints(long promoId) {
        this.promoId = promoId;
    }

    @SerializedName("id")
    private long promoId;

    public long getPromoId() {
        return promoId;
    }

    public void setPromoId(long promoId) {
        this.promoId = promoId;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    @SerializedName("points")
    private int  points;

}

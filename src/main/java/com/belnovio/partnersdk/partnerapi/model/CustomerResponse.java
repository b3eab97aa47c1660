/*
 * Gson model of a customer lookup: the customer record, whether the customer is new, the points
 * balance and the last visit text. The JSON key points fills pointsBalance, and lastVisit fills
 * lastVisitDate.
 */
package com.belnovio.partnersdk.partnerapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerResponse implements Serializable {

    @SerializedName("customer")
    private CCCustomer customer;

    @SerializedName("new_customer")
    private boolean newCustomer;

    @SerializedName("points")
    private int pointsBalance;

    @SerializedName("lastVisit")
    private String lastVisitDate;

    /**
     * No-argument constructor; fields keep their Java defaults until set or filled by Gson.
     */
    public CustomerResponse() {
    }

    public boolean isNewCustomer() {
        return newCustomer;
    }

    public void setNewCustomer(boolean newCustomer) {
        this.newCustomer = newCustomer;
    }

    public int getPointsBalance() {
        return pointsBalance;
    }

    public void setPointsBalance(int pointsBalance) {
        this.pointsBalance = pointsBalance;
    }

    public String getLastVisitDate() {
        return lastVisitDate;
    }

    public void setLastVisitDate(String lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    public CCCustomer getCustomer() {
        return customer;
    }

    public void setCustomer(CCCustomer customer) {
        this.customer = customer;
    }
}

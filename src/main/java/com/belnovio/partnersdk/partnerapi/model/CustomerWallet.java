/*
 * Gson model of a customer's wallet: external id, email status, point balance, offers and last
 * visit date. Here the balance key fills pointBalance and last_visit_date fills lastVisitDate,
 * which differ from the points and lastVisit keys used by CustomerResponse.
 */
package com.belnovio.partnersdk.partnerapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CustomerWallet {
    @SerializedName("external_id")
    private String externalId;

    @SerializedName("email_status")
    private String emailStatus;

    @SerializedName("balance")
    private int pointBalance;

    /**
     * Stays null when Gson reads JSON without an offers key.
     */
    @SerializedName("offers")
    private ArrayList<CustomerWalletItem> offers;

    @SerializedName("last_visit_date")
    private String lastVisitDate;

    public int getPointBalance() {
        return pointBalance;
    }

    public void setPointBalance(int pointBalance) {
        this.pointBalance = pointBalance;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(String emailStatus) {
        this.emailStatus = emailStatus;
    }

    public ArrayList<CustomerWalletItem> getOffers() {
        return offers;
    }

    public void setOffers(ArrayList<CustomerWalletItem> offers) {
        this.offers = offers;
    }

    public String getLastVisitDate() {
        return lastVisitDate;
    }

    public void setLastVisitDate(String lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }
}

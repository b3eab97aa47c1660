/*
 * Builds a selected club card's amount, validTill text, card type and lastFour from a JSON string.
 * Unlike the other deserializers, it lets JSONException reach the caller instead of returning
 * null. validTill is required, as is a disclaimer object holding card_type and card_number.
 */
package com.belnovio.partnersdk.partnerapi.model;

import com.belnovio.partnersdk.utilities.CurrencyUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubcardSelected implements Serializable {
    long amount;
    String validTill;
    String cardType;
    String lastFour;

    public static ClubcardSelected deserialize(String jsonStr) throws JSONException {
        ClubcardSelected clubcard = new ClubcardSelected();
        JSONObject json = new JSONObject(jsonStr);
        // A missing amount is read as "0.00" before CurrencyUtils converts it to cents, so the
        // stored amount is a long count of cents.
        clubcard.amount = CurrencyUtils.convertDollarsToCents(json.optString("amount", "0.00"));
        clubcard.validTill = json.getString("validTill");
        JSONObject disclaimerJson = json.getJSONObject("disclaimer");
        clubcard.cardType = disclaimerJson.getString("card_type");
        // lastFour takes card_number exactly as given.
        clubcard.lastFour = disclaimerJson.getString("card_number");
        return clubcard;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getValidTill() {
        return validTill;
    }

    public void setValidTill(String validTill) {
        this.validTill = validTill;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }
}

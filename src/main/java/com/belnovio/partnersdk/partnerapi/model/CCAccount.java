/*
 * Holds the store account as the server describes it. Gson fills the private fields from JSON
 * through the SerializedName keys, and deserialize is the only way shown to build one. The
 * accessors only read: nothing in the class sets or checks a field. A key missing from the JSON
 * therefore leaves its String field null and leaves id at 0.
 */
package com.belnovio.partnersdk.partnerapi.model;

import com.belnovio.partnersdk.utilities.JSONUtil;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * The store's account, parsed by Gson under the keys below and sent the same way when an account
 * is saved. Every setting is a string except the id. exclusions holds JSON text with the keys
 * categories and items, each a JSON array as text.
 */
public class CCAccount {
    private long id;

    @SerializedName("external_id")
    private String externalId;

    /**
     * Fields without SerializedName, such as this one, name, city, logo and exclusions, use the
     * field name itself as the JSON key. Renaming one of them changes the key that is read.
     */
    private String pin;

    private String name;

    @SerializedName("display_name")
    private String displayName;

    @SerializedName("email")
    private String emailAddress;

    @SerializedName("phone")
    private String phoneNumber;

    @SerializedName("address1")
    private String address;

    private String city;

    @SerializedName("state")
    private String stateOrProvince;

    @SerializedName("zipcode")
    private String zipOrPostalCode;

    private String logo;

    @SerializedName("points_name")
    private String pointsName;

    @SerializedName("point_award_policy")
    private String pointAwardPolicy;

    /**
     * Numeric settings such as this one and pointsPerDollar arrive as text. A caller that needs a
     * number must parse it and handle null or non-numeric values itself.
     */
    @SerializedName("per_visit_points")
    private String perVisitPoints;

    @SerializedName("print_receipt")
    private String printReceipt;

    @SerializedName("allow_multiple_discounts")
    private String allowMultipleDiscounts;

    @SerializedName("open_qrcode_scanner")
    private String openQrcodeScanner;

    @SerializedName("point_rounding_policy")
    private String pointRoundingPolicy;

    @SerializedName("points_per_dollar")
    private String pointsPerDollar;

    private String exclusions;

    /**
     * Parses the account from its JSON object.
     */
    public static CCAccount deserialize(JSONObject json) {
        // The org.json object is turned back into text so the Gson-based JSONUtil can map it onto
        // the annotated fields. A null json fails with NullPointerException before any parsing.
        return JSONUtil.deserialize(json.toString(), CCAccount.class);
    }

    public long getId() {
        return id;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getPin() {
        return pin;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getStateOrProvince() {
        return stateOrProvince;
    }

    public String getZipOrPostalCode() {
        return zipOrPostalCode;
    }

    public String getLogo() {
        return logo;
    }

    public String getPointsName() {
        return pointsName;
    }

    public String getPointAwardPolicy() {
        return pointAwardPolicy;
    }

    public String getPerVisitPoints() {
        return perVisitPoints;
    }

    public String getPrintReceipt() {
        return printReceipt;
    }

    public String getAllowMultipleDiscounts() {
        return allowMultipleDiscounts;
    }

    public String getOpenQrcodeScanner() {
        return openQrcodeScanner;
    }

    public String getPointRoundingPolicy() {
        return pointRoundingPolicy;
    }

    public String getPointsPerDollar() {
        return pointsPerDollar;
    }

    public String getExclusions() {
        return exclusions;
    }
}

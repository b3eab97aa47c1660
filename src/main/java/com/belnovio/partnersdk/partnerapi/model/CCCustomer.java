/*
 * Customer record that Gson fills from JSON and that can also travel through Java serialization.
 * id, externalId, loyaltyId and both address lines have getters only. Contact details, dob, zip,
 * the opt-in flags and the source fields have getters and setters. emailStatus, lastVisitDate and
 * profilePic can be set but are not read in this class.
 */
package com.belnovio.partnersdk.partnerapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A customer of the store, parsed by Gson under the keys below. Serializable because
 * CustomerResponse, which is Serializable, holds one. The opt-in flags stay null when the JSON
 * has no such key.
 */
public class CCCustomer implements Serializable {
    private String id;

    @SerializedName("external_id")
    private String externalId;

    /**
     * firstName, lastName, email, phone, dob and profilePic carry no annotation, so their JSON
     * keys are the camel-case field names. The annotated fields around them use snake-case keys.
     */
    private String firstName;

    private String lastName;

    private String email;

    private String phone;

    /**
     * Kept as text exactly as received. No date format is checked here.
     */
    private String dob;

    @SerializedName("loyalty_id")
    private String loyaltyId;

    @SerializedName("address1")
    private String add1;

    @SerializedName("address2")
    private String add2;

    /**
     * The key is zipCode, in camel case unlike its snake-case neighbours, while getZip and setZip
     * use the short field name.
     */
    @SerializedName("zipCode")
    private String zip;

    @SerializedName("referral_source")
    private String referralSource;

    @SerializedName("add_source")
    private String addSource;

    /**
     * Boxed, so unboxing it directly, for example when comparing it with an int, throws
     * NullPointerException when the key was absent. smsOptedIn behaves the same way.
     */
    @SerializedName("email_optedin")
    private Integer emailOptedIn;

    @SerializedName("sms_optedin")
    private Integer smsOptedIn;

    @SerializedName("email_status")
    private String emailStatus;

    @SerializedName("last_visit_date")
    private String lastVisitDate;

    private String profilePic;

    public String getId() {
        return id;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getLoyaltyId() {
        return loyaltyId;
    }

    public String getAdd1() {
        return add1;
    }

    public String getAdd2() {
        return add2;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getReferralSource() {
        return referralSource;
    }

    public void setReferralSource(String referralSource) {
        this.referralSource = referralSource;
    }

    public String getAddSource() {
        return addSource;
    }

    public void setAddSource(String addSource) {
        this.addSource = addSource;
    }

    public Integer getEmailOptedIn() {
        return emailOptedIn;
    }

    public void setEmailOptedIn(Integer emailOptedIn) {
        this.emailOptedIn = emailOptedIn;
    }

    public Integer getSmsOptedIn() {
        return smsOptedIn;
    }

    public void setSmsOptedIn(Integer smsOptedIn) {
        this.smsOptedIn = smsOptedIn;
    }

    public void setEmailStatus(String emailStatus) {
        this.emailStatus = emailStatus;
    }

    public void setLastVisitDate(String lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }
}

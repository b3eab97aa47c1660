/*
 * Holds one offer from a customer's wallet. Gson fills the plain and annotated fields from JSON.
 * OfferBase supplies the discount rules and the raw offerData string. The remaining fields
 * (checked, discount applied, before and after amounts, quantity, discount amount) keep
 * client-side state through plain setters. Nearly every member is a simple accessor; the two
 * exceptions are getMaxLimit, which parses offerData on every call, and the remaining-balance
 * getter, which subtracts the parsed savings string from that limit, both working in hundredths.
 */
package com.belnovio.partnersdk.partnerapi.model;

import android.util.Log;

import com.belnovio.partnersdk.utilities.CCUtils;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class CustomerWalletItem extends OfferBase {
    private final String TAG = CustomerWalletItem.class.getSimpleName();

    private String validTill;
    private String name;
    private String logoUrl;
    private String description;
    /**
     * Stays -1 when the JSON has no minOrder, because Gson builds the object through the no-arg
     * constructor and so keeps field initializers.
     */
    @SerializedName("minOrder")
    private long minimumOrderValue = -1;
    /**
     * Likewise stays -1 until the JSON or setPointsToRedeem supplies a value.
     */
    private int pointsToRedeem = -1;
    private String offerType;
    @SerializedName("issued_id")
    private long issuedOfferId;
    @SerializedName("offer_code")
    private String offerCode;
    @SerializedName("offer_def_id")
    private long offerDefId;
    @SerializedName("subscription_cancelled")
    private int subscriptionCancelled;
    @SerializedName("remaining_uses")
    private int remainingUses = 0;
    private long offerId;
    private int renewable;

    //Clubcard
    private String savings;
    private int pointsMultiplier;
    private int quantityRequested;

    //Calculated fields
    private boolean isChecked;
    private boolean discountApplied;
    private boolean redeemable;
    /**
     * These start as empty strings, not null, so the getters return "" until a caller sets them.
     */
    private String amountBeforeDiscount = "";
    private String amountAfterDiscount = "";
    private long discountAmountApplied = 0;

    /**
     * quantityRequested starts at 1, so a freshly built or deserialized item counts once until the
     * setter changes it.
     */
    public CustomerWalletItem() {
        quantityRequested = 1;
        discountApplied = false;
    }

    public long getIssuedOfferId() {
        return issuedOfferId;
    }

    public void setIssuedOfferId(long issuedOfferId) {
        this.issuedOfferId = issuedOfferId;
    }

    public String getOfferCode() {
        return offerCode;
    }

    public void setOfferCode(String offerCode) {
        this.offerCode = offerCode;
    }

    public long getOfferDefId() {
        return offerDefId;
    }

    public void setOfferDefId(long offerDefId) {
        this.offerDefId = offerDefId;
    }

    public String getValidTill() {
        return validTill;
    }

    public void setValidTill(String validTill) {
        this.validTill = validTill;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getMinimumOrderValue() {
        return minimumOrderValue;
    }

    public void setMinimumOrderValue(long minimumOrderValue) {
        this.minimumOrderValue = minimumOrderValue;
    }


    public int getPointsToRedeem() {
        return pointsToRedeem;
    }

    public void setPointsToRedeem(int pointsToRedeem) {
        this.pointsToRedeem = pointsToRedeem;
    }

    public String getOfferType() {
        return offerType;
    }

    public void setOfferType(String offerType) {
        this.offerType = offerType;
    }

    /**
     * Exact, case-sensitive match on "Clubcard"; false when there is no offer type.
     */
    public boolean isClubcard() {
        return "Clubcard".equals(getOfferType());
    }

    /**
     * Returns the limit still available after savings, in hundredths, or -1 when offerData has no
     * usable maxLimit. The savings decimal string is scaled the same way: a maxLimit of 20 (2000)
     * with savings "5.25" (525) leaves 1475. Empty savings count as 0.
     */
    public long getRemainingClubcardBalance() {
        long remainingBalance = -1;
        // getMaxLimit re-parses offerData on each call, up to three times here. The null check
        // must come first, because comparing or subtracting a null Long would unbox it and throw.
        if (getMaxLimit() != null && getMaxLimit() != -1) {
            long savings = 0;
            if (!CCUtils.isStringEmpty(getSavings())) {
                // A savings string that is not a number throws NumberFormatException, and this
                // method does not catch it.
                savings = Math.round(Float.parseFloat(getSavings()) * 100);
            }
            // Clamped at 0: savings of 2500 against a 2000 limit give 0, never a negative balance.
            remainingBalance = savings < getMaxLimit() ? getMaxLimit() - savings : 0;
        }
        return remainingBalance;
    }

    public int getRemainingUses() {
        return remainingUses;
    }

    public void setRemainingUses(int remainingUses) {
        this.remainingUses = remainingUses;
    }

    public String getSavings() {
        return savings;
    }

    public void setSavings(String savings) {
        this.savings = savings;
    }

    public int getPointsMultiplier() {
        return pointsMultiplier;
    }

    public void setPointsMultiplier(int pointsMultiplier) {
        this.pointsMultiplier = pointsMultiplier;
    }

    public boolean isRedeemable() {
        return redeemable;
    }

    public void setRedeemable(boolean redeemable) {
        this.redeemable = redeemable;
    }


    /**
     * Reads "maxLimit" from offerData, scaled to hundredths and rounded to the nearest one: 12.5
     * becomes 1250. Returns null when offerData is empty, the key is absent or an empty string, or
     * parsing fails; a parse failure is logged.
     */
    public Long getMaxLimit() {
        Long maxLimit = null;

        if (!CCUtils.isStringEmpty(offerData)) {
            try {
                JSONObject json = new JSONObject(offerData);
                if (json.has("maxLimit") && !CCUtils.isStringEmpty(json.getString("maxLimit"))) {
                    double x = json.getDouble("maxLimit");
                    // Rounding rather than truncating absorbs binary error: 0.29 * 100 is
                    // 28.999999999999996, which rounds to 29 instead of dropping to 28.
                    maxLimit = new Long(Math.round(x * 100));
                }

            } catch (Exception e) {
                Log.e(TAG, "Error parsing maxLimit.", e);
            }
        }

        return maxLimit;
    }

    public String getExternalLineItemId() {
        return externalLineItemId;
    }

    public void setExternalLineItemId(String externalLineItemId) {
        this.externalLineItemId = externalLineItemId;
    }

    private String externalLineItemId;

    public String getExternalDiscountId() {
        return externalDiscountId;
    }

    public void setExternalDiscountId(String externalDiscountId) {
        this.externalDiscountId = externalDiscountId;
    }

    private String externalDiscountId;

    public String getAmountBeforeDiscount() {
        return amountBeforeDiscount;
    }

    public void setAmountBeforeDiscount(String amountBeforeDiscount) {
        this.amountBeforeDiscount = amountBeforeDiscount;
    }

    public String getAmountAfterDiscount() {
        return amountAfterDiscount;
    }

    public void setAmountAfterDiscount(String amountAfterDiscount) {
        this.amountAfterDiscount = amountAfterDiscount;
    }

    public long getDiscountAmountApplied() {
        return discountAmountApplied;
    }

    public void setDiscountAmountApplied(long discountAmountApplied) {
        this.discountAmountApplied = discountAmountApplied;
    }

    public int getQuantityRequested() {
        return quantityRequested;
    }

    public void setQuantityRequested(int quantityRequested) {
        this.quantityRequested = quantityRequested;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isDiscountApplied() {
        return discountApplied;
    }

    public void setDiscountApplied(boolean discountApplied) {
        this.discountApplied = discountApplied;
    }

    public int getSubscriptionCancelled() {
        return subscriptionCancelled;
    }

    public void setSubscriptionCancelled(int subscriptionCancelled) {
        this.subscriptionCancelled = subscriptionCancelled;
    }

    public long getOfferId() {
        return offerId;
    }

    public void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public int getRenewable() {
        return renewable;
    }

    public void setRenewable(int renewable) {
        this.renewable = renewable;
    }
}

package com.belnovio.partnersdk.partnerapi.model;

import com.belnovio.partnersdk.utilities.CCUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Discount, schedule and channel rules shared by offers. offerData holds extra settings as a JSON
 * string.
 */
public class OfferBase implements Serializable {

    private double discount;
    private String discountType;
    private String applyDiscountTo;

    /**
     * -1 means no time bound on that side.
     */
    protected int timeValidFrom = -1;
    protected int timeValidTo = -1;

    @SerializedName("promotion_type")
    protected String promotionType;

    private String[] categories;
    private String[] skus;
    private String[] allowedDaysOfWeek;

    @SerializedName("offer_data")
    protected String offerData;

    private String productCategory;

    private String productSKUs;
    private String days_of_week;

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getApplyDiscountTo() {
        return applyDiscountTo;
    }

    public void setApplyDiscountTo(String applyDiscountTo) {
        this.applyDiscountTo = applyDiscountTo;
    }

    public int getTimeValidFrom() {
        return timeValidFrom;
    }

    public void setTimeValidFrom(int timeValidFrom) {
        this.timeValidFrom = timeValidFrom;
    }

    public int getTimeValidTo() {
        return timeValidTo;
    }

    public void setTimeValidTo(int timeValidTo) {
        this.timeValidTo = timeValidTo;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public String getOfferData() {
        return offerData;
    }

    public void setOfferData(String offerData) {
        this.offerData = offerData;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getProductSKUs() {
        return productSKUs;
    }

    public String getDays_of_week() {
        return days_of_week;
    }

    public String[] getCategories() {
        return categories;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    public String[] getSkus() {
        return skus;
    }

    public void setSkus(String[] skus) {
        this.skus = skus;
    }

    public String[] getAllowedDaysOfWeek() {
        return allowedDaysOfWeek;
    }

    public void setAllowedDaysOfWeek(String[] allowedDaysOfWeek) {
        this.allowedDaysOfWeek = allowedDaysOfWeek;
    }

    /**
     * Ignoring time drops only the hour bounds; the day-of-week check still applies.
     */
    public boolean doesOfferApply(boolean ignoreTime) {
        return ignoreTime ? doesOfferApply(allowedDaysOfWeek, -1, -1) : doesOfferApply(this.allowedDaysOfWeek, this.timeValidFrom, this.timeValidTo);
    }

    /**
     * Validates if a given offer applies to the request.
     *
     * @param allowedDaysOfWeek The days of the week that this offer applies. If null or empty, then it applies every day of the week.
     * @param timeValidFrom     The 24 hr value of the start of the days that the offer applies, if -1, then it applies to all time.
     * @param timeValidTo       The 24 hr value of the end of the days that the offer applies, if -1, then it applies to all time.
     * @return True if the offer applies, otherwise false.
     */
    private boolean doesOfferApply(String[] allowedDaysOfWeek, int timeValidFrom, int timeValidTo) {
        boolean offerAllowed = false;

        // Make sure current day of week is within the offer range. If no days of week set on the offer, then
        // the offer applies every day of the week.
        if (allowedDaysOfWeek != null && allowedDaysOfWeek.length > 0) {
            Calendar calendar = Calendar.getInstance();
            Date date = calendar.getTime();
            // An English locale yields "Monday" and similar, whatever the device language is, so
            // the names match regardless of locale. They are compared case-insensitively, in the
            // device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            String dow = sdf.format(date.getTime());

            for (String day : allowedDaysOfWeek) {
                if (day.equalsIgnoreCase(dow)) {
                    offerAllowed = true;
                    break;
                }
            }
        } else {
            offerAllowed = true;
        }

        //Time
        Date now = new Date();
        // Time checks only narrow an earlier yes. They are skipped once the day check has failed.
        if (timeValidFrom != -1) {
            if (offerAllowed) {
                Date dateTimeValidFrom = CCUtils.convert24HrTimeToDate(timeValidFrom);

                // The start is exclusive: at exactly the start instant the offer is not yet valid.
                if (dateTimeValidFrom.compareTo(now) >= 0) {
                    offerAllowed = false;
                }
            }

        }

        if (timeValidTo != -1) {
            if (offerAllowed) {
                Date dateTimeValidTo = CCUtils.convert24HrTimeToDate(timeValidTo);

                // The end is inclusive: at exactly the end instant the offer is still valid.
                if (dateTimeValidTo.compareTo(now) < 0) {
                    offerAllowed = false;
                }
            }
        }

        return offerAllowed;
    }

    /**
     * Allowed when offerData is empty, "offer_channels" is absent or empty, or parsing fails.
     * Otherwise allowed only when the enum constant's name equals an entry exactly.
     */
    public boolean isChannelAllowed(SalesTransaction.OrderType requestedChannel) {
        boolean isAllowed = true;
        if (CCUtils.isStringEmpty(offerData))
            return true;
        //parse the offer data to see if the requested channel is listed.
        try {
            JSONObject offerDataJson = new JSONObject(offerData);

            if (offerDataJson.has("offer_channels")) {
                JSONArray allowedChannels = offerDataJson.getJSONArray("offer_channels");
                if (allowedChannels.length() > 0 )
                    isAllowed = false;
                else {
                    return true;
                }
                String channelName = requestedChannel.name();
                for (int i = 0; i < allowedChannels.length(); i++) {
                    String currentChannel = allowedChannels.getString(i);
                    if(channelName.equals(currentChannel))
                    {
                        isAllowed = true;
                    }

                }

            }
        } catch (Exception e ) {
            return true;

        }

        return isAllowed;
    }

}

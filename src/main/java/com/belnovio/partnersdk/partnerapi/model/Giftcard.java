/*
 * Gift card definition deserialized by Gson, with its rules held as a JSON string in offerData
 * (key offer_data) and card details in a nested GiftcardData (key card_data). Each rule getter
 * parses offerData afresh and falls back to a default when the string is empty, the key is absent
 * or parsing fails, so none of them throws. Channels default to allowed, card type to
 * TYPE_DIGITAL, value and sale types to FIXED_TYPE, and amounts to null. Amounts come back in
 * hundredths.
 */
package com.belnovio.partnersdk.partnerapi.model;

import android.util.Log;

import com.belnovio.partnersdk.utilities.CCUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class Giftcard implements Serializable {
    private final String TAG = Giftcard.class.getSimpleName();

    private long id;
    private String name;
    private String description;
    private String issueOnSKU;
    private String imageUrl;
    @SerializedName("offer_data")
    private String offerData;
    @SerializedName("card_data")
    private GiftcardData cardData;


    /**
     * Values matched against the integer card_type in offerData by getCardType.
     */
    public static int TYPE_PLASTIC = 1;
    public static int TYPE_DIGITAL = 2;

    /**
     * Results returned by getCardValueType and getCardSaleAmountType; the JSON itself uses the
     * text "fixed", not these numbers.
     */
    public static int FIXED_TYPE = 3;
    public static int OPEN_TYPE = 4;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIssueOnSKU() {
        return issueOnSKU;
    }

    public void setIssueOnSKU(String issueOnSKU) {
        this.issueOnSKU = issueOnSKU;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOfferData() {
        return offerData;
    }

    public void setOfferData(String offerData) {
        this.offerData = offerData;
    }

    public GiftcardData getCardData() {
        return cardData;
    }

    public void setCardData(GiftcardData cardData) {
        this.cardData = cardData;
    }


    /**
     * Allowed when offerData is empty, has no offer_channels, lists no channels or cannot be
     * parsed. Otherwise it is allowed only when requestedChannel.name() exactly equals a listed
     * entry: with ["A","B"], a channel named B is allowed and one named C is not. A null channel
     * throws inside the try and so counts as allowed.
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
                // An empty array means no restriction, while a non-empty one denies by default
                // until a match is found.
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

    public int getCardType(){
        int cardType = TYPE_DIGITAL;

        if (CCUtils.isStringEmpty(offerData))
            return cardType;
        try {
            JSONObject offerDataJson = new JSONObject(offerData);

            if (offerDataJson.has("card_type")) {
                // getInt also accepts numeric strings such as "1"; any other text throws, and the
                // default 2 is returned.
                cardType = offerDataJson.getInt("card_type");
            }
        } catch (Exception e ) {
            return cardType;
        }


        return cardType;
    }

    public int getCardValueType(){
        int valueType = FIXED_TYPE;

        if (CCUtils.isStringEmpty(offerData))
            return valueType;
        try {
            JSONObject offerDataJson = new JSONObject(offerData);

            if (offerDataJson.has("card_value_type")) {
                // Only the exact text fixed gives FIXED_TYPE; any other value, including "Fixed"
                // or an empty string, gives OPEN_TYPE.
                String type = offerDataJson.optString("card_value_type", "fixed");
                if(type.equals("fixed"))
                    valueType = FIXED_TYPE;
                else
                    valueType = OPEN_TYPE;
            }
        } catch (Exception e ) {
            return valueType;
        }


        return valueType;
    }

    /**
     * "maxLimit" in hundredths, rounded: 10 becomes 1000. Null when absent, empty or
     * unparseable.
     */
    public Long getCardFixedValue() {
        Long maxLimit = null;

        if (!CCUtils.isStringEmpty(offerData)) {
            try {
                JSONObject json = new JSONObject(offerData);
                if (json.has("maxLimit") && !CCUtils.isStringEmpty(json.getString("maxLimit"))) {
                    double x = json.getDouble("maxLimit");
                    // Rounding keeps binary error out of the result: 0.29 * 100 is
                    // 28.999999999999996, which rounds to 29.
                    maxLimit = new Long(Math.round(x * 100));
                }

            } catch (Exception e) {
                Log.e(TAG, "Error parsing maxLimit.", e);
            }
        }

        return maxLimit;
    }

    public int getCardSaleAmountType(){
        int valueType = FIXED_TYPE;

        if (CCUtils.isStringEmpty(offerData))
            return valueType;
        try {
            JSONObject offerDataJson = new JSONObject(offerData);

            // Presence is checked on card_value_type, but the value comes from sale_price_type.
            // With only sale_price_type present, the result is FIXED_TYPE. With both present,
            // sale_price_type decides, and a missing sale_price_type counts as fixed.
            if (offerDataJson.has("card_value_type")) {
                String type = offerDataJson.optString("sale_price_type", "fixed");
                if(type.equals("fixed"))
                    valueType = FIXED_TYPE;
                else
                    valueType = OPEN_TYPE;
            }
        } catch (Exception e ) {
            return valueType;
        }


        return valueType;
    }

    /**
     * "sale_price_value" in hundredths, rounded: 25.5 becomes 2550. Null when absent, empty or
     * unparseable.
     */
    public Long getCardFixedSaleAmount() {
        Long saleAmount = null;

        if (!CCUtils.isStringEmpty(offerData)) {
            try {
                JSONObject json = new JSONObject(offerData);
                if (json.has("sale_price_value") && !CCUtils.isStringEmpty(json.getString("sale_price_value"))) {
                    double x = json.getDouble("sale_price_value");
                    saleAmount = new Long(Math.round(x * 100));
                }

            } catch (Exception e) {
                Log.e(TAG, "Error parsing sale_price_value.", e);
            }
        }

        return saleAmount;
    }

}

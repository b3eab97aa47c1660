/*
 * Card details parsed from a track2 string, plus order and outcome fields (status, event name,
 * error message) that callers fill in. The five-argument constructor parses track2 at once and
 * throws when it is empty or, for gift cards, too short. The no-arg constructor only sets status
 * to FAILURE. serialize emits just the card type and number.
 */
package com.belnovio.partnersdk.partnerapi.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GiftcardData implements Serializable {

    private String buisnessName;
    private String orderId;

    public String eventName;
    private String bin;
    private String track2;
    private String identifier;
    private String cartType;
    private String cardNumber;
    private String errorMessage;

    /**
     * Status values. The parsing constructor leaves status at its int default of 0, which equals
     * FAILURE.
     */
    public static int FAILURE = 0;
    public static int CANCELLED = 1;
    public static int SUCCESS = 2;

    public boolean isGiftcard;

    public int status;


    public GiftcardData(boolean isGiftcard , String businessName, String orderId, String bin, String track2) throws Exception {
        this.isGiftcard = isGiftcard;
        this.buisnessName = businessName;
        this.orderId = orderId;
        this.bin = bin;
        this.track2 = track2;

        if(isGiftcard){
            parseGiftcardTrackInfo(track2);
        } else {
            parseTrackInfo(track2);
        }


    }

    public GiftcardData(){
        this.status = FAILURE;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getBusinessName() {
        return buisnessName;
    }

    public void setBusinessName(String businessName) {
        this.buisnessName = businessName;
    }

    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getCardType() {
        return cartType;
    }

    public void setCardType(String cardType) {
        this.cartType = cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Fixed-position layout: character 0 is the identifier and character 1 the card type,
     * characters 2 to 5 are skipped, and the rest is the number. Leading zeros are removed (an
     * all-zero number keeps one 0), then every character other than digits and dots is dropped.
     * For example, "AB1234000567=89" gives identifier A, type B and number 56789. A track2 under
     * six characters throws StringIndexOutOfBoundsException, and a null one throws
     * NullPointerException.
     */
    private void parseGiftcardTrackInfo (String track2) throws Exception{

        if (track2.isEmpty()) {
            throw new Exception("Unable to read track2.");
        }

        try {
            identifier = track2.substring(0, 1);
            cartType = track2.substring(1, 2);
            cardNumber = track2.substring(6);
            cardNumber = cardNumber.replaceFirst("^0+(?!$)", "");
            cardNumber = cardNumber.replaceAll("[^\\d.]", "");
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Non-gift cards keep the whole track2 as the number and set no identifier or type.
     */
    private void parseTrackInfo (String track2) throws Exception{

        if (track2.isEmpty()) {
            throw new Exception("Unable to read track2.");
        }

        try {
            cardNumber = track2;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Android's org.json drops a key whose value is null, so unset fields are simply absent. The
     * method returns null only if put throws.
     */
    public JSONObject serialize()
    {
        JSONObject jobj = new JSONObject();
        try
        {
            jobj.put("card_type", cartType);
            jobj.put("card_number", cardNumber);

        }
        catch (Exception ex) {
            jobj = null;
        }

        return jobj;
    }
}

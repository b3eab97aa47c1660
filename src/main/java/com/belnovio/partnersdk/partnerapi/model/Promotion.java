/*
 * Models a promotion offer read by Gson and answers whether it applies to a sale. Its rules live
 * in the inherited offerData JSON string: isChannelAllowed reads its "offer_channels" array on
 * every call, while parseClubcardList reads "clubcardsList" once into cardsIdList, which
 * appliesToClubcards then checks against a customer wallet. parseClubcardList must run before
 * appliesToClubcards, or no card restriction is seen and every wallet passes.
 */
package com.belnovio.partnersdk.partnerapi.model;

import com.belnovio.partnersdk.utilities.CCUtils;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONObject;

public class Promotion extends OfferBase {

    private long id;
    private String name;
    private String offerType;
    private String typeCode;
    private int usesAllowed;
    private String description;
    private int pointsMultiplier;
    private String pointsMultiplierType;
    /**
     * Gson fills this from the JSON key "bannerImage", not "imageUrl".
     */
    @SerializedName("bannerImage")
    private String imageUrl;
    /**
     * Boxed, so an absent minimum order stays null instead of 0.
     */
    private Long minOrder;

    /**
     * Null or empty means no card restriction; only parseClubcardList fills it.
     */
    long [] cardsIdList = null;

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

    public String getOfferType() {
        return offerType;
    }

    public void setOfferType(String offerType) {
        this.offerType = offerType;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public int getUsesAllowed() {
        return usesAllowed;
    }

    public void setUsesAllowed(int usesAllowed) {
        this.usesAllowed = usesAllowed;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPointsMultiplier() {
        return pointsMultiplier;
    }

    public void setPointsMultiplier(int pointsMultiplier) {
        this.pointsMultiplier = pointsMultiplier;
    }

    public String getPointsMultiplierType() {
        return pointsMultiplierType;
    }

    public void setPointsMultiplierType(String pointsMultiplierType) {
        this.pointsMultiplierType = pointsMultiplierType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Long getMinOrder() {
        return minOrder;
    }

    public void setMinOrder(Long minOrder) {
        this.minOrder = minOrder;
    }

    @Override
    public String getOfferData() {
        return offerData;
    }

    @Override
    public void setOfferData(String offerData) {
        this.offerData = offerData;
    }

    /**
     * Passes ignoreTime straight to the inherited doesOfferApply.
     */
    public boolean doesPromotionApply(boolean ignoreTime){
        return doesOfferApply(ignoreTime);
    }

    /**
     * Allows the channel unless offerData holds a non-empty "offer_channels" array without
     * requestedChannel.name(). Empty or unparsable offerData, a missing key and an empty array all
     * allow it. Matching is exact and case-sensitive: with ["A","B"], a channel named "B" is
     * allowed and "C" is refused.
     */
    @Override
    public boolean isChannelAllowed(SalesTransaction.OrderType requestedChannel){
        boolean result = true;

        if(!CCUtils.isStringEmpty(offerData)) {
            try{
                JSONObject offerDataJson = new JSONObject(offerData);
                if (offerDataJson.has("offer_channels")) {
                    JSONArray jList = offerDataJson.getJSONArray("offer_channels");
                    if (jList.length() > 0) {
                        String channelName = requestedChannel.name();
                        // From here a non-empty list refuses the channel unless some entry equals
                        // its name.
                        result = false;

                        for (int i = 0; i < jList.length(); i++) {
                            if (channelName.equals(jList.getString(i))) {
                                result = true;     // needs to be allowed in at least one of the situations
                            }
                        }
                    }
                }
            }catch (Exception e){
                // ignore, return true
                result = true;
            }
        }

        return result;
    }

    /**
     * The array is assigned only after every element converts, so a bad element, or a missing or
     * empty list, leaves cardsIdList as it was.
     */
    public void parseClubcardList(){
        if(!CCUtils.isStringEmpty(offerData)) {
            try{
                JSONObject offerDataJson = new JSONObject(offerData);
                if (offerDataJson.has("clubcardsList")) {
                    JSONArray cards = offerDataJson.getJSONArray("clubcardsList");
                    if(cards.length() > 0 ){
                        long [] cardIds = new long[cards.length()] ;
                        for(int i=0; i<cards.length(); i++){
                            cardIds[i] = cards.getLong(i);
                        }
                        cardsIdList = cardIds;
                    }
                }
            }catch (Exception e){
                //ignore, leave list as null, meaning applies to all clubcards in wallet
            }
        }
    }

    /**
     * True when no card list was parsed. Otherwise true only if the wallet holds a "Clubcard" item
     * whose offer definition id is in cardsIdList: with ids {5, 9}, an item with id 9 passes and
     * one with id 7 fails. A null or empty wallet fails.
     */
    public boolean appliesToClubcards(CustomerWallet customerWallet){
        boolean result = true;

        if(cardsIdList == null || cardsIdList.length == 0){
            //leave result as true
        }else{
            // traverse each wallet offer and compare it with the applied cardsIdList
            if(customerWallet != null && customerWallet.getOffers() != null && customerWallet.getOffers().size() > 0){
                for(CustomerWalletItem item : customerWallet.getOffers()){
                    if(item.getOfferType().equals("Clubcard")){
                        for(int i=0; i<cardsIdList.length;i++){
                            if(item.getOfferDefId() == cardsIdList[i]) return result;
                        }
                    }
                }
            }
            // Reached only when nothing matched, since a match returns true early.
            result = false;
        }
        return result;
    }
}

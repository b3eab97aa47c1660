package com.belnovio.partnersdk.partnerapi.model;

/**
 * Reward catalog entry: an offer a customer gets for its points. Declares no JSON name that
 * OfferBase or PointAwardItem already declares, since Gson refuses duplicates.
 */
public class RewardCatalogItem extends OfferBase {
    private String name;

    private String description;

    private int pointsRequired;

    private String imageUrl;

    public String getName() {
        return name;
    }

    public int getPointsRequired() {
        return pointsRequired;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

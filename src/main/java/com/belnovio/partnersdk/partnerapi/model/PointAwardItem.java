/*
 * Reward catalog item that also carries a points multiplier through a plain getter and setter.
 */
package com.belnovio.partnersdk.partnerapi.model;

@SuppressWarnings("UnusedDeclaration")
public class PointAwardItem extends RewardCatalogItem{
    private int pointsMultiplier;

    public int getPointsMultiplier() {
        return pointsMultiplier;
    }

    public void setPointsMultiplier(int pointsMultiplier) {
        this.pointsMultiplier = pointsMultiplier;
    }
}

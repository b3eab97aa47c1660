package com.belnovio.partnersdk.partnerapi.model;

/**
 * A clubcard that can be sold and renewed. Its rules are those of OfferBase.
 */
public class RenewableClubcard extends OfferBase {
}

package com.belnovio.partnersdk.partnerapi.model;

import com.google.gson.JsonElement;

/**
 * The whole reply to a reward purchase, envelope included: the response code and the payload as
 * the server sent it.
 */
public class PurchaseRewardResponse {
    private int responseCode;

    private JsonElement response;
}

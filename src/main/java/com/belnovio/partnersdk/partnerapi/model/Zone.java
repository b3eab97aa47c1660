package com.belnovio.partnersdk.partnerapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * A zone (state or province) of a country, parsed by Gson under the keys below.
 */
public class Zone {
    private int id;

    @SerializedName("country_id")
    private int countryId;

    private String name;

    private String code;

    public int getCountryId() {
        return countryId;
    }
}

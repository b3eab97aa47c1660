package com.belnovio.partnersdk.partnerapi.model;

import java.util.ArrayList;

/**
 * The countries with their zones, assembled from the countries and zones lists of one reply.
 */
public class Countries {
    private ArrayList<Country> countries;

    public void setCountries(ArrayList<Country> countries) {
        this.countries = countries;
    }

    /**
     * Returns the country with this id, or null when none has it.
     */
    public Country getCountryById(Integer countryId) {
        for (Country country : countries) {
            if (countryId.equals(country.getId())) {
                return country;
            }
        }
        return null;
    }
}

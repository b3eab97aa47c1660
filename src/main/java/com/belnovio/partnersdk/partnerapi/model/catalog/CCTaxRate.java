package com.belnovio.partnersdk.partnerapi.model.catalog;

import java.io.Serializable;

/**
 * A tax rate of a catalog item, read from the item's taxRates under the keys below. Serializable
 * because CCCatalogItem holds a list of them.
 */
public class CCTaxRate implements Serializable {
    private String id;

    private String name;

    private long rate;

    private boolean isDefault;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRate(long rate) {
        this.rate = rate;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}

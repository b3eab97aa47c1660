/*
 * Gson model of two default image URLs, one for categories and one for items, read from
 * "category_image_url" and "item_image_url".
 */
package com.belnovio.partnersdk.partnerapi.model.catalog;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CCCatalogDefaultImage implements Serializable{

    @SerializedName("category_image_url")
    private String categoryUrl;

    @SerializedName("item_image_url")
    private String itemUrl;

    public String getCategoryUrl() {
        return categoryUrl;
    }

    public void setCategoryUrl(String categoryUrl) {
        this.categoryUrl = categoryUrl;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }
}

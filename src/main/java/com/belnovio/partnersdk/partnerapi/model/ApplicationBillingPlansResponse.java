/*
 * Models a billing plans response: the application plus an array of products, each with an
 * external id and a restrictions string. deserialize reads the "app" and "products" values as text
 * through optString and passes each to JSONUtil.deserialize. Any exception is logged and yields
 * null. After that, isAllowed and getProductName each find a plan id with lookupProduct and fall
 * back to false or "Unknown" when no product matches.
 */
package com.belnovio.partnersdk.partnerapi.model;

import android.util.Log;

import com.belnovio.partnersdk.utilities.JSONUtil;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ApplicationBillingPlansResponse {
    private static final String TAG = "BillingPlansResponse";
    private CCApplication application;
    private CCProduct[] products;

    public CCApplication getApplication() {
        return application;
    }

    public void setApplication(CCApplication application) {
        this.application = application;
    }

    public CCProduct[] getProducts() {
        return products;
    }

    public void setProducts(CCProduct[] products) {
        this.products = products;
    }

    public static ApplicationBillingPlansResponse deserialize(JSONObject json) {
        ApplicationBillingPlansResponse resp = null;
        try {
            resp = new ApplicationBillingPlansResponse();
            String app_json = json.optString("app", "");
            CCApplication app = JSONUtil.deserialize(app_json, CCApplication.class);
            resp.setApplication(app);

            String prods_json = json.optString("products", "");
            // Writes the raw products text to the info log before parsing it.
            Log.i(TAG, prods_json);
            CCProduct[] products = JSONUtil.deserialize(prods_json, CCProduct[].class);
            resp.setProducts(products);
        } catch (Exception ex) {
            Log.e(TAG, "Error deserializing response", ex);
            resp = null;
        }

        return resp;
    }

    /**
     * Scans the products array in order and returns the first product whose external id equals
     * planId. Returns null when products is null, empty or has no match.
     */
    private CCProduct lookupProduct(String planId) {
        CCProduct prod = null;
        if (products != null
                && products.length > 0) {
            for (CCProduct prd : products) {
                if (prd.externalId.equals(planId)) {
                    prod = prd;
                    break;
                }
            }
        }
        return prod;
    }

    /**
     * Returns true only when the plan's product exists, its restrictions contain the named token,
     * and JSONUtil reads that token as true. A missing product or a missing token gives false.
     */
    public boolean isAllowed(String planId, String restriction) {
        boolean allowed = false;
        CCProduct prod = lookupProduct(planId);
        if (prod != null) {
            if (JSONUtil.hasToken(prod.getRestrictions(), restriction)) {
                allowed = JSONUtil.getTokenAsBoolean(prod.getRestrictions(), restriction);
            }
        }
        return allowed;
    }

    /**
     * Returns the matching product's title, or "Unknown" when no product has this external id.
     */
    public String getProductName(String planId) {
        String name = "Unknown";
        CCProduct prod = lookupProduct(planId);
        if (prod != null) {
            name = prod.getProductTitle();
        }
        return name;
    }

    /**
     * Inner class filled by JSONUtil.deserialize. For Gson, the SerializedName annotation maps
     * external_id, and the other fields use their own names as keys.
     */
    class CCProduct {
        private String productTitle;
        private boolean sku;
        @SerializedName("external_id")
        private String externalId;
        private String restrictions;

        public String getProductTitle() {
            return productTitle;
        }

        public void setProductTitle(String productTitle) {
            this.productTitle = productTitle;
        }

        public boolean isSku() {
            return sku;
        }

        public void setSku(boolean sku) {
            this.sku = sku;
        }

        public String getExternalId() {
            return externalId;
        }

        public void setExternalId(String externalId) {
            this.externalId = externalId;
        }

        public String getRestrictions() {
            return restrictions;
        }

        public void setRestrictions(String restrictions) {
            this.restrictions = restrictions;
        }
    }

    /**
     * Holds the application id and title, which Gson reads from app_id and app_title.
     */
    class CCApplication {
        @SerializedName("app_id")
        private String appId;
        @SerializedName("app_title")
        private String appTitlle;

        public String getAppTitlle() {
            return appTitlle;
        }

        public void setAppTitlle(String appTitlle) {
            this.appTitlle = appTitlle;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }
    }
}

/*
 * Loads lists of excluded category and SKU strings, stored as a JSON object in the shared
 * preference "exclusions", and answers whether a given category or SKU is among them.
 * getExclusions and the String form of deserialize always return an object, falling back to an
 * empty one, so callers need no null check. Matching is exact and case-sensitive.
 */
package com.belnovio.partnersdk.partnerapi.model;

import android.content.Context;
import android.util.Log;

import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.JSONUtil;

import org.json.JSONObject;

public class Exclusions {

    private static final String TAG = "Exclusions";
    public static Exclusions getExclusions(Context context)
    {
        Exclusions exclusions = null;

       // The empty default means an absent preference yields an object with both lists null, which
       // every check treats as no exclusions.
       String exclusionsJson = CCUtils.getSharedPreference(context, "exclusions", "");

       if (!CCUtils.isStringEmpty(exclusionsJson)) {
           exclusions = deserialize(exclusionsJson);
       }
       else {
           exclusions = new Exclusions();
       }

       return exclusions;
    }

    private String[] excludedCategories = null;
    private String[] excludedSkus = null;


    public boolean hasExcludedCategories() {
        boolean rc = false;

        if (excludedCategories != null && excludedCategories.length != 0)
        {
            // Entries are joined and trimmed, so a list holding only blank strings such as [" ",
            // ""] counts as having no exclusions.
            String cats = "";
            for(String cat : excludedCategories) {
                cats += cat;
            }

            if (!CCUtils.isStringEmpty(cats.trim())) {
                rc = true;
            }
        }

        return rc;
    }

    public boolean isCategoryExcluded(String category) {
        boolean rc = false;

        if (hasExcludedCategories()) {
            for(String cat : excludedCategories) {
                if (cat.equals(category)) {
                    rc = true;
                    break;
                }
            }
        }

        return rc;
    }

    /**
     * Returns true when any of categories equals any excluded entry. The break leaves only the
     * inner loop, and rc stays true once set. categories must be non-null whenever exclusions
     * exist.
     */
    public boolean isCategoryExcluded(String[] categories) {
        boolean rc = false;

        if (hasExcludedCategories()) {

            for(String liCat : categories) {
                for(String cat : excludedCategories) {
                    if (cat.equals(liCat)) {
                        rc = true;
                        break;
                    }
                }
            }

        }

        return rc;
    }

    public boolean hasExcludedSkus() {
        boolean rc = false;

        if (excludedSkus != null && excludedSkus.length != 0)
        {
            String skus = "";
            for(String sku : excludedSkus) {
                skus += sku;
            }

            if (!CCUtils.isStringEmpty(skus.trim())) {
                rc = true;
            }
        }

        return rc;
    }

    public boolean isSkuExcluded(String sku) {
        boolean rc = false;

        if (hasExcludedSkus()) {
            for(String sk : excludedSkus) {
                if (sk.equals(sku)) {
                    rc = true;
                    break;
                }
            }
        }

        return rc;
    }

    /**
     * Each key's value is read as text and parsed by JSONUtil into a String[]. A missing
     * categories key throws before items is read, which leaves the SKU list null; the error is
     * only logged.
     */
    public static Exclusions deserialize(JSONObject json)
    {
        Exclusions exclusions = new Exclusions();
        try {
            exclusions.excludedCategories = JSONUtil.deserialize(json.getString("categories"), String[].class);
            exclusions.excludedSkus = JSONUtil.deserialize(json.getString("items"), String[].class);
        }
        catch (Exception ex) {
            Log.e(TAG, "Error deserializing exclusions JSON: " + json.toString(), ex);
        }

        return exclusions;
    }

    /**
     * Malformed text is logged and replaced by an empty object instead of null.
     */
    public static Exclusions deserialize(String json)
    {
        Exclusions exclusions = null;
        try {
            JSONObject jobj = new JSONObject(json);

            exclusions = deserialize(jobj);
        }
        catch (Exception ex) {
            Log.e(TAG, "Error deserializing exclusions JSON: " + json, ex);
            exclusions = new Exclusions();
        }

        return exclusions;
    }
}

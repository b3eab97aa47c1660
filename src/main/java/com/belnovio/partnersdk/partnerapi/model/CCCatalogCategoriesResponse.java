/*
 * Parses one page of catalog categories from a JSON string into CCCategory objects, together with
 * the page's total, size and page numbers. deserialize requires total, size, page and a data
 * array. Within each entry it requires id, external_id, name and sort_order, while the other
 * fields default to an empty string. Any missing required key or malformed JSON is logged and
 * makes the whole result null rather than a partial list.
 */
package com.belnovio.partnersdk.partnerapi.model;

import android.util.Log;

import com.belnovio.partnersdk.partnerapi.model.catalog.CCCategory;
import com.belnovio.partnersdk.utilities.CCUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CCCatalogCategoriesResponse {
    private static final String TAG = "CategoriesResponse";
    /**
     * Package-private. deserialize sets it through setCategories only after every entry has
     * parsed.
     */
    List<CCCategory> categories;
    private int total;
    private int size;
    private int page;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<CCCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<CCCategory> categories) {
        this.categories = categories;
    }

    public static CCCatalogCategoriesResponse deserialize(String jsonStr) {
        CCCatalogCategoriesResponse categoriesResponse = new CCCatalogCategoriesResponse();
        List<CCCategory> categories = new ArrayList<>();

        try {
            JSONObject jsonResponse = new JSONObject(jsonStr);
            categoriesResponse.total = jsonResponse.getInt("total");
            categoriesResponse.size = jsonResponse.getInt("size");
            categoriesResponse.page = jsonResponse.getInt("page");

            JSONArray data = jsonResponse.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject categoryJson = data.getJSONObject(i);

                CCCategory category = new CCCategory();
                category.setId(categoryJson.getString("id"));
                category.setExternalId(categoryJson.getString("external_id"));
                category.setName(categoryJson.getString("name"));
                category.setColor(categoryJson.optString("color", ""));
                // The display name prefers online_name and uses the plain name when online_name is
                // absent or empty, so {"name":"Drinks"} gives the display name "Drinks".
                String onlineName = categoryJson.optString("online_name", "");
                if (!CCUtils.isStringEmpty(onlineName)) {
                    category.setDisplayName(onlineName);
                } else {
                    category.setDisplayName(category.getName());
                }
                category.setDescription(categoryJson.optString("online_description", ""));
                category.setCategoryImage(categoryJson.optString("banner_image", ""));
                category.setSortOrder(categoryJson.getInt("sort_order"));

                categories.add(category);
            }
            categoriesResponse.setCategories(categories);
        } catch (Exception ex) {
            Log.e(TAG, "Error parsing categories response: " + ex.getMessage(), ex);
            // Nulling the response means one bad entry hides every category on the page.
            categoriesResponse = null;
        }

        return categoriesResponse;
    }
}

/*
 * Parses one page of catalog items from a JSON string into CCCatalogItem objects. Alongside them
 * it builds two tables keyed by item id: one maps each item to its category ids and the other to
 * its modifier group ids. deserialize reads the paging numbers, then walks the data array and
 * builds one item per entry. For each item it turns flag strings into booleans, defaults optional
 * numbers to 0, and collects categories, modifier group ids and tax rates when their keys are
 * present. Any exception is logged, reported through CCUtils.logClientException with the failing
 * item's JSON when one was being read, and makes the result null.
 */
package com.belnovio.partnersdk.partnerapi.model;

import android.content.Context;
import android.util.Log;

import com.belnovio.partnersdk.partnerapi.model.catalog.CCCatalogItem;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCModifierGroupDef;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCTaxRate;
import com.belnovio.partnersdk.utilities.CCUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CCCatalogItemsResponse {
    private static final String TAG = "MenuItemsResponse";
    List<CCCatalogItem> catalogItems;
    /**
     * Maps an item id to the cc_id values of that item's categories. Items without a categories
     * key get no entry.
     */
    Hashtable<String, List<String>> categoriesMap;
    /**
     * Maps an item id to the ids of that item's modifier groups. Items without a modifier_groups
     * key get no entry.
     */
    Hashtable<String, List<String>> modifiersMap;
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

    public List<CCCatalogItem> getCatalogItems() {
        return catalogItems;
    }

    public void setCatalogItems(List<CCCatalogItem> catalogItems) {
        this.catalogItems = catalogItems;
    }

    public Hashtable<String, List<String>> getCategoriesMap() {
        return this.categoriesMap;
    }

    public Hashtable<String, List<String>> getModifiersMap() {
        return this.modifiersMap;
    }

    /**
     * The context is used only to report a parse failure through CCUtils.logClientException.
     */
    public static CCCatalogItemsResponse deserialize(Context context, String jsonStr) {
        CCCatalogItemsResponse menuItemsResponse = new CCCatalogItemsResponse();
        List<CCCatalogItem> items = new ArrayList<>();
        Hashtable<String, List<String>> categoriesMap = new Hashtable<>();
        Hashtable<String, List<String>> modifiersMap = new Hashtable<>();

        // Declared outside the try so that the catch can report the entry being parsed when the
        // failure happened.
        JSONObject itemJson = null;
        try {
            JSONObject jsonResponse = new JSONObject(jsonStr);
            menuItemsResponse.total = jsonResponse.getInt("total");
            menuItemsResponse.size = jsonResponse.getInt("size");
            menuItemsResponse.page = jsonResponse.getInt("page");
            // The same map objects are filled in place by the loop below.
            menuItemsResponse.categoriesMap = categoriesMap;
            menuItemsResponse.modifiersMap = modifiersMap;

            JSONArray data = jsonResponse.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                itemJson = data.getJSONObject(i);
                CCCatalogItem item = new CCCatalogItem();
                item.setId(itemJson.getString("id"));
                item.setSku(itemJson.getString("sku"));
                item.setColor(itemJson.optString("color", ""));
                item.setItemImage(itemJson.optString("banner_image", ""));
                item.setUpc(itemJson.optString("upc", ""));
                // Flag fields arrive as strings. Exactly "1" gives true, any other non-empty value
                // such as "0" or "true" gives false, and a missing or empty value also gives
                // false. The same rule applies to is_open, is_taxable, in_stock and
                // is_stock_dependent.
                String isService = itemJson.optString("is_service", "");
                if (!CCUtils.isStringEmpty(isService)) {
                    item.setService("1".equals(isService));
                } else {
                    item.setService(false);
                }
                // price is read with getInt when present, so a value getInt cannot convert fails
                // the whole page, while a missing price becomes 0. slots and cost use optInt and
                // fall back to 0 instead.
                if (itemJson.has("price")) {
                    item.setPrice(itemJson.getInt("price"));
                } else  {
                    item.setPrice(0);
                }
                item.setSlots(itemJson.optInt("slots", 0));
                item.setCost(itemJson.optInt("cost", 0));
                String isOpen = itemJson.optString("is_open", "");
                if (!CCUtils.isStringEmpty(isOpen)) {
                    item.setOpen("1".equals(isOpen));
                } else {
                    item.setOpen(false);
                }
                String isTaxable = itemJson.optString("is_taxable", "");
                if (!CCUtils.isStringEmpty(isTaxable)) {
                    item.setTaxable("1".equals(isTaxable));
                } else {
                    item.setTaxable(false);
                }
                // external_id, name and sort_order are required; if any is missing, the exception
                // voids the whole page.
                item.setExternalId(itemJson.getString("external_id"));
                String inStock = itemJson.optString("in_stock","");
                if(!CCUtils.isStringEmpty(inStock)) {
                    item.setInStock("1".equals(inStock));
                }else{
                    item.setInStock(false);
                }
                String isStockDependent = itemJson.optString("is_stock_dependent","");
                if(!CCUtils.isStringEmpty(isStockDependent)) {
                    item.setStockDependent("1".equals(isStockDependent));
                }else{
                    item.setStockDependent(false);
                }
                item.setName(itemJson.getString("name"));
                // Prefers online_name for the display name and uses name when online_name is
                // missing or empty.
                String onlineName = itemJson.optString("online_name", "");
                if (!CCUtils.isStringEmpty(onlineName)) {
                    item.setDisplayName(onlineName);
                } else {
                    item.setDisplayName(item.getName());
                }
                item.setDescription(itemJson.optString("online_description", ""));
                item.setSortOrder(itemJson.getInt("sort_order"));

                // Each categories element must be an object with a cc_id. An empty array still
                // stores an empty list for the item, and a repeated item id replaces the earlier
                // entry.
                if (itemJson.has("categories")) {
                    List<String> categories = new ArrayList<>();
                    JSONArray catListArray = itemJson.getJSONArray("categories");
                    if (catListArray != null && catListArray.length() > 0) {
                        for (int k=0; k<catListArray.length(); k++) {
                            String category = catListArray.getJSONObject(k).getString("cc_id");
                            categories.add(category);
                        }
                    }

                    categoriesMap.put(item.getId(), categories);
                }

                // Each group here holds only its id; the ids are also mapped by item id.
                if (itemJson.has("modifier_groups")) {
                    List<CCModifierGroupDef> modifiers = new ArrayList<>();
                    List<String> groupIds = new ArrayList<>();
                    JSONArray modArray = itemJson.getJSONArray("modifier_groups");
                    if (modArray != null && modArray.length() > 0) {
                        for (int k=0; k<modArray.length(); k++) {
                            CCModifierGroupDef grp = new CCModifierGroupDef();
                            grp.setId(modArray.getJSONObject(k).getString("id"));
                            modifiers.add(grp);
                            groupIds.add(grp.getId());
                        }
                    }
                    item.setModifierGroups(modifiers);
                    modifiersMap.put(item.getId(), groupIds);
                }
                // Tax rates are set only when the array is non-empty. Each entry needs an id, a
                // name, a rate read as a long and an isDefault read with getBoolean.
                if (itemJson.has("taxRates")) {
                    JSONArray taxRatesArray = itemJson.getJSONArray("taxRates");
                    if (taxRatesArray != null && taxRatesArray.length() > 0) {
                        List<CCTaxRate> taxRates=new ArrayList<CCTaxRate>();
                        for (int k=0; k<taxRatesArray.length(); k++) {
                            CCTaxRate taxRate=new CCTaxRate();
                            taxRate.setId(taxRatesArray.getJSONObject(k).getString("id"));
                            taxRate.setName(taxRatesArray.getJSONObject(k).getString("name"));
                            taxRate.setRate(taxRatesArray.getJSONObject(k).getLong("rate"));
                            taxRate.setDefault(taxRatesArray.getJSONObject(k).getBoolean("isDefault"));
                            taxRates.add(taxRate);
                        }
                        item.setTaxRates(taxRates);
                    }
                }
                items.add(item);
            }
            menuItemsResponse.setCatalogItems(items);
        } catch (Exception ex) {
            String appData;
            // itemJson is non-null once the loop has started, so the report names the item that
            // failed. A failure in the top-level fields gives the generic message instead.
            if (itemJson != null) {
                appData = String.format("Error parsing item response: %s", itemJson.toString());
            } else {
                appData = "Error parsing items response";
            }
            Log.e(TAG, "Error parsing menu items response: " + ex.getMessage(), ex);
            // Reports the failure to the client exception log as well as to Logcat.
            CCUtils.logClientException(context, appData,ex);
            menuItemsResponse = null;
        }

        return menuItemsResponse;
    }
}

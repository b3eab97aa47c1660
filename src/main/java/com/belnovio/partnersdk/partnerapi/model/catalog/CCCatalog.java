/*
 * Gson model of a catalog of categories and items, plus lookup tables from SKU and from id to
 * item. Only setItems fills the tables; Gson writes the items field directly, so after plain
 * deserialization they stay empty until setItems is called. getCategoryById and getItemById scan
 * the lists instead and return the first match or null.
 */
package com.belnovio.partnersdk.partnerapi.model.catalog;

import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;
import java.util.List;

public class CCCatalog {

    @SerializedName("categories")
    private List<CCCategory> categories;

    @SerializedName("items")
    private List<CCCatalogItem> items;

    @SerializedName("defaultImages")
    private CCCatalogDefaultImage defaultImages;

    /**
     * Hashtable rejects null keys and values, so every item passed to setItems needs a non-null
     * SKU and id.
     */
    private Hashtable<String, CCCatalogItem> itemSkuMap = new Hashtable<>();
    private Hashtable<String, CCCatalogItem> itemIdMap = new Hashtable<>();

    public List<CCCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<CCCategory> categories) {
        this.categories = categories;
    }

    public List<CCCatalogItem> getItems() {
        return items;
    }

    /**
     * Example: items A (sku X, id 1) and B (sku X, id 2) give itemSkuMap {X→A} and itemIdMap
     * {1→A}, so B is in neither map, though getItemById("2") still finds it. The maps are never
     * cleared, so a second call keeps earlier entries.
     */
    public void setItems(List<CCCatalogItem> itemList) {
        this.items = itemList;

        // only the first item seen for each SKU is indexed
        for(CCCatalogItem cItem : itemList){
            if(!itemSkuMap.containsKey(cItem.getSku())) {
                itemSkuMap.put(cItem.getSku(), cItem);
                itemIdMap.put(cItem.getId(), cItem);
            }
        }
    }

    public Hashtable<String, CCCatalogItem> getItemSkuMap(){
        return itemSkuMap;
    }

    public Hashtable<String, CCCatalogItem> getItemIdMap(){
        return itemIdMap;
    }

    public CCCategory getCategoryById(String categoryId){
        CCCategory category = null;

        for(CCCategory cat : categories){
            if(cat.getId().equals(categoryId)){
                category = cat;
                break;
            }
        }

        return category;
    }

    public CCCatalogItem getItemById(String menuItemId){
        CCCatalogItem menuItem = null;

        for(CCCatalogItem mi : items){
            if(mi.getId().equals(menuItemId)){
                menuItem = mi;
                break;
            }
        }

        return menuItem;
    }

    public CCCatalogDefaultImage getDefaultImages() {
        return defaultImages;
    }

    public void setDefaultImages(CCCatalogDefaultImage defaultImages) {
        this.defaultImages = defaultImages;
    }
}

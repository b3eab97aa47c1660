package com.belnovio.partnersdk.partnerapi.model.catalog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CCCatalogHelper {

    public static final String TAG = "CCCatalogHelper";

    /**
     * Returns the first category with that id, or null.
     */
    private static CCCategory lookupCategory(List<CCCategory> categories, String catId){
        CCCategory category = null;

        for(CCCategory cat : categories){
            if(cat.getId().equals(catId)){
                category = cat;
                break;
            }
        }

        return category;
    }

    /**
     * Returns the first group with that id, or null.
     */
    private static CCModifierGroupDef lookupModifierGroup(List<CCModifierGroupDef> modifierGroups, String grpId){
        CCModifierGroupDef group = null;

        for(CCModifierGroupDef grp : modifierGroups){
            if(grp.getId().equals(grpId)){
                group = grp;
                break;
            }
        }

        return group;
    }

    /**
     * Mutates the passed items and categories in place. The returned catalog holds those same
     * objects. An item may keep a category id that matches no category.
     */
    public static CCCatalog assembleCatalog(final Hashtable<String, CCModifierGroupDef> modifiersGroupMap,
                                            final List<CCCategory> categories,
                                            final List<CCCatalogItem> items,
                                            final Hashtable<String, List<String>> categoriesMap){

        CCCatalog catalog = new CCCatalog();

        /*
        Connect the modifiers and groups up with their items. Note that multiple items can use the same modifier
        group, so cloning is necessary at this point.
         */
        for(CCCatalogItem item : items){

            // connect up item with defined categories
            if(categoriesMap.containsKey(item.getId())){
                List<String> itemCategories = categoriesMap.get(item.getId());
                item.setCategories(itemCategories);

                // establish categories to items relationship
                for(String catId : itemCategories){
                    CCCategory category = lookupCategory(categories, catId);
                    if(category != null) {
                        List<String> catItems = category.getItems();
                        // Appends to whatever list the category already has. Running this twice on
                        // the same lists duplicates item ids.
                        if(catItems == null) catItems = new ArrayList<>();
                        catItems.add(item.getId());
                        category.setItems(catItems);
                    }
                }
            }

            // connect up item with modifier group defined by definition list
            List<CCModifierGroupDef> itemModifiers = item.getModifierGroups();
            if(itemModifiers != null && itemModifiers.size() > 0){

                List<CCModifierGroupDef> itemMods = new ArrayList<>();
                for(CCModifierGroupDef modGrp : itemModifiers){
                    // The item's own groups serve only as ids here. Each is replaced by the full
                    // definition from the map, and ids missing from the map are dropped.
                    CCModifierGroupDef def = modifiersGroupMap.get(modGrp.getId());
                    if(def != null){
                        CCModifierGroupDef newDef  = def.clone(new CCModifierGroupDef());
                        itemMods.add(newDef);
                    }
                }

                // finalize by attaching the list to the item
                item.setModifierGroups(itemMods);
            }
        }

        /*
        Prune categories that have no items
         */
        List<CCCategory> catsWithItems = new ArrayList<CCCategory>();
        // Item lists filled before this call also count, so such categories survive pruning.
        for(CCCategory cat : categories){
            if(cat.getItems() != null && cat.getItems().size() > 0){
                catsWithItems.add(cat);
            }
        }

        /*
        Load catalog and return catalog
         */

        catalog.setCategories(catsWithItems);
        // Goes through setItems so the SKU and id indexes get built. A null SKU or id throws here.
        catalog.setItems(items );

        return catalog;
    }
}

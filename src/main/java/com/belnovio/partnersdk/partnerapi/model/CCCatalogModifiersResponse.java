/*
 * Parses one page of modifier groups and their nested modifiers from a JSON string. For each data
 * entry, deserialize builds a CCModifierGroupDef with id, external id, name, display name, sort
 * order and min/max limits. When the entry has a modifiers array, it also builds one CCModifier
 * per element carrying the group's id. Only groups that have a modifiers key are added to the
 * result, and any exception is logged and makes the whole result null.
 */
package com.belnovio.partnersdk.partnerapi.model;

import android.util.Log;

import com.belnovio.partnersdk.partnerapi.model.catalog.CCModifier;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCModifierGroupDef;
import com.belnovio.partnersdk.utilities.CCUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CCCatalogModifiersResponse {
    private static final String TAG = "ModifiersResponse";
    List<CCModifierGroupDef> modifierGroups;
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

    public List<CCModifierGroupDef> getModifierGroups() {
        return modifierGroups;
    }

    public void setModifierGroups(List<CCModifierGroupDef> modifierGroups) {
        this.modifierGroups = modifierGroups;
    }

    public static CCCatalogModifiersResponse deserialize(String jsonStr) {
        CCCatalogModifiersResponse resp = new CCCatalogModifiersResponse();
        List<CCModifierGroupDef> modifierGroups = new ArrayList<>();
        try {
            JSONObject jsonResponse = new JSONObject(jsonStr);
            resp.total = jsonResponse.getInt("total");
            resp.size = jsonResponse.getInt("size");
            resp.page = jsonResponse.getInt("page");

            JSONArray data = jsonResponse.getJSONArray("data");
            for (int i=0; i<data.length(); i++) {
                JSONObject groupJson = data.getJSONObject(i);
                CCModifierGroupDef def = new CCModifierGroupDef();
                // id and external_id default to an empty string, but title and sort_order are
                // required.
                def.setId(groupJson.optString("id", ""));
                def.setExternalId(groupJson.optString("external_id", ""));
                def.setName(groupJson.getString("title"));
                // A group with title "Sauces" and no online_name gets the display name "Sauces".
                String onlineName = groupJson.optString("online_name", "");
                if (!CCUtils.isStringEmpty(onlineName)) {
                    def.setDisplayName(onlineName);
                } else {
                    def.setDisplayName(def.getName());
                }
                def.setSortOrder(groupJson.getInt("sort_order"));
                // A missing max_allowed or min_required becomes 0.
                def.setMaximum(groupJson.optInt("max_allowed", 0));
                def.setMinimum(groupJson.optInt("min_required", 0));

                if (groupJson.has("modifiers")) {
                    JSONArray modJsonArray = groupJson.getJSONArray("modifiers");
                    // Each modifier requires id, external_id, title, price, is_pinned and
                    // sort_order, with is_pinned read through getBoolean.
                    for (int j=0; j<modJsonArray.length(); j++) {
                        JSONObject modJson = modJsonArray.getJSONObject(j);
                        CCModifier modifier = new CCModifier();
                        modifier.setId(modJson.getString("id"));
                        modifier.setExternalId(modJson.getString("external_id"));
                        modifier.setName(modJson.getString("title"));
                        String modOnlineName = modJson.optString("online_name", "");
                        if (!CCUtils.isStringEmpty(modOnlineName)) {
                            modifier.setDisplayName(modOnlineName);
                        } else {
                            modifier.setDisplayName(modifier.getName());
                        }
                        modifier.setPricePerUnit(modJson.getInt("price"));
                        modifier.setPinned(modJson.getBoolean("is_pinned"));
                        modifier.setSortOrder(modJson.getInt("sort_order"));
                        // Uses the id set on the group above, so modifiers of a group that had no
                        // id get an empty group id.
                        modifier.setModifierGroupId(def.getId());

                        def.addModifier(modifier);
                    }
                    // This sits inside the has("modifiers") branch, so a group without that key is
                    // parsed but left out. A group with an empty modifiers array is still added.
                    modifierGroups.add(def);
                }
            }
            resp.setModifierGroups(modifierGroups);
        } catch (Exception ex) {
            Log.e(TAG, "Error parsing modifier response: " + ex.getMessage(), ex);
            resp = null;
        }

        return resp;
    }
}

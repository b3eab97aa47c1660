/*
 * Holds the reward catalog items and caches the whole object as a JSON string in shared
 * preferences under the key "reward_catalog".
 */
package com.belnovio.partnersdk.partnerapi.model;

import android.content.Context;

import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class RewardCatalog implements Serializable {

    private ArrayList<RewardCatalogItem> rewards;

    public ArrayList<RewardCatalogItem> getRewards() {
        return rewards;
    }

    public void setRewards(ArrayList<RewardCatalogItem> rewards) {
        this.rewards = rewards;
    }

    // Caching utilities
    public void serialize(Context context){
        // Writes this object, rewards included, through JSONUtil; deserialize reverses it.
        String serializedCatalog = JSONUtil.serialize(this);
        CCUtils.saveSharedPreference(context, "reward_catalog", serializedCatalog);
    }

    public static void clearSerializedCache(Context context){
        CCUtils.saveSharedPreference(context, "reward_catalog", null);
    }

    /**
     * Returns null when nothing is cached, so callers must check the result before use.
     */
    public static RewardCatalog deserialize(Context context){
        RewardCatalog result = null;
        // A missing preference falls back to the empty string, which skips parsing and leaves the
        // result null.
        String jsonCatalog = CCUtils.getSharedPreference(context, "reward_catalog", "");
        if(!CCUtils.isStringEmpty(jsonCatalog)){
            result = JSONUtil.deserialize(jsonCatalog, RewardCatalog.class);
        }

        return result;
    }
}

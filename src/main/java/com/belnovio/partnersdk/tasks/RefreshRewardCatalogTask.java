/*
 * Downloads the reward catalog on a worker thread, writes it to local storage and marks it
 * initialized in shared preferences, with a toast before and after. All steps run in order inside
 * one try block. As a result, the initialized flag is set only after serialize returns, and a
 * failure at any step skips the steps after it.
 */
package com.belnovio.partnersdk.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.belnovio.partnersdk.R;
import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.PartnerApiException;
import com.belnovio.partnersdk.partnerapi.model.RewardCatalog;
import com.belnovio.partnersdk.utilities.AppConstants;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.PartnerSDKHelper;
import com.belnovio.partnersdk.utilities.ToastUtils;

public class RefreshRewardCatalogTask extends AsyncTask<Void, Void, RewardCatalog> {

    private static final String TAG = "RewardCatalogTass";

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ToastUtils.showToast(PartnerSDKHelper.getAppContext(), CCUtils.getStringValue(PartnerSDKHelper.getAppContext(), R.string.customer_lookup_text3));
    }

    @Override
    protected void onPostExecute(RewardCatalog rewardCatalog) {
        super.onPostExecute(rewardCatalog);
    }

    @Override
    protected RewardCatalog doInBackground(Void... params) {

        RewardCatalog rewardCatalog = null;
        try
        {
            rewardCatalog = PartnerApiController.getRewardCatalog();

            rewardCatalog.serialize(PartnerSDKHelper.getAppContext());

            CCUtils.saveSharedPreference(PartnerSDKHelper.getAppContext(), AppConstants.CATALOG_INITIALIZED, true);

            ToastUtils.showToast(PartnerSDKHelper.getAppContext(), "Reward catalog refreshed.");
        }
        catch(Exception e) {
            Log.e(TAG, "Error retrieving reward catalog: " + e.getMessage(), e);
            // Only a PartnerApiException carrying code 110 clears the stored catalog; any other
            // failure leaves the previous copy in place. The returned catalog is null if the fetch
            // itself failed, but it can be non-null when a later step threw.
            if(e instanceof PartnerApiException){
                if(((PartnerApiException)e).getCode() == 110) {
                    RewardCatalog.clearSerializedCache(PartnerSDKHelper.getAppContext());
                }
            }
        }

        return rewardCatalog;
    }


}

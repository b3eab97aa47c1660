/*
 * Fetches the restaurant location for a channel off the main thread while a progress dialog is
 * shown. onPreExecute opens the dialog on the UI thread, doInBackground calls the partner API on a
 * worker thread, and onPostExecute closes the dialog whatever the result. The fetched Location is
 * only returned as the task result; this class does not store it anywhere.
 */
package com.belnovio.partnersdk.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.belnovio.partnersdk.R;
import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.model.restaurant.Location;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.DialogUtils;
import com.belnovio.partnersdk.utilities.PartnerSDKHelper;

public class RefreshLocationTask extends AsyncTask<Void, Void, Location> {

    private final String TAG = "RefreshLocationTask";
    private final String channel;

    public RefreshLocationTask(String channel) {
        this.channel = channel;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.i(TAG, "Getting location information");
        DialogUtils.startProgressDialog(PartnerSDKHelper.getAppContext(), R.string.signingin_text2);

    }

    @Override
    protected void onPostExecute(Location location) {
        super.onPostExecute(location);
        DialogUtils.stopProgressDialog();
    }

    @Override
    protected Location doInBackground(Void... params) {

        // This stays null when the API call throws, so a failed fetch yields a null result instead
        // of an exception.
        Location location = null;
        try
        {
            location = PartnerApiController.getRestaurantLocation(channel);
        }
        catch(Exception ex) {
            Log.e(TAG, "Error getting location in RefreshLocationTask.", ex);
            CCUtils.logClientException(PartnerSDKHelper.getAppContext(), "Error getting location in RefreshLocationTask.", ex);
        }

        return location;
    }
}

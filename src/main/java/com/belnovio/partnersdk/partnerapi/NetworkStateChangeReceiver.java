/*
 * Reacts to connectivity-change broadcasts by asking CCUtils whether a connection exists. It shows
 * a long toast, with the app name, saying whether the connection was lost or regained, and passes
 * the result to PartnerApiController's internet-connection flag.
 */
package com.belnovio.partnersdk.partnerapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.ToastUtils;

public class NetworkStateChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!CCUtils.isInternetConnectionAvailable(context)) {

			ToastUtils.showLongToast(context, CCUtils.getAppName(context) + " has lost internet connection.");
			PartnerApiController.setInternetConnectionFlag(false);
		} else {
			ToastUtils.showLongToast(context, CCUtils.getAppName(context) + " is now connected to the internet.");
			PartnerApiController.setInternetConnectionFlag(true);
		}
	}

	// check network connection
	private boolean isInternetAvailable(Context context) {
		// Returns true only when an active network exists and is both available and connected; a
		// null active network, as when no network is up, gives false.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
			// internet is connected
			return true;
		} else {
			// internet is not connected
			return false;
		}
	}
}

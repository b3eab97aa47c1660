package com.belnovio.storekiosk.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check for the kiosk screens. It only asks the connectivity service, so it does not
 * block on a host lookup and may be called on the main thread.
 */
public class Connector {

    /**
     * Checks whether the device has an active network that is both available and connected.
     *
     * @param context The current context.
     * @return true when such a network exists, else false.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
    }
}

package com.belnovio.partnersdk.utilities.restaurant;

import android.util.Log;

import com.belnovio.partnersdk.partnerapi.model.restaurant.Location;
import com.belnovio.partnersdk.tasks.RefreshLocationTask;
import com.belnovio.partnersdk.utilities.PartnerSDKHelper;
import com.belnovio.partnersdk.utilities.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RestaurantHelper {
	public static final String TAG = "RestaurantHelper";

	private static Object mLocationLock = new Object();
	/**
	 * Refresh period in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, which is 24 hours.
	 */
	private static int mLocationInterval = 1000 * 60 * 60 * 24;
	
	/**
	 * Looks in memory first, then in the database, then does a blocking remote fetch. The lock is
	 * held throughout, so concurrent callers wait for one refresh. Returns null if every source
	 * fails.
	 */
	public static Location getLocation(final String channel) {
		synchronized (mLocationLock) {
			if (Location.getInstance() == null) {
				Location location = LocationPersistenceHelper.getInstance().retrieveLocation();
				if (location == null) {
					// Location is not available, so we'll refresh and wait.  The UI should reinitialize again
					// once the refresh is complete.
					doRefreshLocation(channel);
				} else {
					// Store the location in memory for subsequent calls.
					Location.setInstance(location);
				}
			}
			return Location.getInstance();
		}
	}
	public static void setLocation(final Location location) {
		synchronized (mLocationLock) {
			// The in-memory instance is set before saving, so it stays set even when the save
			// fails; that failure only logs and shows a toast.
			Location.setInstance(location);
			try {
				LocationPersistenceHelper.getInstance().saveLocation(location);
			} catch (Exception ex) {
				Log.e(TAG, "Error refreshing location.", ex);
				ToastUtils.showToast(PartnerSDKHelper.getAppContext(), "Error refreshing restaurant location.");
			}
		}
	}

	
	private static void doRefreshLocation(String channel) {
		try {
			// Retrieve the Location information from the partner application.
			Log.i(TAG, "Fetching location information from partner API.");
            ToastUtils.showToast(PartnerSDKHelper.getAppContext(), "Refreshing restaurant location.");
            RefreshLocationTask locationTask = new RefreshLocationTask(channel);
			// get() blocks the calling thread until the task has finished.
			Location location = locationTask.execute().get();
			// Store the location in memory for subsequent calls.
			Location.setInstance(location);
			LocationPersistenceHelper.getInstance().saveLocation(location);
			// Store the location as read back from the database.
			Location.setInstance(LocationPersistenceHelper.getInstance().retrieveLocation());
            ToastUtils.showToast(PartnerSDKHelper.getAppContext(), "Restaurant location refreshed.");
		} catch (Exception ex) {
			Log.e(TAG, "Error refreshing location.", ex);
            ToastUtils.showToast(PartnerSDKHelper.getAppContext(), "Error refreshing restaurant location.");
		}
	}

    /**
     * The refreshes run on the Timer's own thread, under the location lock, so the caller's thread
     * is never blocked by the fetch. The first refresh is immediate, then one runs per interval.
     * Each call starts another Timer.
     */
    public void refreshLocation(final String channel) {
        Timer timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (mLocationLock) {
                    doRefreshLocation(channel);
                }
            }
        };
        timer.schedule(doAsynchronousTask, 0, mLocationInterval);
    }

}

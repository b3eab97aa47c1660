package com.belnovio.partnersdk.utilities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.model.PredefinedList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Class PredefinedListsCache
 */
public class PredefinedListsCache {
    /**
     * The _lock.
     */
    private final Object _lock = new Object();

    /**
     * The predefinedLists.
     */
    private List<PredefinedList> predefinedLists;

    /**
     * The timer interval.
     */
    private int timerInterval;

    /**
     * The TAG.
     */
    private final String TAG = "PredefinedListsCache";

    /**
     * Initialize the cache and refresh with details from the server.
     *
     * @param timerInterval Refresh interval in milliseconds.  Values less than or equal to
     *                      zero will not auto-refresh the cache.
     */
    public PredefinedListsCache(int timerInterval)
    {
        // The list starts empty rather than null; until the first fetch completes, lookups use
        // the stored lists, if any.
        predefinedLists = new ArrayList<PredefinedList>();
        this.timerInterval = timerInterval;

        // Building an instance immediately starts a server fetch.
        initialize();
    }

    /**
     * Refresh the local cache with details from the server.
     */
    public void refresh()
    {
        Log.i(TAG, "PredefinedListsCache::refresh->Refreshing predefined list cache.");
        fetchPredefinedLists();
    }

    /**
     * Clear the local cache.
     */
    public static void clear()
    {
        // Only the "predefined_lists" preference is blanked. An existing instance's list stays in
        // memory.
        CCUtils.saveSharedPreference(PartnerSDKHelper.getAppContext(), "predefined_lists", "");
    }

    /**
     * Our cheap method of thread-safety.  Always use this method to work with the predefined list array.
     */
    private List<PredefinedList> getSafePredefinedLists()
    {
        // The stored JSON is read while the list is null or empty. Callers hold _lock.
        if(predefinedLists == null || predefinedLists.size() == 0)
        {
            String savedPredefinedLists = CCUtils.getSharedPreference(PartnerSDKHelper.getAppContext(),
                    "predefined_lists", "");
            if(!CCUtils.isStringEmpty(savedPredefinedLists))
            {
                PredefinedList[] predefinedLists = JSONUtil.deserialize(savedPredefinedLists, PredefinedList[].class);
                // The result is copied into an ArrayList because the fixed-size list from
                // Arrays.asList would reject clear() on the next refresh.
                this.predefinedLists = new ArrayList(Arrays.asList(predefinedLists));
            }
        }

        return this.predefinedLists;
    }

    /**
     * Indicates whether the local PredefinedList array is empty.
     * @return true, if the array is null or empty.
     */
    public boolean isCacheEmpty()
    {
        synchronized (_lock) {
            List<PredefinedList> safeList = getSafePredefinedLists();
            // A null list counts as empty.
            return safeList == null || safeList.size() == 0;
        }
    }

    /**
     * Retrieve the predefined lists that match the requested type.
     *
     * @param listType The list type to return.
     */
    public List<PredefinedList> getPredefinedLists(String listType)
    {
        // Matches are copied under the lock, so the caller owns the returned list.
        List<PredefinedList> _lists = new ArrayList<>();

        synchronized (_lock) {
            if(getSafePredefinedLists() != null) {
                for (PredefinedList list : getSafePredefinedLists()) {
                    // The list type must match exactly and is case-sensitive. listType must not be
                    // null.
                    if (listType.equals(list.getListType()))
                        _lists.add(list);
                }
            }
        }
        return _lists;
    }

    /**
     * Ensure the cache is refreshed and set a flag to keep refreshing at the specific interval.
     */
    private void initialize()
    {
        refresh();

        // Zero or a negative interval gives a single fetch with no refresh thread.
        if(timerInterval > 0)
        {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {

                    while(true) {
                        try {
                            // An interrupt only cuts the wait short. The loop refreshes and never
                            // exits.
                            Thread.sleep(timerInterval);
                        } catch(InterruptedException ex) {}

                        refresh();

                    }
                }
            });
            // As a daemon, this thread does not hold the process open.
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * Save the predefined list in the local array and in the local storage.
     */
    @SuppressLint("StaticFieldLeak")
    private void fetchPredefinedLists() {
        AsyncTask<String, String, String> myTask = new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {

                try
                {
                    // The fetch runs under _lock, so readers block until the new list and its
                    // stored JSON are both in place.
                    synchronized (_lock) {
                        // All list types are requested at once and filtered locally by
                        // getPredefinedLists.
                        List<PredefinedList> lists = PartnerApiController.getPredefinedLists("all");
                        // A null result or an exception keeps the previous list and the stored
                        // JSON.
                        if(lists != null)
                        {
                            PredefinedListsCache.this.predefinedLists.clear();
                            PredefinedListsCache.this.predefinedLists = lists;
                            String listJson = JSONUtil.serialize(lists);
                            CCUtils.saveSharedPreference(PartnerSDKHelper.getAppContext(),
                                    "predefined_lists", listJson);

                            ToastUtils.showToast(PartnerSDKHelper.getAppContext(), "Predefined List refreshed.");
                        }
                    }
                }
                catch (Exception e) {
                    Log.e(TAG, "Error getting predefined list: " + e.getMessage(), e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

            }
        };

        myTask.execute();

    }
}

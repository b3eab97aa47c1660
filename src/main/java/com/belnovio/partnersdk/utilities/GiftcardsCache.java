package com.belnovio.partnersdk.utilities;

import android.os.AsyncTask;
import android.util.Log;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.model.Giftcard;
import com.belnovio.partnersdk.partnerapi.model.SalesTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Class GiftcardsCache.
 */
public class GiftcardsCache {
    /**
     * The _lock.
     */
    private final Object _lock = new Object();

    /**
     * The giftcards.
     */
    private ArrayList<Giftcard> giftcards;

    /**
     * The timer interval.
     */
    private int timerInterval;

    /**
     * The TAG.
     */
    private final String TAG = "GiftcardsCache";

    /**
     * Initialize the cache and refresh with details from the server.
     *
     * @param timerInterval Refresh interval in milliseconds.  Values less than or equal to
     *                      zero will not auto-refresh the cache.
     */
    public GiftcardsCache(int timerInterval)
    {
        // The list starts empty rather than null; until the first server fetch completes,
        // isCacheEmpty and getGiftcards use the stored giftcards, if any.
        giftcards = new ArrayList<Giftcard>();
        this.timerInterval = timerInterval;

        // initialize calls refresh at once, so every new instance starts a server fetch.
        initialize();
    }

    /**
     * Refresh the local cache with details from the server.
     */
    public void refresh()
    {
        Log.i(TAG, "GiftcardsCache::refresh->Refreshing giftcard cache.");
        getGiftcardDefs();

    }

    /**
     * Clear the local cache.
     */
    public static void clear()
    {
        // Only the stored JSON is blanked. An existing instance keeps its in-memory list.
        CCUtils.saveSharedPreference(PartnerSDKHelper.getAppContext(), "giftcards", "");
    }

    /**
     * Our cheap method of thread-safety.  Always use this method to work with the giftcard array.
     */
    private ArrayList<Giftcard> getSafeGiftcards()
    {
        // The stored JSON is read while the list is null or empty. Callers hold _lock.
        if(giftcards == null || giftcards.size() == 0)
        {
            String savedGiftcards = CCUtils.getSharedPreference(PartnerSDKHelper.getAppContext(),
                    "giftcards", "");
            if(!CCUtils.isStringEmpty(savedGiftcards))
            {
                Giftcard[] giftcards = JSONUtil.deserialize(savedGiftcards, Giftcard[].class);
                // Arrays.asList gives a fixed-size list, and clear() on it would throw, so it is
                // copied into a new ArrayList.
                this.giftcards = new ArrayList(Arrays.asList(giftcards));
            }
        }

        return this.giftcards;
    }

    /**
     * Indicates whether the local CustomerGiftcard array is empty.
     * @return true, if the array is null or empty.
     */
    public boolean isCacheEmpty()
    {
        synchronized (_lock) {
            ArrayList<Giftcard> safeCardList = getSafeGiftcards();
            // A null list counts as empty.
            return safeCardList == null || safeCardList.size() == 0;
        }
    }

    /**
     * Retrieve the Giftcard list relevant to the giftcards that can be used for the
     * ordertype (i.e., Pickup).
     *
     * @param orderType Determines the channel for which
     * the giftcard availability is being determined.
     */
    public List<Giftcard> getGiftcards(SalesTransaction.OrderType orderType)
    {
        // The copy is filled under the lock and returned outside it, so a later refresh does not
        // change the caller's list.
        List<Giftcard> _giftcards = new ArrayList<>();

        synchronized (_lock) {
            if(getSafeGiftcards() != null) {
                for (Giftcard giftcard : getSafeGiftcards()) {
                    if (giftcard.isChannelAllowed(orderType))
                        _giftcards.add(giftcard);
                }
            }
        }
        return _giftcards;
    }

    /**
     * Ensure the cache is refreshed and set a flag to keep refreshing at the specific interval.
     */
    private void initialize()
    {
        refresh();

        // With zero or a negative interval, only the initial fetch runs.
        if(timerInterval > 0)
        {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {

                    while(true) {
                        try {
                            // An interrupt is swallowed and the loop goes on to refresh. This loop
                            // has no exit.
                            Thread.sleep(timerInterval);
                        } catch(InterruptedException ex) {}

                        refresh();

                    }
                }
            });
            // As a daemon, this thread does not keep the process alive on its own.
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * Save the giftcard in the local array and in the local storage.
     */
    private void getGiftcardDefs() {
        AsyncTask<String, String, String> myTask = new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }



            @Override
            protected String doInBackground(String... params) {

                try
                {
                    // The server call runs while holding _lock, so readers wait for the whole
                    // fetch. The swapped list and the stored JSON therefore change together.
                    synchronized (_lock) {
                        ArrayList<Giftcard> giftcards = PartnerApiController.getGiftCardDefinitions();
                        // A null result or an exception leaves both the previous list and the
                        // stored JSON in place.
                        if(giftcards != null)
                        {
                            GiftcardsCache.this.giftcards.clear();
                            GiftcardsCache.this.giftcards = giftcards;
                            String giftcardsJson = JSONUtil.serialize(giftcards);
                            CCUtils.saveSharedPreference(PartnerSDKHelper.getAppContext(),
                                    "giftcards", giftcardsJson);

                            // This runs on a background thread, so ToastUtils posts the toast to
                            // the main thread.
                            ToastUtils.showToast(PartnerSDKHelper.getAppContext(), "Giftcards refreshed.");
                        }
                    }
                }
                catch (Exception e) {
                    Log.e(TAG, "Error getting giftcards: " + e.getMessage(), e);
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

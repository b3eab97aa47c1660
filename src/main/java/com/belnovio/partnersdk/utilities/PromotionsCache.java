package com.belnovio.partnersdk.utilities;

import android.os.AsyncTask;
import android.util.Log;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.model.Promotion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Caches promotions in memory and in the "promotions" preference. When given a positive interval,
 * it refreshes them on a daemon thread.
 */
public class PromotionsCache {

    private final Object promoLock = new Object();

    private ArrayList<Promotion> promotions;

    private int timerInterval;

    private final String TAG = "PromotionsCache";

    /**
     * Construction starts a server fetch at once, and with a positive interval it also starts a
     * refresh thread.
     */
    public PromotionsCache(int timerInterval)
    {
        promotions = new ArrayList<Promotion>();
        this.timerInterval = timerInterval;

        initialize();
    }

    public void refresh()
    {
        Log.i(TAG, "PromotionsCache::refresh->Refreshing promotion cache.");
        getPromotions();

    }

    /**
     * Only the stored JSON is blanked. An existing instance's list is untouched.
     */
    public static void clear()
    {
        CCUtils.saveSharedPreference(PartnerSDKHelper.getAppContext(), "promotions", "");
    }

    /**
     * Our cheap method of thread-safety.  Always use this method to work with the promotion array.
     */
    private ArrayList<Promotion> getSafePromotions()
    {
        // This also reloads when the list is empty, so a new instance serves the stored promotions
        // before its first fetch completes. Callers hold promoLock.
        if(promotions == null || promotions.size() == 0)
        {
            String savedPromos = CCUtils.getSharedPreference(PartnerSDKHelper.getAppContext(),
                    "promotions", "");
            if(!CCUtils.isStringEmpty(savedPromos))
            {
                Promotion[] promos = JSONUtil.deserialize(savedPromos, Promotion[].class);
                // The result is copied into an ArrayList because the fixed-size list from
                // Arrays.asList would reject the clear() in the next fetch.
                promotions = new ArrayList(Arrays.asList(promos));
            }
        }

        return promotions;
    }

    /**
     * Retrieve a list the valid promotions for the current app version. The valid promotions
     * result only includes the instant promotions the customer has qualified for.  The
     * ignoreTime overrides the validity period, allowing any promotion that is currently in
     * effect to be returned.
     *
     * @param ignoreTime overrides the expected validity period for the promotion, allowing promotions
     *                   outside of the current validity period to be returned.
     *
     * @return A list of the valid instant promotions
     */
    public List<Promotion> getValidInstantPromotions(boolean ignoreTime)
    {
        // The result is built under the lock and belongs to the caller.
        List<Promotion> instantPromos = new ArrayList<Promotion>();

        synchronized (promoLock) {
            List<Promotion> prodLevel = new ArrayList<Promotion>();
            List<Promotion> orderLevel = new ArrayList<Promotion>();
            if(getSafePromotions() != null) {
                for (Promotion promotion : getSafePromotions()) {
                    // The promotion type is compared ignoring case, but applyDiscountTo must equal
                    // "order" exactly. Any other value is treated as product-level.
                    if (promotion.getPromotionType().equalsIgnoreCase("instant")
                            && promotion.doesPromotionApply(ignoreTime)) {
                        if (promotion.getApplyDiscountTo().equals("order"))
                            orderLevel.add(promotion);
                        else
                            prodLevel.add(promotion); //product-level
                    }
                }
                // Product-level promotions come before order-level ones, and each group keeps the
                // server order. For example, server order [order A, product B, product C] returns
                // [B, C, A].
                if (prodLevel.size() > 0)
                    instantPromos.addAll(prodLevel);
                if (orderLevel.size() > 0)
                    instantPromos.addAll(orderLevel);
            }
        }
        return  instantPromos;
    }

    /**
     * Retrieve a list the valid promotions for the current app version.  The ignoreTime param
     * overrides the validity period, allowing any promotion whose start date is in
     * the past to be returned.
     *
     * @param ignoreTime overrides the expected validity period for the promotion, allowing promotions
     *                   outside of the current validity period to be returned.
     *
     * @return A list of the all valid promotions
     */
    public List<Promotion> getAllValidPromotions(boolean ignoreTime)
    {
        // Every promotion type is included, filtered only by doesPromotionApply.
        List<Promotion> validPromos = new ArrayList<Promotion>();

        synchronized (promoLock) {
            if(getSafePromotions() != null) {
                for (Promotion promotion : getSafePromotions()) {
                    if (promotion.doesPromotionApply(ignoreTime)) {
                        validPromos.add(promotion);
                    }
                }
            }
        }
        return  validPromos;
    }

    /**
     * Retrieve a list the the instant promotions for the current app version
     */
    public List<Promotion> getAllInstantPromotions()
    {
        // The validity period is not checked here. Every instant promotion is returned.
        List<Promotion> instantPromos = new ArrayList<Promotion>();

        synchronized (promoLock) {
            if(getSafePromotions() != null) {
                for (Promotion promotion : getSafePromotions()) {
                    if (promotion.getPromotionType().equalsIgnoreCase("instant")) {
                        instantPromos.add(promotion);
                    }
                }
            }
        }
        return  instantPromos;
    }

    /**
     * Retrieve a list the valid points promotions for the current app version.  The ignoreTime param
     * overrides the validity period, allowing any promotion whose start date is in
     * the past to be returned.
     *
     * @param ignoreTime overrides the expected validity period for the promotion, allowing promotions
     *                   outside of the current validity period to be returned.
     *
     * @return A list of the all valid promotions
     */
    public List<Promotion> getValidPointsPromotions(boolean ignoreTime)
    {
        // The type must equal "points", ignoring case, and the promotion must apply.
        List<Promotion> pointsPromos = new ArrayList<Promotion>();

        synchronized (promoLock) {
            if(getSafePromotions() != null) {
                for (Promotion promotion : getSafePromotions()) {
                    if (promotion.getPromotionType().equalsIgnoreCase("points")
                            && promotion.doesPromotionApply(ignoreTime)) {
                        pointsPromos.add(promotion);
                    }
                }
            }
        }
        return  pointsPromos;
    }

    /**
     * Ensure the cache is refreshed and set a flag to keep refreshing at the specific interval.
     */
    private void initialize()
    {
        refresh();

        // With zero or a negative interval, only the initial fetch in refresh runs.
        if(timerInterval > 0)
        {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {

                    while(true) {
                        try {
                            // An interrupt is swallowed and the refresh still runs. The loop never
                            // ends.
                            Thread.sleep(timerInterval);
                        } catch(InterruptedException ex) {}

                       refresh();
                    }
                }
            });
            // As a daemon, this thread does not keep the process alive.
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * Save the promotions in the local array and in the local storage.
     */
    private void getPromotions() {
        AsyncTask<String, String, String> myTask = new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }



            @Override
            protected String doInBackground(String... params) {

                try
                {
                    // The server call runs under promoLock, so readers wait until the new list and
                    // the stored JSON are both replaced.
                    synchronized (promoLock) {
                        ArrayList<Promotion> promos = PartnerApiController.getPromotions();
                        // A null result or an exception keeps the previous promotions and the
                        // stored JSON.
                        if(promos != null)
                        {
                            promotions.clear();
                            promotions = promos;
                            String promoJson = JSONUtil.serialize(promos);
                            CCUtils.saveSharedPreference(PartnerSDKHelper.getAppContext(),
                                    "promotions", promoJson);

                            ToastUtils.showToast(PartnerSDKHelper.getAppContext(), "Promotions refreshed.");
                        }
                    }

                }
                catch (Exception e) {
                    Log.e(TAG, "Error getting promotions: " + e.getMessage(), e);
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

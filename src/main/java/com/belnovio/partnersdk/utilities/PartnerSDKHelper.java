package com.belnovio.partnersdk.utilities;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.model.RewardCatalog;
import com.belnovio.partnersdk.tasks.RefreshRewardCatalogTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Helper class for the Partner Service methods.
 *
 */
public class PartnerSDKHelper {

    /**
     * The reward catalog.
     */
    private static RewardCatalog mRewardCatalog = null;
    /**
     * Guards every read and replacement of mRewardCatalog.
     */
    private static Object mRewardCatalogLock = new Object();

    public static final String TAG = "PartnerSDKHelper";

    /**
     * The application context which instantiated the helper class.
     */
    private static Context mAppContext;

    /**
     * The promotion cache.
     */
    private static PromotionsCache mPromotions = null;

    /**
     * The giftcard cache.
     */
    private static GiftcardsCache mGiftcardDefs = null;

    /**
     * The the predefined list cache.
     */
    private static PredefinedListsCache mPredefinedListsCache = null;

    /**
     * The refresh intervals for the various caches/lists.
     */
    private static int mRewardCatalogInterval = 1000 * 60 * 60;
    private static Timer mRewardCatalogTimer = null;
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, one hour. These defaults apply when a cache is created before
     * initializeCache sets the intervals.
     */
    private static int mPromotionsInterval = 1000 * 60 * 60;
    private static int mGiftcardInterval = 1000 * 60 * 60;

    private static int mPredefinedListInterval = 1000 * 60 * 60;

    /**
     * Initializes the API controller and local storage with the appropriate URL and credentials.
     *
     * @param context The application context (to access shared memory).
     * @param baseUrl The URL to the CC instance API endpoint.
     * @param partnerId Your assigned user id.
     * @param partnerSecret Your assigned password.
     */
    public static void initializeApiController(Context context, String baseUrl, String partnerId,
                                               String partnerSecret, AppConstants.AuthenticationUserIdType userIdType, AppConstants.ClientType clientType)
    {
        // This must run before any cache or toast, because both read getAppContext. While the
        // context is null, toasts are skipped.
        mAppContext = context;
        PartnerApiController.initializeApiClient(context, baseUrl, partnerId, partnerSecret, userIdType, clientType);
    }

    /**
     * Initializes the API controller and local storage with the appropriate URL and credentials.
     *
     * @param context The application context (to access shared memory).
     * @param baseUrl The URL to the CC instance API endpoint.
     * @param partnerId Your assigned user id.
     * @param partnerSecret Your assigned password.
     * @param force If set to true, the shared preferences will be overwritten with the current values, else they
     *                    will only be overwritten for new devices.
     */
    public static void initializeApiController(Context context, String baseUrl, String partnerId,
                                               String partnerSecret, AppConstants.AuthenticationUserIdType userIdType,
                                               AppConstants.ClientType clientType, boolean force)
    {
        mAppContext = context;
        PartnerApiController.initializeApiClient(context, baseUrl, partnerId,
                partnerSecret, userIdType, clientType, force);
    }

    /**
     * Ensures that all caches which are not yet defined are created.  The
     * timer interval indicates when and how often the caches are refreshed.
     *
     * @param rewardsRefreshInterval The refresh interval for the RewardCatalog
     *                              {@link #getRewardCatalog getRewardCatalog}
     * @param promotionsRefreshInterval The refresh interval for the PromotionsCache
     *                             {@link PromotionsCache#getAllValidPromotions getAllValidPromotions}
     *                             {@link PromotionsCache#getValidPointsPromotions getValidPointsPromotions}
     *                             {@link PromotionsCache#getValidInstantPromotions getValidInstantPromotions}
     *                             {@link PromotionsCache#getAllInstantPromotions getAllInstantPromotions}
     * @param giftcardRefreshInterval The refresh interval for the GiftcardsCache
     */
    public static void initializeCache(int rewardsRefreshInterval, int promotionsRefreshInterval,
                                       int giftcardRefreshInterval)
    {
        // The intervals are stored before the caches are created so that new caches use them. A
        // cache that already exists keeps the interval it was built with.
        mRewardCatalogInterval = rewardsRefreshInterval;
        mPromotionsInterval = promotionsRefreshInterval;
        mGiftcardInterval = giftcardRefreshInterval;

        // Nothing is shown if initializeApiController has not set the context yet.
        ToastUtils.showLongToast(getAppContext(), "Initializing all caches.");

        // Set the interval for the reward catalog to auto-refresh
        if(mRewardCatalog == null) {
            // The catalog and its timer are started only when no catalog is held in memory.
            refreshRewardCatalog();
        }

        if(mPromotions == null) {
            mPromotions = new PromotionsCache(mPromotionsInterval);
        }

        if(mGiftcardDefs == null)
        {
            mGiftcardDefs = new GiftcardsCache(mGiftcardInterval);
        }
    }

    /**
     * Ensures that all caches which are not yet defined are created.  The
     * timer interval indicates when and how often the caches are refreshed.
     *
     * @param rewardsRefreshInterval The refresh interval for the RewardCatalog
     *                              {@link #getRewardCatalog getRewardCatalog}
     * @param promotionsRefreshInterval The refresh interval for the PromotionsCache
     *                             {@link PromotionsCache#getAllValidPromotions getAllValidPromotions}
     *                             {@link PromotionsCache#getValidPointsPromotions getValidPointsPromotions}
     *                             {@link PromotionsCache#getValidInstantPromotions getValidInstantPromotions}
     *                             {@link PromotionsCache#getAllInstantPromotions getAllInstantPromotions}
     * @param giftcardRefreshInterval The refresh interval for the GiftcardsCache
     * @param predefinedListInterval The refresh interval for the PredefinedListsCache
     */
    public static void initializeCache(int rewardsRefreshInterval, int promotionsRefreshInterval,
                                       int giftcardRefreshInterval, int predefinedListInterval)
    {
        // The three-interval overload runs first, so the predefined list cache is created last.
        initializeCache(rewardsRefreshInterval, promotionsRefreshInterval, giftcardRefreshInterval);

        mPredefinedListInterval = predefinedListInterval;

        if(mPredefinedListsCache == null) {
            mPredefinedListsCache = new PredefinedListsCache(mPredefinedListInterval);
        }
    }

    /**
     * Gets the application context.
     *
     * @return the application context
     */
    public static Context getAppContext()
    {
        return mAppContext;
    }

    /**
     * Get the reward catalog (all definitions).
     *
     * @return the reward catalog
     */
    public static RewardCatalog getRewardCatalog() {

        // The lock is held across the disk load and any server fetch. doRefreshRewardCatalog takes
        // the same lock again, which Java monitors allow from the same thread.
        synchronized (mRewardCatalogLock) {
            // Load the stored catalog if it isn't in memory
            if (mRewardCatalog == null) {
                mRewardCatalog = RewardCatalog.deserialize(mAppContext);
            }

            // Fetch it from the server if it was never initialized
            if (mRewardCatalog == null) {

                // The server is asked only while "catalog_initialized" is false. If the flag is
                // true and nothing was stored, null is returned.
                boolean catalogInitialized = CCUtils.getSharedPreferenceAsBoolean(mAppContext,
                        "catalog_initialized", false);

                if (!catalogInitialized) {
                    doRefreshRewardCatalog();
                }
            }

            return  mRewardCatalog;
        }
    }

    /**
     * Refresh the local copy of the reward catalog.
     *
     */
    public static void fetchRewardCatalog()
    {
        doRefreshRewardCatalog();
    }

    /**
     * Retrieve the reward catalog from the server and cache it locally.
     *
     */
    private static void doRefreshRewardCatalog()
    {
        try {

            RefreshRewardCatalogTask catalogRefresher = new RefreshRewardCatalogTask();
            synchronized (mRewardCatalogLock) {
                // get() blocks the calling thread until the task finishes. On an exception, the
                // previous catalog is kept.
                mRewardCatalog = catalogRefresher.execute().get();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Error retrieving reward catalog.", e);
            ToastUtils.showLongToast(mAppContext, "Error retrieving reward catalog: " + e.getMessage());
        }
    }

    /**
     * Ensure the reward catalog is refreshed and set a flag to keep refreshing at the specific interval.
     */
    private static void refreshRewardCatalog()
    {
        doRefreshRewardCatalog();

        if(mRewardCatalogInterval > 0) {

            // A Handler built this way binds to the calling thread's Looper, so the scheduled
            // refreshes run on that thread, and it must have a Looper.
            final Handler handler = new Handler();
            // The timer of an earlier call is cancelled, so only one refresh timer runs.
            if (mRewardCatalogTimer != null)
                mRewardCatalogTimer.cancel();
            Timer timer = mRewardCatalogTimer = new Timer();

            final TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            doRefreshRewardCatalog();
                        }
                    });
                }
            };
            // With a delay of 0, the first timer run fires immediately, in addition to the direct
            // call above.
            timer.schedule(doAsynchronousTask, 0, mRewardCatalogInterval);
        }
    }

    /**
     * Get the promotion cache.  The promotion cache automatically
     * refreshes the promotions at the interval specified during
     * {@link #initializeCache(int, int, int)}.
     *
     * @return the promotions cache
     */
    public static PromotionsCache getPromotions()
    {
        // Created on demand with whatever promotions interval is current.
        if(mPromotions == null) {
            Log.w(TAG, "PartnerSDKHelper::getPromotions->Promotion cache is empty.  Creating it.");
            mPromotions = new PromotionsCache(mPromotionsInterval);
        }

        return mPromotions;
    }

    /**
     * Get the giftcard cache.  The giftcard cache automatically
     * refreshes the their definitions at the interval specified during
     * {@link #initializeCache(int, int, int)}.
     *
     * @return the giftcard cache
     */
    public static GiftcardsCache getGiftcardDefs()
    {
        // A missing cache is created; an empty one fetches again, keeping its one refresh thread.
        // Because the fetch is asynchronous, the returned cache may still be empty.
        if(mGiftcardDefs == null) {
            Log.w(TAG, "PartnerSDKHelper::getPromotions->CustomerGiftcard cache is empty.  Creating it.");
            mGiftcardDefs = new GiftcardsCache(mGiftcardInterval);
        } else if (mGiftcardDefs.isCacheEmpty()) {
            mGiftcardDefs.refresh();
        }

        return mGiftcardDefs;
    }

    /**
     * Get the predefined list cache.  The predefined list cache automatically
     * refreshes the predefined lists at the interval specified during
     * {@link #initializeCache(int, int, int, int)}.
     *
     * @return the predefined list cache
     */
    public static PredefinedListsCache getPredefinedListsCache()
    {
        // The same rule applies as for giftcards: an empty cache fetches again.
        if(mPredefinedListsCache == null) {
            Log.w(TAG, "PartnerSDKHelper::getPredefinedListsCache->PredefinedList cache is empty.  Creating it.");
            mPredefinedListsCache = new PredefinedListsCache(mPredefinedListInterval);
        } else if (mPredefinedListsCache.isCacheEmpty()) {
            mPredefinedListsCache.refresh();
        }

        return mPredefinedListsCache;
    }

    /**
     * Clear all local information from the device.
     *
     * Should be used only if unregistering the device.
     */
    public static void clearCache()
    {
        // The flag is reset to false so the next getRewardCatalog goes back to the server.
        mRewardCatalog = null;
        CCUtils.saveSharedPreference(getAppContext(), "reward_catalog", "");
        CCUtils.saveSharedPreference(getAppContext(), "catalog_initialized", false);

        mPromotions = null;
        PromotionsCache.clear();

        mGiftcardDefs = null;
        GiftcardsCache.clear();

        mPredefinedListsCache = null;
        PredefinedListsCache.clear();
    }
}

/*
 * Sets up process-wide services when the kiosk app starts and keeps a static reference to the
 * single application object. onCreate configures the Universal Image Loader caches, sets the
 * progress dialog style and reads the base URL from string resources. It then stores two shared
 * preferences and initializes the partner SDK API controller and its cache refresh intervals.
 * getInstance hands out the static reference, which is assigned in both the constructor and
 * onCreate.
 */
package com.belnovio.storekiosk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.belnovio.partnersdk.utilities.AppConstants;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.DialogUtils;
import com.belnovio.partnersdk.utilities.PartnerSDKHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class MyApp extends Application
{
    /**
     * Assigned as early as the constructor, so getInstance can return the object even before
     * onCreate has run.
     */
    private static MyApp  mInstance;
    public static final String TAG = MyApp.class.getSimpleName();
    private Context  mContext;

    public MyApp()
    {
        mInstance = this;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mInstance = this;
        // getAppContext returns this application context, and the preference, string and API setup
        // calls later in onCreate use it.
        mContext = this.getApplicationContext();

        // Initialize universal image loader
        StorageUtils.getCacheDirectory(this.getApplicationContext());
        int threadPriority = 4;
        // memoryCacheSizePercentage takes a percentage, so 25 gives the loader's memory cache a
        // quarter of the app's available heap.
        int memCacheSize = 25;  //25 % of available heap for application.
        // 50 * 1024 * 1024 = 52,428,800 bytes, which is 50 MB of disk cache.
        int diskCacheSize = 50 * 1024 * 1024;

        // Cached files get MD5-derived names, each image is kept at only one size in memory, and
        // LIFO runs the most recently queued loads first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
                .threadPriority(threadPriority)
                .memoryCacheSizePercentage(memCacheSize)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheSize(diskCacheSize)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(this.getApplicationContext()))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        // The shared ImageLoader has to be initialized with this configuration before any screen
        // asks it to display an image.
        ImageLoader.getInstance().init(config);

        DialogUtils.setProgressDialogStyle(R.style.CustomDialog);

        //Read the base URL from android strings xml.
        String baseUrl = CCUtils.getStringValue(mContext, R.string.domain);
        Log.i(TAG, "Base URL: " + baseUrl);

        String versionPrefix = "CC Store Kiosk";
        CCUtils.saveSharedPreference(mContext, "version_prefix", versionPrefix);
        // Check-in state is reset to the text "false" on every app start, because the preference
        // is stored as a string.
        CCUtils.saveSharedPreference(mContext, "billing_status", Boolean.toString(false));

        //Initialize API Controller
        PartnerSDKHelper.initializeApiController(mContext, baseUrl, "", "",
                AppConstants.AuthenticationUserIdType.Email, AppConstants.ClientType.Kiosk);

        //Initialize cache to every hour.
        initializeCache();
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        Log.i(TAG, "Terminating application instance.");
    }

    /**
     * Get the application context.
     *
     * @return The application context.
     */
    public Context getAppContext()
    {
        return mContext;
    }

    /**
     * Get the singleton instance of the application class.
     *
     * @return The instance of the class as a singleton.
     */
    public static MyApp getInstance()
    {
    	// When no instance has been assigned yet, the whole process exits rather than returning
    	// null.
    	if (mInstance == null)
        {
    		System.exit(0);
    	}
        return mInstance;
    }

    /**
     * Set cache refresh interval.
     */
    public void initializeCache()
    {
        // 1000 ms × 60 × 60 = 3,600,000 ms, one hour; rewards, promotions and gifts all get the
        // same interval.
        int rewards = 1000 * 60 * 60;
        int promotions = 1000 * 60 * 60;
        int gifts = 1000 * 60 * 60;
        PartnerSDKHelper.initializeCache(rewards, promotions, gifts);
    }
}

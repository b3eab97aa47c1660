/*
 * Shows Android toast messages on the main thread no matter which thread asks for them. showToast
 * and showLongToast drop the message when the context is null. On the main looper's thread they
 * show it at once; on any other thread they post it to a Handler on the main looper. Both go
 * through showToastMessage, which builds a ToastCompat toast whose listener logs a bad window
 * token at verbose level.
 */
package com.belnovio.partnersdk.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.belnovio.partnersdk.utilities.toast.BadTokenListener;
import com.belnovio.partnersdk.utilities.toast.ToastCompat;

/**
 * Utility methods for showing toasts.
 *
 */
public class ToastUtils {

    /**
     * The two public methods call this only on the main thread.
     */
    private static void showToastMessage(Context context, String text, int duration)
    {
       ToastCompat.makeText(context, text, duration)
                .setBadTokenListener(new BadTokenListener() {
                    @Override
                    public void onBadTokenCaught(@NonNull Toast toast) {
                        Log.v("BadTokenListener", toast.toString());
                    }
                }).show();
    }

    /**
     * Show a short toast with the specified string.
     *
     * @param context The context
     * @param text The text to display
     */
    public static void showToast(final Context context, final String text) {
        // A null context, as PartnerSDKHelper.getAppContext gives before initializeApiController
        // runs, makes this a silent no-op.
        if(context != null) {
            // Background callers, such as the caches' AsyncTask refreshes, take the posting
            // branch.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                showToastMessage(context, text, Toast.LENGTH_SHORT);
            } else {
                // The post runs later on the UI thread, so this call returns before the toast
                // appears.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        showToastMessage(context, text, Toast.LENGTH_SHORT);

                    }
                });
            }
        }
    }

    /**
     *  Show a long toast with the specified string.
     *
     * @param context The context.
     * @param text The text to display
     */
    public static void showLongToast(final Context context, final String text) {
        // Same path as showToast, only with the long duration.
        if(context != null) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {

                showToastMessage(context, text, Toast.LENGTH_LONG);

            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showToastMessage(context, text, Toast.LENGTH_LONG);
                    }
                });
            }
        }
    }

}

/*
 * Only the inner toast built by Toast.makeText is ever shown. The wrapper's show just forwards to
 * it.
 */
package com.belnovio.partnersdk.utilities.toast;

import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * A toast that reports a bad window token to its BadTokenListener instead of crashing.
 */
public class ToastCompat extends Toast {
    private final Toast toast;
    private BadTokenListener badTokenListener;

    private ToastCompat(Context context, Toast toast) {
        super(context);
        this.toast = toast;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        return new ToastCompat(context, Toast.makeText(context, text, duration));
    }

    public ToastCompat setBadTokenListener(BadTokenListener listener) {
        this.badTokenListener = listener;
        return this;
    }

    @Override
    public void show() {
        try {
            toast.show();
        } catch (WindowManager.BadTokenException e) {
            if (badTokenListener != null) {
                // The listener receives the inner toast, not this wrapper. With no listener set,
                // the exception is dropped without any report.
                badTokenListener.onBadTokenCaught(toast);
            }
        }
    }
}

package com.belnovio.partnersdk.utilities.toast;

import android.support.annotation.NonNull;
import android.widget.Toast;

/**
 * Annotated non-null, so callers must always pass a toast.
 */
public interface BadTokenListener
{
    /**
     * This method is called when a toast was shown, but its window has been removed.
     *
     * @param toast The toast that was shown.
     */
    void onBadTokenCaught(@NonNull Toast toast);
}

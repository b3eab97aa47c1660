/*
 * Single-method callback an implementer receives through onPurchaseFinish, carrying no data.
 */
package com.belnovio.storekiosk.interfaces;

public interface AdapterCallback {
    void onPurchaseFinish();
}

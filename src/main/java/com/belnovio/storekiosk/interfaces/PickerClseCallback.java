/*
 * Callback that receives one boolean flag through pickerClosed when it is invoked.
 */
package com.belnovio.storekiosk.interfaces;

public interface PickerClseCallback {
    void pickerClosed(boolean isChecked);
}

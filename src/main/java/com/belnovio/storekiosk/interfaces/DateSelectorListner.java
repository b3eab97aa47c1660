/*
 * Listener that receives a selected date as a plain int through selectedDate.
 */
package com.belnovio.storekiosk.interfaces;

public interface DateSelectorListner {
    void selectedDate(int date);
}

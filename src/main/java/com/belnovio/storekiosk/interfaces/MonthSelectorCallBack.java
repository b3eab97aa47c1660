/*
 * Callback that receives the selected month as a String through selectedMonth.
 */
package com.belnovio.storekiosk.interfaces;

public interface MonthSelectorCallBack {
    void selectedMonth(String selectedMonth);
}

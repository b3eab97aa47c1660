/*
 * Callback that receives the selected year as an int through selectedYear.
 */
package com.belnovio.storekiosk.interfaces;

public interface YearSelectorCallBack {
    void selectedYear(int selectedYear);
}

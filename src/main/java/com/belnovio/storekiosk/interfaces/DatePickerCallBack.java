/*
 * Callback that hands an implementer a SingleDateAndTimePicker instance through getPickerView.
 */
package com.belnovio.storekiosk.interfaces;

import com.belnovio.storekiosk.utilities.singledateandtimepicker.SingleDateAndTimePicker;

public interface DatePickerCallBack {
    void getPickerView(SingleDateAndTimePicker singleDateAndTimePicker);
}

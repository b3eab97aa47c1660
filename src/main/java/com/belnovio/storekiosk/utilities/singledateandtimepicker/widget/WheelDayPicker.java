/*
 * Shows a scrolling wheel of the twelve month abbreviations, JAN to DEC, and reports which one the
 * user lands on. The constructor attaches the adapter and fills it, and each selection goes to the
 * registered listener with its position and text but no date.
 */
package com.belnovio.storekiosk.utilities.singledateandtimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WheelDayPicker extends WheelPicker {

    public static final int DAYS_PADDING = 364;

    /**
     * Backing list handed to the adapter; updateDays clears and refills this same list, and
     * getData returns it directly.
     */
    List<String> data = new ArrayList<>();
    WheelPicker.Adapter adapter = new Adapter();

    private int defaultIndex;
    private OnDaySelectedListener onDaySelectedListener;
    private int todayPosition;

    public WheelDayPicker(Context context) {
        this(context, null);
    }

    public WheelDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        updateDays();
    }

    /**
     * The formatter argument is not read; only the month list is rebuilt.
     */
    public WheelDayPicker setDayFormatter(SimpleDateFormat simpleDateFormat) {


        updateDays();
        return this;
    }

    @Override
    protected void onItemSelected(int position, Object item) {
        if (onDaySelectedListener != null) {

            String itemText = (String) item;
            // Position 0 maps to JAN and 11 to DEC; the date argument is always null here.
            onDaySelectedListener.onDaySelected(this, position, itemText, null);
        }
    }

    @Override
    protected void onItemCurrentScroll(int position, Object item) {

    }

    @Override
    protected String getFormattedValue(Object value) {
        return null;
    }

    @Override
    public int getDefaultItemPosition() {
        // defaultIndex is not set anywhere in this class, so it stays 0 and the wheel starts on
        // JAN.
        return defaultIndex;
    }

    // Fills the wheel with the month abbreviations.
    private void updateDays() {
        data.clear();
        data.add("JAN");
        data.add("FEB");
        data.add("MAR");
        data.add("APR");
        data.add("MAY");
        data.add("JUN");
        data.add("JUL");
        data.add("AUG");
        data.add("SEP");
        data.add("OCT");
        data.add("NOV");
        data.add("DEC");

        adapter.setData(data);
    }

    public void setOnDaySelectedListener(OnDaySelectedListener onDaySelectedListener) {
        this.onDaySelectedListener = onDaySelectedListener;
    }

    public List<String> getData() {
        return data;
    }

    public interface OnDaySelectedListener {
        void onDaySelected(WheelDayPicker picker, int position, String name, Date date);
    }
}

package com.belnovio.storekiosk.utilities.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.belnovio.storekiosk.R;
import com.belnovio.storekiosk.interfaces.DateSelectorListner;
import com.belnovio.storekiosk.interfaces.MonthSelectorCallBack;
import com.belnovio.storekiosk.interfaces.YearSelectorCallBack;
import com.belnovio.storekiosk.utilities.singledateandtimepicker.widget.WheelDayPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date wheels: a month wheel (WheelDayPicker), a day-of-month wheel and a year wheel. The picked
 * date is kept inside the date range, and each wheel's change is passed to its listener.
 */
public class SingleDateAndTimePicker extends LinearLayout {

    private final WheelDayPicker monthPicker;
    private final NumberPicker dayPicker;
    private final NumberPicker yearPicker;

    private Date minDate;
    private Date maxDate;

    private DateSelectorListner dateSelectorListner;
    private MonthSelectorCallBack monthSelectorCallBack;
    private YearSelectorCallBack yearSelectorCallBack;

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.single_date_picker, this);
        monthPicker = (WheelDayPicker) findViewById(R.id.monthPicker);
        dayPicker = (NumberPicker) findViewById(R.id.dayPicker);
        yearPicker = (NumberPicker) findViewById(R.id.yearPicker);

        dayPicker.setMaxValue(31);
        dayPicker.setMinValue(1);
        setDateRange(null, null);
        selectDate(new Date());

        monthPicker.setOnDaySelectedListener(new WheelDayPicker.OnDaySelectedListener() {
            @Override
            public void onDaySelected(WheelDayPicker picker, int position, String name, Date date) {
                onWheelChanged();
                if (monthSelectorCallBack != null) {
                    monthSelectorCallBack.selectedMonth(monthPicker.getData().get(monthPicker.getValue()));
                }
            }
        });
        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onWheelChanged();
                if (dateSelectorListner != null) {
                    dateSelectorListner.selectedDate(getDate());
                }
            }
        });
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onWheelChanged();
                if (yearSelectorCallBack != null) {
                    yearSelectorCallBack.selectedYear(getYear());
                }
            }
        });
    }

    public void setDateSelectorListner(DateSelectorListner dateSelectorListner) {
        this.dateSelectorListner = dateSelectorListner;
    }

    public void setMonthSelectorCallBack(MonthSelectorCallBack monthSelectorCallBack) {
        this.monthSelectorCallBack = monthSelectorCallBack;
    }

    public void setYearSelectorCallBack(YearSelectorCallBack yearSelectorCallBack) {
        this.yearSelectorCallBack = yearSelectorCallBack;
    }

    /**
     * The picked day of the month, 1 to 31.
     */
    public int getDate() {
        return dayPicker.getValue();
    }

    /**
     * The picked month, 1 (January) to 12.
     */
    public int getMonth() {
        return monthPicker.getValue() + 1;
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    /**
     * Sets the range the picked date is kept in; a null bound leaves that side open, the year
     * wheel then running from 1900 or up to the current year.
     */
    public void setDateRange(Date minDate, Date maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        yearPicker.setMaxValue(maxDate != null ? calendarOf(maxDate).get(Calendar.YEAR)
                : Calendar.getInstance().get(Calendar.YEAR));
        yearPicker.setMinValue(minDate != null ? calendarOf(minDate).get(Calendar.YEAR) : 1900);
        yearPicker.setWrapSelectorWheel(false);
        updateDayRange();
        keepInRange();
    }

    /**
     * Turns the wheels to the given date, or to the nearest end of the range when it lies outside.
     */
    public void selectDate(Date date) {
        showDate(date);
        keepInRange();
    }

    private void onWheelChanged() {
        updateDayRange();
        keepInRange();
    }

    private void showDate(Date date) {
        Calendar calendar = calendarOf(date);
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH));
        updateDayRange();
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The day wheel ends at the last day of the picked month; NumberPicker lowers a larger value.
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getYear(), getMonth() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private void keepInRange() {
        int picked = getYear() * 10000 + getMonth() * 100 + getDate();
        if (minDate != null && picked < dayNumber(minDate)) {
            showDate(minDate);
        } else if (maxDate != null && picked > dayNumber(maxDate)) {
            showDate(maxDate);
        }
    }

    /**
     * A date as yyyymmdd, so dates compare by day only.
     */
    private static int dayNumber(Date date) {
        Calendar calendar = calendarOf(date);
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static Calendar calendarOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}

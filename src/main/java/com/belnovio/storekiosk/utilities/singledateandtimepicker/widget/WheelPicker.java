package com.belnovio.storekiosk.utilities.singledateandtimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain scrolling wheel over its adapter's items, drawn by Android's NumberPicker. The wheel's
 * value is the position of the selected item; each change is reported to onItemCurrentScroll and
 * then onItemSelected.
 */
public abstract class WheelPicker extends NumberPicker {

    private Adapter adapter;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Object item = adapter.data.get(newVal);
                onItemCurrentScroll(newVal, item);
                onItemSelected(newVal, item);
            }
        });
    }

    /**
     * Shows the adapter's items on the wheel; later setData calls on the adapter refill it.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.wheel = this;
        notifyDataChanged();
    }

    /**
     * Refills the wheel from the adapter and selects the default item position.
     */
    private void notifyDataChanged() {
        List<String> labels = new ArrayList<>();
        for (Object item : adapter.data) {
            String label = getFormattedValue(item);
            labels.add(label != null ? label : String.valueOf(item));
        }
        // The displayed values go first, so the range never outgrows them.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(labels.size() - 1, 0));
        if (!labels.isEmpty()) {
            setDisplayedValues(labels.toArray(new String[0]));
            setValue(getDefaultItemPosition());
        }
    }

    /**
     * Called with the selected position and item whenever the wheel settles on a new item.
     */
    protected abstract void onItemSelected(int position, Object item);

    /**
     * Called with the position and item the wheel is passing through.
     */
    protected abstract void onItemCurrentScroll(int position, Object item);

    /**
     * The label shown for an item; null shows the item's own text.
     */
    protected abstract String getFormattedValue(Object value);

    /**
     * Position selected when the adapter's items are set.
     */
    public abstract int getDefaultItemPosition();

    /**
     * The items a wheel shows.
     */
    public static class Adapter {
        private List<?> data = new ArrayList<>();
        private WheelPicker wheel;

        public void setData(List<?> data) {
            this.data = data;
            if (wheel != null) {
                wheel.notifyDataChanged();
            }
        }
    }
}

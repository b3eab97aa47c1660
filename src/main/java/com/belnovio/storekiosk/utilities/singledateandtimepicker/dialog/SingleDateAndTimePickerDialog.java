/*
 * Builder setters only record settings, and Builder.display() wraps the Builder in a new instance
 * whose private display() builds the dialog. That display() inflates the layout, applies any
 * colours that were set, sets the date range and then the default date, and wires the buttons. It
 * then shows the dialog and only after that hands the picker to the DatePickerCallBack. OK reports
 * pickerClosed(true) and dismisses. Cancel and Back both go through the dialog's cancel listener,
 * which reports pickerClosed(false), so each close reports exactly one result.
 */
package com.belnovio.storekiosk.utilities.singledateandtimepicker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belnovio.storekiosk.R;
import com.belnovio.storekiosk.interfaces.DatePickerCallBack;
import com.belnovio.storekiosk.interfaces.PickerClseCallback;
import com.belnovio.storekiosk.utilities.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

/**
 * Dialog holding a SingleDateAndTimePicker under a title, with Cancel and OK, set up through its
 * Builder. OK reports pickerClosed(true); Cancel or Back reports pickerClosed(false).
 */
public class SingleDateAndTimePickerDialog {

    private final Builder builder;

    /**
     * Private, so the only way to get an instance is Builder.display(), which uses it once and
     * drops it.
     */
    private SingleDateAndTimePickerDialog(Builder builder) {
        this.builder = builder;
    }

    /**
     * Each call builds a fresh Dialog and picker, so nothing carries over from an earlier display.
     */
    private void display() {
        final Dialog dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.single_date_picker_dialog);

        TextView title = (TextView) dialog.findViewById(R.id.sheetTitle);
        SingleDateAndTimePicker picker = (SingleDateAndTimePicker) dialog.findViewById(R.id.picker);
        Button ok = (Button) dialog.findViewById(R.id.buttonOk);
        Button cancel = (Button) dialog.findViewById(R.id.buttonCancel);

        title.setText(builder.title);
        // The colour fields are Integer rather than int so that null can mean "not set", which
        // keeps the layout's own colour; the int setters autobox into them.
        if (builder.titleTextColor != null) {
            title.setTextColor(builder.titleTextColor);
        }
        if (builder.mainColor != null) {
            title.setBackgroundColor(builder.mainColor);
            ok.setTextColor(builder.mainColor);
            cancel.setTextColor(builder.mainColor);
        }
        if (builder.backgroundColor != null) {
            picker.setBackgroundColor(builder.backgroundColor);
        }

        // The range goes first so the year wheel already has its final bounds when selectDate sets
        // the year. For example, with maxDate and defaultDate both next year, the constructor's
        // bounds (1900 to the current year) would otherwise cut the default year back. With no
        // defaultDate, the wheels keep the constructor's today, moved into the range by
        // setDateRange.
        picker.setDateRange(builder.minDate, builder.maxDate);
        if (builder.defaultDate != null) {
            picker.selectDate(builder.defaultDate);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reported before dismiss(). dismiss() does not fire the cancel listener, so OK
                // never also reports false.
                if (builder.pickerClseCallback != null) {
                    builder.pickerClseCallback.pickerClosed(true);
                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss() routes the button through the same cancel
                // listener that Back uses, so both report false.
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (builder.pickerClseCallback != null) {
                    builder.pickerClseCallback.pickerClosed(false);
                }
            }
        });

        // The window changes come after setContentView and before show(). MATCH_PARENT width with
        // bottom gravity spans the screen's foot.
        if (builder.bottomSheet) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();

        // Called after show(), so the caller receives a picker inside a dialog that is already
        // visible. From there it can read getDate, getMonth and getYear or attach the picker's
        // listeners.
        if (builder.datePickerCallBack != null) {
            builder.datePickerCallBack.getPickerView(picker);
        }
    }

    /**
     * Collects the dialog's settings; display() shows it.
     */
    public static class Builder {
        private final Context context;
        private boolean bottomSheet;
        private Integer titleTextColor;
        private Integer backgroundColor;
        private Integer mainColor;
        /**
         * A null title is passed to setText as is, which shows an empty title bar.
         */
        private String title;
        private Date defaultDate;
        /**
         * A null bound leaves that side open: the year wheel runs from 1900, or up to the current
         * year.
         */
        private Date minDate;
        private Date maxDate;
        private DatePickerCallBack datePickerCallBack;
        private PickerClseCallback pickerClseCallback;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Shows the dialog across the bottom of the screen.
         */
        public Builder bottomSheet() {
            this.bottomSheet = true;
            return this;
        }

        /**
         * NumberPicker always draws its wheel with faded edges, so there is nothing more to set.
         */
        public Builder curved() {
            return this;
        }

        public Builder titleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        /**
         * Background of the wheels.
         */
        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Colour of the title bar and of the buttons' text.
         */
        public Builder mainColor(int mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * The date the wheels start at.
         */
        public Builder defaultDate(Date defaultDate) {
            this.defaultDate = defaultDate;
            return this;
        }

        /**
         * Earliest date that can be picked.
         */
        public Builder minDateRange(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        /**
         * Latest date that can be picked.
         */
        public Builder maxDateRange(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        /**
         * Handed the picker once the dialog is shown.
         */
        public Builder datePickerCallBack(DatePickerCallBack datePickerCallBack) {
            this.datePickerCallBack = datePickerCallBack;
            return this;
        }

        /**
         * Told pickerClosed(true) on OK and pickerClosed(false) on cancel.
         */
        public Builder pickerClseCallback(PickerClseCallback pickerClseCallback) {
            this.pickerClseCallback = pickerClseCallback;
            return this;
        }

        public void display() {
            // Each call makes a new dialog from the same Builder, so one Builder can show several
            // dialogs that share its settings and callbacks.
            new SingleDateAndTimePickerDialog(this).display();
        }
    }
}

/*
 * Dialog that greets a customer by name and shows the message carried by a CheckinResponse. The
 * constructor stores the host activity, the customer and the response in fields, and
 * onCreateDialog later reads them to fill an inflated checkin_dialog layout inside an AlertDialog.
 * Pressing the yes button finishes the stored activity, when one was given, and then dismisses the
 * dialog.
 */
package com.belnovio.storekiosk.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.partnersdk.partnerapi.model.CCCustomer;
import com.belnovio.partnersdk.partnerapi.model.CheckinResponse;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.storekiosk.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * The lint suppression covers the argument-taking constructor; all of this dialog's state lives in
 * plain fields rather than in fragment arguments.
 */
@SuppressLint("ValidFragment")
public class CheckInDialog extends DialogFragment {

    /**
     * Image options: rounded corners of radius 60, ARGB_8888 bitmaps, in-memory caching, the
     * launcher icon when a load fails, and the view cleared before each load.
     */
    public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .displayer(new RoundedBitmapDisplayer(60))
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .cacheInMemory(true).showImageOnFail(R.drawable.ic_launcher)
            .resetViewBeforeLoading(true).build();

    private CheckinResponse checkinData;
    private CCCustomer customer;
    private Activity activity;

    public CheckInDialog(Activity context, CCCustomer customer,
                         CheckinResponse checkinData) {
        // A null response is replaced by an empty CheckinResponse, so onCreateDialog can call
        // getMessage on it without a null check.
        if (checkinData != null) {
            this.checkinData = checkinData;
        } else {
            this.checkinData = new CheckinResponse();
        }
        this.customer = customer;
        this.activity = context;
    }

    public static CheckInDialog getInstance(Activity context,
                                            CCCustomer customer,
                                            CheckinResponse checkinData) {
        CheckInDialog dialog = new CheckInDialog(context, customer, checkinData);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.checkin_dialog, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView desc = (TextView) view.findViewById(R.id.desc);

        ImageView imageView = (ImageView) view.findViewById(R.id.image);


        TextView headerTitle = (TextView) view.findViewById(R.id.headerTtitle);
        headerTitle.setText("CheckIn Confirmation");

        title.setText("" + CCUtils.getCustomerName(customer));
        title.setText("Hey " + CCUtils.getCustomerName(customer));
        desc.setText(checkinData.getMessage());

        // The yes button ends the host activity first, when one was passed in, and then dismisses
        // this dialog.
        Button confirm_button = (Button) view.findViewById(R.id.yes);
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.finish();
                }
                CheckInDialog.this.dismiss();
            }
        });

        builder.setView(view);

        return builder.create();
    }
}

/*
 * Error dialog built from plain strings: it reuses the checkin_dialog layout, swaps the image for
 * a cross, and shows the given title together with the error message or a default. The constructor
 * normalises the message and stores the host activity and display options; onCreateDialog reads
 * those fields to fill the layout. Its single button finishes the stored activity, if there is
 * one, and dismisses the dialog.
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

import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.storekiosk.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

@SuppressLint("ValidFragment")
public class CheckinErrorDialog extends DialogFragment {

    /**
     * These are the same image options as in CheckInDialog: rounded radius 60, ARGB_8888, memory
     * cache, and a launcher-icon fallback.
     */
    public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .displayer(new RoundedBitmapDisplayer(60))
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .cacheInMemory(true).showImageOnFail(R.drawable.ic_launcher)
            .resetViewBeforeLoading(true).build();

    private String errorMessage;
    private String customerName;
    private String titleText;
    private Activity activity;
    /**
     * Defaults to true, but the constructor always overwrites it with its argument.
     */
    private boolean showSalutation = true;

    public CheckinErrorDialog(Activity context, String title, String name, String message, boolean showSalutation) {

        // An empty message is replaced with a default; for example, message "" yields "Please try
        // Again".
        if (!CCUtils.isStringEmpty(message)) {
            this.errorMessage = message;
        } else {
            this.errorMessage = "Please try Again";
        }
        this.customerName = name;
        this.titleText = title;
        this.activity = context;
        this.showSalutation = showSalutation;
    }

    public static CheckinErrorDialog getInstance(Activity context,
                                                 String title,
                                                 String name,
                                                 String message, boolean showSalutation) {
        CheckinErrorDialog dialog = new CheckinErrorDialog(context, title, name, message, showSalutation);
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

        // The cross image is what sets this apart from CheckInDialog, which shares the same layout
        // but leaves the image untouched.
        imageView.setImageResource(R.drawable.prompt_cross);

        TextView headerTitle = (TextView) view.findViewById(R.id.headerTtitle);
        headerTitle.setText("CheckIn Confirmation");

        Button confirm_button = (Button) view.findViewById(R.id.yes);
        // Closing finishes the stored host activity when one was given, then dismisses this
        // dialog.
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.finish();
                }
                CheckinErrorDialog.this.dismiss();
            }
        });

        builder.setView(view);
        title.setText("" + titleText);
        // With showSalutation false, the description view is set to GONE and takes no layout
        // space, so the message set after this branch is not seen.
        if (showSalutation) {
            desc.setText("Hey " + customerName);
        } else {
            desc.setVisibility(View.GONE);
        }
        desc.setText(errorMessage);
        return builder.create();
    }

}

package com.belnovio.storekiosk.utilities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.storekiosk.R;

/**
 * Asks for the account PIN and its confirmation before a protected action. The fields are bound
 * by the committed AccountPinDialog_ViewBinding. The action runs only when both entries are equal
 * and equal to the PIN stored in the "pasword" preference.
 */
public class AccountPinDialog extends Dialog {

    EditText accountPin;
    EditText confirm_pin;

    private final Runnable onPinAccepted;

    /**
     * @param context       The activity showing the dialog.
     * @param onPinAccepted What to run once the right PIN has been entered twice.
     */
    public AccountPinDialog(Context context, Runnable onPinAccepted) {
        super(context);
        this.onPinAccepted = onPinAccepted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_account_pin);
        ButterKnife.bind(this);

        findViewById(R.id.pin_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });
        findViewById(R.id.pin_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void onOkClicked() {
        String pin = accountPin.getText().toString().trim();
        String confirm = confirm_pin.getText().toString().trim();
        String storedPin = CCUtils.getSharedPreference(getContext(), "pasword");

        if (CCUtils.isStringEmpty(pin)) {
            accountPin.setError("Account PIN is required!");
        } else if (!pin.equals(confirm)) {
            confirm_pin.setError("The PINs do not match.");
        } else if (!pin.equals(storedPin)) {
            accountPin.setError("Wrong account PIN.");
        } else {
            dismiss();
            onPinAccepted.run();
        }
    }
}

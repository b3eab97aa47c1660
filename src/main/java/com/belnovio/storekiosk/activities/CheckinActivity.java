/*
 * Runs the kiosk check-in screen, where a customer enters a phone number on an on-screen number
 * pad or an email with the soft keyboard. submitcheckin normalizes the input, and checkinCustomer
 * then runs retrieveCustomer and the partner API check-in call on a background AsyncTask. The
 * task's onPostExecute shows a success dialog or an error dialog, built from title and message
 * fields that the background step filled in. A countdown timer finishes the activity after the
 * screen timeout: each touch, each text change and onResume restart it, and onPause cancels it.
 * The screen also shows a QR code derived from the stored account id.
 */
package com.belnovio.storekiosk.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.PartnerApiException;
import com.belnovio.partnersdk.partnerapi.model.CCCustomer;
import com.belnovio.partnersdk.partnerapi.model.CheckinResponse;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.DialogUtils;
import com.belnovio.partnersdk.utilities.ToastUtils;
import com.belnovio.storekiosk.R;
import com.belnovio.storekiosk.model.StoreKioskException;
import net.iharder.Base64;
import com.belnovio.storekiosk.utilities.CheckInDialog;
import com.belnovio.storekiosk.utilities.CheckinErrorDialog;
import com.belnovio.storekiosk.utilities.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.List;

import org.json.JSONObject;

public class CheckinActivity extends AppCompatActivity implements View.OnClickListener
{
    private final String TAG = CheckinActivity.class.getSimpleName();

    @BindView(R.id.btscan)
    TextView bt_scan;
    @BindView(R.id.checkin)
    Button apply;
    @BindView(R.id.num_one)
    Button num_one;
    @BindView(R.id.num_two)
    Button num_two;
    @BindView(R.id.num_three)
    Button num_three;
    @BindView(R.id.num_four)
    Button num_four;
    @BindView(R.id.num_five)
    Button num_five;
    @BindView(R.id.num_six)
    Button num_six;
    @BindView(R.id.num_seven)
    Button num_seven;
    @BindView(R.id.num_eight)
    Button num_eight;
    @BindView(R.id.num_nine)
    Button num_nine;
    @BindView(R.id.num_zero)
    Button num_zero;
    @BindView(R.id.bt_clear)
    Button bt_clear;
    @BindView(R.id.checkinBtn)
    Button checkinBtn;
    @BindView(R.id.bt_backarrow)
    ImageButton bt_backarrow;
    @BindView(R.id.rd_phone)
    RadioButton rd_phone;
    @BindView(R.id.rd_email)
    RadioButton rd_email;
    @BindView(R.id.num_pad)
    LinearLayout num_pad;
    @BindView(R.id.qrImage)
    ImageView qrImage;

    EditText email;

    /**
     * Decides whether input is stripped to digits and which error strings are used; the
     * radio-button listeners keep it in step with the selected mode.
     */
    private boolean  phoneSearch = true;

    /**
     * Side length in pixels of the requested QR matrix; encodeAsBitmap also uses it as the row
     * stride.
     */
    public static final int WIDTH=500;
    /**
     * Opaque ARGB colors: white for unset QR modules and black for set ones.
     */
    public static int white =0xFFFFFFFF;
    public static int black=0xFF000000;
    /**
     * Counts down the screen timeout in one-second ticks and closes the activity when it runs out.
     * onTick does nothing, and the timer starts as soon as the field is initialized.
     */
    CountDownTimer countDownTimer = new CountDownTimer(Utils.getScreenTimeout(this), 1000) {
        @Override
        public void onTick(long mills) {

        }
        @Override
        public void onFinish() {
            finish();
        }
    }.start();



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cusotmer_checkin);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //Show back arrow as in home button.
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(Utils.getAccountName(this) + " Store Kiosk - Checkin");

        getSupportActionBar().hide();

        // Binding has to happen before the listener calls below, because the @BindView fields stay
        // null until then.
        ButterKnife.bind(this);

        num_one.setOnClickListener(this);
        num_two.setOnClickListener(this);
        num_three.setOnClickListener(this);
        num_four.setOnClickListener(this);
        num_five.setOnClickListener(this);
        num_six.setOnClickListener(this);
        num_seven.setOnClickListener(this);
        num_eight.setOnClickListener(this);
        num_nine.setOnClickListener(this);
        num_zero.setOnClickListener(this);
        bt_clear.setOnClickListener(this);
        bt_backarrow.setOnClickListener(this);
        apply.setOnClickListener(this);
        email = (EditText) findViewById(R.id.email);
        // Check-in starts disabled; in phone mode the text watcher enables it once enough digits
        // have been typed.
        apply.setEnabled(false);
        apply.setBackgroundResource(R.drawable.button_background);

        findViewById(R.id.bt_home).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CheckinActivity.this.finish();
            }
        });

        email.addTextChangedListener (new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Only phone mode gates the button; in email mode this listener leaves the
                // button's state unchanged.
                if (rd_phone.isChecked())
                {
                    // Keeps only digits and dots, so "(555) 123-4567" becomes "5551234567". That
                    // has length 10, which is over 9, so the button is enabled; "555-1234" gives 7
                    // digits and leaves it disabled.
                    String rawNumber = s.toString().replaceAll("[^\\d.]", "");
                    if (rawNumber.length() > 9)
                    {
                        apply.setEnabled(true);
                        apply.setBackgroundResource(R.drawable.button_background);
                    } else {
                        apply.setBackgroundResource(R.drawable.button_background);
                        apply.setEnabled(false);
                    }
                }
                // Typing counts as activity, so the inactivity timeout starts over.
                resetTimer();

            }
            @Override
            public void afterTextChanged(Editable editable)
            {
            }
        });

        phoneSearch = true;
        // A stored option of 1 selects phone mode; the default -1 and every other value select
        // email mode.
        int option = CCUtils.getSharedPreferenceAsInt(this, "default_checkin_option", -1);
        if (option == 1)
        {
            enablePhoneSpan();
            phoneSearch = true;
        } else {
            enableEmailSpan();
            phoneSearch = false;
        }

        // The listeners are registered after the initial enable*Span call, so the setChecked calls
        // made there do not trigger them. Each listener acts only when its button becomes checked.
        rd_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton xview, boolean isCheck)
            {
                if (isCheck)
                {
                    enableEmailSpan();
                    phoneSearch = false;
                }
            }
        });
        rd_phone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton xview, boolean isCheck)
            {
                if (isCheck)
                {
                    enablePhoneSpan();
                    phoneSearch = true;
                }
            }
        });
        // The QR code is generated once, at creation; with no positive stored account id, the
        // encoded text is empty.
        generateQR(encodeString());

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        Log.w(TAG, "<<<<<<Dispatch touch event recorded: " + Integer.toString(event.getAction()) + ">>>>>>>");
        // Any touch restarts the inactivity countdown before normal dispatch.
        resetTimer();
        return super.dispatchTouchEvent(event);
    }

    private void resetTimer()
    {
        // Cancelling and then starting runs the countdown again from the full timeout.
        countDownTimer.cancel();
        countDownTimer.start();
        Log.w(TAG, ">>>>>>Screen timeout timer has been reset.<<<<<<<<");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    public void enablePhoneSpan() {
        // Switching modes clears the field, so text typed in one mode is not searched in the
        // other.
        email.setText("");
        rd_phone.setChecked(true);
        rd_email.setChecked(false);
        num_pad.setVisibility(LinearLayout.VISIBLE);
        checkinBtn.setVisibility(Button.GONE);
        // Attaches another phone-number formatting watcher each time phone mode is entered.
        email.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        hidekeypad();
    }

    public void enableEmailSpan() {
        email.setText("");
        rd_phone.setChecked(false);
        rd_email.setChecked(true);
        // Email mode hides the number pad and relies on the soft keyboard plus the separate
        // check-in button.
        num_pad.setVisibility(LinearLayout.GONE);
        checkinBtn.setVisibility(Button.VISIBLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        showkeypad();
    }


    public void onCheckinClicked(View view)
    {
        // Only the checkinBtn view submits; clicks from any other view passed here are ignored.
        if (view.getId() == R.id.checkinBtn)
        {
            submitcheckin();
        }
    }

    public void submitcheckin()
    {
        String userInput = "";
        if (email.getText() != null)
            userInput = email.getText().toString();

        String searchValue = "";
        try
        {
            // Empty input shows a toast and sends no request.
            if (!CCUtils.isStringEmpty(userInput))
            {
                // Phone input is reduced to digits and dots before the search; email text is sent
                // as typed.
                if (phoneSearch)
                    searchValue = userInput.replaceAll("[^\\d.]", "");
                else
                {
                    if (!CCUtils.isStringEmpty(userInput))
                        searchValue = userInput;
                }

                checkinCustomer(searchValue);
            }
            else
                ToastUtils.showLongToast(this, "Please provide a search value first.");
        }
        catch (Exception ex)
        {
        }
    }

    public void checkinCustomer(final String searchValue)
    {
        new AsyncTask<Void, Void, CheckinResponse>()
        {
            // doInBackground writes these fields, and onPostExecute reads them afterwards on the
            // UI thread.
            private CCCustomer customer = null;
            private String errorMessage;
            private String title;
            // Cleared only when the customer lookup fails, so lookup errors are shown without a
            // salutation.
            private boolean showSalutation = true;

            protected void onPreExecute()
            {
                super.onPreExecute();

                //Show progress dialog.
                DialogUtils.startProgressDialog(CheckinActivity.this, CCUtils.getStringValue(CheckinActivity.this, R.string.customer_checkin_text1));
            }

            protected void onPostExecute(CheckinResponse checkinDetail)
            {
                super.onPostExecute(checkinDetail);

                //Dismiss progress dialog.
                DialogUtils.stopProgressDialog();
                // A null response means the lookup or the check-in call failed. The title and
                // errorMessage set by the failing step then fill the error dialog.
                if (checkinDetail != null)
                {
                    System.out.println(checkinDetail.getBanner());
                    DialogFragment checkin = CheckInDialog.getInstance(CheckinActivity.this, customer, checkinDetail);
                    checkin.show(CheckinActivity.this.getSupportFragmentManager(), "CheckInDialog");
                    CheckinActivity.this.getSupportFragmentManager().popBackStack();
                }
                else
                {
                    // Uses "Customer" when the lookup never produced a customer.
                    String customerName = customer != null? CCUtils.getCustomerName(customer) : "Customer";
                    DialogFragment checkinError = CheckinErrorDialog.getInstance(CheckinActivity.this, title, customerName, errorMessage, showSalutation);
                    checkinError.show(CheckinActivity.this.getSupportFragmentManager(), "CheckInErrorDialog");
                    CheckinActivity.this.getSupportFragmentManager().popBackStack();
                }
            }

            @Override
            protected CheckinResponse doInBackground(Void... params)
            {
                CheckinResponse checkinResponse = null;
                try
                {
                    //Look up for the customer.
                    customer = CheckinActivity.this.retrieveCustomer(searchValue);

                    //Log kiosk checkin customer.
                    if (customer != null)
                    {
                        // Once a customer is found, the progress dialog is replaced with one
                        // showing the second-stage check-in text.
                        DialogUtils.stopProgressDialog();
                        DialogUtils.startProgressDialog(CheckinActivity.this, CCUtils.getStringValue(CheckinActivity.this, R.string.customer_checkin_text2));
                        try
                        {
                            // The check-in is logged only after retrieveCustomer has resolved
                            // exactly one customer.
                            checkinResponse = PartnerApiController.logCustomerKioskCheckin(customer.getId());
                        }
                        catch (PartnerApiException pex)
                        {
                            // Errors from the API call keep the salutation; only lookup failures,
                            // handled below, turn it off.
                            errorMessage = pex.getReason();
                            title = "Checkin Error";
                        }
                        catch (Exception ex)
                        {
                            CCUtils.logClientException(CheckinActivity.this, "Attempting to log " + customer.getId(), ex);
                            errorMessage = ex.getMessage();
                            title = "Checkin Error";
                        }
                    }
                }
                catch (StoreKioskException skex)
                {
                    // retrieveCustomer's exception supplies the subject, which becomes the dialog
                    // title.
                    errorMessage = skex.getReason();
                    title = skex.getSubject();
                    showSalutation = false;
                }
                // Stays null on every failure path, which sends onPostExecute to the error dialog.
                return checkinResponse;
            }
        }.execute();
    }

    public CCCustomer retrieveCustomer(String searchValue) throws StoreKioskException
    {
        CCCustomer customer = null;
        try
        {
            JSONObject json = new JSONObject();
            // The search request is a JSON object with the search value as its only key.
            json.put("cc_search_token", searchValue);
            List<CCCustomer> customers = PartnerApiController.searchCustomers(json.toString(), "");
            // No match and several matches both fail, so a lookup succeeds only when it resolves
            // to exactly one customer.
            if (customers == null || customers.size() == 0)
            {
                String errorMsg, messageFormat = "";
                if (!phoneSearch)
                    messageFormat = CCUtils.getStringValue(this, R.string.error_search_email1);
                else
                    messageFormat = CCUtils.getStringValue(this, R.string.error_search_phone1);

                // The mode-specific resource is used as a format string, with searchValue as its
                // only argument.
                errorMsg = String.format(messageFormat, searchValue);
                ToastUtils.showLongToast(this, errorMsg);  //No results found.
                // Each lookup failure shows a toast and throws an exception with the same message,
                // so the error dialog can repeat it.
                throw StoreKioskException.make("Customer Lookup Error", errorMsg, 0);
            }
            else if (customers.size() > 1)
            {
                String errorMsg, messageFormat = "";
                if (!phoneSearch)
                    messageFormat = CCUtils.getStringValue(this, R.string.error_search_email2);
                else
                    messageFormat = CCUtils.getStringValue(this, R.string.error_search_phone2);

                errorMsg = String.format(messageFormat, searchValue);
                ToastUtils.showLongToast(this, errorMsg);  //Multiple customers with same value found.
                throw StoreKioskException.make("Customer Lookup Error", errorMsg, 0);
            }
            // At this point the list holds exactly one customer.
            customer = customers.get(0);
        }
        catch (StoreKioskException skex)
        {
            //Lookup errors raised above already carry their own message.
            throw skex;
        }
        catch (PartnerApiException papiEx)
        {
            // API code 65 is handled like an empty result: same message, code 0.
            if (papiEx.getCode() == 65)
            {
                String errorMsg, messageFormat = "";
                if (!phoneSearch)
                    messageFormat = CCUtils.getStringValue(this, R.string.error_search_email1);
                else
                    messageFormat = CCUtils.getStringValue(this, R.string.error_search_phone1);

                errorMsg = String.format(messageFormat, searchValue);
                ToastUtils.showLongToast(this, errorMsg);  //No results found.
                throw StoreKioskException.make("Customer Lookup Error", errorMsg, 0);
            }
            else
            {
                ToastUtils.showLongToast(this, papiEx.getReason());
                // Other API errors pass on the API's own reason and code.
                throw StoreKioskException.make("Customer Lookup Error", papiEx.getReason(), papiEx.getCode());
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Error looking for customers.", ex);
            ToastUtils.showLongToast(this, "Error looking up customers: " + ex.getMessage());
            // Unexpected errors are reported with code 1, apart from the code-0 lookup failures.
            throw StoreKioskException.make("Customer Lookup Error", ex.getMessage(), 1);
        }
        return customer;
    }

    public  void generateQR(String textval)
    {
        try
        {
            // Exceptions while rendering are only printed; encodeAsBitmap itself returns null when
            // encoding fails.
            Bitmap bitmap = encodeAsBitmap(textval);
            qrImage.setImageBitmap(bitmap);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // onResume restarts the countdown and onPause cancels it, so the timeout runs out only
        // while the screen is in the foreground.
        countDownTimer.start();
        super.onResume();
    }

    @Override
    public void onPause() {
        countDownTimer.cancel();
        super.onPause();
    }

    Bitmap encodeAsBitmap(String str) throws WriterException {

        Bitmap bitmap = null;
        try
        {
            BitMatrix result;
            // Requests a 500 × 500 QR matrix; null hints leave the writer's default settings in
            // place.
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, WIDTH, WIDTH, null);

            int w = result.getWidth();
            int h = result.getHeight();
            // The pixels are stored row by row: pixel (x, y) is at index y * w + x, so (3, 2) in a
            // 500-wide matrix lands at 1003.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++)
            {
                int offset = y * w;
                for (int x = 0; x < w; x++)
                {
                    pixels[offset + x] = result.get(x, y) ? black:white;
                }
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, WIDTH, 0, 0, w, h);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Null when encoding or bitmap creation threw.
        return bitmap;
    }



    public void showkeypad()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm!=null)
        {
            // toggleSoftInput flips the keyboard's current state rather than always showing it.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }

    }

    public void hidekeypad()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm!=null)
        {
            // Hides the keyboard; one already hidden stays hidden.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }


    @Override
    public void onClick(View view) {
        // Digit buttons append their label, clear empties the field, the back arrow deletes the
        // last character, and check-in submits.
        switch (view.getId()) {
            case R.id.num_one:
                setNumber(num_one);
                break;
            case R.id.num_two:
                setNumber(num_two);
                break;
            case R.id.num_three:
                setNumber(num_three);
                break;
            case R.id.num_four:
                setNumber(num_four);
                break;
            case R.id.num_five:
                setNumber(num_five);
                break;
            case R.id.num_six:
                setNumber(num_six);
                break;
            case R.id.num_seven:
                setNumber(num_seven);
                break;
            case R.id.num_eight:
                setNumber(num_eight);
                break;
            case R.id.num_nine:
                setNumber(num_nine);
                break;
            case R.id.num_zero:
                setNumber(num_zero);
                break;
            case R.id.bt_clear:
                email.setText("");
                break;
            case R.id.bt_backarrow:
                String text = email.getText().toString();
                email.setText(removeLastChar(text));
                // Puts the cursor back at the end after the text is replaced.
                email.setSelection(email.getText().length());
                break;
            case R.id.checkin :
                submitcheckin();
        }
    }

    public void setNumber(Button bt)
    {
        // The button's own label is the digit appended, so the layout text decides what gets
        // entered.
        String text_num = bt.getText().toString();
        email.append(text_num);
    }

    public String encodeString()
    {
        String encodedText = "";
        // Defaults to 0 when no account id is stored; any id that isn't positive yields an empty
        // string.
        long accountId = CCUtils.getSharedPreferenceAsLong(this, "account_id", 0L);
        if (accountId > 0)
        {
            // The account id is written in decimal, followed by a fixed suffix, and those bytes
            // are Base64-encoded; id 42 produces text beginning "42" before encoding.
            String message = String.format("%dcustomerconnect123", accountId);
            byte[] data = message.getBytes();
            encodedText = Base64.encodeBytes(data);
        }
        return encodedText;
    }

    private static String removeLastChar(String s)
    {
        // An empty string is returned unchanged; "123" becomes "12".
        if (s.isEmpty())
            return s;
        return s.substring(0, s.length()-1);
    }
}

/*
 * Collects a new customer's names, phone, email, date of birth, zip and two opt-in choices on a
 * kiosk form. When either save control is clicked it validates them and sends the result to the
 * Partner API on a background task, then shows a checkin or error dialog. A CountDownTimer closes
 * the screen after the configured timeout. Every touch, text edit and confirmed date choice
 * restarts it, onPause cancels it and onResume starts it again. The date of birth comes from a
 * wheel picker dialog whose view is captured through datePickerCallBack, so the close callback can
 * read the chosen day, month and year.
 */
package com.belnovio.storekiosk.activities;

import android.graphics.Color;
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
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.PartnerApiException;
import com.belnovio.partnersdk.partnerapi.model.CCCustomer;
import com.belnovio.partnersdk.partnerapi.model.CheckinResponse;
import com.belnovio.partnersdk.partnerapi.model.CustomerResponse;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.DialogUtils;
import com.belnovio.partnersdk.utilities.ToastUtils;
import com.belnovio.storekiosk.R;
import com.belnovio.storekiosk.interfaces.DatePickerCallBack;
import com.belnovio.storekiosk.interfaces.DateSelectorListner;
import com.belnovio.storekiosk.interfaces.MonthSelectorCallBack;
import com.belnovio.storekiosk.interfaces.PickerClseCallback;
import com.belnovio.storekiosk.interfaces.YearSelectorCallBack;
import com.belnovio.storekiosk.utilities.CheckInDialog;
import com.belnovio.storekiosk.utilities.CheckinErrorDialog;
import com.belnovio.storekiosk.utilities.SoftKeyboardStateWatcher;
import com.belnovio.storekiosk.utilities.Utils;
import com.belnovio.storekiosk.utilities.singledateandtimepicker.SingleDateAndTimePicker;
import com.belnovio.storekiosk.utilities.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class SignupActivity extends AppCompatActivity {
    @BindView(R.id.fname)
    EditText fName;

    @BindView(R.id.lname)
    EditText lName;

    @BindView(R.id.phone)
    EditText phone;

    @BindView(R.id.email)
    EditText email;

    @BindView(R.id.dob)
    TextView dob;



    @BindView(R.id.zip)
    EditText zip;

    @BindView(R.id.save)
    ImageView save;

    @BindView(R.id.relative)
    RelativeLayout relative;
    private static final String TAG = "SignupActivity";
    CheckBox ch_email,ch_text;
    /**
     * Set by datePickerCallBack when the dialog builds its picker view, and read by the close
     * callback in showDatePicker, so it stays null until a picker has been shown.
     */
    SingleDateAndTimePicker pickerDialog;
    String month="",date="",year="";

    @BindView(R.id.signupOkBtn)
    Button signupOkBtn;
    /**
     * The day, month and year listeners only print the value being scrolled to; the form reads the
     * final date from pickerDialog only when the picker closes.
     */
    DateSelectorListner dateSelectorListner = new DateSelectorListner() {
        @Override
        public void selectedDate(int date) {
            System.out.println("Date"+date);
        }
    };

    MonthSelectorCallBack monthSelectorCallBack = new MonthSelectorCallBack() {
        @Override
        public void selectedMonth(String month) {
            System.out.println(month);
        }
    };

    YearSelectorCallBack yearSelectorCallBack = new YearSelectorCallBack() {
        @Override
        public void selectedYear(int year) {
            System.out.println(year);
        }
    };

    /**
     * Invoked by the picker dialog with its wheel view; keeping that reference in pickerDialog is
     * what lets pickerClosed read the chosen date afterwards.
     */
    DatePickerCallBack datePickerCallBack = new DatePickerCallBack() {
        @Override
        public void getPickerView(SingleDateAndTimePicker singleDateAndTimePicker) {
            pickerDialog = singleDateAndTimePicker;
            singleDateAndTimePicker.setDateSelectorListner(dateSelectorListner);
            singleDateAndTimePicker.setMonthSelectorCallBack(monthSelectorCallBack);
            singleDateAndTimePicker.setYearSelectorCallBack(yearSelectorCallBack);

        }
    };
    /**
     * Screen timeout timer
     */
    CountDownTimer countDownTimer = new CountDownTimer(Utils.getScreenTimeout(this), 1000) {
        // Ticks once a second but does nothing; only the end of the full countdown matters.
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // Reached only if no reset happened for the whole timeout; finish() drops the
            // half-filled form.
            Log.w(TAG, "Screen is now timing out.");
            finish();
        }
    }.start();
    /**
     * Attached to every text field, so any edit restarts the timeout, because beforeTextChanged
     * fires on each change before the text is altered.
     */
    private TextWatcher ccOnTouchAction = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            resetTimer();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Must follow setContentView so the @BindView fields find their views; every use of those
        // fields below depends on this order.
        ButterKnife.bind(this);



        //setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        TextView title= (TextView)findViewById(R.id.title);
        title.setText(Utils.getAccountName(this) + " Store Kiosk - Signup");
        // The action bar is set up and then hidden, so the layout's bt_home button is the visible
        // way back.
        getSupportActionBar().hide();
        findViewById(R.id.bt_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both opt-in boxes start checked, so a customer is opted in to email and text unless they
        // untick them before saving.
        ch_email=(CheckBox)findViewById(R.id.ch_emailallow);
        ch_text=(CheckBox)findViewById(R.id.ch_textallow);
        ch_email.setChecked(true);
        ch_text.setChecked(true);
        ch_email.setOnCheckedChangeListener(emailallowlistner);
        ch_text.setOnCheckedChangeListener(textallowlistner);
        initViews();
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        // The in-form button and the save icon share one listener, so both run exactly the same
        // validation and save.
        signupOkBtn.setOnClickListener(saveClickListener);
        save.setOnClickListener(saveClickListener);
        // Shows the save icon only while the soft keyboard is open and hides it again when the
        // keyboard closes.
        SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(findViewById(R.id.relative));
        softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                save.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSoftKeyboardClosed() {
                save.setVisibility(View.GONE);
            }
        });
    }
    public void showDatePicker(){
        // One Calendar is mutated in place, and each getTime() snapshot is taken before the next
        // set. Reordering these lines changes which day each bound gets. Calendar.MONTH is
        // zero-based, so 0 is January. A date of birth lies between 1 January 1900 and today.
        Calendar calendar = Calendar.getInstance(); // creates calendar
        Date maxDate=calendar.getTime(); // today
        calendar.set(Calendar.DAY_OF_MONTH, 1); // sets date to 1
        calendar.set(Calendar.MONTH, 0); // set month to january
        calendar.set(Calendar.YEAR, 1900);
        Date minDate=calendar.getTime();

        // The month is still 0 from the lines above, so the picker opens on 2 January 2017.
        calendar.set(Calendar.YEAR, 2017);
        calendar.set(Calendar.DAY_OF_MONTH, 2); // set date to 2
        Date defDate=calendar.getTime();

        // The range and default come from the dates built above; datePickerCallBack receives the
        // picker view, and the close callback reads the result from it.
        SingleDateAndTimePickerDialog.Builder singleBuilder = new SingleDateAndTimePickerDialog.Builder(SignupActivity.this).bottomSheet()
                .curved()
                .titleTextColor(Color.parseColor("#ffffff"))
                .backgroundColor(Color.parseColor("#ffffff"))
                .mainColor(Color.parseColor("#ea4c88"))
                .defaultDate(defDate)
                .minDateRange(minDate)
                .maxDateRange(maxDate)
                .datePickerCallBack(datePickerCallBack)
                .pickerClseCallback(new PickerClseCallback() {
                    @Override
                    public void pickerClosed(boolean status) {
                        // Only a true status updates the field; otherwise the previous text is
                        // kept. The text is month/day/year without zero padding, so day 5, month 3
                        // and year 1990 give 3/5/1990, and saveClickListener later converts this
                        // text.
                        if (status == true){
                            System.out.println(pickerDialog.getDate());
                            int day=pickerDialog.getDate();
                            int month=pickerDialog.getMonth();
                            int year=pickerDialog.getYear();
                            System.out.println(day+""+month+""+year);
                            dob.setText(month+"/"+day+"/"+year);
                            resetTimer();
                        }
                    }
                })
                .title("Select DOB");

        // Results come back only through the callbacks registered above, not from this call.
        singleBuilder.display();
    }

    @Override
    protected void onPause() {
        // Cancelling here keeps the timeout from finishing the activity while it is in the
        // background.
        countDownTimer.cancel();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // start() begins a fresh full countdown rather than continuing from where onPause
        // cancelled it.
        countDownTimer.start();
        super.onResume();
    }

    /**
     * Cancel followed by start restarts the countdown at its full duration; touches, text edits
     * and date choices all call this.
     */
    private void resetTimer() {
        countDownTimer.cancel();
        countDownTimer.start();
        Log.w(TAG, ">>>>>>Screen timeout timer has been reset.<<<<<<<<");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) { //reset timer on any touch event
        // Every touch on the screen passes through here before reaching any view, so this one
        // override keeps the form open during any interaction; calling super keeps normal touch
        // delivery.
        Log.w(TAG, "<<<<<<Dispatch touch event recorded: " + Integer.toString(event.getAction()) + ">>>>>>>");
        resetTimer();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the form, and the item is still handed to super.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Clears the input fields and their errors, and attaches the input listeners.
     */
    private void initViews() {
        // The clears are posted to the UI queue, so they run after onCreate returns rather than
        // immediately; zip and dob are not cleared here.
        fName.post(new Runnable() {
            @Override
            public void run() {
                fName.getText().clear();
                fName.setError(null);
            }
        });

        lName.post(new Runnable() {
            @Override
            public void run() {
                lName.setError(null);
                lName.getText().clear();
            }
        });

        email.post(new Runnable() {
            @Override
            public void run() {
                email.setError(null);
                email.getText().clear();
            }
        });

        phone.post(new Runnable() {
            @Override
            public void run() {
                phone.setError(null);
                phone.getText().clear();
            }
        });

        // Capitalising on focus loss applies only to the two name fields; the timeout watcher goes
        // on all four text fields.
        fName.setOnFocusChangeListener(focusChangeListener);
        fName.addTextChangedListener(ccOnTouchAction);
        lName.setOnFocusChangeListener(focusChangeListener);
        lName.addTextChangedListener(ccOnTouchAction);
        email.addTextChangedListener(ccOnTouchAction);
        zip.addTextChangedListener(ccOnTouchAction);
        // The formatting watcher lets the phone field hold spaces, brackets and dashes, which the
        // save path strips before building a placeholder email.
        phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        phone.addTextChangedListener(ccOnTouchAction);

    }

    /**
     * Validates the form and saves the customer when the save button is clicked.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String fname = fName.getText().toString().trim();
            String lname = lName.getText().toString().trim();
            String sPhone = phone.getText().toString().trim();
            String sEmail = email.getText().toString().trim();
            String sDob = dob.getText().toString().trim();
            // The shown date text is converted for the server by CCUtils, and this runs even when
            // no date was picked.
            sDob = CCUtils.formatNativeDateToServer(SignupActivity.this, sDob);
            String sZip = zip.getText().toString().trim();
            boolean okToSave =false;
            boolean validContactProvided = false;

            // The checks form one else-if chain, so only the first failing check marks its field
            // and at most one branch sets okToSave. The order is first name, last name, then email
            // if given, then phone only when email is empty.
            if (CCUtils.isStringEmpty(fname)) {
                fName.setError(getString(R.string.err_fname));
            } else if ((CCUtils.isStringEmpty(lname))) {
                lName.setError(getString(R.string.err_lname));
            } else if (!CCUtils.isStringEmpty(sEmail)) {
                // A non-empty email must match Patterns.EMAIL_ADDRESS; the phone is not looked at
                // when an email is present.
                if (!Patterns.EMAIL_ADDRESS.matcher(sEmail).matches()) {
                    email.setError(getString(R.string.err_email));
                } else {
                    validContactProvided = true;
                    okToSave = true;
                }
            } else if (!CCUtils.isStringEmpty(sPhone) && CCUtils.isStringEmpty(sEmail)) {
                    // With only a phone, a placeholder email is built from its digits and dots:
                    // "(555) 010-2030" becomes "5550102030" followed by the fixed suffix.
                    String numPhone = sPhone.replaceAll("[^\\d.]", "");
                    String dummyEmail = numPhone + "@gmail.nett"; //phone-based placeholder email
                    sEmail = dummyEmail;
                    validContactProvided = true;
                okToSave = true;
            }

            //now check to see if valid contact info was provided, once both names are in
            if (!validContactProvided && !CCUtils.isStringEmpty(fname) && !CCUtils.isStringEmpty(lname)
                    && CCUtils.isStringEmpty(sEmail)){
                email.setError(getString(R.string.err_contact));
                phone.setError(getString(R.string.err_contact));
            }

            // Nothing is sent unless a contact branch passed; any error leaves the form on screen
            // for correction.
            if (okToSave) {
                // construct a CCCustomer instance with data collected so far.
                CCCustomer customer = new CCCustomer();
                customer.setFirstName(CCUtils.capitalize(fname));
                customer.setLastName(CCUtils.capitalize(lname));
                customer.setPhone(sPhone);
                // These fields are blank here; doInBackground later overwrites the add source.
                customer.setAddSource("");
                customer.setEmailStatus("");
                customer.setLastVisitDate("");
                customer.setProfilePic("");
                customer.setReferralSource("");
                // Each checkbox state becomes 1 or 0 for the API's opt-in fields.
                if (ch_email.isChecked()){
                    customer.setEmailOptedIn(1);
                }else{
                    customer.setEmailOptedIn(0);
                }
                if (ch_text.isChecked()){
                    customer.setSmsOptedIn(1);
                }else{
                    customer.setSmsOptedIn(0);
                }
                //if empty set phone number as dummy email
                if (sEmail.length() > 0){
                    customer.setEmail(sEmail);
                } else {
                    //use phone number for dummy email, removing any non numeric characters
                    String numPhone = sPhone.replaceAll("[^\\d.]", ""); //first remove any non digits
                    String dummyEmail = numPhone + "@gmail.nett";
                    customer.setEmail(dummyEmail);
                }

                customer.setDob(sDob);
                customer.setZip(sZip);

                //send to Partner API
                saveCustomer(customer);
            }
        }
    };

    /**
     * When a name field loses focus, non-empty text is rewritten through CCUtils.capitalize; empty
     * input is left alone. The setText call counts as an edit, so it also restarts the timeout.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                EditText view = (EditText) v;
                String input = view.getText().toString().trim();

                if (!CCUtils.isStringEmpty(input)) {
                    input = CCUtils.capitalize(input);
                    view.setText(input);
                }
            }
        }
    };



    /**
     * Creates the customer through the Partner API in the background and, for a new customer,
     * logs a kiosk checkin and shows the resulting dialog.
     *
     * @param customer object of CCCustomer
     */
    public void saveCustomer(final CCCustomer customer) {

        // params is unused: execute() passes nothing and the task reads the captured final
        // customer. The fields below carry results from doInBackground to onPostExecute on the UI
        // thread.
        new AsyncTask<CCCustomer, String, Void>() {
            private CustomerResponse customerResponse = null;
            private CheckinResponse checkinResponse = null;
            // Stays empty unless an exception is caught.
            private String createError = "";
            // Always true here; it is passed to both error dialogs.
            private boolean showSalutation =true;

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                DialogUtils.stopProgressDialog();
                // A null response means createCustomer threw, so the caught error text is shown as
                // a toast.
                if (customerResponse == null) {
                    ToastUtils.showLongToast(SignupActivity.this, createError);
                } else {
                    ToastUtils.showToast(SignupActivity.this, "Customer successfully create");

                    // A new customer gets the checkin dialog if the checkin call returned,
                    // otherwise an error dialog. If createCustomer succeeded but the checkin call
                    // threw, customerResponse is set, checkinResponse is null and createError
                    // holds the checkin failure, so that message appears here.
                    if (customerResponse.isNewCustomer()) {
                        if (checkinResponse != null){
                            System.out.println(checkinResponse.getBanner());
                            DialogFragment dialog = CheckInDialog.getInstance(SignupActivity.this, customer,checkinResponse);
                            dialog.show(getSupportFragmentManager(), "CheckInDialog");

                        }else {
                            String name;
                            // customer is the captured method argument, so the "Customer" fallback
                            // covers a null argument.
                            if (customer != null){
                                name = CCUtils.getCustomerName(customer);
                            }else{
                                name ="Customer";
                            }


                            DialogFragment dialog = CheckinErrorDialog.getInstance(SignupActivity.this, "Checkin Error", name, createError,showSalutation);
                            dialog.show(getSupportFragmentManager(), "CheckInErrorDialog");
                        }
                    } else {  //this must be a matching customer so show a error dialog.
                        String customerName;
                        if (customer != null){
                            customerName = CCUtils.getCustomerName(customer);
                        }else{
                            customerName ="Customer";
                        }
                        String msg = "You were already signed up but thanks anyway!  You may want to CheckIn though.";

                        DialogFragment dialog = CheckinErrorDialog.getInstance(SignupActivity.this, "Customer Creation Error", customerName, msg,showSalutation);
                        dialog.show(getSupportFragmentManager(), "CheckInErrorDialog");
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPostExecute stops this progress dialog on every path, including failures.
                DialogUtils.startProgressDialog(SignupActivity.this, R.string.creat_customer);
            }

            @Override
            protected Void doInBackground(CCCustomer... params) {
                try {
                    // Replaces the blank add source set in saveClickListener.
                    customer.setAddSource("StoreKiosk");
                    customerResponse = PartnerApiController.createCustomer(customer, "na", "na");

                    // A checkin is logged only for a newly created customer, using the id of the
                    // customer returned in the response, since the form's object never had one
                    // set.
                    if (customerResponse.isNewCustomer()) {
                        CCCustomer newCust = customerResponse.getCustomer(); //the created customer, including its id

                        DialogUtils.startProgressDialog(SignupActivity.this, R.string.customer_checkin_text2);
                        checkinResponse = PartnerApiController.logCustomerKioskCheckin(newCust.getId());
                    }
                } catch (PartnerApiException e) {
                    createError = e.getReason();
                    Log.e(TAG, "Error creating customer", e);
                } catch (Exception e) {
                    createError = e.getMessage();
                    Log.e(TAG, "Error creating customer", e);
                }
                return null;
            }
        }.execute();

    }
    /**
     * setChecked with the state the box already has makes no change, so this does not call itself
     * again; the box's state is read only when saving.
     */
    CompoundButton.OnCheckedChangeListener emailallowlistner=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            ch_email.setChecked(b);
        }
    };
    CompoundButton.OnCheckedChangeListener textallowlistner=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            ch_text.setChecked(b);
        }
    };

    /**
     * Public with a single View parameter, the form an XML onClick handler needs; it only closes
     * the form.
     */
    public void onCancelClicked(View v) {
        finish();
    }


    /**
     * calendar.set keeps the current time of day, and monthOfYear is zero-based as Calendar
     * expects. The text uses the device's short date format, so 1990, 2, 5 shows as 3/5/1990 in a
     * US locale.
     */
    public DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(SignupActivity.this);
            String strDate = dateFormat.format(calendar.getTime());
            dob.setText(strDate);
            resetTimer();
        }
    };
}

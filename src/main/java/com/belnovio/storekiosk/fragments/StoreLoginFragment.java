/*
 * Runs the kiosk's store login screen: help text in a web view, email and password fields, and a
 * popup menu that picks the POS type. A login click checks that both fields are filled, then
 * authenticate runs in the background and saves the chosen type and the credentials. On success it
 * fetches the reward catalog, refreshes promotions and calls getAccountInfo, which loads the
 * current account, stores it and opens HomeActivity while closing the host activity. The two tasks
 * always run in that order, and each shows a progress dialog while it runs. Any failure shows an
 * error dialog and leaves the screen open for another try.
 */
package com.belnovio.storekiosk.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.PartnerApiException;
import com.belnovio.partnersdk.partnerapi.model.CCAccount;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.DialogUtils;
import com.belnovio.partnersdk.utilities.PartnerSDKHelper;
import com.belnovio.partnersdk.utilities.ToastUtils;
import com.belnovio.storekiosk.MyApp;
import com.belnovio.storekiosk.R;
import com.belnovio.storekiosk.activities.HomeActivity;
import com.belnovio.storekiosk.utilities.KioskAppConstants;
import com.belnovio.storekiosk.utilities.Utils;

public class StoreLoginFragment extends Fragment{

    private final String TAG = "StoreLoginFragment";
    private EditText storeEmail;
    private EditText storePwd;
    /**
     * Opens the POS type menu and shows the chosen type as its label.
     */
    Button btn_type;
    /**
     * Null until a menu item is picked; whatever it holds at login time is saved under pos_type.
     */
    String selected_type;
    WebView webview;
    /**
     * Help page shown in the web view, explaining which email, password and POS type to enter.
     */
    private String infotext = "<h2 style=\"text-align: center;\"><strong>Customer Connect Store Kiosk</strong></h2>\n" +
            "<p>&nbsp;</p>\n" +
            "<p>Welcome to you Store&nbsp;Kiosk. &nbsp;The Store Kiosk is designed to help you enroll customers while they are in the store waiting or checkin for easy lookup later. &nbsp;Your customers can also look at your store's reward catalog as well as look at the available specials.</p>\n" +
            "<p>&nbsp;</p>\n" +
            "<p>You need the following information in order to login to your store Kiosk. &nbsp;It would also help if you can open Customer Connect App on your POS or the smart terminal and look at the About screen.</p>\n" +
            "<ol>\n" +
            "<li><strong>Email</strong>: This is the email used to create your Customer Connect Account. &nbsp;If you look at the <span style=\"text-decoration: underline;\">About</span> screen, this email would be on the second line.</li>\n" +
            "<li><strong>Password</strong>: this is the password or PIN number that you use to unlock the <span style=\"text-decoration: underline;\">Edit</span> button on the <span style=\"text-decoration: underline;\">Account</span> screen on your POS.</li>\n" +
            "<li><strong>POS Type</strong>: Finally, select the correct&nbsp;POS from the drop down.</li>\n" +
            "</ol>\n" +
            "<p>&nbsp;</p>\n" +
            "<p>If all information matches, your Kiosk would be logged in.</p>";

    /**
     * Built in onCreateView, before any click, and used by getAccountInfo to start the home
     * screen.
     */
    Intent homeactivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        initView(rootView);

        homeactivity = new Intent(getActivity(), HomeActivity.class);

        rootView.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        });



        btn_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(getActivity(), btn_type);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // The title of the chosen menu item becomes the POS type.
                        selected_type = (String) item.getTitle();
                        btn_type.setText(selected_type);
                        return true;
                    }
                });
                popup.show();//showing popup menu
            }
        });


        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    private void initView(View view) {
        storeEmail = (EditText) view.findViewById(R.id.email);
        storePwd = (EditText) view.findViewById(R.id.password);
        btn_type = (Button) view.findViewById(R.id.btn_type);

        webview = (WebView) view.findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // Renders infotext as an HTML page.
        webview.loadData(infotext, "text/html", "UTF-8");

    }


    /**
     * Both fields are checked before returning, so both errors can show at once; text made only of
     * spaces counts as empty. For example, an email of three spaces with password x marks only the
     * email field and does not log in.
     */
    public void onLoginClicked() {
        boolean okToLogin = true;
        if ((storeEmail.getText().toString().trim().equals(""))) {
            storeEmail.setError("Store Email is required!");
            okToLogin = false;
        }
        if ((storePwd.getText().toString().trim().equals(""))) {
            storePwd.setError("Store Password is required!");
            okToLogin = false;
        }

        if (okToLogin) {
            authenticate();
        }

    }





    /**
     * onPreExecute reads the trimmed fields on the UI thread before the background work starts.
     * doInBackground saves pos_type first, then authenticates. The email, password and default
     * screen timeout are saved only if authenticate returns without throwing. The authenticated
     * flag carries the result over to onPostExecute.
     */
    protected void authenticate() {

        new AsyncTask<String, String, String>() {
            String email;
            String password;
            // Set only in doInBackground and read in onPostExecute to decide whether to go on.
            boolean authenticated = false;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                email = storeEmail.getText().toString().trim();
                password = storePwd.getText().toString().trim();
                DialogUtils.startProgressDialog(getActivity(), R.string.signingin_text1);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Stopped before the account fetch starts, which shows its own progress.
                DialogUtils.stopProgressDialog();
                if (authenticated) {
                    // Reward catalog and promotions are started before the account fetch, and only
                    // after a successful login.
                    PartnerSDKHelper.fetchRewardCatalog();
                    PartnerSDKHelper.getPromotions().refresh();
                    getAccountInfo();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    CCUtils.saveSharedPreference(getActivity(), "pos_type", selected_type);
                    PartnerApiController.authenticate(email, password);
                    CCUtils.saveSharedPreference(getActivity(), "email", email);
                    CCUtils.saveSharedPreference(getActivity(), "pasword", password);
                    CCUtils.saveSharedPreference(getActivity(), "screen_timeout", KioskAppConstants.DEFAULT_SCREEN_TIMEOUT);
                    authenticated = true;

                } catch (PartnerApiException e) {
                    authenticated = false;
                    Log.e(TAG, "Error signing in.", e);
                    ToastUtils.showLongToast(MyApp.getInstance().getAppContext(), "Error signing in: " + e.getMessage());
                    DialogUtils.showErrorDialog(getActivity(), "Login Error", "Unable to Login: " + e.getReason(), true, null);
                } catch (Exception e) {
                    authenticated = false;
                    Log.e(TAG, "Error signing in.", e);
                    ToastUtils.showLongToast(MyApp.getInstance().getAppContext(), "Error signing in: " + e.getMessage());
                    //if a client exception is encountered, let's try to log it
                    CCUtils.logClientException(MyApp.getInstance().getAppContext(), "Store Kiosk login failed.",
                            e);
                    DialogUtils.showErrorDialog(getActivity(), "Signin Error", "Unable to Login.", true, null);
                } finally {
                    // Runs on success and failure alike, so the progress dialog is stopped
                    // whatever happens.
                    DialogUtils.stopProgressDialog();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Second step of login, called only from a successful authenticate. It loads the current
     * account, saves it and opens the home screen. Any failure here clears the saved account and
     * shows an error dialog.
     */
    public void getAccountInfo() {

        new AsyncTask<String, String, String>() {

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                DialogUtils.stopProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtils.startProgressDialog(getActivity(), R.string.signingin_text1);
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    CCAccount account = PartnerApiController.getCurrentAccount();
                    Utils.saveAccountInformation(getActivity(), account);
                    // Each fresh login sets default_checkin_option back to 0.
                    CCUtils.saveSharedPreference(getActivity(), "default_checkin_option", 0);
                    // Finishing the host activity after starting HomeActivity keeps the login
                    // screen off the back stack.
                    startActivity(homeactivity);
                    getActivity().finish();
                } catch (PartnerApiException e) {
                    // A failed fetch, or a failure while saving, leaves no account data behind.
                    Utils.clearAccount(getActivity());
                    DialogUtils.showErrorDialog(getActivity(), "Account Error", "Failed to get account detail: " + e.getReason(), true, null);
                } catch (Exception e) {
                    Utils.clearAccount(getActivity());
                    //if a client exception is encountered, let's try to log it
                    CCUtils.logClientException(MyApp.getInstance().getAppContext(), "Store Kiosk failed to get account detail.", e);
                    DialogUtils.showErrorDialog(getActivity(), "Account Error", "Failed to get account detail.", true, null);
                }
                return null;
            }
        }.execute();
    }

}

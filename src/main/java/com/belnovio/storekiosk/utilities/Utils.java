/*
 * Static helpers that mirror the current partner account into shared preferences, read parts of it
 * back, wipe it and refresh it. saveAccountInformation writes each account field under a fixed
 * string key. clearAccount resets those same keys to empty or zero and then clears the SDK cache.
 * getAccountName and getScreenTimeout read values back with fallbacks. refreshAll shows a progress
 * dialog and triggers the reward catalog and promotion refreshes. It then fetches the account on a
 * background AsyncTask, stores it through saveAccountInformation and posts an AccountRefreshed
 * event on the Otto bus before the dialog is stopped.
 */
package com.belnovio.storekiosk.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.PartnerApiException;
import com.belnovio.partnersdk.partnerapi.model.CCAccount;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.DialogUtils;
import com.belnovio.partnersdk.utilities.OttoBusManager;
import com.belnovio.partnersdk.utilities.PartnerSDKHelper;
import com.belnovio.partnersdk.utilities.ToastUtils;
import com.belnovio.storekiosk.R;
import com.belnovio.storekiosk.model.BroadcastEvent;

public class Utils {

    /**
     * Save all account related values in Shared Preferences
     *
     * @param context    The current context.
     * @param account The account record.
     */
    public static void saveAccountInformation(Context context, CCAccount account) {

        // Keys are literal strings; several of them, such as account_id, account_phone and
        // account_city, equal KioskAppConstants values, so readers using those constants see what
        // is written here.
        CCUtils.saveSharedPreference(context,
                "external_id", account.getExternalId());

        // The pin is stored under the key pasword only when it is non-empty, so saving an account
        // with no pin leaves any previously saved value in place until clearAccount resets it.
        if (!CCUtils.isStringEmpty(account.getPin())) {
            CCUtils.saveSharedPreference(context, "pasword",
                    account.getPin());
        }
        CCUtils.saveSharedPreference(context, "account_id", account.getId());
        CCUtils.saveSharedPreference(context, "account_name", account.getName());
        CCUtils.saveSharedPreference(context, "account_display_name",
                account.getDisplayName());
        CCUtils.saveSharedPreference(context, "email",
                account.getEmailAddress());
        CCUtils.saveSharedPreference(context, "account_phone",
                account.getPhoneNumber());
        CCUtils.saveSharedPreference(context, "account_address1",
                account.getAddress());
        CCUtils.saveSharedPreference(context, "account_city", account.getCity());

        // Save State
        CCUtils.saveSharedPreference(context, "account_state", account
                .getStateOrProvince());
        // Save ZIP
        CCUtils.saveSharedPreference(context, "account_zipcode", account
                .getZipOrPostalCode());

        // Save Store Logo
        CCUtils.saveSharedPreference(context, "account_logo", account
                .getLogo());
        CCUtils.saveSharedPreference(context, "points_name",
                account.getPointsName());
        CCUtils.saveSharedPreference(context, "point_award_policy",
                account.getPointAwardPolicy());
        CCUtils.saveSharedPreference(context, "per_visit_points",
                account.getPerVisitPoints());

        CCUtils.saveSharedPreference(context, "print_receipt", account
                .getPrintReceipt());
        CCUtils.saveSharedPreference(context, "allow_multiple_discounts",
                account.getAllowMultipleDiscounts());

        CCUtils.saveSharedPreference(context, "open_qrcode_scanner",
                account.getOpenQrcodeScanner());

        CCUtils.saveSharedPreference(context, "point_rounding_policy",
                account.getPointRoundingPolicy());

        CCUtils.saveSharedPreference(context, "points_per_dollar",
                account.getPointsPerDollar());

        // exclusions is written on both branches: any value CCUtils.isStringEmpty treats as empty
        // becomes the empty string, so a list from an earlier save is always replaced.
        if (!CCUtils.isStringEmpty(account.getExclusions())) {
            CCUtils.saveSharedPreference(context, "exclusions",
                    account.getExclusions());
        } else {
            CCUtils.saveSharedPreference(context, "exclusions", "");
        }
    }

    /**
     * Gets account name from preferences.
     *
     * @param context The current context.
     * @return The account name.
     */
    public static String getAccountName(Context context) {
        // Lookup order is display name first, then the plain account name; for example, an empty
        // display name and the name Main St give Main St.
        String store = CCUtils.getSharedPreference(context, "account_display_name", "");
        if (CCUtils.isStringEmpty(store)) {
            store = CCUtils.getSharedPreference(context, "account_name", "");
        }
        // Any value isStringEmpty still considers empty is normalised to the literal empty string
        // before it is returned.
        if (CCUtils.isStringEmpty(store)) {
            store = "";
        }
        return store;
    }

    /**
     * Refresh the account configuration cache, the available rewards catalog
     * cache, and the available promotions cache.
     *
     * @param context The current context.
     */
    public static void refreshAll(final Context context) {
        // Show a progress dialog while this active
        DialogUtils.startProgressDialog(context, CCUtils.getStringValue(context,
                R.string.account_refresh));

        // Refresh the rewards catalog cache.
        PartnerSDKHelper.fetchRewardCatalog();
        // No result from fetchRewardCatalog is checked before this toast is shown; the same holds
        // for the promotions toast below.
        ToastUtils.showLongToast(context, "Rewards catalog cache refreshed.");

        // Refresh the available coupons cache and fetch the latest list.
        PartnerSDKHelper.getPromotions().refresh();
        ToastUtils.showLongToast(context, "Promotions cache refreshed.");

        // Refresh the account configuration and cache it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs after doInBackground returns, and both failure kinds are
                // caught inside it, so the progress dialog started at the top of refreshAll is
                // stopped on success and failure alike.
                DialogUtils.stopProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    CCAccount account =
                            PartnerApiController.getCurrentAccount();
                    // Saving before posting means any event subscriber that reads preferences
                    // already sees the refreshed values.
                    Utils.saveAccountInformation(context, account);

                    BroadcastEvent<CCAccount> accountUpdatedEvent =
                            new BroadcastEvent<CCAccount>(
                                    BroadcastEvent.EventType.AccountRefreshed,
                                    account);
                    OttoBusManager.getInstance().post(accountUpdatedEvent);
                    ToastUtils.showLongToast(context,
                            "Account configuration refreshed.");
                } catch (PartnerApiException apiEx) {
                    // An API failure is logged with its exception and shows the exception's reason
                    // text; the generic handler below shows getMessage instead and reports through
                    // CCUtils.logClientException.
                    String errMsg = "Unable to retrieve current account details.";
                    Log.e("", errMsg, apiEx);
                    ToastUtils.showLongToast(context,
                            "Unable to refresh account information: " + apiEx.getReason());
                } catch (Exception ex) {
                    String errMsg = "Unable to retrieve current account details.";
                    ToastUtils.showLongToast(context,
                            "Unable to refresh account information: " + ex.getMessage());
                    CCUtils.logClientException(context, errMsg, ex);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Clear the existing account information from preferences and results cache
     * associated with the API Client.
     *
     * @param context The current context.
     */
    public static void clearAccount(Context context) {
        // Resets every key that saveAccountInformation writes, plus authtoken; every string key
        // becomes the empty string.
        CCUtils.saveSharedPreference(context, "authtoken", "");
        CCUtils.saveSharedPreference(context, "external_id", "");
        CCUtils.saveSharedPreference(context, "pasword", "");
        // account_id is the one key reset to a number, 0L, rather than to the empty string.
        CCUtils.saveSharedPreference(context, "account_id", 0L);
        CCUtils.saveSharedPreference(context, "account_name", "");
        CCUtils.saveSharedPreference(context, "account_display_name", "");
        CCUtils.saveSharedPreference(context, "email", "");
        CCUtils.saveSharedPreference(context, "account_phone", "");
        CCUtils.saveSharedPreference(context, "account_address1", "");
        CCUtils.saveSharedPreference(context, "account_city", "");
        CCUtils.saveSharedPreference(context, "account_state", "");
        CCUtils.saveSharedPreference(context, "account_zipcode", "");
        CCUtils.saveSharedPreference(context, "account_logo", "");
        CCUtils.saveSharedPreference(context, "points_name", "");
        CCUtils.saveSharedPreference(context, "point_award_policy", "");
        CCUtils.saveSharedPreference(context, "per_visit_points", "");
        CCUtils.saveSharedPreference(context, "print_receipt", "");
        CCUtils.saveSharedPreference(context, "allow_multiple_discounts", "");
        CCUtils.saveSharedPreference(context, "open_qrcode_scanner", "");
        CCUtils.saveSharedPreference(context, "point_rounding_policy", "");
        CCUtils.saveSharedPreference(context, "points_per_dollar", "");
        CCUtils.saveSharedPreference(context, "exclusions", "");

        // After the preferences are reset, the SDK's own cached results are cleared as well.
        PartnerSDKHelper.clearCache();
    }


    /**
     * Get the screen timeout from the shared preferences or return default.
     *
     * @param context The current context.
     * @return The screen timeout as milliseconds.
     */
    public static long getScreenTimeout(Context context) {
        // Returns the stored screen_timeout value as a long, falling back to
        // DEFAULT_SCREEN_TIMEOUT, 60000 ms, when none is stored.
        return CCUtils.getSharedPreferenceAsLong(context,
                KioskAppConstants.SCREEN_TIMEOUT,
                KioskAppConstants.DEFAULT_SCREEN_TIMEOUT);
    }
}

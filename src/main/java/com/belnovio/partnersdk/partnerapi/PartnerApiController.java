/*
 * Wraps PartnerApiClient calls so that each remote partner API request gives back typed model
 * objects or an exception instead of raw text. Each client call returns a JSON envelope string.
 * The methods parse it, treat responseCode 200 as success, and for other codes build a
 * PartnerApiException from the envelope, while some list lookups map a "nothing found" code such
 * as 110 or 106 to an empty list. On failure most methods log, pass the exception to
 * CCUtils.handleNetworkError with the stored Context, and rethrow it. The client and context are
 * static state set by initializeApiClient, which has to run before any call that uses them.
 * assembleCCProductCatalog pages through modifiers, categories and items and merges them into one
 * catalog, which getSalonCatalog and getRestaurantLocation reuse.
 */
package com.belnovio.partnersdk.partnerapi;

import android.content.Context;
import android.util.Log;

import com.belnovio.partnersdk.partnerapi.model.AccountCreationResponse;
import com.belnovio.partnersdk.partnerapi.model.ApplicationBillingPlansResponse;
import com.belnovio.partnersdk.partnerapi.model.Appointment;
import com.belnovio.partnersdk.partnerapi.model.CCAccount;
import com.belnovio.partnersdk.partnerapi.model.CCCatalogCategoriesResponse;
import com.belnovio.partnersdk.partnerapi.model.CCCatalogItemsResponse;
import com.belnovio.partnersdk.partnerapi.model.CCCatalogModifiersResponse;
import com.belnovio.partnersdk.partnerapi.model.CCCustomer;
import com.belnovio.partnersdk.partnerapi.model.CCEmployee;
import com.belnovio.partnersdk.partnerapi.model.CCPartnerKeys;
import com.belnovio.partnersdk.partnerapi.model.CCPaymentMethod;
import com.belnovio.partnersdk.partnerapi.model.CheckinResponse;
import com.belnovio.partnersdk.partnerapi.model.ClubcardSelected;
import com.belnovio.partnersdk.partnerapi.model.Countries;
import com.belnovio.partnersdk.partnerapi.model.Country;
import com.belnovio.partnersdk.partnerapi.model.CustomerGiftcard;
import com.belnovio.partnersdk.partnerapi.model.CustomerResponse;
import com.belnovio.partnersdk.partnerapi.model.CustomerWallet;
import com.belnovio.partnersdk.partnerapi.model.CustomerWalletItem;
import com.belnovio.partnersdk.partnerapi.model.Giftcard;
import com.belnovio.partnersdk.partnerapi.model.PointAwardItem;
import com.belnovio.partnersdk.partnerapi.model.PredefinedList;
import com.belnovio.partnersdk.partnerapi.model.PromoPoints;
import com.belnovio.partnersdk.partnerapi.model.Promotion;
import com.belnovio.partnersdk.partnerapi.model.PurchaseRewardResponse;
import com.belnovio.partnersdk.partnerapi.model.RenewableClubcard;
import com.belnovio.partnersdk.partnerapi.model.RewardCatalog;
import com.belnovio.partnersdk.partnerapi.model.RewardCatalogItem;
import com.belnovio.partnersdk.partnerapi.model.SalesLineItem;
import com.belnovio.partnersdk.partnerapi.model.SalesTransaction;
import com.belnovio.partnersdk.partnerapi.model.SalesTransactionResponse;
import com.belnovio.partnersdk.partnerapi.model.UpdateCustomerResponse;
import com.belnovio.partnersdk.partnerapi.model.Zone;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCCatalog;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCCatalogDefaultImage;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCCatalogHelper;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCCatalogItem;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCCategory;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCModifierGroupDef;
import com.belnovio.partnersdk.partnerapi.model.restaurant.Location;
import com.belnovio.partnersdk.utilities.AppConstants;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.JSONUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static except getCountryCodes, which needs an instance even though it only reads
 * the static client and context. State lives in the three static fields below and is shared by all
 * callers in the process.
 */
public class PartnerApiController {
    private static final String TAG = "PartnerApiController";
    /**
     * Shared client behind every remote call in this class. It stays null until
     * initializeApiClient runs, so a method that calls through it before then fails with a
     * NullPointerException, which the method's catch block, where there is one, handles like any
     * other failure.
     */
    private static PartnerApiClient mClient = null;
    /**
     * Context passed to CCUtils for the merchant id lookup, shared preferences and network-error
     * handling. Each initializeApiClient call replaces it, even when the existing client is kept.
     */
    private static Context mContext = null;
    /**
     * Holds the connectivity flag set while no client exists, so that initializeApiClient can
     * apply it to the client it builds. It starts as true, meaning connected, when nothing has
     * been set yet.
     */
    private static boolean _tempInternetConFlag = true;

    /**
     * Sends the flag to the live client when there is one and otherwise keeps it for the next
     * client built. Once a client exists the held value is not updated any more, so a later forced
     * reinitialize applies the value stored before the first client was built, not the most recent
     * one passed here.
     */
    public static void setInternetConnectionFlag(boolean hasInternetConnection) {
        if(mClient != null) {
            mClient.setHasInternetConnection(hasInternetConnection);
        }else{
            _tempInternetConFlag = hasInternetConnection;
        }
    }

    /**
     * Reports an error record to the server as a best-effort side channel. Any failure is caught
     * and only written to the log, including a NullPointerException when no client has been built,
     * so callers get no signal and no exception from this method.
     */
    public static  void logClientException(String merchantId, String sourceFunction, String exceptionData,
                                         String exceptionMessage, String exceptionStack, String exceptionTime)
    {
        try {
            String responseStr = mClient.logClientException(merchantId, sourceFunction, exceptionData,
                    exceptionMessage, exceptionStack, exceptionTime);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
        } catch (Exception ex) {
            Log.e(TAG, "Error logging client exception: " + ex.getMessage(), ex);
        }
    }

    /**
     * Convenience overload that passes forceReinitialize as false, so an existing client is kept
     * and a client is built only when none exists yet.
     */
    public static void initializeApiClient(Context context, String apiUrl, String appId,
                                           String appSecretKey, AppConstants.AuthenticationUserIdType userIdType, AppConstants.ClientType partnerType) {
        initializeApiClient(context, apiUrl, appId, appSecretKey, userIdType, partnerType, false);
    }

    /**
     * Stores the context on every call but builds a new client only when none exists or
     * forceReinitialize is true. Without the flag, a different URL, app id, secret or type passed
     * here is ignored once a client is present, because the old client keeps its settings.
     */
    public static void initializeApiClient(Context context, String apiUrl, String appId,
                                           String appSecretKey, AppConstants.AuthenticationUserIdType userIdType, AppConstants.ClientType partnerType, boolean forceReinitialize) {
        mContext = context;
        if (mClient == null || forceReinitialize) {
            mClient = new PartnerApiClient(context, apiUrl, appId, appSecretKey, userIdType, partnerType);
            // A fresh client starts with the connectivity flag remembered from
            // setInternetConnectionFlag calls made while no client existed, or true if none were
            // made.
            mClient.setHasInternetConnection(_tempInternetConFlag);
        }

        Log.i(TAG, "DataSvcController has been initialized.");
    }

    /**
     * Hands the credentials to the client for authentication. This method has no catch block, so
     * an exception from the client reaches the caller without the logging and handleNetworkError
     * reporting that the other calls apply.
     */
    public static void authenticate(String email, String password) throws Exception {
        CCUtils.saveSharedPreference(mContext, "email", email);
        CCUtils.saveSharedPreference(mContext, "pasword", password);

        mClient.authenticate(email, password);
    }

    /**
     * Sends a new auth token for the account identified by its external id and returns the
     * server's "response" member as a string.
     */
    public static String updateAuthToken(String account_external_id, String authToken) throws Exception
    {
        try {
            String responseStr = mClient.updateAuthToken(account_external_id, authToken);
            JSONObject json_response = new JSONObject(responseStr);
            // optInt falls back to 0 when responseCode is missing or not numeric, so a malformed
            // envelope takes the failure path instead of being read as success. The same check
            // opens nearly every method below.
            if (json_response.optInt("responseCode", 0) != 200) {
                Log.e(TAG, "Unable to update auth token");
                // PartnerApiException.make builds the exception from the whole envelope. The catch
                // below then logs it, reports it through handleNetworkError and rethrows the same
                // object, so callers can read its code and reason.
                throw PartnerApiException.make(json_response);
            }
            Log.i(TAG, "Auth token updated successfully.");
            // getString throws if "response" is absent, and that exception goes through the same
            // catch as a server error, so a 200 without a body still ends in an exception.
            return json_response.getString("response");

        } catch (Exception ex) {
            Log.e(TAG, "Error saving new account: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Fetches countries and zones in one envelope and nests each zone under its country, returning
     * a Countries holder that stays empty when the server sends no countries.
     */
    public Countries getCountryCodes() throws Exception {
        Countries countries = new Countries();
        try
        {
            String responseStr = mClient.getCountryCodes();
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                Log.e(TAG, "Unable to get countries");
                throw PartnerApiException.make(response);
            }
            //now deserlialize country codes
            JSONArray jArrayCountry= response.getJSONObject("response").getJSONArray("countries");
            // The countries array is read back as JSON text, because Android's
            // JSONObject.getString turns a non-string value into its JSON form, so JSONUtil can
            // map it onto Country[].
            String countryJson = response.getJSONObject("response").getString("countries");
            Country[] countriesTempArray = JSONUtil.deserialize(countryJson, Country[].class);
            // An empty array, or a null from the deserializer, leaves the countries unset on the
            // holder.
            if(countriesTempArray != null && countriesTempArray.length > 0){
                ArrayList<Country> countries2Set = new ArrayList<Country>(Arrays.asList(countriesTempArray));
                countries.setCountries(countries2Set);
            }

            // Zones are handled after countries because each one is attached by looking up its
            // country id in the list that was just set on the holder.
            String zoneJson = response.getJSONObject("response").getString("zones");
            Zone[] zonesTempArray = JSONUtil.deserialize(zoneJson, Zone[].class);
            if(zonesTempArray != null && zonesTempArray.length > 0){
                for(Zone z : zonesTempArray)
                {
                   Country c =  countries.getCountryById(z.getCountryId());
                   c.addZone(z);
                }
            }

            return countries;

        } catch (Exception ex) {
            Log.e(TAG, "Error getting countries: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Returns the billing plans for an app id. The "response" object is parsed by
     * ApplicationBillingPlansResponse.deserialize, and a missing object makes getJSONObject throw
     * into the catch.
     */
    public static ApplicationBillingPlansResponse getApplicationBillingPlans(String appId) throws Exception {
        try {
            String responseStr = mClient.getApplicationBillingPlans(appId);
            JSONObject json_response = new JSONObject(responseStr);
            if (json_response.optInt("responseCode", 0) != 200) {
                Log.e(TAG, "Unable to retrieve application billing plans");
                throw PartnerApiException.make(json_response);
            }
            Log.i(TAG, "Application billing plans retrieved.");
            return ApplicationBillingPlansResponse.deserialize(json_response.getJSONObject("response"));

        } catch (Exception ex) {
            Log.e(TAG, "Error retrieving application billing plans: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Looks up partner keys for a domain and host name. The "response" member is passed to
     * JSONUtil as JSON text and mapped onto CCPartnerKeys.
     */
    public static CCPartnerKeys getPartnerKeys(String domain, String hostName) throws Exception {
        try {
            String responseStr = mClient.getPartnerKeys( domain,  hostName);
            JSONObject json_response = new JSONObject(responseStr);
            if (json_response.optInt("responseCode", 0) != 200) {
                Log.e(TAG, "Unable to retrieve partner keys");
                throw PartnerApiException.make(json_response);
            }
            Log.i(TAG, "Partner keys have been retrieved.");
            CCPartnerKeys response = JSONUtil.deserialize(json_response.getString("response"),CCPartnerKeys.class );
            return response;

        } catch (Exception ex) {
            Log.e(TAG, "Error retrieving partner keys: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Asks the server to send an email on behalf of the account, addressed to emailTo with the
     * given name, subject and body. A non-200 code becomes a PartnerApiException that is logged,
     * reported through handleNetworkError and rethrown.
     */
    public static String sendEmail(String account_email, String externalId, String emailTo, String name,
                                   String subject, String message)
            throws Exception
    {
        String responseStr = "";
        try{
             responseStr = mClient.sendEmail(account_email, externalId, emailTo, name, subject, message);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error processing sales refund: " + ex.getReason());
                throw ex;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error sending email: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
        return "";
    }

    /**
     * Creates or updates an account and returns the parsed "response" object. getJSONObject throws
     * if the server sends no object there, which ends in the same error path as a rejected call.
     */
    public static AccountCreationResponse saveAccount(CCAccount account) throws Exception {
        try {
            String responseStr = mClient.saveAccount(account);
            JSONObject json_response = new JSONObject(responseStr);
            if (json_response.optInt("responseCode", 0) != 200) {
                Log.e(TAG, "Unable to create or update account");
                throw PartnerApiException.make(json_response);
            }
            Log.i(TAG, "Account saved successfully.");
            return AccountCreationResponse.deserialize(json_response.getJSONObject("response"));

        } catch (Exception ex) {
            Log.e(TAG, "Error saving new account: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Fetches the current account from the client and deserializes the "response" object into
     * CCAccount. Failures are logged, reported through handleNetworkError and rethrown.
     */
    public static CCAccount getCurrentAccount() throws Exception {
        try {
            String responseStr = mClient.getCurrentAccount();
            JSONObject json_response = new JSONObject(responseStr);
            if (json_response.optInt("responseCode", 0) != 200) {
                Log.e(TAG, "Unable to retrieve");
                throw PartnerApiException.make(json_response);
            }
            CCAccount account = CCAccount.deserialize(json_response.getJSONObject("response"));
            Log.i(TAG, "Account retrieved successfully.");
            return account;

        } catch (Exception ex) {
            Log.e(TAG, "Error retrieving account: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Works like getCurrentAccount but selects the account by its external id.
     */
    public static CCAccount getAccountByExternalId(String external_id) throws Exception {
        try {
            String responseStr = mClient.getAccountByExternalId(external_id);

            JSONObject json_response = new JSONObject(responseStr);
            if (json_response.optInt("responseCode", 0) != 200) {
                Log.e(TAG, "Unable to retrieve");
                throw PartnerApiException.make(json_response);
            }
            CCAccount account = CCAccount.deserialize(json_response.getJSONObject("response"));
            Log.i(TAG, "Account retrieved successfully.");
            return account;

        } catch (Exception ex) {
            Log.e(TAG, "Error retrieving account: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    public static int getAccountStatus(String account_external_id) throws Exception {
        try {
            String responseStr = mClient.getAccountStatus(account_external_id);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                Log.e(TAG, "Unable to get the account status");
                throw PartnerApiException.make(response);
            }
            // optInt yields 0 when account_status is missing or not a number, so a returned 0 can
            // be either a real status or an absent field.
            return response.getJSONObject("response").optInt("account_status");

        } catch (Exception ex) {
            Log.e(TAG, "Error getting account status: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Sends the device and app details for the account together with both the old and the current
     * device token. Success returns nothing, and any non-200 code throws.
     */
    public static void registerAccountDevice(long account_id, String deviceType, String deviceId,
                                             String appType, String appId, String appVersion,
                                             String oldDeviceToken, String currentDeviceToken) throws Exception {
        try {
            String responseStr = mClient.registerAccountDevice(account_id, deviceType, deviceId,
                    appType, appId, appVersion,  oldDeviceToken, currentDeviceToken);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                Log.e(TAG, "Unable to register device information");
                throw PartnerApiException.make(response);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error registering device information: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Fetches the employee list. The -1 arguments go to the client unchanged. Code 200 with an
     * empty or null array leaves the result null, while code 110 gives an empty list, so callers
     * have to handle both.
     */
    public static List<CCEmployee> getEmployees() throws Exception {
        List<CCEmployee> employees = null;
        try {
            Log.i(TAG, "Fetching employees.");
            String responseStr = mClient.getEmployees(-1, -1);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode == 200) {
                // The "response" member is read with optString, so a missing member gives JSONUtil
                // an empty string instead of throwing.
                CCEmployee[] salonEmployeesList = JSONUtil.deserialize(response.optString("response"), CCEmployee[].class);
                if (salonEmployeesList != null && salonEmployeesList.length > 0) {
                    // Arrays.asList wraps the array in a fixed-size list, so callers cannot add
                    // employees to or remove them from the returned list.
                    employees = Arrays.asList(salonEmployeesList);
                }
                Log.i(TAG, "Successfully fetched employees.");
            }else if(responseCode == 110){
                employees = new ArrayList<CCEmployee>();
                Log.i(TAG, "No employees found.");
            }else{
                PartnerApiException ex = PartnerApiException.make(response);
                throw ex;
            }
            return employees;
        } catch (PartnerApiException ex) {
            if(ex.getCode() != 110) {
                Log.e(TAG, "Error fetching employees: " + ex.getReason());
            }
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error getting employees: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Fetches one page of modifier groups for a channel. assembleCCProductCatalog requests pages
     * from 1 upward with pageSize records each.
     */
    public static CCCatalogModifiersResponse getCatalogModifiers(String channel, int page_size, int pageNumber) throws Exception {
        try {
            String responseStr = mClient.getCatalogModifiers(channel, page_size, pageNumber);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                Log.e(TAG, "Unable to get the restaurant location");
                throw PartnerApiException.make(response);
            }
            Log.i(TAG, "Location retrieved successfully.");
            // The "response" member is passed as text to CCCatalogModifiersResponse.deserialize,
            // which supplies both the groups and the total that the caller uses for paging.
            return CCCatalogModifiersResponse.deserialize(response.getString("response"));
        } catch (Exception ex) {
            Log.e(TAG, "Error getting restaurant location: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Fetches one page of categories for a channel, with the same envelope handling as
     * getCatalogModifiers.
     */
    public static CCCatalogCategoriesResponse getCatalogCategories(String channel, int page_size, int pageNumber) throws Exception {
        try {
            String responseStr = mClient.getCatalogCategories(channel, page_size, pageNumber);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                Log.e(TAG, "Unable to get the restaurant location");
                throw PartnerApiException.make(response);
            }
            Log.i(TAG, "Location retrieved successfully.");
            return CCCatalogCategoriesResponse.deserialize(response.getString("response"));
        } catch (Exception ex) {
            Log.e(TAG, "Error getting restaurant location: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Fetches one page of catalog items for a channel. The deserializer also receives the context,
     * and its result carries a category map alongside the items.
     */
    public static CCCatalogItemsResponse getCatalogItems(String channel, int pageSize, int pageNumber) throws Exception {
        try {
            String responseStr = mClient.getCatalogItems(channel, pageSize, pageNumber);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                Log.e(TAG, "Unable to get the restaurant location");
                throw PartnerApiException.make(response);
            }
            Log.i(TAG, "Location retrieved successfully.");
            return CCCatalogItemsResponse.deserialize(mContext, response.getString("response"));

        } catch (Exception ex) {
            Log.e(TAG, "Error getting restaurant location: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Returns the default images or null. A non-200 code leaves the result null without an
     * exception, and any error is logged and reported through handleNetworkError but not rethrown.
     */
    public static CCCatalogDefaultImage getCatalogDefaultImages() {
        CCCatalogDefaultImage defaultImages = null;
        try {
            Log.i(TAG, "Getting catalog default images");
            String responseStr = mClient.getCatalogDefaultImages();
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode == 200) {

                // Only code 200 fills the result. Every other code falls through and returns null
                // without calling PartnerApiException.make.
                defaultImages = JSONUtil.deserialize(response.getString("response"),
                        CCCatalogDefaultImage.class);
            }
        } catch (Exception ex) {
            //errors here are not rethrown; the default images are optional.
            Log.e(TAG, "Error getting catalog default images: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
        }
        return defaultImages;
    }

    /**
     * Builds the full catalog in three paged sweeps: modifiers, then categories, then items, 100
     * records per request. The collected pieces go to CCCatalogHelper.assembleCatalog. A failure
     * on any page propagates, so the caller gets either a complete catalog or an exception.
     */
    public static CCCatalog assembleCCProductCatalog(String channel) throws Exception {

        List<CCCategory> categories = new ArrayList<CCCategory>();
        List<CCCatalogItem> catalogItems = new ArrayList<CCCatalogItem>();
        // Holds the category map from each item page, merged by key. A key repeated on a later
        // page replaces the earlier entry.
        Hashtable<String, List<String>> categoriesMap = new Hashtable<String, List<String>>();
        // Modifier groups keyed by id. Only groups that report having modifiers are stored.
        Hashtable<String, CCModifierGroupDef> modifiersGroupMap = new Hashtable<String, CCModifierGroupDef>();
        int pageSize = 100;
        // Zero means the page count is not known yet. The first non-empty page of each sweep sets
        // it from the server's total.
        int totalPages = 0;
        int totalMods = 0;
        int totalCats = 0;
        int totalItems = 0;
        int pageIndex = 0;

        try {
            //=======================MODIFIERS=============================
            do {
                // Pages are counted from 1: the increment comes before the first request, so the
                // first call asks for page 1.
                pageIndex++;
                CCCatalogModifiersResponse modifierGroupResponse = getCatalogModifiers(channel, pageSize, pageIndex);
                // An empty or missing page ends the sweep at once, even if the total promised more
                // pages. An empty first page leaves the map empty.
                if(modifierGroupResponse.getModifierGroups() == null || modifierGroupResponse.getModifierGroups().size() == 0) break;
                if (totalPages == 0) {
                    totalMods = modifierGroupResponse.getTotal();
                    // Example: if calculatePages returns 3, pages 1, 2 and 3 are fetched, and the
                    // loop stops once pageIndex reaches 3. If it returns 0 or 1, only page 1 is
                    // fetched.
                    totalPages = CCUtils.calculatePages(pageSize, totalMods);
                }
                if (modifierGroupResponse.getModifierGroups().size() > 0) {
                    for(CCModifierGroupDef def : modifierGroupResponse.getModifierGroups())
                    {
                        if(def.hasModifiers()) {
                            // When two pages carry the same group id, the first one seen is kept
                            // and later copies are ignored.
                            if (!modifiersGroupMap.containsKey(def.getId())) {
                                modifiersGroupMap.put(def.getId(), def);
                            }
                        }
                        else{
                            // Groups without modifiers are left out of the map and only logged, so
                            // items that refer to them find no entry when the catalog is
                            // assembled.
                            Log.w(TAG, "Modifier group " + def.getName() + " has no modifiers.");
                        }
                    }

                }
            } while (pageIndex < totalPages);

            //=======================CATEGORIES=============================
            pageIndex = 0;
            // Both counters are reset so that the category sweep starts again at page 1 and reads
            // its own total instead of the modifiers' total.
            totalPages = 0;
            do {
                pageIndex++;
                CCCatalogCategoriesResponse categoriesResponse = getCatalogCategories(channel, pageSize, pageIndex);
                if(categoriesResponse.getCategories() == null || categoriesResponse.getCategories().size() == 0) break;

                if (totalPages == 0) {
                    totalCats = categoriesResponse.getTotal();
                    totalPages = CCUtils.calculatePages(pageSize, totalCats);
                }

                // Categories are appended in page order with no de-duplication, so a category that
                // appears on two pages is added twice.
                categories.addAll(categoriesResponse.getCategories());

            } while (pageIndex < totalPages);

            //=======================ITEMS=============================
            pageIndex = 0;
            // Reset again so that the item sweep computes its own page count from the item total.
            totalPages = 0;
            do {
                pageIndex++;
                CCCatalogItemsResponse itemsResponse = getCatalogItems(channel, pageSize, pageIndex);
                if(itemsResponse.getCatalogItems() == null || itemsResponse.getCatalogItems().size() == 0) break;

                if (totalPages == 0) {
                    totalItems = itemsResponse.getTotal();
                    totalPages = CCUtils.calculatePages(pageSize, totalItems);
                }

                catalogItems.addAll(itemsResponse.getCatalogItems());
                // The item and category maps of each page are collected together. Because putAll
                // overwrites existing keys, the last page that mentions a key wins.
                categoriesMap.putAll(itemsResponse.getCategoriesMap());
            } while (pageIndex < totalPages);

            //put everything together
            CCCatalog catalog = CCCatalogHelper.assembleCatalog(modifiersGroupMap, categories, catalogItems,categoriesMap);

            // Default images are optional. A null from getCatalogDefaultImages is set on the
            // catalog unchanged.
            CCCatalogDefaultImage defaultImages = getCatalogDefaultImages();
            catalog.setDefaultImages(defaultImages);
            return catalog;

        } catch (Exception ex) {
            // The page fetchers already reported their failures through handleNetworkError, so
            // this catch only logs and rethrows.
            Log.e(TAG, "Error getting restaurant location: " + ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * Lists customers checked in at the current merchant for one page. The merchant id comes from
     * CCUtils using the stored context.
     */
    public static ArrayList<CCCustomer> getCheckedinCustomers(int page) throws Exception {
        try {
            Log.i(TAG, "Getting checked in customers.");
            final ArrayList<CCCustomer> customer = new ArrayList<CCCustomer>();
            String merchantId = CCUtils.getMerchantId(mContext);
            String responseStr = mClient.getCheckedinCustomers(merchantId, page);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode == 200) {
                JSONArray jArray = response.getJSONArray("response");
                int size = jArray.length();
                // Each array element is turned back into text and mapped onto CCCustomer on its
                // own, keeping the server's order in the returned list.
                for (int i = 0; i < size; i++) {
                    String jsonString = jArray.getJSONObject(i).toString();
                    CCCustomer c = JSONUtil.deserialize(jsonString, CCCustomer.class);
                    customer.add(c);
                }
            } else {
                throw PartnerApiException.make(response);
            }
            return customer;
        } catch (PartnerApiException ex) {
            // Code 65 is rethrown without the error log. Server-side codes in this method skip
            // handleNetworkError, which only the general catch below calls.
            if(ex.getCode() != 65) {
                Log.e(TAG, "No checked in customers returned.", ex);
            }
            throw ex;
        }catch (Exception ex) {
            Log.e(TAG, "Error getting checked in customers.", ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Searches the current merchant's customers by token, passing the page through as a string. A
     * token that CCUtils.isStringEmpty reports empty returns an empty list with no network call.
     */
    public static ArrayList<CCCustomer> searchCustomers(String token, String page) throws Exception {
        try {
            Log.i(TAG, "Searching for customers with token: " + token);
            final ArrayList<CCCustomer> customer = new ArrayList<CCCustomer>();
            // With an empty token no merchant id is looked up and no request is sent, so the
            // result is the empty list created above.
            if (!CCUtils.isStringEmpty(token)) {
                String merchantId = CCUtils.getMerchantId(mContext);
                String responseStr = mClient.searchCustomers(merchantId, token, page);
                JSONObject response = new JSONObject(responseStr);
                int responseCode = response.optInt("responseCode", 0);
                if (responseCode == 200) {
                    JSONArray jArray = response.getJSONArray("response");
                    int size = jArray.length();
                    for (int i = 0; i < size; i++) {
                        String jsonString = jArray.getJSONObject(i).toString();
                        CCCustomer c = JSONUtil.deserialize(jsonString, CCCustomer.class);
                        customer.add(c);
                    }
                } else {
                    Log.e(TAG, "Unable to search customers");
                    throw PartnerApiException.make(response);
                }
            }
            return customer;
        } catch (Exception ex) {
            Log.e(TAG, "Error searching for customers.", ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Checks a customer's token and password with the server. Success returns nothing, and a
     * non-200 code throws a PartnerApiException after logging and handleNetworkError.
     */
    public static void verifyCustomer(String token, String password) throws Exception {
        try {
            Log.i(TAG, "Verifying customer with email: " + token);
            String responseStr = mClient.verifyCustomer(token, password);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                throw PartnerApiException.make(response);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error verifying customer: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Creates a customer through the kiosk flow, with separate email and SMS marketing consent
     * flags. It returns nothing and throws on any non-200 code.
     */
    public static void createKioskCustomer(String firstName, String lastName, String email, String phone,
                                           String password, boolean marketing_opt_in, boolean marketing_opt_in_sms) throws Exception {
        try {
            Log.i(TAG, "Creating Kiosk customer with email: " + email);
            String responseStr = mClient.createKioskCustomer(firstName, lastName, email, phone, password, marketing_opt_in, marketing_opt_in_sms);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                throw PartnerApiException.make(response);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error verifying customer: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Fetches one customer by numeric id. The "response" member is mapped onto CCCustomer, and a
     * missing member makes getString throw into the catch.
     */
    public static CCCustomer getCustomerById(long id) throws Exception {
        try {
            Log.i(TAG, "Retrieving customer with id: " + Long.toString(id));
            String responseStr = mClient.getCustomerById(id);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                throw PartnerApiException.make(response);
            }
            CCCustomer c = JSONUtil.deserialize(response.getString("response"), CCCustomer.class);
            Log.i(TAG, "Retrieved customer with id: " + Long.toString(id));
            return c;
        } catch (Exception ex) {
            Log.e(TAG, "Error retrieving customer: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    //by email
    public static CCCustomer getCustomerByEmail(String email) throws Exception {
        try {
            Log.i(TAG, "Retrieving customer with email: " + email);
            String responseStr = mClient.getCustomerByEmail(email);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                throw PartnerApiException.make(response);
            }
            CCCustomer c = JSONUtil.deserialize(response.getString("response"), CCCustomer.class);
            Log.i(TAG, "Retrieved customer with email: " + email);
            return c;
        } catch (Exception ex) {
            Log.e(TAG, "Error retrieving customer: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Creates a customer from the fields of the given CCCustomer plus addedBy and referredBy. It
     * returns a CustomerResponse that combines the customer the server sends back with its
     * new-customer flag, point balance and last visit date.
     */
    public static CustomerResponse createCustomer(CCCustomer customer, String addedBy, String referredBy) throws Exception {
        try {

            // An addedBy that CCUtils.isStringEmpty reports empty is replaced with an empty string
            // before sending.
            if(CCUtils.isStringEmpty(addedBy)){
                addedBy = "";
            }

            Log.i(TAG, "Creating new customer.");
            // The customer's fields are sent one by one, so a field added to CCCustomer reaches
            // the server only if it is also added to this call and to the client method.
            String responseStr = mClient.createCustomer(customer.getFirstName(),
                    customer.getLastName(),
                    customer.getEmail(),
                    customer.getPhone(),
                    customer.getLoyaltyId(),
                    customer.getExternalId(),
                    customer.getDob(),
                    customer.getAdd1(),
                    customer.getAdd2(),
                    customer.getZip(),
                    addedBy,
                    referredBy,
                    customer.getReferralSource(),
                    customer.getAddSource(),
                    customer.getEmailOptedIn(),
                    customer.getSmsOptedIn());
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error creating customer: " + ex.getReason());
                throw ex;
            }

            CustomerResponse newCustomer = new CustomerResponse();
            JSONObject responseJson = response.getJSONObject("response");
            // new_customer defaults to false and lastVisit to an empty string when the server
            // leaves them out.
            boolean isNewCustomer = responseJson.optBoolean("new_customer", false);
            // Points come from getPointsBalance, which accepts either a nested object with a
            // balance or a plain number.
            int points = getPointsBalance(responseJson);
            String lastVisitDate = responseJson.optString("lastVisit", "");
            // The saved customer is nested under "customer". getString throws if it is absent,
            // which fails the whole call even though the code was 200.
            CCCustomer cust = JSONUtil.deserialize(responseJson.getString("customer"), CCCustomer.class);
            newCustomer.setNewCustomer(isNewCustomer);
            newCustomer.setPointsBalance(points);
            newCustomer.setLastVisitDate(lastVisitDate);
            newCustomer.setCustomer(cust);
            Log.i(TAG, "Customer created successfully.");
            return newCustomer;


        } catch (Exception ex) {
            Log.e(TAG, "Error creating customer: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Sends a batch of customers so their ids can be updated and returns the server's summary
     * mapped onto UpdateCustomerResponse.
     */
    public static UpdateCustomerResponse updateCustomerIds(List<CCCustomer> customers) throws Exception {
        try {
            String responseStr = mClient.updateCustomerIds(customers);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                throw PartnerApiException.make(response);
            }
            UpdateCustomerResponse updatedCustomerIdsResponse = JSONUtil.deserialize(response.getString("response"),
                    UpdateCustomerResponse.class);
            return updatedCustomerIdsResponse;
        } catch (Exception ex) {
            Log.e(TAG, "Error updating customer ids: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Updates the customer with the given id and returns the same CustomerResponse shape as
     * createCustomer. addedBy, referredBy and the add source are not sent on update.
     */
    public static CustomerResponse updateCustomer(CCCustomer customer) throws Exception {
        try {
            Log.i(TAG, "Updating customer with id " + customer.getId());
            String responseStr = mClient.updateCustomer(customer.getId(),
                    customer.getFirstName(),
                    customer.getLastName(),
                    customer.getEmail(),
                    customer.getPhone(),
                    customer.getLoyaltyId(),
                    customer.getExternalId(),
                    customer.getDob(),
                    customer.getAdd1(),
                    customer.getAdd2(),
                    customer.getZip(),
                    customer.getReferralSource(),
                    customer.getEmailOptedIn(),
                    customer.getSmsOptedIn());
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error updating customer: " + ex.getReason());
                throw ex;
            }

            CustomerResponse updatedCustomer = new CustomerResponse();
            JSONObject responseJson = response.getJSONObject("response");
            boolean isNewCustomer = responseJson.optBoolean("new_customer", false);
            int points = getPointsBalance(responseJson);
            String lastVisitDate = responseJson.optString("lastVisit", "");
            CCCustomer cust = JSONUtil.deserialize(responseJson.getString("customer"), CCCustomer.class);
            updatedCustomer.setNewCustomer(isNewCustomer);
            updatedCustomer.setPointsBalance(points);
            updatedCustomer.setLastVisitDate(lastVisitDate);
            updatedCustomer.setCustomer(cust);
            Log.i(TAG, "Successfully updated customer with id " + customer.getId());
            return updatedCustomer;


        } catch (Exception ex) {
            Log.e(TAG, "Error updating customer: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    public static String getCustomerNotes(String customerId) throws Exception {
        try {
            Log.i(TAG, "Getting notes for customer with id: " + customerId);
            String responseStr = mClient.getCustomerNotes(customerId);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error retrieving notes customer: " + ex.getReason());
                throw ex;
            }

            // Returns the notes text, or an empty string when the "response" member is missing.
            String notes = response.optString("response", "");

            Log.i(TAG, "Successfully retrievd notes for customer with id: " + customerId);
            return notes;

        } catch (Exception ex) {
            Log.e(TAG, "Error retrieving notes for customer: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Replaces a customer's notes and returns the server's message from "response". getString
     * throws if the message is missing.
     */
    public static String setCustomerNotes(String customerId, String notes) throws Exception {
        try {
            Log.i(TAG, "Updating notes for customer with id: " + customerId);
            String responseStr = mClient.setCustomerNotes(customerId, notes);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error updating notes for customer: " + ex.getReason());
                throw ex;
            }

            String message = response.getString("response");

            Log.i(TAG, "Successfully updated notes for customer with id: " + customerId);
            return message;

        } catch (Exception ex) {
            Log.e(TAG, "Error setting customer notes: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Asks the server to send the activation email again to the given address and returns its
     * message text.
     */
    public static String resendActivationEmail(String email) throws Exception {
        try {
            Log.i(TAG, "Resending activation email to " + email);
            String responseStr = mClient.resendActivationEmail(email);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error resending activation email: " + ex.getReason());
                throw ex;
            }

            String message = response.getString("response");

            Log.i(TAG, "Resent activation email to " + email);
            return message;

        } catch (Exception ex) {
            Log.e(TAG, "Error resending activation email: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Records a visit for the customer and returns the server's message text from "response".
     */
    public static String recordCustomerVisit(String customerId) throws Exception {
        try {
            Log.i(TAG, "Recording visit for customer with id: " + customerId);
            String responseStr = mClient.recordCustomerVisit(customerId);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error recording customer visit: " + ex.getReason());
                throw ex;
            }

            String message = response.getString("response");

            Log.i(TAG, "Successfully recorded visit for customer with id: " + customerId);
            return message;

        } catch (Exception ex) {
            Log.e(TAG, "Error recording customer visit: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Logs a kiosk check-in for the customer and returns the details the server sends back, mapped
     * onto CheckinResponse.
     */
    public static CheckinResponse logCustomerKioskCheckin(String customerId) throws Exception {
        try {
            Log.i(TAG, "Logging Kiosk checkin for customer with id: " + customerId);
            String responseStr = mClient.logCustomerKioskCheckin(customerId);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error checking customer at Kiosk: " + ex.getReason());
                throw ex;
            }

            final CheckinResponse checkinResponse = JSONUtil.deserialize(response.optString("response", ""),
                    CheckinResponse.class);
            Log.i(TAG, "Successfully checked in customer with id " + customerId + " at kiosk.");
            return checkinResponse;

        } catch (Exception ex) {
            Log.e(TAG, "Error checking in customer at kiosk: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /*
        Reads the balance from a nested "points" object, falling back
        to a plain "points" value.
     */
    private static int getPointsBalance(JSONObject responseJson)
    {
        // Stays 0 when neither form of the balance can be read.
        int points = 0;
        try{
            // getJSONObject throws when "points" is missing or not an object, which moves control
            // to the plain-number fallback. Example: {"points":{"balance":40}} gives 40;
            // {"points":25} fails here and the fallback gives 25; with no "points" key the result
            // is 0.
            points = responseJson.getJSONObject("points").optInt("balance", 0);
        }catch(Exception ex){
            try{
                points = responseJson.optInt("points", 0);
            }catch(Exception xe){

            }
        }

        return points;
    }
    /**
     * Fetches the reward catalog and expands three JSON-array strings on each item, product
     * categories, SKUs and allowed days of week, into String arrays before wrapping the list in a
     * RewardCatalog.
     */
    public static RewardCatalog getRewardCatalog() throws Exception {
        try {
            Log.i(TAG, "Fetching reward catalog.");
            String responseStr = mClient.getRewardCatalog();
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                    throw PartnerApiException.make(response);
            }else{
                RewardCatalogItem[] rewards = JSONUtil.deserialize(response.optString("response"), RewardCatalogItem[].class);
                // The array is copied into an ArrayList, so the list held by RewardCatalog can be
                // changed by callers.
                ArrayList<RewardCatalogItem> items = new ArrayList<RewardCatalogItem>(Arrays.asList(rewards));

                if (items != null && items.size() > 0) {
                    for (RewardCatalogItem item : items) {
                        String cats = item.getProductCategory();
                        // The categories field holds JSON array text. For example
                        // ["Drinks","Food"] becomes a two-element String array. An empty array
                        // leaves the item's categories unset.
                        if(!CCUtils.isStringEmpty(cats))
                        {
                            JSONArray jsonCats = new JSONArray(cats);
                            if(jsonCats != null && jsonCats.length() > 0){
                                String[] rewardCats = new String[jsonCats.length()];
                                for(int j = 0; j < jsonCats.length();j++)
                                {
                                    // Each element is cast to String, so a non-string entry throws
                                    // ClassCastException. There is no per-field catch here, so
                                    // that fails the whole catalog fetch.
                                    String cat = (String)jsonCats.get(j);
                                    rewardCats[j] = cat;
                                }
                                item.setCategories(rewardCats);
                            }
                        }

                        // SKUs use the same JSON-array-to-String[] conversion as the categories
                        // above. Text that is not a JSON array makes the JSONArray constructor
                        // throw and fails the fetch.
                        String skus = item.getProductSKUs();
                        if(!CCUtils.isStringEmpty(skus))
                        {
                            JSONArray jsonSKUs = new JSONArray(skus);
                            if(jsonSKUs != null && jsonSKUs.length() > 0){
                                String[] rewardSkus = new String[jsonSKUs.length()];
                                for(int j = 0; j < jsonSKUs.length();j++)
                                {
                                    String sku = (String)jsonSKUs.get(j);
                                    rewardSkus[j] = sku;
                                }
                                item.setSkus(rewardSkus);
                            }
                        }

                        // Days of week are parsed the same way and copied as the strings the
                        // server sent, with no mapping to numbers or names.
                        String dowStr = item.getDays_of_week();
                        if(!CCUtils.isStringEmpty(dowStr))
                        {
                            JSONArray jsonDofw = new JSONArray(dowStr);
                            if(jsonDofw != null && jsonDofw.length() > 0) {
                                String[] dows = new String[jsonDofw.length()];
                                for (int j = 0; j < jsonDofw.length(); j++) {
                                    String dow = (String) jsonDofw.get(j);
                                    dows[j] = dow;
                                }
                                item.setAllowedDaysOfWeek(dows);
                            }
                        }
                    }
                }
                RewardCatalog catalog = new RewardCatalog();
                catalog.setRewards(items);
                Log.i(TAG, "Reward catalog fetched successfully.");
                return catalog;
            }
        } catch (PartnerApiException ex) {
            // A server code of 110 is rethrown without the error log. Other codes are logged with
            // their reason. Both are reported through handleNetworkError.
            if(ex.getCode() != 110) {
                Log.e(TAG, "Error fetching reward catalog: " + ex.getReason());
            }
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error getting reward catalog: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Fetches point award offers and expands each offer's days-of-week JSON text into a String
     * array. Categories and SKUs are not parsed here.
     */
    public static List<PointAwardItem> getPointAwardOffers() throws Exception {
        try {
            Log.i(TAG, "Fetching point award offers.");
            ArrayList<PointAwardItem> items = null;
            String responseStr = mClient.getPointAwardOffers();
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error fetching point award items: " + ex.getReason());
                throw ex;
            }

            PointAwardItem[] itemsArray = JSONUtil.deserialize(response.optString("response"),
                    PointAwardItem[].class);
            // The deserialized array is copied into an ArrayList, so the caller receives a list it
            // can change.
            items = new ArrayList<PointAwardItem>(Arrays.asList(itemsArray));

            if (items != null && items.size() > 0) {
                // The loop variable is typed RewardCatalogItem, which compiles only because
                // PointAwardItem is a subtype of it. The setter therefore changes the
                // PointAwardItem objects in the returned list.
                for (RewardCatalogItem item : items) {

                    String dowStr = item.getDays_of_week();
                    if (!CCUtils.isStringEmpty(dowStr)) {
                        JSONArray jsonDofw = new JSONArray(dowStr);
                        if (jsonDofw != null && jsonDofw.length() > 0) {
                            String[] dows = new String[jsonDofw.length()];
                            for (int j = 0; j < jsonDofw.length(); j++) {
                                String dow = (String) jsonDofw.get(j);
                                dows[j] = dow;
                            }
                            item.setAllowedDaysOfWeek(dows);
                        }
                    }
                }
            }
            Log.i(TAG, "Point Award items fetched successfully.");
            return items;
        } catch (Exception ex) {
            Log.e(TAG, "Error getting point award items: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Buys a catalog reward for a customer and returns the purchase result.
     */
    public static PurchaseRewardResponse purchaseRewardFromCatalog(String offerId, String customerId) throws Exception {
        try {
            Log.i(TAG, "Purchasing reward with id " + offerId + " for customer " + customerId + " from the reward catalog.");
            String responseStr = mClient.purchaseRewardFromCatalog(offerId, customerId);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error purchasing reward from the catalog: " + ex.getReason());
                throw ex;
            }

            // Unlike most methods here, the whole envelope string is given to JSONUtil, not its
            // "response" member, so PurchaseRewardResponse is mapped from the top-level fields.
            PurchaseRewardResponse purchaseResponse = JSONUtil.deserialize(responseStr,
                    PurchaseRewardResponse.class);

            Log.i(TAG, "Successfully purchased reward with id " + offerId + " for customer " + customerId + " from the reward catalog.");
            return purchaseResponse;

        } catch (Exception ex) {
            Log.e(TAG, "Error purchasing reward: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Issues a point award offer to a customer, with the employee id passed along, and returns the
     * balance reported afterwards.
     */
    public static int issuePointAwardOffer(String offerId, String customerId, String employeeId) throws Exception {
        try {
            Log.i(TAG, "Issuing point award offer with id " + offerId + " for customer " + customerId);
            String responseStr = mClient.issuePointAwardOffer(offerId, customerId, employeeId);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error issuing point award offer: " + ex.getReason());
                throw ex;
            }

            // The new balance is the "response" member itself. optInt gives 0 if it is missing or
            // not numeric.
            int pointBalance = response.optInt("response");

            Log.i(TAG, "Successfully issued point award offer " + offerId + " to customer " + customerId + ".  New point balance = " + pointBalance);
            return pointBalance;

        } catch (Exception ex) {
            Log.e(TAG, "Error issuing point award offer: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Builds a CustomerWallet from the "response" object one field at a time, then expands each
     * wallet offer's categories, SKUs and days of week from JSON text.
     */
    public static CustomerWallet getCustomerWallet(String customerId) throws Exception {
        try {
            Log.i(TAG, "Retrieving wallet for customer with id: " + customerId);
            String responseStr = mClient.getCustomerWallet(customerId);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error retrieving customer wallet: " + ex.getReason());
                throw ex;
            }

            JSONObject respJson = response.getJSONObject("response");
            CustomerWallet wallet = new CustomerWallet();
            // Missing fields fall back to 0 points, an empty external id and last visit date, and
            // an "Unverified" email status.
            wallet.setPointBalance(respJson.optInt("balance", 0));
            wallet.setExternalId(respJson.optString("external_id", ""));
            wallet.setEmailStatus(respJson.optString("email_status", "Unverified"));
            wallet.setLastVisitDate(respJson.optString("last_visit_date", ""));

            // optString returns an array value as its JSON text, so the offers can go straight to
            // JSONUtil. When the member is absent it returns an empty string and the wallet gets
            // an empty list.
            String offersString = respJson.optString("offers");
            if (!CCUtils.isStringEmpty(offersString)) {
                CustomerWalletItem[] offersArray = JSONUtil.deserialize(offersString, CustomerWalletItem[].class);
                wallet.setOffers(new ArrayList<CustomerWalletItem>(Arrays.asList(offersArray)));
            } else {
                wallet.setOffers(new ArrayList<CustomerWalletItem>());
            }

            //now parse offers
            if (wallet != null && wallet.getOffers() != null) {
                for (CustomerWalletItem item : wallet.getOffers()) {
                    String cats = item.getProductCategory();
                    // The literal text "null" is treated as no value here, along with null and
                    // empty, so such offers keep no categories.
                    if (cats != null && !cats.isEmpty() && !cats.equals("null")) {
                        JSONArray jsonCats = new JSONArray(cats);
                        if (jsonCats != null && jsonCats.length() > 0) {
                            String[] rewardCats = new String[jsonCats.length()];
                            for (int j = 0; j < jsonCats.length(); j++) {
                                // As in the reward catalog, a non-string element fails the cast
                                // and aborts the whole wallet fetch through the outer catch.
                                String cat = (String) jsonCats.get(j);
                                rewardCats[j] = cat;
                            }
                            item.setCategories(rewardCats);
                        }
                    }

                    String skus = item.getProductSKUs();
                    if (skus != null && !skus.isEmpty() && !skus.equals("null")) {
                        JSONArray jsonSKUs = new JSONArray(skus);
                        if (jsonSKUs != null && jsonSKUs.length() > 0) {
                            String[] rewardSkus = new String[jsonSKUs.length()];
                            for (int j = 0; j < jsonSKUs.length(); j++) {
                                String sku = (String) jsonSKUs.get(j);
                                rewardSkus[j] = sku;
                            }
                            item.setSkus(rewardSkus);
                        }
                    }

                    String dowStr = item.getDays_of_week();
                    if (dowStr != null && !dowStr.isEmpty() && !dowStr.equals("null")) {
                        JSONArray jsonDofw = new JSONArray(dowStr);
                        if (jsonDofw != null && jsonDofw.length() > 0) {
                            String[] dows = new String[jsonDofw.length()];
                            for (int j = 0; j < jsonDofw.length(); j++) {
                                String dow = (String) jsonDofw.get(j);
                                dows[j] = dow;
                            }
                            item.setAllowedDaysOfWeek(dows);
                        }
                    }
                }
            }


            Log.i(TAG, "Successfully retrieved wallet for customer with id: " + customerId);
            return wallet;

        } catch (Exception ex) {
            Log.e(TAG, "Error getting customer wallet: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Fetches active promotions and expands their categories, SKUs and days of week. Unlike
     * getRewardCatalog, a malformed field is logged and skipped, so the promotion is still
     * returned without that field.
     */
    public static ArrayList<Promotion> getPromotions() throws Exception {
        ArrayList<Promotion> promotions = null;
        try {
            Log.i(TAG, "Fetching active promotions.");
            String responseStr = mClient.getPromotions();
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            Promotion[] promoList = null;
            if (responseCode == 200) {
                promoList = JSONUtil.deserialize(response.optString("response"),
                        Promotion[].class);
                // With code 200 and an empty or null array the method returns null, while code 110
                // gives an empty list, so callers have to handle both.
                if (promoList != null && promoList.length > 0) {
                    promotions = new ArrayList<Promotion>();
                    for (Promotion promo : promoList) {
                        String cats = promo.getProductCategory();
                        // Null, empty and the literal text "null" all count as having no
                        // categories and leave the field unset.
                        if (cats == null || cats.isEmpty() || cats.equals("null")) {
                            //do nothing
                        } else {
                            try {
                                JSONArray jsonCats = new JSONArray(cats);
                                if (jsonCats != null && jsonCats.length() > 0) {
                                    String[] rewardCats = new String[jsonCats.length()];
                                    for (int j = 0; j < jsonCats.length(); j++) {
                                        String cat = (String) jsonCats.get(j);
                                        rewardCats[j] = cat;
                                    }
                                    promo.setCategories(rewardCats);
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "Error parsing promotion categories.", ex);
                            }
                        }

                        String skusStr = promo.getProductSKUs();
                        if (skusStr == null || skusStr.isEmpty() || skusStr.equals("null")) {
                            //do nothing
                        } else {
                            try {
                                JSONArray jsonSKUs = new JSONArray(skusStr);
                                if (jsonSKUs != null && jsonSKUs.length() > 0) {
                                    String[] skus = new String[jsonSKUs.length()];
                                    for (int j = 0; j < jsonSKUs.length(); j++) {
                                        String sku = (String) jsonSKUs.get(j);
                                        skus[j] = sku;
                                    }
                                    promo.setSkus(skus);
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "Error parsing promotion SKUs.", ex);
                            }
                        }

                        String dowStr = promo.getDays_of_week();
                        if (dowStr == null || dowStr.isEmpty() || dowStr.equals("null")) {
                            //do nothing
                        } else {
                            try {
                                JSONArray jsonDofw = new JSONArray(dowStr);
                                if (jsonDofw != null && jsonDofw.length() > 0) {
                                    String[] dows = new String[jsonDofw.length()];
                                    for (int j = 0; j < jsonDofw.length(); j++) {
                                        String dow = (String) jsonDofw.get(j);
                                        dows[j] = dow;
                                    }
                                    promo.setAllowedDaysOfWeek(dows);
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "Error parsing promotion days of week.", ex);
                            }
                        }

                        //get clubcard list
                        promo.parseClubcardList();
                        // Each promotion is added only after its clubcard list has been parsed, so
                        // the returned objects are fully prepared.
                        promotions.add(promo);
                    }
                }

                Log.i(TAG, "Successfully fetched active promotions.");
            }else if(responseCode == 110){
                promotions = new ArrayList<Promotion>();
                Log.i(TAG, "No active promotions found.");
            }else{
                // Every code other than 200 and 110 ends here, and the PartnerApiException catch
                // below reports it.
                throw PartnerApiException.make(response);
            }

            return promotions;

        } catch (PartnerApiException ex) {
            if(ex.getCode() != 110) {
                Log.e(TAG, "Error fetching active promotions: " + ex.getReason());
            }
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error getting active promotions: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Returns a mutable list of the customer's active clubcards. Code 200 with no cards and code
     * 106 both return an empty list without an exception.
     */
    public static List<CustomerWalletItem> getActiveClubCards(String customerId) throws Exception {
        List<CustomerWalletItem> cards = new ArrayList<CustomerWalletItem>();
        try {
            Log.i(TAG, "Fetching customer active clubcards.");
            String responseStr = mClient.getCustomerActiveClubCards(customerId);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            CustomerWalletItem[] cardList = null;
            if (responseCode == 200) {
                cardList = JSONUtil.deserialize(response.optString("response"),
                        CustomerWalletItem[].class);
                if (cardList != null && cardList.length > 0) {
                    // Collections.addAll copies the array into the ArrayList created above, so the
                    // result stays changeable, unlike the Arrays.asList results in other methods.
                    Collections.addAll(cards, cardList);
                }

                Log.i(TAG, "Successfully fetched customer active clubcards.");
            }else if(responseCode == 106){
                // Code 106 is the empty case for this call, unlike the 110 that most other list
                // calls check.
                cards = new ArrayList<CustomerWalletItem>();
                Log.i(TAG, "No active customer clubcards.");
            }else{
                throw PartnerApiException.make(response);
            }

            return cards;

        } catch (PartnerApiException ex) {
            // A server code of 110 is rethrown without the error log. Other codes are logged with
            // their reason, and all of them go through handleNetworkError.
            if(ex.getCode() != 110) {
                Log.e(TAG, "Error fetching customer active clubcards: " + ex.getReason());
            }
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error getting customer active clubcards: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Sends encrypted card data for the customer's external id. The client takes externalId first,
     * the reverse of this method's parameter order.
     */
    public static void addCreditCard(String encryptedCardData, String externalId) throws Exception {
        try {
            Log.i(TAG, "Adding credit card.");
            String responseStr = mClient.addCreditCard(externalId, encryptedCardData);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                throw ex;
            }

            Log.i(TAG, "Successfully added credit card.");

        } catch (PartnerApiException ex) {
            if(ex.getCode() != 110) {
                Log.e(TAG, "Error adding credit card: " + ex.getReason());
            }
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error adding credit card: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * On success it returns a non-null mutable list, empty when the server sends no methods or
     * answers code 110.
     */
    public static List<CCPaymentMethod> getCustomerPaymentMethods(String externalId) throws Exception {
        ArrayList<CCPaymentMethod> paymentMethods = null;
        try {
            Log.i(TAG, "Fetching customer payment methods.");
            String responseStr = mClient.getCustomerPaymentMethods(externalId);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            CCPaymentMethod[] cardList = null;
            if (responseCode == 200) {
                cardList = JSONUtil.deserialize(response.optString("response"),
                        CCPaymentMethod[].class);
                // The list is created before the null check, so a 200 with an empty or null array
                // still returns an empty list instead of null.
                paymentMethods = new ArrayList<CCPaymentMethod>();
                if (cardList != null && cardList.length > 0) {
                    Collections.addAll(paymentMethods, cardList);
                }

                Log.i(TAG, "Successfully fetched customer payment methods.");
            }else if(responseCode == 110){
                paymentMethods = new ArrayList<CCPaymentMethod>();
                Log.i(TAG, "No payment methods found.");
            }else{
                throw PartnerApiException.make(response);
            }

            return paymentMethods;

        } catch (PartnerApiException ex) {
            if(ex.getCode() != 110) {
                Log.e(TAG, "Error fetching customer payment methods: " + ex.getReason());
            }
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error getting customer payment methods: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }


    /**
     * Asks the server to make the payment method with the given token the customer's default. It
     * returns true on code 200 and throws otherwise, so callers never get false from a call that
     * finishes.
     */
    public static boolean makePaymentMethodDefault(String externalId, String token) throws Exception {
        boolean response = false;
        try {
            Log.i(TAG, "Fetching customer payment methods.");
            String responseStr = mClient.makePaymentMethodDefault(externalId, token);
            JSONObject jsonResp = new JSONObject(responseStr);
            int responseCode = jsonResp.optInt("responseCode", 0);
            if (responseCode == 200) {
                response = true;
                Log.i(TAG, "Successfully changed default payment method.");
            }else{
                throw PartnerApiException.make(jsonResp);
            }

            return response;

        } catch (PartnerApiException ex) {
            if(ex.getCode() != 110) {
                Log.e(TAG, "Error making payment method default: " + ex.getReason());
            }
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error making payment method default: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * A non-200 code is not an error here: it gives false. Only transport or parsing failures
     * throw.
     */
    public static boolean canSellRenewableClubcards(String customerId) throws Exception {
        boolean response = false;
        try {
            Log.i(TAG, "select clubcard for purchase.");
            String responseStr = mClient.canSellRenewableClubcards(customerId);
            JSONObject jsonResp = new JSONObject(responseStr);
            int responseCode = jsonResp.optInt("responseCode", 0);
            if (responseCode == 200) {
                response = true;
            }

        } catch (Exception ex) {
            Log.e(TAG, "Error selecting renewable clubcard: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
        return response;
    }

    /**
     * Fetches renewable clubcards and parses categories, SKUs and days of week per card, with a
     * separate catch for each field. Code 200 with an empty array, and code 110, both return an
     * empty list.
     */
    public static List<RenewableClubcard> getRenewableClubcards() throws Exception {
        List<RenewableClubcard> cards = null;
        try {
            Log.i(TAG, "Fetching active renewable clubcards.");
            String responseStr = mClient.getRenewableClubcards();
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            RenewableClubcard[] cardList = null;
            if (responseCode == 200) {
                cardList = JSONUtil.deserialize(response.optString("response"),
                        RenewableClubcard[].class);
                if (cardList != null && cardList.length > 0) {
                    // The list is created only when cards arrived. The else branch below covers
                    // the empty case, so this method does not return null after a 200.
                    cards = new ArrayList<RenewableClubcard>();
                    for (RenewableClubcard card : cardList) {
                        String cats = card.getProductCategory();
                        if (cats == null || cats.isEmpty() || cats.equals("null")) {
                            //do nothing
                        } else {
                            try {
                                JSONArray jsonCats = new JSONArray(cats);
                                if (jsonCats != null && jsonCats.length() > 0) {
                                    String[] rewardCats = new String[jsonCats.length()];
                                    for (int j = 0; j < jsonCats.length(); j++) {
                                        String cat = (String) jsonCats.get(j);
                                        rewardCats[j] = cat;
                                    }
                                    card.setCategories(rewardCats);
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "Error parsing renewable clubcards categories.", ex);
                            }
                        }

                        String skusStr = card.getProductSKUs();
                        if (skusStr == null || skusStr.isEmpty() || skusStr.equals("null")) {
                            //do nothing
                        } else {
                            try {
                                JSONArray jsonSKUs = new JSONArray(skusStr);
                                if (jsonSKUs != null && jsonSKUs.length() > 0) {
                                    String[] skus = new String[jsonSKUs.length()];
                                    for (int j = 0; j < jsonSKUs.length(); j++) {
                                        String sku = (String) jsonSKUs.get(j);
                                        skus[j] = sku;
                                    }
                                    card.setSkus(skus);
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "Error parsing renewable clubcards SKUs.", ex);
                            }
                        }

                        String dowStr = card.getDays_of_week();
                        if (dowStr == null || dowStr.isEmpty() || dowStr.equals("null")) {
                            //do nothing
                        } else {
                            try {
                                JSONArray jsonDofw = new JSONArray(dowStr);
                                if (jsonDofw != null && jsonDofw.length() > 0) {
                                    String[] dows = new String[jsonDofw.length()];
                                    for (int j = 0; j < jsonDofw.length(); j++) {
                                        String dow = (String) jsonDofw.get(j);
                                        dows[j] = dow;
                                    }
                                    card.setAllowedDaysOfWeek(dows);
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "Error parsing renewable clubcards days of week.", ex);
                            }
                        }
                        cards.add(card);
                    }
                }else{
                    cards = new ArrayList<RenewableClubcard>();
                }
                Log.i(TAG, "Successfully fetched active renewable clubcards.");
            }else if(responseCode == 110){
                cards = new ArrayList<RenewableClubcard>();
                Log.i(TAG, "No active renewable clubcards found.");
            }else{
                throw PartnerApiException.make(response);
            }

            return cards;

        } catch (PartnerApiException ex) {
            if(ex.getCode() != 110) {
                Log.e(TAG, "Error fetching active renewable clubcards: " + ex.getReason());
            }
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error getting active renewable clubcards: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Buys a renewable clubcard for a customer, passing source and platform through unchanged. It
     * returns nothing and throws on any non-200 code.
     */
    public static void purchaseRenewableClubcard(String externalId, String offerId, String customerId, String source, String platform) throws  Exception{
        try {
            Log.i(TAG, "Purchasing renewable clubcard.");
            String responseStr = mClient.purchaseRenewableClubcard(externalId, offerId, customerId, source, platform);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                throw ex;
            }
            Log.i(TAG, "Renewable clubcard purchased.");


        } catch (PartnerApiException ex) {
            if(ex.getCode() != 110) {
                Log.e(TAG, "Error purchasing renewable clubcard: " + ex.getReason());
            }
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error purchasing renewable clubcard: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }

    }

    /**
     * Cancels a customer's clubcard subscription, identified by the account's external id and the
     * offer's external id.
     */
    public static void cancelClubcardSubscription(String account_external_id, String external_offer_id, String customer_id) throws Exception
    {
        try {
            Log.i(TAG, "Cancelling clubcard subscription.");
            String responseStr = mClient.cancelClubcardSubscription(account_external_id, external_offer_id, customer_id);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                throw ex;
            }
            Log.i(TAG, "Clubcard subscription cancelled.");


        } catch (PartnerApiException ex) {
            if(ex.getCode() != 110) {
                Log.e(TAG, "Error cancelling clubcard subscription: " + ex.getReason());
            }
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error purchasing renewable clubcard: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Sends the chosen clubcard for the customer and returns the server's ClubcardSelected
     * details, parsed from the "response" text.
     */
    public static ClubcardSelected selectRenewableClubcardForPurchase(String externalId, String offerId, String customerId) throws Exception {
        try {
            Log.i(TAG, "select clubcard for purchase.");
            String responseStr = mClient.selectRenewableClubcardForPurchase(externalId, offerId, customerId);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                throw ex;
            }
            ClubcardSelected selected = ClubcardSelected.deserialize(response.getString("response"));
            Log.i(TAG, "Clubcard selected for subscription.");
            return selected;

        } catch (PartnerApiException ex) {
            if(ex.getCode() != 110) {
                Log.e(TAG, "Error selecting clubcard subscription: " + ex.getReason());
            }
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error selecting renewable clubcard: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Returns gift card definitions. Code 110 gives an empty list, and other non-200 codes are
     * logged and thrown.
     */
    public static ArrayList<Giftcard> getGiftCardDefinitions() throws Exception {
        try {
            Log.i(TAG, "Retrieving gift card definitinos.");
            String responseStr = mClient.getGiftCardDefinitions();
            JSONObject response = new JSONObject(responseStr);
            ArrayList<Giftcard> giftcards;
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode == 200) {
                // getString turns the "response" array into its JSON text for JSONUtil, and the
                // result is copied into a mutable ArrayList.
                Giftcard[] giftcardArray = JSONUtil.deserialize(response.getString("response"), Giftcard[].class);
                giftcards = new ArrayList<Giftcard>(Arrays.asList(giftcardArray));

                if(giftcards != null && giftcards.size() > 0)
                {
                    for(Giftcard giftcard : giftcards){
                    }

                }
                Log.i(TAG, "Successfully retrieved giftcards.");
            }else if(response.optInt("responseCode", 0) == 110){
                giftcards = new ArrayList<Giftcard>();
                Log.i(TAG, "No active giftcards found.");
            }else {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error retrieving gift cards: " + ex.getReason());
                throw ex;
            }
            return giftcards;

        } catch (Exception ex) {
            Log.e(TAG, "Error getting gift cards: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Returns the gift cards held by a customer. Code 110 gives an empty list, and other non-200
     * codes throw.
     */
    public static ArrayList<CustomerGiftcard> getCustomerGiftCards(String customerId) throws Exception {
        try {
            Log.i(TAG, "Retrieving customerGiftcards for customer with id: " + customerId);
            String responseStr = mClient.getCustomerGiftCards(customerId);
            JSONObject response = new JSONObject(responseStr);
            ArrayList<CustomerGiftcard> customerGiftcards;
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode == 200) {
                CustomerGiftcard[] customerGiftcardArray = JSONUtil.deserialize(response.getString("response"), CustomerGiftcard[].class);
                customerGiftcards = new ArrayList<CustomerGiftcard>(Arrays.asList(customerGiftcardArray));

                if(customerGiftcards != null && customerGiftcards.size() > 0)
                {
                    for(CustomerGiftcard giftcard : customerGiftcards){
                    }

                }

                Log.i(TAG, "Successfully retrieved customerGiftcards for customer with id: " + customerId);
            }else if(response.optInt("responseCode", 0) == 110){
                customerGiftcards = new ArrayList<CustomerGiftcard>();
                Log.i(TAG, "No customerGiftcards found.");
            }else {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error retrieving customer customerGiftcards: " + ex.getReason());
                throw ex;
            }
            return customerGiftcards;

        } catch (Exception ex) {
            Log.e(TAG, "Error getting customer customerGiftcards: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Looks up one issued gift card by its number and maps the "response" member onto
     * CustomerGiftcard. Any non-200 code throws.
     */
    public static CustomerGiftcard getCustomerGiftCardByNumber(String cardNumber) throws Exception {
        try {
            Log.i(TAG, "Retrieving customerGiftcard with number: " + cardNumber);
            String responseStr = mClient.getCustomerGiftCardByNumber(cardNumber);
            JSONObject response = new JSONObject(responseStr);

            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error retrieving customer customerGiftcard: " + ex.getReason());
                throw ex;
            }

            CustomerGiftcard customerGiftcard = JSONUtil.deserialize(response.getString("response"), CustomerGiftcard.class);

                Log.i(TAG, "Successfully retrieved customerGiftcard for number: " + cardNumber);
            return customerGiftcard;

        } catch (Exception ex) {
            Log.e(TAG, "Error getting customer customerGiftcard: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Checks a card definition, card number and purchase amount with the server before the
     * purchase. It returns nothing and throws on any non-200 code.
     */
    public static void validateGiftCardForPurchase(long cardDefId, String giftcardNumber, String purchaseAmount) throws Exception {
        try {
            Log.i(TAG, "Validating plastic giftcard with number: " + giftcardNumber);
            String responseStr = mClient.validateGiftCardForPurchase(cardDefId, giftcardNumber, purchaseAmount);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error validating plastic giftcard: " + ex.getReason());
                throw ex;
            }

            Log.d(TAG, "Plastic giftcard successfully validated.");

        } catch (Exception ex) {
            Log.e(TAG, "Error validating customer giftcard: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Buys a gift card as part of a sales transaction. The transaction's amounts, ids, points,
     * serialized lines and tenders are sent together with the card definition, code and amount.
     */
    public static void purchaseGiftCard(long cardDefId, String giftcardCode, String amount, SalesTransaction txn) throws Exception {
        try {

            Log.i(TAG, "purchasing giftcard with number: " + giftcardCode);
            String orderId = txn.getOrderId();
            // Amounts are held in cents and sent as decimal strings. Locale.US forces a dot as the
            // separator. Example: 1234 cents becomes "12.34" and 5 becomes "0.05".
            String txnAmount = String.format(Locale.US, "%.2f", txn.getSaleAmount() / 100f);
            String receiptId = txn.getReceiptId();
            String employeeId = txn.getEmployeeId();
            String customerId = txn.getCustomerId();
            String source = txn.getSource();
            long account_id = txn.getAccountId();
            String txn_tax = String.format(Locale.US, "%.2f", txn.getTaxAmount() / 100f);
            String order_total = String.format(Locale.US, "%.2f", txn.getTotalAmount() / 100f);
            Long pointsAwarded = txn.getPointsEarned();
            long promoAwarded = txn.getBonusPoints();
            PromoPoints[] promoPointsArray = txn.getPromoPoints();
            List<SalesLineItem> lineItems = txn.getLineItems();

            //fall back to the receipt id when no order id is set
            if(CCUtils.isStringEmpty(orderId) && !CCUtils.isStringEmpty(receiptId)){
                // When there is no order id but there is a receipt id, the receipt id is used.
                // Example: an empty order id with receipt R-17 is sent as order R-17.
                orderId = receiptId;
            }

            // The order number defaults to an empty string instead of null when the transaction
            // has none.
            String orderNumber = "";
            if( !CCUtils.isStringEmpty(txn.getOrderNumber()) ){
                orderNumber = txn.getOrderNumber();
            }

            // Missing line items are only logged. The purchase still goes ahead with whatever
            // serializeLineItems returns.
            if(lineItems == null || lineItems.size() == 0)
            {
                Log.d(TAG, "No lines items found in the transaction.");
            }
            try {
                JSONArray jli = txn.serializeLineItems();
                JSONArray paymentTenders = txn.serializePaymentTenders();
                // The timestamp comes from CCUtils.getCurrentUTCDate when the request is sent, not
                // from the transaction.
                String responseStr = mClient.purchaseGiftCard(cardDefId, giftcardCode, amount, orderId, orderNumber,
                        txnAmount, CCUtils.getCurrentUTCDate(), receiptId, employeeId, customerId, account_id,
                        txn_tax, order_total, pointsAwarded, promoAwarded, promoPointsArray,
                        txn.getOrderType(), source,  jli, paymentTenders);
                JSONObject response = new JSONObject(responseStr);
                int responseCode = response.optInt("responseCode", 0);
                if (responseCode != 200) {
                    final PartnerApiException ex = PartnerApiException.make(response);
                    Log.e(TAG, "Error purchasing giftcard: " + ex.getReason());
                    throw ex;
                }

                String responseJson = response.getString("response");

                SalesTransactionResponse transactionResponse = JSONUtil.deserialize(responseJson,
                        SalesTransactionResponse.class);

                Log.i(TAG, "Successfully purchased giftcard.");

            } catch (Exception ex) {
                Log.e(TAG, "Error purchading giftcard: " + ex.getMessage(), ex);
                CCUtils.handleNetworkError(mContext, ex);
                throw ex;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error purchasing customer giftcard: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }

    }

    /**
     * Checks that an issued gift card, by its id, can be reloaded. It returns nothing and throws
     * on any non-200 code.
     */
    public static void validateGiftCardForReload(long customerGiftcardId) throws Exception {
        try {
            Log.i(TAG, "Validating giftcard with id: " + customerGiftcardId);
            String responseStr = mClient.validateGiftCardForReload(customerGiftcardId);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error validating giftcard: " + ex.getReason());
                throw ex;
            }

            Log.d(TAG, "Plastic giftcard successfully validated.");

        } catch (Exception ex) {
            Log.e(TAG, "Error validating customer giftcard: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Reloads an existing gift card with the same transaction details as purchaseGiftCard. The
     * order id is sent as the transaction holds it, without the receipt-id fallback.
     */
    public static void reloadGiftCard(String giftcardNumber, String amount, SalesTransaction txn) throws Exception {
        try {

            Log.i(TAG, "purchasing giftcard with number: " + giftcardNumber);
            String orderId = txn.getOrderId();
            // Same cents-to-decimal conversion as purchaseGiftCard. Example: 2000 cents becomes
            // "20.00".
            String txnAmount = String.format(Locale.US, "%.2f", txn.getSaleAmount() / 100f);
            String receiptId = txn.getReceiptId();
            String employeeId = txn.getEmployeeId();
            String customerId = txn.getCustomerId();
            String source = txn.getSource();
            long account_id = txn.getAccountId();
            String txn_tax = String.format(Locale.US, "%.2f", txn.getTaxAmount() / 100f);
            String order_total = String.format(Locale.US, "%.2f", txn.getTotalAmount() / 100f);
            Long pointsAwarded = txn.getPointsEarned();
            long promoAwarded = txn.getBonusPoints();
            PromoPoints[] promoPointsArray = txn.getPromoPoints();
            List<SalesLineItem> lineItems = txn.getLineItems();

            String orderNumber = "";
            if( !CCUtils.isStringEmpty(txn.getOrderNumber()) ){
                orderNumber = txn.getOrderNumber();
            }

            if(lineItems == null || lineItems.size() == 0)
            {
                Log.d(TAG, "No lines items foudn in the transaction.");
            }
            try {
                JSONArray jli = txn.serializeLineItems();
                JSONArray paymentTenders = txn.serializePaymentTenders();
                String responseStr = mClient.reloadGiftCard(giftcardNumber, amount, orderId, orderNumber,
                        txnAmount, CCUtils.getCurrentUTCDate(), receiptId, employeeId, customerId, account_id,
                        txn_tax, order_total, pointsAwarded, promoAwarded, promoPointsArray,
                        txn.getOrderType(), source,  jli, paymentTenders);
                JSONObject response = new JSONObject(responseStr);
                int responseCode = response.optInt("responseCode", 0);
                if (responseCode != 200) {
                    final PartnerApiException ex = PartnerApiException.make(response);
                    Log.e(TAG, "Error purchasing giftcard: " + ex.getReason());
                    throw ex;
                }

                String responseJson = response.getString("response");

                SalesTransactionResponse transactionResponse = JSONUtil.deserialize(responseJson,
                        SalesTransactionResponse.class);

                Log.i(TAG, "Successfully purchased giftcard.");

            } catch (Exception ex) {
                Log.e(TAG, "Error purchading giftcard: " + ex.getMessage(), ex);
                CCUtils.handleNetworkError(mContext, ex);
                throw ex;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error purchasing customer giftcard: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }

    }

    /**
     * Puts a refund onto a gift card for the given refund order, and sends the points to reverse
     * with it. It returns nothing.
     */
    public static void issueGiftCardForRefund(long customerGiftcardId, String refundOrderId, String employeeId, String refundAmount, long pointsToReverse) throws Exception {
        try {
            Log.i(TAG, "Issuing refund using giftcard.");

            try {
                String responseStr = mClient.issueGiftCardForRefund(customerGiftcardId, refundOrderId, employeeId, refundAmount, pointsToReverse);
                JSONObject response = new JSONObject(responseStr);
                int responseCode = response.optInt("responseCode", 0);
                if (responseCode != 200) {
                    final PartnerApiException ex = PartnerApiException.make(response);
                    Log.e(TAG, "Error issuing giftcard using giftcard: " + ex.getReason());
                    throw ex;
                }

                Log.i(TAG, "Successfully issued refund using giftcard.");

            } catch (Exception ex) {
                Log.e(TAG, "Error issuing giftcard: " + ex.getMessage(), ex);
                CCUtils.handleNetworkError(mContext, ex);
                throw ex;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error issuing giftcard for refund: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Charges a customer's issued gift card for an order and returns the approval code. The client
     * receives transactionId before order_total, the reverse of this method's parameter order.
     */
    public static String chargeCustomerGiftCards(String customerId, long issuedCardId, String order_id, String order_total, String transactionId) throws Exception {
        try {
            Log.i(TAG, "Charging customerGiftcards for customer with id: " + customerId);
            String responseStr = mClient.chargeCustomerGiftCards(customerId, issuedCardId, order_id, transactionId, order_total);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error charging customer customerGiftcards: " + ex.getReason());
                throw ex;
            }
            JSONObject jsonResp = response.getJSONObject("response");
            // getString throws if approval_code is missing, so a 200 without it still ends in an
            // exception.
            String approvalCode =  jsonResp.getString("approval_code");

            Log.i(TAG, "Successfully charged customerGiftcards for customer with id: " + customerId);
            return approvalCode;

        } catch (Exception ex) {
            Log.e(TAG, "Error charging customer customerGiftcards: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Posts a finished sale. It converts cent amounts to decimal strings, applies the order-id
     * fallback, serializes lines, tenders and appointments, and returns the server's
     * SalesTransactionResponse.
     */
    public static SalesTransactionResponse postSalesTransaction(SalesTransaction txn) throws Exception
    {
        Log.i(TAG, "Posting sales transaction.");

        // All the preparation runs outside the try, so a failure here, such as a null txn, reaches
        // the caller without logging or handleNetworkError.
        String orderId = txn.getOrderId();
        String orderNumber = "";
        if( !CCUtils.isStringEmpty(txn.getOrderNumber()) ){
            orderNumber = txn.getOrderNumber();
        }
        String txnAmount = String.format(Locale.US, "%.2f", txn.getSaleAmount() / 100f);
        // The tip is sent apart from the sale amount, in the same format. Example: 250 cents
        // becomes "2.50".
        String txnTip = String.format(Locale.US, "%.2f", txn.getTipAmount() / 100f);
        String receiptId = txn.getReceiptId();
        String employeeId = txn.getEmployeeId();
        String customerId = txn.getCustomerId();
        String source = txn.getSource();
        long account_id = txn.getAccountId();
        String txn_tax = String.format(Locale.US, "%.2f", txn.getTaxAmount() / 100f);
        String order_total = String.format(Locale.US, "%.2f", txn.getTotalAmount() / 100f);
        Long pointsAwarded = txn.getPointsEarned();
        long promoAwarded = txn.getBonusPoints();

        PromoPoints[] promoPointsArray = txn.getPromoPoints();
        String usedOffer = txn.getUsedOffer();
        List<SalesLineItem> lineItems = txn.getLineItems();

        //fall back to the receipt id when no order id is set
        if(CCUtils.isStringEmpty(orderId) && !CCUtils.isStringEmpty(receiptId)){
            // Same fallback as in purchaseGiftCard: an empty order id takes the receipt id when
            // one exists.
            orderId = receiptId;
        }

        if(lineItems == null || lineItems.size() == 0)
        {
            Log.d(TAG, "No lines items found in the transaction.");
        }
        try {
            JSONArray jli = txn.serializeLineItems();
            JSONArray paymentTenders = txn.serializePaymentTenders();

            // Appointments are serialized as well, which the gift card calls do not send.
            JSONArray appointments = txn.serializeAppointments();
            String responseStr = mClient.postSalesTransaction(orderId,orderNumber, CCUtils.getCurrentUTCDate(),
                    txnAmount, receiptId, employeeId, customerId, account_id,
                    txn_tax, txnTip, order_total, pointsAwarded, promoAwarded, promoPointsArray, usedOffer,
                    txn.getOrderType(), source, txn.getNotes(), jli, paymentTenders, appointments);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error posting sales transaction: " + ex.getReason());
                throw ex;
            }

            // The "response" member is passed to JSONUtil as JSON text and mapped onto
            // SalesTransactionResponse.
            String responseJson = response.getString("response");

            SalesTransactionResponse transactionResponse = JSONUtil.deserialize(responseJson,
                    SalesTransactionResponse.class);

            Log.i(TAG, "Successfully posted sales transaction.");
            return transactionResponse;

        } catch (Exception ex) {
            Log.e(TAG, "Error posting transaction: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Sends the same fields as postSalesTransaction in order to create an order link. On success
     * nothing is returned to the caller.
     */
    public static void createOrderLink(SalesTransaction txn) throws Exception
    {
        Log.i(TAG, "Creating order link.");

        String orderId = txn.getOrderId();
        String orderNumber = "";
        if( !CCUtils.isStringEmpty(txn.getOrderNumber()) ){
            orderNumber = txn.getOrderNumber();
        }
        String txnAmount = String.format(Locale.US, "%.2f", txn.getSaleAmount() / 100f);
        String txnTip = String.format(Locale.US, "%.2f", txn.getTipAmount() / 100f);
        String receiptId = txn.getReceiptId();
        String employeeId = txn.getEmployeeId();
        String customerId = txn.getCustomerId();
        String source = txn.getSource();
        long account_id = txn.getAccountId();
        String txn_tax = String.format(Locale.US, "%.2f", txn.getTaxAmount() / 100f);
        String order_total = String.format(Locale.US, "%.2f", txn.getTotalAmount() / 100f);
        Long pointsAwarded = txn.getPointsEarned();
        long promoAwarded = txn.getBonusPoints();

        PromoPoints[] promoPointsArray = txn.getPromoPoints();
        String usedOffer = txn.getUsedOffer();
        List<SalesLineItem> lineItems = txn.getLineItems();

        //fall back to the receipt id when no order id is set
        if(CCUtils.isStringEmpty(orderId) && !CCUtils.isStringEmpty(receiptId)){
            // Same receipt-id fallback as postSalesTransaction, so both calls identify the order
            // the same way.
            orderId = receiptId;
        }

        if(lineItems == null || lineItems.size() == 0)
        {
            Log.d(TAG, "No lines items found in the transaction.");
        }
        try {
            JSONArray jli = txn.serializeLineItems();
            JSONArray paymentTenders = txn.serializePaymentTenders();
            JSONArray appointments = txn.serializeAppointments();
            String responseStr = mClient.createOrderLink(orderId, orderNumber, CCUtils.getCurrentUTCDate(),
                    txnAmount, receiptId, employeeId, customerId, account_id,
                    txn_tax, txnTip, order_total, pointsAwarded, promoAwarded, promoPointsArray, usedOffer,
                    txn.getOrderType(), source, txn.getNotes(), jli, paymentTenders, appointments);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error linking sales transaction: " + ex.getReason());
                throw ex;
            }

            String responseJson = response.getString("response");


            Log.i(TAG, "Successfully linked sales transaction.");

        } catch (Exception ex) {
            Log.e(TAG, "Error linking transaction: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Attaches a payment result to an order that was linked earlier.
     */
    public static void addPaymentToLinkedOrder(String orderId, String gpsResponse) throws Exception
    {
        Log.i(TAG, "Adding payment to order " + orderId);

        try {

            // The payment result string is parsed before sending, so text that is not a JSON
            // object fails here and takes the error path before any request.
            JSONObject paymentJson = new JSONObject(gpsResponse);

            String responseStr = mClient.addPaymentToLinkedOrder(orderId,  paymentJson);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error adding payment to linked order: " + ex.getReason());
                throw ex;
            }

            String responseJson = response.getString("response");


            Log.i(TAG, "Successfully added payment to linked order.");

        } catch (Exception ex) {
            Log.e(TAG, "Error adding payment to linked order: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Requests a refund for the order, receipt, listed items and amount in cents, and returns
     * offer_id from the response.
     */
    public static int processRefund(String orderId, String receiptNumber, List<String> items, long amountInCents) throws Exception {
        Log.i(TAG, "Processing sales refund.");
        String responseStr = "";
        try {
            responseStr = mClient.processRefund(orderId, receiptNumber, items, amountInCents);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                Log.e(TAG, "Error processing sales refund: " + ex.getReason());
                throw ex;
            }

            JSONObject respJson = response.getJSONObject("response");
            // getInt throws if offer_id is missing or not numeric, so that case goes through the
            // general catch with handleNetworkError.
            int offerId = respJson.getInt("offer_id");
            Log.i(TAG, "Successfully processed sales refund.");
            return offerId;

        } catch (PartnerApiException ex) {
             throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error process refund: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Clocks in the employee with the given external id. Every failure is logged and reported,
     * including code 110.
     */
    public static void clockInSalonEmployee(String externalId) throws Exception {
        try {
            Log.i(TAG, "Clocking in employee " + externalId);
            String responseStr = mClient.clockInSalonEmployee(externalId);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                throw ex;
            }

            Log.i(TAG, "Successfully clocked in salon employees.");

        } catch (PartnerApiException ex) {
            Log.e(TAG, "Error clocking in salon employee: " + ex.getReason());
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error clocking in salon employee: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Clocks out the employee with the given external id, with the same error handling as
     * clockInSalonEmployee.
     */
    public static void clockOutSalonEmployee(String externalId) throws Exception {
        try {
            Log.i(TAG, "Clocking out employee " + externalId);
            String responseStr = mClient.clockOutSalonEmployee(externalId);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                final PartnerApiException ex = PartnerApiException.make(response);
                throw ex;
            }

            Log.i(TAG, "Successfully clocked out salon employees.");

        } catch (PartnerApiException ex) {
            Log.e(TAG, "Error clocking out salon employee: " + ex.getReason());
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error clocking out salon employee: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Returns a customer's appointments at a store. Code 110 and a 200 with no appointments both
     * return the empty list created at the start.
     */
    public static List<Appointment> getCustomerAppointments(String customerId, long storeId) throws Exception {
        List<Appointment> appointments = new ArrayList<Appointment>();
        try {
            Log.i(TAG, "Fetching customer appointments.");
            String responseStr = mClient.checkCustomerAppointments(customerId, storeId);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            Appointment[] appointmentsList = null;
            if (responseCode == 200) {
                appointmentsList = JSONUtil.deserialize(response.optString("response"),
                        Appointment[].class);
                if(appointmentsList != null && appointmentsList.length > 0){
                    // Arrays.asList gives a fixed-size list, so the non-empty result cannot grow
                    // or shrink, while the empty default can.
                    appointments = Arrays.asList(appointmentsList);
                }
                Log.i(TAG, "Successfully fetched customer appointments.");
            }else if(responseCode == 110){
                Log.i(TAG, "No customer appointments found.");
            }else{
                throw PartnerApiException.make(response);
            }

            return appointments;

        } catch (PartnerApiException ex) {
            if(ex.getCode() != 110) {
                Log.e(TAG, "Error fetching customer appointments: " + ex.getReason());
            }
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error getting customer appointments: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Accepts an appointment at a store. It returns true when the appointment is accepted and
     * false on code 110, and other codes throw.
     */
    public static boolean acceptCustomerAppointment(long storeId, String appointmentId) throws Exception {
        try {
            boolean isAccepted = false;
            Log.i(TAG, "Accepting Customer Appointment.");
            String responseStr = mClient.acceptCustomerAppointment(storeId, appointmentId);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if(responseCode == 200){
                isAccepted = true;
                Log.i(TAG, "Successfully accepted appointment.");
            }else if(responseCode == 110){
                Log.i(TAG, "No appointment found.");
            }else{
                PartnerApiException ex = PartnerApiException.make(response);
                throw ex;
            }
            return isAccepted;
        } catch (PartnerApiException ex) {
            if(ex.getCode() != 110) {
                Log.e(TAG, "Error accepting appointment: " + ex.getReason());
            }
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error accepting appointment: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Creates a walk-in appointment for a customer with a service SKU and employee. It returns
     * true when created and false on code 110, and other codes throw.
     */
    public static boolean createCustomerWalkInAppointment(long storeId, String customerId, String serviceSku,
                                                          String employeeId) throws Exception {
        try {
            boolean isCreated = false;
            Log.i(TAG, "Accepting Customer Appointment.");
            String responseStr = mClient.createCustomerWalkInAppointment(storeId, customerId, serviceSku, employeeId);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if(responseCode == 200){
                isCreated = true;
                Log.i(TAG, "Successfully created appointment.");
            }else if(responseCode == 110){
                Log.i(TAG, "No appointment created.");
            }else{
                PartnerApiException ex = PartnerApiException.make(response);
                throw ex;
            }
            return isCreated;
        } catch (PartnerApiException ex) {
            if(ex.getCode() != 110) {
                Log.e(TAG, "Error creating appointment: " + ex.getReason());
            }
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error creating appointment: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Returns the store's unpaid appointments, using the same empty-list and fixed-size rules as
     * getCustomerAppointments.
     */
    public static List<Appointment> getUnpaidAppointments(long storeId) throws Exception {
        List<Appointment> appointments = new ArrayList<Appointment>();
        try {
            Log.i(TAG, "Fetching unpaid appointments.");
            String responseStr = mClient.getUnpaidAppointments(storeId);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            Appointment[] appointmentsList = null;
            if (responseCode == 200) {
                appointmentsList = JSONUtil.deserialize(response.optString("response"),
                        Appointment[].class);
                if(appointmentsList != null && appointmentsList.length > 0){
                    appointments = Arrays.asList(appointmentsList);
                }
                Log.i(TAG, "Successfully fetched unpaid appointments.");
            }else if(responseCode == 110){
                Log.i(TAG, "No unpaid appointments found.");
            }else{
                throw PartnerApiException.make(response);
            }

            return appointments;

        } catch (PartnerApiException ex) {
            if(ex.getCode() != 110) {
                Log.e(TAG, "Error fetching unpaid appointments: " + ex.getReason());
            }
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error getting unpaid appointments: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Returns the predefined lists of the given type, copied into a mutable ArrayList. Any non-200
     * code throws.
     */
    public static List<PredefinedList> getPredefinedLists(String listType) throws Exception {
        List<PredefinedList> predefinedLists = new ArrayList<PredefinedList>();
        try {
            String responseStr = mClient.getPredefinedLists(listType);
            JSONObject response = new JSONObject(responseStr);

            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                Log.e(TAG, "Unable to get predefined lists");
                throw PartnerApiException.make(response);
            }

            String listJson = response.getString("response");
            PredefinedList[] lists = JSONUtil.deserialize(listJson, PredefinedList[].class);
            predefinedLists = new ArrayList<PredefinedList>(Arrays.asList(lists));
            return predefinedLists;

        } catch (Exception ex) {
            Log.e(TAG, "Error getting predefined: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Reports a cash-out from the store. Exceptions are caught and only logged, so callers get no
     * signal when the report fails.
     */
    public static void logStoreCashOut(String reason, String amount, String employeeId)
    {
        try {
            // The timestamp uses the device's default time zone and locale in yyyy-MM-dd HH:mm:ss
            // form, unlike the transaction calls, which use CCUtils.getCurrentUTCDate.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date todayDate = Calendar.getInstance().getTime();

            String dateOfCashout = dateFormat.format(todayDate);
            String responseStr = mClient.logStoreCashOut(reason, amount, employeeId, dateOfCashout);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                Log.e(TAG, "Unable to log store cash out.");
                throw PartnerApiException.make(response);
            }

        } catch (Exception ex) {
            //errors are only logged, never rethrown
            Log.e(TAG, "Error logging store cashout: " + ex.getMessage(), ex);
        }
    }

    /**
     * Wraps assembleCCProductCatalog and adds a handleNetworkError report for any failure it
     * rethrows.
     */
    public static CCCatalog getSalonCatalog(String channel) throws  Exception
    {
        try {
            CCCatalog catalog = assembleCCProductCatalog(channel);
            return catalog;
        } catch (Exception ex) {
            Log.e(TAG, "Error getting salon product catalog: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Records whether the location with the given id has a kiosk, along with the kiosk app id and
     * token. It returns true on code 200 and otherwise throws, so false is never returned.
     */
    public static boolean setHasKiosk(long id, boolean hasKiosk, String kioskAppId, String kioskToken) throws Exception
    {
        try {
            Log.i(TAG, "Settings has kiosk.");
            String responseStr = mClient.setHasKiosk(id, hasKiosk, kioskAppId, kioskToken);
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if(responseCode == 200){
                Log.i(TAG, "Successfully set has kiosk.");
                return true;
            }else{
                PartnerApiException ex = PartnerApiException.make(response);
                throw ex;
            }
        } catch (PartnerApiException ex) {
            if(ex.getCode() != 110) {
                Log.e(TAG, "Error setting has kiosk: " + ex.getReason());
            }
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;

        } catch (Exception ex) {
            Log.e(TAG, "Error setting has kiosk: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }

    /**
     * Fetches the restaurant location, then builds the full product catalog for the channel and
     * attaches it as the menu. The channel is used only for the catalog.
     */
    public static Location getRestaurantLocation(String channel) throws Exception
    {
        try {
            String responseStr = mClient.getRestaurantLocation();
            JSONObject response = new JSONObject(responseStr);
            int responseCode = response.optInt("responseCode", 0);
            if (responseCode != 200) {
                Log.e(TAG, "Unable to get the restaurant location");
                throw PartnerApiException.make(response);
            }
            Log.i(TAG, "Location retrieved successfully.");
            Location location = JSONUtil.deserialize(response.getString("response"),
                    Location.class);
            // If the catalog sweep fails, the whole call fails and the location fetched above is
            // discarded.
            CCCatalog menu = assembleCCProductCatalog(channel);
            location.setMenu(menu);
            return location;
        } catch (Exception ex) {
            Log.e(TAG, "Error getting restaurant location: " + ex.getMessage(), ex);
            CCUtils.handleNetworkError(mContext, ex);
            throw ex;
        }
    }
}

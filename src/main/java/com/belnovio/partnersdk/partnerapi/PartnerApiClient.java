/*
 * Wraps a partner REST API so that each endpoint is one method: it builds a URL, usually from
 * getBaseUrl(), packs the fields into a parameter map or a JSON body, and hands both to the
 * inherited executeGet, executePost or executePut. The endpoint methods return the server's
 * response as a raw string and never parse it, so callers decode the payload themselves. Every
 * request carries an ApiCallGroup value: OpenSecure, PreAuthentication or PostAuthentication. The
 * sale, gift-card and order-link methods share one way of handling optional fields: empty strings
 * and nulls are left out, bonus points are sent only when positive, and promo points are sent as a
 * Gson-built JSON string.
 */
package com.belnovio.partnersdk.partnerapi;

import android.content.Context;
import android.util.Log;

import com.belnovio.partnersdk.partnerapi.model.CCAccount;
import com.belnovio.partnersdk.partnerapi.model.CCCustomer;
import com.belnovio.partnersdk.partnerapi.model.PromoPoints;
import com.belnovio.partnersdk.partnerapi.model.SalesTransaction;
import com.belnovio.partnersdk.utilities.AppConstants;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.JSONUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no field besides the log tag. Everything the constructor receives goes to
 * RestApiHelper, and each method reads the server address back through getBaseUrl(), or takes it
 * as an argument in getPartnerKeys.
 */
public class PartnerApiClient extends RestApiHelper {
	
	/**
	 * Log tag used by updateCustomerIds when JSON building fails and by processRefund when it logs
	 * the item list.
	 */
	private final String TAG = "PartnerApiClient";
	
	/**
	 * Passes the context, base URL, partner credentials, user-id type and client type straight to
	 * RestApiHelper and does nothing else.
	 */
	public PartnerApiClient(Context context, String baseUrl, String partnerId, String partnerSecret,
			AppConstants.AuthenticationUserIdType userIdType, AppConstants.ClientType clientType) {
		super(context, baseUrl, partnerId, partnerSecret, userIdType, clientType);
	}
	
	/**
	 * Delegates to the inherited no-argument authenticate(), and any exception from it reaches the
	 * caller unchanged.
	 */
	public void authenticate(String merchantId, String merchantSecret) throws Exception {
		authenticate();
	}
	
	/**
	 * Only forwards the flag to the inherited setHasInternetConnection; no request is made here.
	 */
	public void setInternetConnectionFlag(boolean hasConnection) {
		setHasInternetConnection(hasConnection);
	}
	
	/**
	 * Builds its URL from the baseUrl argument, not from getBaseUrl(), so it reaches whatever
	 * server the caller names. It is one of two OpenSecure calls and sends partner_name as a form
	 * parameter.
	 */
	protected String getPartnerKeys(String baseUrl, String partnerName) throws Exception {
		String URL = baseUrl + "/partner/keys";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("partner_name", partnerName);
		
		String payload = this.executePost(ApiCallGroup.OpenSecure, URL, parms, null);
		return payload;
	}
	
	/**
	 * The token is placed directly in the path, and the GET is sent under OpenSecure, the same
	 * group getPartnerKeys uses.
	 */
	protected String getApplicationBillingPlans(String applicationAuthToken) throws Exception {
		String URL = this.getBaseUrl() + "/billing_plans/" + applicationAuthToken;
		
		String payload = this.executeGet(ApiCallGroup.OpenSecure, URL);
		
		return payload;		
	}
		
	/**
	 * Sends the account as a JSON body serialized by JSONUtil and passes null for the parameter
	 * map. Most other posts here do the reverse: a parameter map with a null body.
	 */
	public String saveAccount(CCAccount account) throws Exception {
		
		String URL = this.getBaseUrl() + "/account";
		
		// Create the request payload.
		String postPayload = JSONUtil.serialize(account);
		
		String payload = this.executePost(ApiCallGroup.PreAuthentication, URL, null, postPayload);
		
		return payload;	
	}

	/**
	 * A PreAuthentication post that pairs the account's external id with the new partner token.
	 */
	public String updateAuthToken(String externalId, String authToken) throws Exception {
		
		String URL = this.getBaseUrl() + "/account/auth_token";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("external_id", externalId);
		parms.put("partner_auth_token", authToken);
		
		String payload = this.executePost(ApiCallGroup.PreAuthentication, URL, parms, null);
		
		return payload;	
	}

	/**
	 * The only account lookup that takes no identifier and runs under PostAuthentication. It reads
	 * the same /account path that saveAccount posts to.
	 */
	public String getCurrentAccount() throws Exception {
				
		String URL = this.getBaseUrl() + "/account";
		
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;	
	}

	/**
	 * The external id is appended to the path as given, and the GET runs under PreAuthentication.
	 */
	public String getAccountByExternalId(String externalId) throws Exception {
		
		String URL = this.getBaseUrl() + "/account/externalid/" + externalId;
		
		String payload = this.executeGet(ApiCallGroup.PreAuthentication, URL);
		
		return payload;	
	}

	/**
	 * The URL ends with a trailing slash, unlike most other paths here.
	 */
	public String getCountryCodes() throws Exception {
		
		String URL = this.getBaseUrl() + "/countries/";
		
		String payload = this.executeGet(ApiCallGroup.PreAuthentication, URL);
		
		return payload;	
	}	
	

	/**
	 * Same pattern as getAccountByExternalId, but against the status path.
	 */
	public String getAccountStatus(String externalId) throws Exception {
		
		String URL = this.getBaseUrl() + "/account/status/" + externalId;
		
		String payload = this.executeGet(ApiCallGroup.PreAuthentication, URL);
		
		return payload;	
	}

	/**
	 * Registers a device for the account by posting its identity, app details and push tokens
	 * under PostAuthentication.
	 */
	public String registerAccountDevice(long accountId, String deviceType, String deviceId, String appType, String appId, String appVersion, 
			String oldDeviceToken, String currentDeviceToken) throws Exception {
		
		String URL			= this.getBaseUrl() + "/device/register";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("account_id", accountId);
		parms.put("device_type", deviceType);
		// device_id is left out when it is null or empty, so the server receives no key rather
		// than a blank value.
		if(!CCUtils.isStringEmpty(deviceId))
			parms.put("device_id", deviceId);
		parms.put("app_type", appType);
		parms.put("app_id", appId);
		parms.put("app_version", appVersion);
		// old_token is sent only when a previous token exists. current_token below is always sent,
		// even if it is null.
		if(!CCUtils.isStringEmpty( oldDeviceToken ))
			parms.put("old_token", oldDeviceToken);
		parms.put("current_token", currentDeviceToken);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}

	public String getRestaurantLocation() throws Exception {
		
		String URL = this.getBaseUrl() + "/restaurant/location";
		// 5 * 60 * 1000 = 300000. This is passed to the three-argument executeGet overload; most
		// GETs here use the two-argument form with no explicit timeout.
		int timeout = 5 * 60 * 1000; 
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL, timeout);
		return payload;
	}
	
	/**
	 * Despite being a read, this pages through checked-in customers with a POST. external_id and
	 * page go in the parameter map while the URL ends in a bare "?".
	 */
	public String getCheckedinCustomers(String externalId, int pageNumber) throws Exception {
		
		String URL			= this.getBaseUrl() + "/customers?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("external_id", externalId);
		parms.put("page", pageNumber);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}
	
	/**
	 * Builds the whole query string by hand and issues a GET rather than using a parameter map.
	 */
	public String searchCustomers(String accountExternalId, String searchToken, String pageNumber) throws Exception {
		
		// URL Encode the search token passed by the app.
		String encodedToken = URLEncoder.encode(searchToken.trim());
		
		// An empty or null pageNumber falls back to page "1". For example, ("A1", "bob", "")
		// produces "/search_customers?external_id=A1&page=1&search_token=bob".
		String URL			= this.getBaseUrl() + "/search_customers?external_id=" + accountExternalId +
							"&page=" + (CCUtils.isStringEmpty(pageNumber) ? "1" : pageNumber) + "&search_token=" + encodedToken;
		
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;
	}
	
	/**
	 * Email and password each go through encodePathSegment, so characters such as '@', '/' or
	 * spaces cannot break the path.
	 */
	public String verifyCustomer(String email, String password) throws Exception {
		
		String URL = this.getBaseUrl() + "/customer/verify/email/" + encodePathSegment(email)
				+ "/password/" + encodePathSegment(password);
									
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;
	}
	
	/**
	 * Encodes a value for use as one URL path segment. A null input returns null instead of
	 * throwing.
	 */
	private static String encodePathSegment(String value) throws Exception {
		if (value == null)
			return null;
		// URLEncoder produces form encoding, where a space becomes '+'. Replacing '+' with %20
		// afterwards is safe because a literal '+' in the input has already become %2B. For
		// example, "a b+c@d" becomes "a%20b%2Bc%40d".
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}
	
	/**
	 * Creates a customer from the kiosk. The two marketing booleans are flattened to "1"/"0"
	 * strings, and phone is optional.
	 */
	public String createKioskCustomer(
			String firstName, 
			String lastName, 
			String email, 
			String phone, 
			String password,
			boolean emailMarketingAllowed,
			boolean smsMarketingAllowed
			) throws Exception {
		
		String URL			= this.getBaseUrl() + "/customer/kiosk_create";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("firstName", firstName);
		parms.put("lastName", lastName);
		parms.put("email", email);
		// Unlike createCustomer, which always sends phone, this omits the key when the phone is
		// empty.
		if(!CCUtils.isStringEmpty(phone))
			parms.put("phone", phone);
		parms.put("password", password);
		// true becomes "1" and false becomes "0", so the server receives both consent flags in
		// every request.
		parms.put("allow_marketing_emails", emailMarketingAllowed ?  "1" : "0");
		parms.put("allow_marketing_sms", smsMarketingAllowed ? "1" : "0");
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}
	
	public String getCatalogDefaultImages() throws Exception  {
		
		String URL = this.getBaseUrl() + "/catalog/default_images";
									
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;
	}
	
	/**
	 * The numeric id is concatenated into the path, so a value such as 42 yields /customer/id/42.
	 */
	public String getCustomerById(long customerId) throws Exception {
		
		String URL = this.getBaseUrl() + "/customer/id/" + customerId;
									
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;
	}
	
	public String getCustomerByEmail(String email) throws Exception  {
		
		// The email is path-encoded with encodePathSegment, just as verifyCustomer encodes it.
		String URL = this.getBaseUrl() + "/customer/email/" + encodePathSegment(email);
									
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;
	}
	
	/**
	 * Posts a new customer. Required fields are always put, even when null, while the optional
	 * ones below are added only when present.
	 */
	public String createCustomer(String firstName, String lastName, String email, String phone, 
			String loyaltyId, String externalId, String dob, 
			String address1, String address2, String postalCode,
			String addedBy, String referredBy, String referralSource,
			String addSource, Integer emailOptedIn, Integer smsOptedIn) throws Exception {
							
		String URL			= this.getBaseUrl() + "/customer?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("firstName", firstName);
		parms.put("lastName", lastName);
		parms.put("email", email);
		// phone, external_id, the address fields and added_by are always included, even when empty
		// or null.
		parms.put("phone", phone);
		if(!CCUtils.isStringEmpty(loyaltyId))
			parms.put("loyalty_id", loyaltyId);
		if(!CCUtils.isStringEmpty(dob))
			parms.put("dob", dob);
		parms.put("external_id", externalId);
		parms.put("address1", address1);
		parms.put("address2", address2);
		parms.put("zipCode", postalCode);
		parms.put("added_by", addedBy);
		if(!CCUtils.isStringEmpty( referredBy ))
			parms.put("referred_by", referredBy);
		if(!CCUtils.isStringEmpty( addSource ))
			parms.put("add_source", addSource);
		if(!CCUtils.isStringEmpty( referralSource ))
			parms.put("referral_source", referralSource);
		// The opt-in flags are nullable Integers. Null leaves the key out, and a value such as 1
		// is sent as the string "1".
		if (emailOptedIn != null)
			parms.put("email_optedin", Integer.toString(emailOptedIn));
		if (smsOptedIn != null)
			parms.put("sms_optedin", Integer.toString(smsOptedIn));
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
								
		return payload;
	}
	
	/**
	 * Sends a PUT whose body is a JSON array of {id, external_id} pairs, one per customer. An
	 * empty list sends "[]".
	 */
	public String updateCustomerIds(List<CCCustomer> customers) throws Exception {		
		String URL = this.getBaseUrl() + "/customer/update/externalIds";
		
		JSONArray jsonCustomers = new JSONArray();
		
		try {
			// A null list throws NullPointerException here. That exception, and any JSONException
			// from put, is logged below and rethrown unchanged.
			for(CCCustomer c : customers) {
				JSONObject jsonCustomer = new JSONObject();
				jsonCustomer.put("id", c.getId());
				jsonCustomer.put("external_id", c.getExternalId());
				jsonCustomers.put(jsonCustomer);
			}
		}
		catch(Exception e) {
			Log.e(TAG, "Error in JSON", e);
			throw e;
		}
		
		// The array goes as the body string with a null parameter map, the reverse of the
		// map-based PUTs in updateCustomer and setCustomerNotes.
		String payload = this.executePut(ApiCallGroup.PostAuthentication, URL, null, jsonCustomers.toString());
		
		return payload;	
	}
	
	/**
	 * A PUT to the same "/customer?" URL that createCustomer posts to, with the customer's id
	 * added. It has no added_by, referred_by or add_source fields.
	 */
	public String updateCustomer(String id, String firstName, String lastName, String email, 
			String phone, String loyaltyId, String externalId, String dob, 
			String address1, String address2, String postalCode,
			String referralSource, Integer emailOptedIn, Integer smsOptedIn) throws Exception {
							
		String URL			= this.getBaseUrl() + "/customer?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("id", id);
		parms.put("firstName", firstName);
		parms.put("lastName", lastName);
		parms.put("email", email);
		parms.put("phone", phone);
		if(!CCUtils.isStringEmpty(loyaltyId))
			parms.put("loyalty_id", loyaltyId);		
		// external_id is always sent here, while loyalty_id, referral_source and dob are added
		// only when non-empty.
		parms.put("external_id", externalId);
		if(!CCUtils.isStringEmpty( referralSource ))
			parms.put("referral_source", referralSource);
		if(!CCUtils.isStringEmpty(dob))
			parms.put("dob", dob);
		parms.put("address1", address1);
		parms.put("address2", address2);
		parms.put("zipCode", postalCode);
		// The same nullable Integer rule as createCustomer: null omits the key, and any other
		// value is sent as its decimal string.
		if (emailOptedIn != null)
			parms.put("email_optedin", Integer.toString(emailOptedIn));
		if (smsOptedIn != null)
			parms.put("sms_optedin", Integer.toString(smsOptedIn));
		
		String payload = this.executePut(ApiCallGroup.PostAuthentication, URL, parms, null);
								
		return payload;	
	}
	
	public String getCustomerNotes(String customerId) throws Exception {
		
		// customerId is appended to the path unencoded, and the notes are returned as the raw
		// response string.
		String URL = this.getBaseUrl() + "/customer/notes/" + customerId;
									
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;
	}
	
	/**
	 * Replaces a customer's notes with a PUT carrying customer_id and notes as form parameters.
	 */
	public String setCustomerNotes(String customerId, String notes) throws Exception {
							
		String URL			= this.getBaseUrl() + "/customer/notes?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("customer_id", customerId);
		parms.put("notes", notes);		
		
		String payload = this.executePut(ApiCallGroup.PostAuthentication, URL, parms, null);
								
		return payload;	
	}
	
	/**
	 * A PostAuthentication post keyed only by the email address.
	 */
	public String resendActivationEmail(String email) throws Exception {
		
		String URL = this.getBaseUrl() + "/customer/resend/activation?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("email", email);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}
	
	/**
	 * Posts only the customer id. Any visit details beyond the id are not sent from here.
	 */
	public String recordCustomerVisit(String id) throws Exception {
		
		String URL = this.getBaseUrl() + "/customer/record_visit?";		
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("customer_id", id);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}
    
    /**
     * Same shape as recordCustomerVisit, but against the kiosk check-in path.
     */
    public String logCustomerKioskCheckin(String customer_id) throws Exception {
    	
    	String URL = this.getBaseUrl() + "/customer/kiosk_checkin?";
    	Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("customer_id", customer_id);		
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
    }

	/**
	 * The trailing /0 is fixed in the path; no argument can change it.
	 */
	public String getRewardCatalog() throws Exception {
		
		String URL = this.getBaseUrl() + "/reward/catalog/0";
									
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;		
	}	

	public String getPointAwardOffers() throws Exception {
		
		// Like the reward catalog, this uses a fixed trailing /0 segment.
		String URL = this.getBaseUrl() + "/pointawards/0";
									
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;		
	}		

	/**
	 * Spends a catalog offer for a customer by posting the offer and customer ids.
	 */
	public String purchaseRewardFromCatalog(String offerId, String customerId) throws Exception {
		
		String URL = this.getBaseUrl() + "/reward/catalog/purchase";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("offer_id", offerId);
		parms.put("customer_id", customerId);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}

	/**
	 * Adds employee_name to the same offer/customer pair that purchaseRewardFromCatalog sends.
	 */
	public String issuePointAwardOffer(String offerId, String customerId, String employeeName) throws Exception {
		
		String URL = this.getBaseUrl() + "/pointawards/issue";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("offer_id", offerId);
		parms.put("customer_id", customerId);
		parms.put("employee_name", employeeName);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}
	
	/**
	 * Reads the wallet with a POST carrying customer_id, not a GET with a query string.
	 */
	public String getCustomerWallet(String customerId) throws Exception {
		
		String URL = this.getBaseUrl() + "/customer/wallet?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("customer_id", customerId);
								
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;		
	}
	
	public String getGiftCardDefinitions() throws Exception {
		
		String URL = this.getBaseUrl() + "/giftcards";
									
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;
	}
	
	/**
	 * Also a POST-based read keyed by customer_id, like getCustomerWallet.
	 */
	public String getCustomerGiftCards(String customerId) throws Exception {
		
		String URL = this.getBaseUrl() + "/customer/giftcards?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("customer_id", customerId);
								
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;		
	} 
	
	/**
	 * Looks up one card by its printed number, sent as a form parameter, not in the URL.
	 */
	public String getCustomerGiftCardByNumber(String cardNumber) throws Exception {
		
		String URL = this.getBaseUrl() + "/customer/giftcard/number?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("card_number", cardNumber);
								
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;		
	} 
	
	/**
	 * Checks a proposed purchase. The numeric definition id and the card number go alongside the
	 * requested amount, kept as a string.
	 */
	public String validateGiftCardForPurchase(long cardDefId, String cardNumber, String amountRequested) throws Exception {
		
		String URL = this.getBaseUrl() + "/customer/giftcards/validate/purchase?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("card_def_id", cardDefId);
		parms.put("card_number", cardNumber);
		parms.put("requested_amount", amountRequested);
								
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;		
	} 
	
	
	/**
	 * Only the issued card's numeric id is sent; no reload amount is checked here.
	 */
	public String validateGiftCardForReload(long issuedCardId) throws Exception {
		
		String URL = this.getBaseUrl() + "/customer/giftcards/validate/reload?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("card_issued_id", issuedCardId);
			      
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;		
	} 
	
	/**
	 * Records a gift card sale as a full order. The card fields are sent together with the order
	 * totals, employee, customer, points, line items and payments, all in one post.
	 */
	public String purchaseGiftCard(long cardDefId, String cardNumber, String cardAmount, 
			String orderId, String orderNumber, String saleAmount, String saleDate,
			String receiptId, String employeeId, String customerId, long accountId,
			String taxAmount, String totalAmount, Long pointsEarned, Long bonusPoints, 
			PromoPoints[] promoPoints, SalesTransaction.OrderType orderType, String appName, 
			JSONArray orderLineItems, JSONArray paymentInfo) throws Exception {
		
		String URL = this.getBaseUrl() + "/customer/giftcards/purchase?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("card_def_id", cardDefId);
		
		// The card number is optional here, so an empty value leaves it out. reloadGiftCard always
		// sends one.
		if(!CCUtils.isStringEmpty(cardNumber))
			parms.put("card_number", cardNumber);
		
		parms.put("card_amount", cardAmount);
		parms.put("order_id", orderId);
		parms.put("order_number", orderNumber);
		parms.put("sale_amount", saleAmount);
		parms.put("sale_date", saleDate);
		parms.put("receipt_nmbr", receiptId);
		parms.put("external_employee_id", employeeId);
		parms.put("customer_id", customerId);
		parms.put("account_id", accountId);
		parms.put("tax_amount", taxAmount);
		parms.put("total_amount", totalAmount);
		// orderType.name() sends the enum constant's name. A null orderType throws
		// NullPointerException before any request is made.
		parms.put("order_type", orderType.name());
		
		if (!CCUtils.isStringEmpty(appName))
			parms.put("source", appName);
		// pointsEarned is sent whenever it is non-null, including 0. bonusPoints below is dropped
		// unless it is greater than 0.
		if(pointsEarned != null)
			parms.put("points_earned", pointsEarned.toString());
		if(bonusPoints != null && bonusPoints > 0)
			parms.put("bonus_points", bonusPoints.toString());
		// Promo points are serialized by Gson into one JSON array string under promo_points. A
		// null or empty array leaves the key out.
		if(promoPoints != null && promoPoints.length > 0) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			String jsonPoints = gson.toJson(promoPoints, PromoPoints[].class);			
			parms.put("promo_points", jsonPoints);
		}
		// return_wallet is always the string "false"; no argument changes it.
		parms.put("return_wallet", "false");
		// products is put even when orderLineItems is null, while payment_tenders is added only
		// when paymentInfo is non-null.
		parms.put("products", orderLineItems);
		
		if(paymentInfo != null)
			parms.put("payment_tenders", paymentInfo);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;	
	}
	
	/**
	 * Uses the same field rules as purchaseGiftCard, but sends card_number and reload_amount
	 * instead of card_def_id and card_amount.
	 */
	public String reloadGiftCard(String cardNumber, String reloadAmount, String orderId, 
			String orderNumber, String saleAmount, String saleDate,
			String receiptId, String employeeId, String customerId, long accountId,
			String taxAmount, String totalAmount, Long pointsEarned, Long bonusPoints, 
			PromoPoints[] promoPoints, SalesTransaction.OrderType orderType, String appName,
			JSONArray orderLineItems, JSONArray paymentInfo) throws Exception {
		
		String URL = this.getBaseUrl() + "/customer/giftcards/reload?";
		Map<String,Object> parms = new HashMap<String,Object>();
		
		// card_number is always sent here, because a reload needs an existing card.
		parms.put("card_number", cardNumber);		
		parms.put("reload_amount", reloadAmount);
		parms.put("sale_date", saleDate);
		parms.put("order_id", orderId);
		parms.put("order_number", orderNumber);
		parms.put("sale_amount", saleAmount);
		parms.put("receipt_nmbr", receiptId);
		parms.put("external_employee_id", employeeId);
		parms.put("customer_id", customerId);
		parms.put("account_id", accountId);
		parms.put("tax_amount", taxAmount);
		parms.put("total_amount", totalAmount);
		parms.put("order_type", orderType.name());
		
		if (!CCUtils.isStringEmpty(appName))
			parms.put("source", appName);		
		if(pointsEarned != null)
			parms.put("points_earned", pointsEarned.toString());
		if(bonusPoints != null && bonusPoints > 0)
			parms.put("bonus_points", bonusPoints.toString());
		if(promoPoints != null && promoPoints.length > 0) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			String jsonPoints = gson.toJson(promoPoints, PromoPoints[].class);			
			parms.put("promo_points", jsonPoints);
		}
		parms.put("return_wallet", "false");
		parms.put("products", orderLineItems);
		
		if(paymentInfo != null)
			parms.put("payment_tenders", paymentInfo);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;	
	}
	
	/**
	 * Issues a refund onto a gift card. The id passed as cardDefId is sent under the key
	 * giftcard_id, and the points to reverse are sent as a long.
	 */
	public String issueGiftCardForRefund(long cardDefId, String receiptId, 
			String employeeId, String refundAmount, long pointsToReverse) throws Exception { 
		
		String URL = this.getBaseUrl() + "/customer/giftcards/refund/issue?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("giftcard_id", cardDefId);			
		parms.put("refund_amount", refundAmount);
		parms.put("employee_id", employeeId);
		parms.put("receipt_nmbr", receiptId);
		parms.put("points_to_reverse", pointsToReverse);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}
	
	/**
	 * orderNumber is sent under transaction_id, not order_number, and the amount goes as the
	 * string charge_amount.
	 */
	public String chargeCustomerGiftCards(
			String customerId, long cardId, String orderId, 
			String orderNumber, String totalToCharge
			) throws Exception {
		
		String URL = this.getBaseUrl() + "/customer/giftcards/charge?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("customer_id", customerId);
		parms.put("issued_card_id", cardId);
		parms.put("order_id", orderId);
		parms.put("transaction_id", orderNumber);
		parms.put("charge_amount", totalToCharge);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}
	
	public String getPromotions() throws Exception {
		
		String URL = this.getBaseUrl() + "/promotions";
									
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;		
	}
	
	public String getCustomerPaymentMethods(String customerId) throws Exception {
		
		// customerId is concatenated into the query string without encoding.
		String URL = this.getBaseUrl() + "/customer/payment_methods?customer_id=" + customerId;
		
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;
	}
	
	/**
	 * Posts the customer id and payment method id to mark that method as the default.
	 */
	public String makePaymentMethodDefault(String customerId, String paymentMethodId) throws Exception {
		
		String URL = this.getBaseUrl() + "/customer/payment_methods/make_default";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("customer_id", customerId);
		parms.put("payment_method_id", paymentMethodId);
										
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}
	
	/**
	 * Another POST-based read, keyed by customer_id, without a trailing "?" on the URL.
	 */
	public String getCustomerActiveClubCards(String customerId) throws Exception {
		
		String URL = this.getBaseUrl() + "/customer/clubcards";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("customer_id", customerId);
								
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;		
	} 
	
	public String getRenewableClubcards() throws Exception {
		
		String URL = this.getBaseUrl() + "/clubcards/renewable";
										
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;
	}
	
	/**
	 * The account external id is sent as business_id. source and platform are always put, even
	 * when null.
	 */
	public String purchaseRenewableClubcard(String accountExtId, String cardDefinitionId,
			String customerId, String source, String platform) throws Exception {
		
		String URL = this.getBaseUrl() + "/clubcard/purchase?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("business_id", accountExtId);
		parms.put("clubcard_id", cardDefinitionId);
		parms.put("customer_id", customerId);
		parms.put("source", source);
		parms.put("platform", platform);
										
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}	
	
	/**
	 * Cancels by the customer's offer id, also under the business_id key.
	 */
	public String cancelClubcardSubscription(String accountExtId, String customerOfferId,
			String customerId) throws Exception {
		
		String URL = this.getBaseUrl() + "/clubcard/cancel?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("business_id", accountExtId);
		parms.put("customer_offer_id", customerOfferId);
		parms.put("customer_id", customerId);
										
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}
	
	/**
	 * Builds the query by hand, as getCustomerPaymentMethods does.
	 */
	public String canSellRenewableClubcards(String customerId) throws Exception {
		
		String URL = this.getBaseUrl() + "/clubcards/can_sell?customer_id=" + customerId;
		
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;
	}	
	
	/**
	 * The accountId string is sent as business_id, the same key purchaseRenewableClubcard and
	 * cancelClubcardSubscription use.
	 */
	public String selectRenewableClubcardForPurchase(String accountId, String cardDefId, 
			String customerId) throws Exception {
		
		String URL = this.getBaseUrl() + "/clubcard/select?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("business_id", accountId);
		parms.put("clubcard_id", cardDefId);
		parms.put("customer_id", customerId);
										
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}		
	
	public String getPricingLevels() throws Exception {
		
		String URL = this.getBaseUrl() + "/pricing_levels";
									
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;
	}
	
	/**
	 * Posts a completed sale to /sales. It shares its field layout with createOrderLink; only the
	 * URL differs.
	 */
	public String postSalesTransaction(
			String orderId, String orderNumber, String orderDate, String subtotalAmount, 
			String receiptId, String employeeId, String customerId, long accountId, 
			String taxAmount, String serviceCharge, String totalAmount, 
			Long pointsEarned, Long bonusPoints, PromoPoints[] promoPoints, 
			String offerCode, SalesTransaction.OrderType orderType, String appName, String notes,
			JSONArray orderLineItems, JSONArray paymentInfo, 
			JSONArray appointments) throws Exception {
		

		String URL = this.getBaseUrl() + "/sales";
		Map<String,Object> parms = new HashMap<String,Object>();
		
		parms.put("order_id", orderId);
		parms.put("order_number", orderNumber);
		parms.put("sale_date", orderDate);
		// The subtotal goes under sale_amount, and serviceCharge below is sent as tip_amount.
		parms.put("sale_amount", subtotalAmount);
		parms.put("receipt_nmbr", receiptId);
		parms.put("external_employee_id", employeeId);
		parms.put("customer_id", customerId);
		parms.put("account_id", accountId);
		parms.put("tax_amount", taxAmount);
		parms.put("tip_amount", serviceCharge);
		parms.put("total_amount", totalAmount);
		parms.put("order_type", orderType.name());
		if (!CCUtils.isStringEmpty(appName))
			parms.put("source", appName);
		if (!CCUtils.isStringEmpty(notes))
			parms.put("notes", notes);
		if(pointsEarned != null)
			parms.put("points_earned", pointsEarned.toString());
		if(bonusPoints != null && bonusPoints > 0)
			parms.put("bonus_points", bonusPoints.toString());
		if (promoPoints != null && promoPoints.length > 0) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			String jsonPoints = gson.toJson(promoPoints, PromoPoints[].class);			
			parms.put("promo_points", jsonPoints);
		}
		// offer_code is always present. It is an empty string when no code is given, never null
		// and never omitted.
		parms.put("offer_code", CCUtils.isStringEmpty(offerCode) ? "" : offerCode);
		parms.put("return_wallet", "false");
		parms.put("products", orderLineItems);
		if(paymentInfo != null)
			parms.put("payment_tenders", paymentInfo);
		
		// Appointments are attached only when supplied, and so are payment tenders.
		if(appointments != null)
			parms.put("appointments", appointments);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}

	/**
	 * Builds exactly the same parameter map as postSalesTransaction but posts it to
	 * /order_link/create. Changes to one field list usually need the same change in the other.
	 */
	public String createOrderLink(
			String orderId, String orderNumber, String orderDate, String subtotalAmount, 
			String receiptId, String employeeId, String customerId, long accountId, 
			String taxAmount, String serviceCharge, String totalAmount, 
			Long pointsEarned, Long bonusPoints, PromoPoints[] promoPoints, 
			String offerCode, SalesTransaction.OrderType orderType, String appName, String notes,
			JSONArray orderLineItems, JSONArray paymentInfo,
			JSONArray appointments) throws Exception {
		
		String URL = this.getBaseUrl() + "/order_link/create";
		Map<String,Object> parms = new HashMap<String,Object>();
		
		// Add the order details
		parms.put("order_id", orderId);
		parms.put("order_number", orderNumber);
		parms.put("sale_date", orderDate);
		parms.put("sale_amount", subtotalAmount);
		parms.put("receipt_nmbr", receiptId);
		parms.put("external_employee_id", employeeId);
		parms.put("customer_id", customerId);
		parms.put("account_id", accountId);
		parms.put("tax_amount", taxAmount);
		parms.put("tip_amount", serviceCharge);
		parms.put("total_amount", totalAmount);
		parms.put("order_type", orderType.name());
		if (!CCUtils.isStringEmpty(appName))
			parms.put("source", appName);
		if (!CCUtils.isStringEmpty(notes))
			parms.put("notes", notes);
		if(pointsEarned != null)
			parms.put("points_earned", pointsEarned.toString());
		if(bonusPoints != null && bonusPoints > 0)
			parms.put("bonus_points", bonusPoints.toString());
		if (promoPoints != null && promoPoints.length > 0) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			String jsonPoints = gson.toJson(promoPoints, PromoPoints[].class);			
			parms.put("promo_points", jsonPoints);
		}
		parms.put("offer_code", CCUtils.isStringEmpty(offerCode) ? "" : offerCode);
		parms.put("return_wallet", "false");
		
		// Add the line items
		parms.put("products", orderLineItems);
		
		// Add the payment information
		if(paymentInfo != null)
			parms.put("payment_tenders", paymentInfo);
		
		// Add any appointments, if applicable
		if (appointments != null)
			parms.put("appointments", appointments);
		
		// Post the order to the API server
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}
	
	/**
	 * The payment JSONObject is put into the parameter map as an object, not as a string; how it
	 * is encoded is up to executePost.
	 */
	public String addPaymentToLinkedOrder(String orderId, JSONObject paymentInfo) throws Exception {
		
		String URL = this.getBaseUrl() + "/order_link/add_payment";
		Map<String,Object> parms = new HashMap<String,Object>();
		
		parms.put("order_id", orderId);
		parms.put("payment", paymentInfo);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}
	
	// Refund a subset of the line items in the order to the customer. Add the line item keys to the
	// itemList.
	public String processRefund(
			String accountOrderId, String accountOrderNumber, List<String> itemList, 
			long amountInCents) throws Exception {
		
		// order_id and receipt_nmbr are always sent. The item list and amount below are each
		// optional.
		String URL = this.getBaseUrl() + "/refund";
		Map<String,Object> parms = new HashMap<String,Object>();
		
		parms.put("order_id", accountOrderId);
		parms.put("receipt_nmbr", accountOrderNumber);
		
		// A null or empty itemList leaves items_list out entirely.
		if (itemList != null && itemList.size() > 0) {
			// Build the line item list payload
			JSONArray items = new JSONArray();
			for (String item: itemList) {
				items.put(item);
			}
			
			// The keys are sent as a JSON array string. For example, ["k1","k2"] is logged at
			// debug level and then put.
			String list = items.toString();
			Log.d(TAG, "JSON Item list: " + list);
			parms.put("items_list", list);
		}
		
		// Zero or negative amounts leave refund_amount out.
		if (amountInCents > 0) {
			// Cents are converted to a two-decimal string, so 1234 becomes "12.34" and 5 becomes
			// "0.05". Locale.US keeps the decimal point a '.' whatever the device locale is.
			String totalAmount = String.format(Locale.US, "%.2f", (double) amountInCents /100);
			parms.put("refund_amount", totalAmount);
		}

		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}	
	
	/**
	 * Sends an email through the server under PreAuthentication. All six fields are put as given.
	 */
	public String sendEmail(
			String accountEmail,
			String extId,
			String toEmail,
			String toName,
			String emailSubject,
			String emailBody
			) throws Exception {
		
		String URL = this.getBaseUrl() + "/sendEmail";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("account_email", accountEmail);
		parms.put("external_id", extId);
		parms.put("to_email", toEmail);
		parms.put("to_name", toName);
		parms.put("subject", emailSubject);
		parms.put("body", emailBody);		
		
		String payload = this.executePost(ApiCallGroup.PreAuthentication, URL, parms, null);
		
		return payload;
		
	}
	
	/**
	 * A plain GET on /employees under PostAuthentication, with no query string.
	 */
	public String getEmployees(int limit, int offset) throws Exception {
		
		String URL = this.getBaseUrl() + "/employees";
			
		
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;		
	}
	
	/**
	 * Posts only the employee id to the clock-in path.
	 */
	public String clockInSalonEmployee(
			String employeeId
			) throws Exception {
		
		String URL = this.getBaseUrl() + "/salon/employees/clock_in";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("employee_id", employeeId);		
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}	
	
	/**
	 * Mirrors clockInSalonEmployee, but against the clock-out path.
	 */
	public String clockOutSalonEmployee(
			String employeeId
			) throws Exception {
		
		String URL = this.getBaseUrl() + "/salon/employees/clock_out";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("employee_id", employeeId);		
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, parms, null);
		
		return payload;
	}	
	
	public String getCatalogModifiers(String channel, int pageSize, int pageNumber) throws Exception {
		
		// Page size and number are path segments and channel is the query. For example, ("pos",
		// 50, 2) produces /catalog/modifiers/50/2?channel=pos.
		String URL = this.getBaseUrl() + "/catalog/modifiers/" + pageSize + "/" + pageNumber + "?channel=" + channel;
		// Same 300000 value as getRestaurantLocation, passed to the timeout overload of
		// executeGet.
		int timeout = 5 * 60 * 1000;        						
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL, timeout);
		
		return payload;
	}
	
	
	public String getCatalogCategories(String channel, int pageSize, int pageNumber) throws Exception {
		
		// Same paging layout and long timeout as getCatalogModifiers, but against the categories
		// path.
		String URL = this.getBaseUrl() + "/catalog/categories/" + pageSize + "/" + pageNumber + "?channel=" + channel;		
		int timeout = 5 * 60 * 1000;						
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL, timeout);
		
		return payload;
	}
	

	public String getCatalogItems(String channel, int pageSize, int pageNumber) throws Exception {
		
		// Same paging layout and long timeout as getCatalogModifiers, but against the items path.
		String URL = this.getBaseUrl() + "/catalog/items/" + pageSize + "/" + pageNumber + "?channel=" + channel;		
		int timeout = 5 * 60 * 1000;						
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL, timeout);
		
		return payload;
	}

	
	/**
	 * Reports a client-side error under PreAuthentication. The time and stack are passed through
	 * as strings, not formatted here.
	 */
	public String logClientException(
			String accountExtId,
			String sourceFunction,
			String exceptionData,
			String exceptionMessage,
			String exceptionStack,			
			String exceptionTime
			) throws Exception {
		
		String URL			= this.getBaseUrl() + "/logerror?";
		Map<String,Object> parms = new HashMap<String,Object>();
		parms.put("account_external_id", accountExtId);
		parms.put("source", sourceFunction);
		parms.put("client_exception_data", exceptionData);
		parms.put("client_exception_message", exceptionMessage);
		parms.put("client_exception_stack", exceptionStack);
		parms.put("client_exception_time", exceptionTime);
		
		String payload = this.executePost(ApiCallGroup.PreAuthentication, URL, parms, null);
		
		return payload;
	}
	
	/**
	 * Posts the customer and account ids to look up a customer's appointments.
	 */
	public String checkCustomerAppointments(String customerId, long accountId) throws Exception {				
		String URL = this.getBaseUrl() + "/salon/account/check_appointments";
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("customer_id", customerId);
		params.put("account_id", accountId);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, params, null); 
		return payload;		
	}
	
	/**
	 * A single appointment id is sent under the plural key appointment_ids.
	 */
	public String acceptCustomerAppointment(long accountId, String appointmentId) throws Exception {				
		String URL = this.getBaseUrl() + "/salon/account/appointment_accepted";
				
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("account_id", accountId);
		params.put("appointment_ids", appointmentId);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, params, null); 
		return payload;		
	}
	
	/**
	 * Creates a walk-in for a service SKU. The employee is optional.
	 */
	public String createCustomerWalkInAppointment(long accountId, String customerId, 
			String itemSku, String employeeId) throws Exception {				
		
		String URL = this.getBaseUrl() + "/salon/account/create_walk_in";
				
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("account_id", accountId);
		params.put("customer_id", customerId);
		params.put("service_sku", itemSku);
		// Only null leaves employee_id out; an empty string is still sent. This differs from the
		// isStringEmpty checks used elsewhere.
		if(employeeId != null)
			params.put("employee_id", employeeId);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, params, null); 
		
		return payload;		
	}
	
	public String getUnpaidAppointments(long accountId) throws Exception {
		// The account id is placed in the path, and the GET carries no parameters.
		String URL = this.getBaseUrl() + "/salon/account/" + accountId + "/unpaid_appointments";					
		
		Map<String,Object> parms = new HashMap<String,Object>();	
				
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		return payload;
	}
	
	public String getPredefinedLists(String listType) throws Exception {
		
		// listType becomes the last path segment as given.
		String URL = this.getBaseUrl() + "/predefined_lists/" + listType;
		
		String payload = this.executeGet(ApiCallGroup.PostAuthentication, URL);
		
		return payload;
	}
	
	/**
	 * Posts the reason, amount, employee and time as strings, in the caller's format.
	 */
	public String logStoreCashOut(String cashoutReason, String amount, 
			String employeeId, String cashoutTime) throws Exception {
		
		String URL = this.getBaseUrl() + "/storecash_out";
				
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("reason", cashoutReason);
		params.put("amount", amount);
		params.put("employee_id", employeeId);
		params.put("cashout_time", cashoutTime);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, params, null);
		
		return payload;
	}
	
	/**
	 * The card data arrives already encrypted and is sent unchanged under card_data_encrypted.
	 */
	public String addCreditCard(String customerId, String encryptedCardData) throws Exception {
		
		String URL = this.getBaseUrl() + "/customer/payment_methods/create";
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("customer_id", customerId);
		params.put("card_data_encrypted", encryptedCardData);
		
		String payload = this.executePost(ApiCallGroup.PostAuthentication, URL, params, null);
		
		return payload;
	}
	
	/**
	 * A PUT that records whether the account has a kiosk, along with the kiosk app id and token.
	 */
	public String setHasKiosk(long accountId, boolean hasKiosk, String kioskApp, String kioskToken)
			throws Exception {
		
		String URL = this.getBaseUrl() + "/account/set_has_kiosk";
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("account_id", accountId);
		// The boolean is flattened to "1"/"0", the same way createKioskCustomer sends its flags.
		params.put("has_kiosk", hasKiosk ? "1" : "0");
		params.put("kiosk_app_id", kioskApp);
		params.put("kiosk_auth_token", kioskToken);
		
		String payload = this.executePut(ApiCallGroup.PostAuthentication, URL, params, null);
		return payload;
		
	}
}

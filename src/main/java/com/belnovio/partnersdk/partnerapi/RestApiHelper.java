/*
 * Sends JSON requests to the partner REST API over OkHttp and manages the login token they depend
 * on. Each request builds its headers from an ApiCallGroup, gets a TLS 1.2 client from
 * getHttpClient (PUT excepted), sends the body and returns the raw response text. The
 * executeGet/Post/Put wrappers read the reply's responseCode; on 2, 7 or 8 they clear the stored
 * token, call authenticate and repeat the request once. authenticate posts stored credentials and
 * saves the returned access token in shared preferences, where PostAuthentication headers read it
 * back; getHttpClient both reads and rewrites the shared mSocketTimeout.
 */
package com.belnovio.partnersdk.partnerapi;

import android.content.Context;
import android.util.Log;

import com.belnovio.partnersdk.utilities.AppConstants;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.DialogUtils;
import com.belnovio.partnersdk.utilities.MCrypt;
import com.belnovio.partnersdk.utilities.ToastUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class RestApiHelper {
	/**
	 * Chooses the header scheme in getHeader: OpenSecure sends an encrypted authtoken,
	 * PostAuthentication sends the saved login token, and PreAuthentication sends the partner key
	 * and secret.
	 */
	public enum ApiCallGroup {
		OpenSecure, 
		PreAuthentication, 
		PostAuthentication
	}

	private static final String TAG = "RestApiHelper";
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	protected Context mContext;

	private String mPartnerId;
	private String mPartnerSecret;
	private String mBaseUrl;
	private AppConstants.AuthenticationUserIdType mUserIdType;
	private String token = "";
	/**
	 * Read timeout in milliseconds, where -1 means none set; getHttpClient overwrites it with each
	 * built client's read timeout, so it holds -1 only until the first client is built.
	 */
	private int mSocketTimeout = -1;
	private String lastApiError="";
	/**
	 * Starts true and changes only through setHasInternetConnection; checkInternetConnection asks
	 * CCUtils directly and does not read it.
	 */
	private boolean internetConnectionAvailable;
	private AppConstants.ClientType mClientType;

	public RestApiHelper(Context context, String baseUrl, String partnerId, String partnerSecret, AppConstants.AuthenticationUserIdType userIdType, AppConstants.ClientType clientType) {
		this.mContext = context;
		this.mPartnerId = partnerId;
		this.mPartnerSecret = partnerSecret;
		this.mBaseUrl = baseUrl;
		this.mUserIdType = userIdType;
		this.internetConnectionAvailable = true;
		this.mClientType = clientType;
	}

	protected void setHasInternetConnection(boolean flag) {
		this.internetConnectionAvailable = flag;
	}

	protected boolean hasInternetConnection() {
		return this.internetConnectionAvailable;
	}

	/**
	 * Shows both a toast and an error dialog before throwing, so the user is told before the
	 * caller gets the exception; it returns normally when CCUtils reports a connection.
	 */
	protected void checkInternetConnection() throws PartnerApiException {
		if (!CCUtils.isInternetConnectionAvailable(mContext)) {
			ToastUtils.showLongToast(mContext, CCUtils.getAppName(mContext) + " cannot detect an internet connection.");
			DialogUtils.showErrorDialog(mContext, "Internet Connection Error", CCUtils.getAppName(mContext) + " cannot detect an internet connection.", false, null);
			throw new PartnerApiException("No internet connection is available.");
		}
	}

	/**
	 * The body is read once as a string; a null response, a null body, a read failure (logged) or
	 * an empty body all give null, so callers that parse the result must expect null.
	 */
	private static String getResponseBody(okhttp3.Response response) {
		String stringResponseBody = null;

		if (response != null) {
			ResponseBody responseBody = response.body();
			if (responseBody != null) {
				try {
					stringResponseBody = responseBody.string();
				} catch (IOException e) {
					Log.e(TAG, "Error getting response body.", e);
				}
			}
		}

		if ((stringResponseBody == null) || stringResponseBody.isEmpty()) {
			stringResponseBody = null;
		}

		return stringResponseBody;
	}

	protected String getBaseUrl() {
		return mBaseUrl;
	}

	/**
	 * Fills the given map, or a new one when null, with the auth header for the call group; for
	 * PreAuthentication, partner id p1 and secret s1 give the value
	 * partnerkey=p1,partnersecret=s1.
	 */
	private Map<String, String> getHeader(ApiCallGroup callGroup, Map<String, String> headers) {
		if (headers == null)
			headers = new HashMap<String, String>();

		if (callGroup == ApiCallGroup.OpenSecure) {
			// The OpenSecure token is the hex form of a fixed phrase encrypted with the iv and
			// secret kept in shared preferences; if encryption throws, no authtoken header is
			// added.
			String iv = CCUtils.getSharedPreference(mContext, "encrypt_iv");
			String secret = CCUtils.getSharedPreference(mContext, "encrypt_secret");
			String phrase = "restaurants";
			MCrypt mcrypt = new MCrypt(iv, secret);
			try {
				String token = MCrypt.bytesToHex(mcrypt.encrypt(phrase));
				headers.put("authtoken", token);
			} catch (Exception e) {

			}
		} else if (callGroup == ApiCallGroup.PostAuthentication) {
			// This is the token saved by authenticateRegister or authenticateKiosk, and it is sent
			// as read, even when empty.
			String token = CCUtils.getSharedPreference(mContext, "authtoken");

			if (CCUtils.isStringEmpty(token)){

			}

			headers.put("authtoken", token);
		} else {
			headers.put("CCPartnerAPI-RequestTokens", "partnerkey=" + mPartnerId + ",partnersecret=" + mPartnerSecret);
		}

		return headers;
	}

	/**
	 * Copies each map entry into a JSONObject; with org.json a null value removes the key, so
	 * entries whose value is null are left out of the body.
	 */
	private String convertToJson(Map<String, Object> parms) throws JSONException {
		JSONObject json = new JSONObject();

		for (String key : parms.keySet()) {
			Object value = parms.get(key);
			json.put(key, value);
		}

		return json.toString();
	}

	public int getSocketTimeout() {
		return mSocketTimeout;
	}

	/**
	 * Returns the previous value so a caller can restore it; the new value takes effect only when
	 * getHttpClient builds the next client.
	 */
	public int setSocketTimeout(int timeout) {
		int timeoutOld = mSocketTimeout;

		mSocketTimeout = timeout;

		return timeoutOld;
	}

	/**
	 * Kiosk clients log in through /kiosk/authenticate and every other client type through
	 * /employee/authenticate; both paths store the new token under authtoken.
	 */
	protected void authenticate() throws Exception {
		if (this.mClientType == AppConstants.ClientType.Kiosk) {
			authenticateKiosk();
		} else {
			authenticateRegister();
		}
	}

	protected void authenticateRegister() throws Exception {
		// Logs in with the credentials kept in shared preferences and saves the returned access
		// token and external id; the user key is external_id or email depending on mUserIdType.
		String url = mBaseUrl + "/employee/authenticate";

		try {
			OkHttpClient client = getHttpClient(-1);
			String userNameLabel = "";
			String userNameValue = "";
			if (mUserIdType == AppConstants.AuthenticationUserIdType.ExternalId) {
				userNameLabel = "external_id";
				userNameValue = CCUtils.getSharedPreference(mContext, "external_id");
				
			} else if (mUserIdType == AppConstants.AuthenticationUserIdType.Email) {
				userNameLabel = "email";
				userNameValue = CCUtils.getSharedPreference(mContext, "email");
			}
			String password = CCUtils.getSharedPreference(mContext, "pasword");

			String versionPrefix = CCUtils.getSharedPreference(mContext, "version_prefix");
			// For example, a stored prefix POS and version info 2.1 give the app_version "POS:
			// 2.1".
			String version = versionPrefix + ": " + CCUtils.getApplicationVersionInfo(mContext);

			String billingStatus = CCUtils.getSharedPreference(mContext, "billing_status");

			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put(userNameLabel, userNameValue);
			parms.put("password", password);
			parms.put("app_version", version);
			String app_id = CCUtils.getSharedPreference(mContext, "app_id", "");
			// A missing app_id only produces a toast; the request is still sent.
			if (!CCUtils.isStringEmpty(app_id)) {
				parms.put("app_id", app_id);
			} else {

				String message = String.format("APP_ID is missing.  Please open %s app once to resolve this issue.", CCUtils.getAppName(mContext));
				ToastUtils.showLongToast(mContext, message);
			}
			parms.put("app_id", CCUtils.getSharedPreference(mContext, "app_id", ""));
			parms.put("billing_status", billingStatus);
			
			// pricing_tier is added only when the send_pricing_tier preference is true.
			boolean sendPricingTier = CCUtils.getSharedPreferenceAsBoolean(mContext, "send_pricing_tier", false);
			if (sendPricingTier) {
				parms.put("pricing_tier", CCUtils.getSharedPreference(mContext, "pricing_tier_id", ""));
			}

			String requestJson = convertToJson(parms);
			RequestBody requestBody = RequestBody.create(JSON, requestJson);
			// Login uses the PreAuthentication scheme, so the partner key and secret go in the
			// header instead of a stored token.
			Map<String, String> headers = getHeader(ApiCallGroup.PreAuthentication, null);
			Request.Builder builder = new Request.Builder().url(url);

			for (String key : headers.keySet())
				builder.addHeader(key, headers.get(key));
			Request request = builder.post(requestBody).build();

			Response res = client.newCall(request).execute();
			String responseStr = getResponseBody(res);
			Log.v(TAG, "JSON Response received, HTTP " + res.code());

			// The body is parsed before the status is checked, so error replies must be JSON too.
			JSONObject jsonResponse = new JSONObject(responseStr);

			// On success the token comes from response.access_token; a missing token throws
			// JSONException, which the catch below logs and rethrows.
			if (res.isSuccessful()) {
				String accessToken = jsonResponse.optJSONObject("response").getString("access_token");
				CCUtils.saveSharedPreference(mContext, "authtoken", accessToken);
				Log.v(TAG, "Access Token saved.");

				String externalId = jsonResponse.optJSONObject("response").optString("external_id", "");
				CCUtils.saveSharedPreference(mContext, "external_id", externalId);
			} else {
				// A 400 shows a toast for response codes 22, 24 or 23 and then throws, and a 404
				// throws after its own toast. Any other unsuccessful status returns without an
				// exception and leaves the stored token unchanged.
				if (res.code() == 400) {
					if (jsonResponse.getString("responseCode").equalsIgnoreCase("22")) {
						ToastUtils.showLongToast(mContext, "Please activate your account");
					} else if (jsonResponse.getString("responseCode").equalsIgnoreCase("24")) {
						ToastUtils.showLongToast(mContext, "This account has been deactivated.");
					} else if (jsonResponse.getString("responseCode").equalsIgnoreCase("23")) {
						ToastUtils.showLongToast(mContext, "Authentication failed.  Incorrect email/pin combination.");
					}

					throw PartnerApiException.make(jsonResponse);
				}  else if (res.code() == 404) {
					if (jsonResponse.getString("responseCode").equalsIgnoreCase("404")) {
						ToastUtils.showLongToast(mContext, "No account found with the provided email.");
					}
					throw PartnerApiException.make(jsonResponse);
				}
			}
		} catch (Exception ex) {
			// Every failure, including the PartnerApiException thrown above, is logged and
			// rethrown unchanged.
			Log.e(TAG, "Error authenticating. ", ex);
			throw ex;
		} finally {
		}
	}
	/**
	 * Posts email, password and pos_type from shared preferences with no extra headers, since no
	 * getHeader call is made here.
	 */
	protected void authenticateKiosk() throws Exception {
		String url = mBaseUrl + "/kiosk/authenticate";

		try {
			OkHttpClient client = getHttpClient(-1);

			String email = CCUtils.getSharedPreference(mContext, "email");
			String password = CCUtils.getSharedPreference(mContext, "pasword");
			String posType = CCUtils.getSharedPreference(mContext, "pos_type");

			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put("email", email);
			parms.put("password", password);
			parms.put("pos_type", posType);

			String requestJson = convertToJson(parms);
			RequestBody requestBody = RequestBody.create(JSON, requestJson);
			Request.Builder builder = new Request.Builder().url(url);
			Request request = builder.post(requestBody).build();

			Response res = client.newCall(request).execute();
			String responseStr = getResponseBody(res);
			Log.v(TAG, "JSON Response received, HTTP " + res.code());

			JSONObject jsonResponse = new JSONObject(responseStr);

			if (res.isSuccessful()) {
				String accessToken = jsonResponse.optJSONObject("response").getString("access_token");
				CCUtils.saveSharedPreference(mContext, "authtoken", accessToken);
				Log.v(TAG, "Access Token saved.");

				String externalId = jsonResponse.optJSONObject("response").optString("external_id", "");
				CCUtils.saveSharedPreference(mContext, "external_id", externalId);
			} else {
				// Only a 400 throws, after showing the server's response text as a toast; other
				// unsuccessful statuses return normally without a new token.
				if (res.code() == 400) {
					ToastUtils.showLongToast(mContext, jsonResponse.getString("response"));
					throw PartnerApiException.make(jsonResponse);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "Error authenticating kiosk. ", ex);
			throw ex;
		} finally {
		}
	}

	/**
	 * Builds a fresh client on each call, limited to TLS 1.2 with the MODERN_TLS cipher suites,
	 * using TLSSocketFactory and the platform's default X509 trust manager.
	 */
	protected OkHttpClient getHttpClient(int timeout) throws Exception {
		OkHttpClient tempClient = new OkHttpClient();
		OkHttpClient.Builder builder = tempClient.newBuilder();

		ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build();

		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

		// A null KeyStore makes the factory use the system's default trusted certificates; the
		// first trust manager is cast to X509TrustManager.
		tmf.init((KeyStore) null);
		X509TrustManager tm = (X509TrustManager) tmf.getTrustManagers()[0];

		builder.connectionSpecs(Collections.singletonList(spec));
		builder.sslSocketFactory(new TLSSocketFactory(), tm);

		if (mSocketTimeout != -1)
			builder.readTimeout(mSocketTimeout, TimeUnit.MILLISECONDS);

		// A positive per-call timeout wins over mSocketTimeout. With mSocketTimeout at -1,
		// getHttpClient(300000) reads for 5 minutes and leaves mSocketTimeout at 300000, so a later
		// getHttpClient(-1) also waits 5 minutes.
		if (timeout > 0)
			builder.readTimeout(timeout, TimeUnit.MILLISECONDS);

		OkHttpClient client = builder.build();
		// After the first build this field never holds -1 again; a negative value other than -1
		// passed to setSocketTimeout makes readTimeout throw IllegalArgumentException above.
		mSocketTimeout = client.readTimeoutMillis();

		return client;
	}

	/**
	 * Sends one POST with the group's headers and returns the body text whatever the HTTP status;
	 * when parms is null the raw json string is the body, otherwise parms is converted to JSON.
	 * Headers are built before the try, so a failure there skips the log lines below.
	 */
	protected String doExecutePost(ApiCallGroup callGroup, String url, Map<String, Object> parms, String json) throws Exception {
		Map<String, String> headers = getHeader(callGroup, null);

		try {
			Log.v(TAG, "URL: " + url);
			OkHttpClient client = getHttpClient(-1);

			RequestBody requestBody = null;

			if (parms == null)
				requestBody = RequestBody.create(JSON, json);
			else {
				String requestJson = convertToJson(parms);

				requestBody = RequestBody.create(JSON, requestJson);
			}

			Request.Builder builder = new Request.Builder().url(url);

			for (String key : headers.keySet())
				builder.addHeader(key, headers.get(key));
			Request request = builder.post(requestBody).build();

			Response res = client.newCall(request).execute();

			String responseText = getResponseBody(res);

			Log.v(TAG, "JSON Response : " + responseText);

			return responseText;
		} catch (UnknownHostException e) {
			Log.e(TAG, "Network error encountered while making API call", e);
			throw e;
		} catch (Exception e) {
			Log.e(TAG, "Unable to make POST call", e);
			throw e;
		}
	}

	/**
	 * Follows the same flow as doExecutePost but sends PUT.
	 */
	protected String doExecutePut(ApiCallGroup callGroup, String url, Map<String, Object> parms, String json) throws Exception {
		Map<String, String> headers = getHeader(callGroup, null);

		try {
			Log.v(TAG, "URL: " + url);
			// This client is built directly rather than through getHttpClient, so the TLS 1.2 spec
			// and mSocketTimeout do not apply to PUT calls.
			OkHttpClient client = new OkHttpClient();

			RequestBody requestBody = null;

			if (parms == null)
				requestBody = RequestBody.create(JSON, json);
			else {
				String requestJson = convertToJson(parms);

				requestBody = RequestBody.create(JSON, requestJson);
			}

			Request.Builder builder = new Request.Builder().url(url);

			for (String key : headers.keySet())
				builder.addHeader(key, headers.get(key));
			Request request = builder.put(requestBody).build();

			Response res = client.newCall(request).execute();

			String responseText = getResponseBody(res);

			Log.v(TAG, "JSON Response : " + responseText);

			return responseText;
		} catch (UnknownHostException e) {
			Log.e(TAG, "Network error encountered while making API call", e);
			throw e;
		} catch (Exception e) {
			Log.e(TAG, "Unable to make PUT call", e);
			throw e;
		}

	}

	/**
	 * The timeout goes to getHttpClient, where a positive value overrides the read timeout and is
	 * kept for later calls.
	 */
	protected String doExecuteGet(ApiCallGroup callGroup, String url, int timeout) throws Exception {
		Map<String, String> headers = getHeader(callGroup, null);

		try {
			Log.i(TAG, "URL: " + url);
			OkHttpClient client = getHttpClient(timeout);

			Request.Builder builder = new Request.Builder().url(url);

			for (String key : headers.keySet())
				builder.addHeader(key, headers.get(key));

			Request request = builder.build();

			Response res = client.newCall(request).execute();

			String responseText = getResponseBody(res);

			Log.v(TAG, "JSON Response : " + responseText);

			return responseText;
		} catch (UnknownHostException e) {
			Log.e(TAG, "Network error encountered while making API call", e);
			throw e;
		} catch (Exception e) {
			Log.e(TAG, "Unable to make get call", e);
			throw e;
		}

	}

	protected String executeGet(ApiCallGroup callGroup, String url) throws Exception {
		// 5 * 60000 = 300000 ms.
		int timeout = 5 * 60000; // 5 minutes

		return executeGet(callGroup, url, timeout);
	}

	/**
	 * A responseCode of 2, 7 or 8 on the first reply clears the saved token, logs in again and
	 * repeats the GET once; the repeated reply is returned without being checked. A missing
	 * responseCode counts as 0, so such a reply is returned as it is.
	 */
	protected String executeGet(ApiCallGroup callGroup, String url, int timeout) throws Exception {
		String response = doExecuteGet(callGroup, url, timeout);

		try {
			// A null or non-JSON response makes this throw, so such replies reach the caller as
			// exceptions instead of as text.
			JSONObject json = new JSONObject(response);

			if (json.optInt("responseCode", 0) == 2 || json.optInt("responseCode", 0) == 7 || json.optInt("responseCode", 0) == 8) {
				// Because the token is cleared first, the stored token stays empty if authenticate
				// fails.
				CCUtils.saveSharedPreference(mContext, "authtoken", "");
				authenticate();

				response = doExecuteGet(callGroup, url, timeout);
			}

			return response;
		} catch (Exception e1) {
			throw e1;
		}

	}

	/**
	 * Uses the same retry rule as executeGet, for POST; when parsing fails, the raw response is
	 * logged before the exception is rethrown.
	 */
	protected String executePost(ApiCallGroup callGroup, String url, Map<String, Object> parms, String jsonString) throws Exception {
		String response = doExecutePost(callGroup, url, parms, jsonString);

		try {
			JSONObject json = new JSONObject(response);

			if (json.optInt("responseCode", 0) == 2 || json.optInt("responseCode", 0) == 7 || json.optInt("responseCode", 0) == 8) {
				CCUtils.saveSharedPreference(mContext, "authtoken", "");
				authenticate();

				response = doExecutePost(callGroup, url, parms, jsonString);
			}

			return response;
		} catch (Exception e1) {
			Log.e(TAG, "Exception parsing json response: " + response, e1);
			throw e1;
		}
	}

	/**
	 * Uses the same retry rule for PUT, sending the repeat through doExecutePut.
	 */
	protected String executePut(ApiCallGroup callGroup, String url, Map<String, Object> parms, String jsonString) throws Exception {
		String response = doExecutePut(callGroup, url, parms, jsonString);

		try {
			JSONObject json = new JSONObject(response);

			if (json.optInt("responseCode", 0) == 2 || json.optInt("responseCode", 0) == 7 || json.optInt("responseCode", 0) == 8) {
				CCUtils.saveSharedPreference(mContext, "authtoken", "");
				authenticate();

				response = doExecutePut(callGroup, url, parms, jsonString);
			}

			return response;
		} catch (Exception e1) {
			throw e1;
		}

	}
}

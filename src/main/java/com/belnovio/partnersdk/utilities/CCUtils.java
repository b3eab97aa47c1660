package com.belnovio.partnersdk.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.model.CCCustomer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collection of utility methods related to all views and fragments.
 * 
 * 
 */
public class CCUtils {

	/**
	 * Sentinel returned by indexOfDifference when the two sequences are equal.
	 */
	private static final int INDEX_NOT_FOUND = -1;
	/**
	 * Starting value of the network error counter and the value it is reset to.
	 */
	public static final int DEFAULT_VALUE = 0;
	private static String TAG = CCUtils.class.getSimpleName();

	/**
	 * Convenience method to check whether the passed in string is empty or not.
	 * 
	 * @param text
	 *            The string to check.
	 * @return boolean value indicating whether the passed in string is empty or
	 *         not.
	 */
	public static boolean isStringEmpty(String text) {
		// The literal text "null" counts as empty, as do null and ""; whitespace-only text does
		// not.
		return text == null || text.isEmpty() || "null".equals(text);
	}

	/**
	 * Convenience method to return a string value.
	 * 
	 * @param context
	 *            The application context.
	 * @param id
	 *            The id of string to be got.
	 * @return The string.
	 */
	public static String getStringValue(Context context, int id) {

		return context.getResources().getString(id);
	}

	/**
	 * Method to validate the entered phone number for any invalid characters.
	 * 
	 * @param sPhone
	 *            The phone number to validate.
	 * @return Boolean value indicating whether the phone number was valid or
	 *         not.
	 */
	public static boolean isPhoneValid(String sPhone) {
		// Everything except digits and dots is stripped before matching. The plus sign, spaces,
		// brackets and dashes in the pattern therefore never occur, and the test reduces to 10 to
		// 25 digits or dots. Example: "(555) 123-4567" becomes "5551234567", which has ten digits
		// and passes. A null argument throws NullPointerException.
		sPhone = sPhone.replaceAll("[^\\d.]", "");
		String sPattern = "^\\+?[0-9. ()-]{10,25}$";
		Pattern pattern = Pattern.compile(sPattern);
		Matcher matcher = pattern.matcher(sPhone);
		return matcher.matches();
	}

	/**
	 * Common method to get the application prefix for the app.
	 * 
	 * @param context
	 *            The application context.
	 * @return The application prefix.
	 */
	public static String getAppName(Context context) {
		// Falls back to the default name when the prefix was never saved or cannot be read.
		String appName = getSharedPreference(context, "version_prefix", "Customer Connect");
		return appName;
	}

	/**
	 * Check for whether there is internet connection or not.
	 * 
	 * @param context
	 *            The application context.
	 * @return boolean value indicating whether there is internet connection or
	 *         not.
	 */
	public static boolean isInternetConnectionAvailable(Context context) {
		boolean bInternetAvailable = false;

		try {
			// Reports a connection only when the device has a connected active network and a host
			// name resolves to a qualifying address. The lookup blocks, so call this off the main
			// thread. Any failure, including a failed lookup, yields false.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
				InetAddress ipAddr = InetAddress.getByName("amazon.com");

				if (!ipAddr.equals("")) {
					// An IPv6 result contains no dots, so the whole address lands in the first
					// element and passes the octet test.
					String[] ipSplit = ipAddr.getHostAddress().split("\\.");
					if (ipSplit != null && ipSplit.length != 0) {
						String firstOctet = ipSplit[0];

						// Addresses whose first octet is 10, 172 or 192 count as no connection,
						// whatever the remaining octets are.
						if (!firstOctet.equals("10") && !firstOctet.equals("172") && !firstOctet.equals("192")) {
							bInternetAvailable = true;
						}
					}
				} else {
					bInternetAvailable = false;
				}
			} else {
				bInternetAvailable = false;
				Log.e(TAG, "There is currently no internet connection.");
			}
		} catch (Exception e) {
			bInternetAvailable = false;
			Log.e(TAG, "Error checking internet connectivity.", e);
		}
		return bInternetAvailable;
	}

	/**
	 * Compares two Strings, and returns the portion where they differ. (More
	 * precisely, return the remainder of the second String, starting from where
	 * it's different from the first.) <p/>
	 * <p/>
	 * For example, <code>difference("i am a machine", "i am a robot");</code>
	 * would return the string <code>"robot"</code>.
	 * </p>
	 * 
	 * @param str1
	 *            the first String, may be null.
	 * @param str2
	 *            the second String, may be null.
	 * @return the portion of str2 where it differs from str1; returns an empty
	 *         String if they are equal, str1 if str2 is null, or str2 if str1
	 *         is null.
	 */
	public static String difference(String str1, String str2) {
		if (str1 == null) {
			return str2;
		}
		if (str2 == null) {
			return str1;
		}
		// Example: "abc" against "abcdef" differs at 3 and gives "def". "abcdef" against "abc"
		// also differs at 3, but str2 has nothing past that point, so the result is "".
		int at = indexOfDifference(str1, str2);
		if (at == INDEX_NOT_FOUND) {
			return "";
		}
		return str2.substring(at);
	}

	/**
	 * Compares two CharSequences, returning the index at which the characters
	 * begin to differ.
	 * <p>
	 * 
	 * <pre>
	 * indexOfDifference(null, null) = -1
	 * indexOfDifference(&quot;&quot;, &quot;&quot;) = -1
	 * indexOfDifference(&quot;&quot;, &quot;abc&quot;) = 0
	 * indexOfDifference(&quot;abc&quot;, &quot;&quot;) = 0
	 * indexOfDifference(&quot;abc&quot;, &quot;abc&quot;) = -1
	 * indexOfDifference(&quot;ab&quot;, &quot;abxyz&quot;) = 2
	 * indexOfDifference(&quot;abcde&quot;, &quot;abxyz&quot;) = 2
	 * indexOfDifference(&quot;abcde&quot;, &quot;xyz&quot;) = 0
	 * </pre>
	 * 
	 * @param cs1
	 *            the first CharSequence, may be null
	 * @param cs2
	 *            the second CharSequence, may be null
	 * @return the index where cs1 and cs2 begin to differ; -1 if they are equal
	 */
	public static int indexOfDifference(CharSequence cs1, CharSequence cs2) {
		// The same reference, including both being null, counts as equal.
		if (cs1 == cs2) {
			return INDEX_NOT_FOUND;
		}
		if (cs1 == null || cs2 == null) {
			return 0;
		}
		int i;
		for (i = 0; i < cs1.length() && i < cs2.length(); ++i) {
			if (cs1.charAt(i) != cs2.charAt(i)) {
				break;
			}
		}
		// When one sequence is a prefix of the other, the loop stops at the shorter length, which
		// is where the longer one has extra characters. Only equal lengths with no mismatch count
		// as equal.
		if (i < cs2.length() || i < cs1.length()) {
			return i;
		}
		return INDEX_NOT_FOUND;
	}

	/**
	 * Method to get a saved preference as string.
	 * 
	 * @param context
	 *            The application context.
	 * @param sKey
	 *            The preference key to get.
	 * @return The string saved preference value. Will return blank string in
	 *         case of any exception.
	 */
	public static String getSharedPreference(Context context, String sKey) {

		String sVal = "";
		try {
			// A missing key gives blank. A value stored under this key with another type makes
			// getString throw ClassCastException, and that also ends up blank here.
			sVal = PreferenceManager.getDefaultSharedPreferences(context).getString(sKey, "");
		} catch (Exception e) {
			Log.e(TAG, "Error getting saved preference value for " + sKey, e);
		}

		return sVal;
	}

	/**
	 * Method to get a saved preference as string with default value.
	 * 
	 * @param context
	 *            The application context.
	 * @param sKey
	 *            The preference key to get.
	 * @param defaultValue
	 *            The value to return if the preference is missing or can not be
	 *            read.
	 * @return The string saved preference value. Will return the default value
	 *         in case of any exception.
	 */
	public static String getSharedPreference(Context context, String sKey, String defaultValue) {
		String value = defaultValue;
		try {
			// Unlike the two-argument form, read failures here are swallowed without logging.
			value = PreferenceManager.getDefaultSharedPreferences(context).getString(sKey, defaultValue);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Method to get a saved integer preference.
	 * 
	 * @param context
	 *            The application context.
	 * @param key
	 *            The key for retrieving preference.
	 * @param defaultValue
	 *            The default value to use in case there is not a matching
	 *            preference.
	 * @return The integer value of the preference.
	 */
	public static Integer getSharedPreferenceAsInt(Context context, String key, Integer defaultValue) {
		Integer intVal = defaultValue;
		try {
			// A null default is unboxed inside the try; the resulting exception is caught and null
			// is returned.
			intVal = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
		} catch (Exception e) {
			// Leave value unchanged
		}

		return intVal;
	}

	/**
	 * Method to get a saved long preference.
	 * 
	 * @param context
	 *            The application context.
	 * @param key
	 *            The key for retrieving preference.
	 * @param defaultValue
	 *            The default value to use in case there is not a matching
	 *            preference.
	 * @return The long value of the preference.
	 */
	public static Long getSharedPreferenceAsLong(Context context, String key, Long defaultValue) {
		Long longVal = defaultValue;
		try {
			// As with the integer form, a null default comes back as null.
			longVal = PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
		} catch (Exception e) {
			// Leave value unchanged
		}

		return longVal;
	}

	/**
	 * Method to get a saved float preference.
	 * 
	 * @param context
	 *            The application context.
	 * @param key
	 *            The key for retrieving preference.
	 * @param defaultValue
	 *            The default value to use in case there is not a matching
	 *            preference.
	 * @return The float value of the preference.
	 */
	public static float getSharedPreferenceAsFloat(Context context, String key, float defaultValue) {
		float floatVal = defaultValue;
		try {
			floatVal = PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, defaultValue);
		} catch (Exception e) {
			// Leave value unchanged
		}

		return floatVal;
	}

	/**
	 * Method to get a saved boolean preference.
	 * 
	 * @param context
	 *            The application context.
	 * @param key
	 *            The key for retrieving preference.
	 * @param defaultValue
	 *            The default value to use in case there is not a matching
	 *            preference.
	 * @return The boolean value of the preference.
	 */
	public static boolean getSharedPreferenceAsBoolean(Context context, String key, boolean defaultValue) {
		boolean boolVal = defaultValue;
		try {
			boolVal = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
		} catch (Exception e) {
			// Leave value unchanged
		}

		return boolVal;
	}

	/**
	 * Method to save a preference string preference.
	 * 
	 * @param context
	 *            The application context.
	 * @param sKey
	 *            The preference key to save value against
	 * @param sVal
	 *            The value to save
	 */
	public static void saveSharedPreference(Context context, String sKey, String sVal) {
		try {
			// commit() writes to disk synchronously on the calling thread, and its success flag is
			// ignored. The save methods below behave the same way.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(sKey, sVal).commit();
		} catch (Exception e) {
			Log.e(TAG, "Error saving preference string value for " + sKey, e);
		}
	}

	/**
	 * Method to save a preference integer preference.
	 * 
	 * @param context
	 *            The application context.
	 * @param key
	 *            The preference key to save value against
	 * @param value
	 *            The value to save
	 */
	public static void saveSharedPreference(Context context, String key, int value) {
		try {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
		} catch (Exception e) {
			Log.e(TAG, "Error saving preference integer value for " + key, e);
		}
	}

	/**
	 * Method to save a preference long preference.
	 * 
	 * @param context
	 *            The application context.
	 * @param key
	 *            The preference key to save value against
	 * @param value
	 *            The value to save
	 */
	public static void saveSharedPreference(Context context, String key, long value) {
		try {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
		} catch (Exception e) {
			Log.e(TAG, "Error saving preference long value for " + key, e);
		}
	}

	/**
	 * Method to save a preference float preference.
	 * 
	 * @param context
	 *            The application context.
	 * @param key
	 *            The preference key to save value against
	 * @param value
	 *            The value to save
	 */
	public static void saveSharedPreference(Context context, String key, float value) {
		try {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).commit();
		} catch (Exception e) {
			Log.e(TAG, "Error saving preference float value for " + key, e);
		}
	}

	/**
	 * Method to save a preference boolean preference.
	 * 
	 * @param context
	 *            The application context.
	 * @param key
	 *            The preference key to save value against
	 * @param value
	 *            The value to save
	 */
	public static void saveSharedPreference(Context context, String key, boolean value) {
		try {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
		} catch (Exception e) {
			Log.e(TAG, "Error saving preference boolean value for " + key, e);
		}
	}

	/**
	 * Utility method to make the first character UPPER case for the input
	 * String.
	 * 
	 * @param s
	 *            String whose first character needs to be UPPER case
	 * @return String with the first character in Upper Case
	 */
	public static String capitalize(String s) {
		if (s != null && !s.isEmpty()) {
			char[] c = s.toCharArray();
			// Only the first character changes and the rest keeps its case, so "mIXED" becomes
			// "MIXED".
			c[0] = Character.toUpperCase(c[0]);
			s = new String(c);
		}
		return s;
	}

	/**
	 * Method to get the current application version.
	 * 
	 * @param context
	 *            The application context.
	 * 
	 * @return The version name as string, or null if the package can not be
	 *         found.
	 */
	public static String getApplicationVersionInfo(Context context) {

		PackageManager manager = context.getPackageManager();
		String versionName = null;

		try {
			// Returns null when the lookup fails; callers that concatenate it get the text "null".
			versionName = manager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Unable to get application version.", e);
		}

		return versionName;
	}

	/**
	 * Convenience method to get the merchant id.
	 * 
	 * @param context
	 *            The application context.
	 * @return The string with merchant id.
	 */
	public static String getMerchantId(Context context) {
		// The merchant id is the "external_id" preference, the same key EmailUtils reads.
		return getSharedPreference(context, "external_id", "");
	}

	/**
	 * Method to return the current timestamp.
	 * 
	 * @return The timestamp to return
	 */
	public static String getCurrentTimeStamp() {
		String timeStamp = null;
		try {
			// Formats in the device's default time zone. Returns null only if formatting throws.
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = new Date();
			timeStamp = sdfDate.format(now);
		} catch (Exception e) {
			Log.e(TAG, "Unable to get current time stamp.", e);
		}

		return timeStamp;
	}

	/**
	 * Method to parse a String in passed in format to return the date.
	 * 
	 * @param format
	 *            The format to be used in parsing.
	 * @param date
	 *            The date string to check.
	 * @return The parsed date with time.
	 */
	public static Date convertStringToDate(String format, String date) {
		Date parsedDate = null;
		try {
			// Returns null for an invalid pattern, null input or unparseable text. Text after the
			// matched part is ignored.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			parsedDate = sdf.parse(date);
		} catch (Exception e) {
			Log.e(TAG, "Unable to convert time stamp.", e);
		}

		return parsedDate;

	}

	/**
	 * Convert the date to UTC time zone.
	 * 
	 * @param date
	 *            The input date.
	 * @return The Date containing the date in UTC time zone.
	 */
	public static Date convertToUTCTime(Date date) {

		// Renders the instant as UTC wall-clock text, then reads that text back in the default
		// zone, so the returned Date is shifted by the zone offset. Example: in UTC+2, 14:00 local
		// becomes "12:00:00", which is read back as 12:00 local. Milliseconds are dropped, and a
		// parse failure gives null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String data = sdf.format(date);
		Date updatedDate = null;
		try {
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			updatedDate = utc.parse(data);
		} catch (Exception ex) {
		}

		return updatedDate;
	}

	/**
	 * Method to compute the difference between the passed date and current
	 * date in days.
	 * 
	 * @param endDate
	 *            End date to check.
	 * @return The day difference.
	 */
	public static long getDateDifferenceFromNowInDays(Date endDate) {
		Date today = new Date();
		// Future dates give positive days and past dates negative ones. The conversion truncates
		// toward zero, so 36 hours gives 1 and -36 hours gives -1. A null date throws.
		long diff = endDate.getTime() - today.getTime();
		long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

		return diffDays;
	}

	/**
	 * Convenience method to convert the 24 hr time without time to date object.
	 * 
	 * @param time24InHrFormat
	 *            The 24 hr time in integer.
	 * @return The date object representing the time object passed in.
	 */
	public static Date convert24HrTimeToDate(int time24InHrFormat) {
		// Determine minutes first
		int minutes = time24InHrFormat % 100;

		// Determine hours based on total minutes
		int hour = (time24InHrFormat - minutes) / 100;

		// Time can be set using a calendar object
		Calendar c = Calendar.getInstance();
		// Keeps today's date. Example: 1345 gives minutes 45 and hour 13. Calendar is lenient by
		// default, so 1275 becomes 13:15.
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		return c.getTime();
	}

	/**
	 * Method to log any client application exception to CC servers. Calling log
	 * will not affect any running code behavior and can be safely used in any
	 * context.
	 * 
	 * @param context
	 *            The application context.
	 * @param appData
	 *            A short description about when exception occurred.
	 * @param ex
	 *            The exception object.
	 */
	public static void logClientException(final Context context, final String appData, final Exception ex) {

		// Log exception asynchronously
		new AsyncTask<String, String, String>() {

			String merchantId = null;
			String errorMessage;
			String stackTrace;
			String exceptionTime;
			String source;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// onPreExecute runs on the thread that calls execute(), so the merchant id, stack
				// trace, timestamp and source are captured before the background upload starts.
				Context rContext = context != null ? context : PartnerSDKHelper.getAppContext();

				merchantId = CCUtils.getMerchantId(rContext);
				// ex must not be null; its message may be null.
				errorMessage = ex.getMessage();
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				stackTrace = sw.toString();

				SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date now = Calendar.getInstance().getTime();
				exceptionTime = sdfDate.format(now);

				String versionPrefix = getSharedPreference(rContext, "version_prefix");
				// A null version appears as the text "null" in the source string.
				source = versionPrefix + " - " + getApplicationVersionInfo(rContext);
			}

			@Override
			protected String doInBackground(String... params) {

				try {

					// Upload failures are only logged, so the caller never sees an error from this
					// method.
					PartnerApiController.logClientException(merchantId, source, appData, errorMessage, stackTrace, exceptionTime);
				} catch (Exception e) {
					Log.e(TAG, "Error logging exception to client.", e);
				}

				return null;
			}

		}.execute();
	}

	/**
	 * Method to check if the passed in exception is a network error or not.
	 * 
	 * @param ex
	 *            The exception to check.
	 * @return Boolean value indicating if exception is due to network error or
	 *         not.
	 */
	public static boolean isNetworkError(Throwable ex) {
		// Only these two types count, and they are checked on the exception itself, not on its
		// cause. Null returns false.
		if (ex instanceof UnknownHostException || ex instanceof SocketTimeoutException) {
			// Internet has some problem, just return
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Method to handle any network errors.
	 * 
	 * @param context
	 *            The application context.
	 * @param error
	 *            The error to handle.
	 */
	public static void handleNetworkError(Context context, Throwable error) {
		// A null context or any other kind of error does nothing.
		if (context != null && isNetworkError(error)) {
			String sMsg = getAppName(context) + " is encountering network connectivity issues.";
			ToastUtils.showLongToast(context, sMsg);

			// Increment network error count
			incrementNetworkErrorCount(context);
		}
	}

	/**
	 * Method to increment the network error count.
	 * 
	 * @param context
	 *            The application context.
	 */
	public static synchronized void incrementNetworkErrorCount(Context context) {
		// Both counter methods are static synchronized on the class, so this read-increment-write
		// cannot interleave with the reset below.
		int errorCount = getSharedPreferenceAsInt(context, "network_error_count", DEFAULT_VALUE);
		errorCount++;
		saveSharedPreference(context, "network_error_count", errorCount);
	}

	/**
	 * Method to log and reset the network error count to 0. If there were not
	 * any network errors since the last time count was reset, then this method
	 * will just reset the count and return. In case, there were more than 0
	 * network errors, it will log exception to client and reset count.
	 * 
	 * @param context
	 *            The application context.
	 */
	public static synchronized void logAndResetNetworkErrorCount(Context context) {
		// The connectivity check does a blocking lookup. Without a connection the count is kept
		// for a later call.
		if (CCUtils.isInternetConnectionAvailable(context)) {

			// Log and reset network error count after this call
			int errorCount = getSharedPreferenceAsInt(context, "network_error_count", DEFAULT_VALUE);

			if (errorCount > 0) {
				// There were network errors. Log the issue
				String appData = String.format("Broken internet connection has been detected %d times.", errorCount);
				final Exception ex = new Exception(appData);
				// logClientException sends asynchronously, so the count is reset before the upload
				// finishes and is not restored if the upload fails.
				logClientException(context, appData, ex);
			}

			// Reset the count
			saveSharedPreference(context, "network_error_count", DEFAULT_VALUE);
		}
	}

	/**
	 * Method to register device information with the server.
	 * 
	 * @param context
	 *            The application context.
	 * @param accountId
	 *            The account id to register the device with.
	 * @param appType
	 *            The app type.
	 * @param appId
	 *            The app id for the merchant.
	 * @param oldToken
	 *            The old device token.
	 * @param currentToken
	 *            The current device token.
	 */
	public static void registerDeviceInformation(final Context context, final long accountId, final String appType,
			final String appId, final String oldToken, final String currentToken) {

		new AsyncTask<String, String, String>() {

			String applicationVersion;
			String deviceType = "android";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				String versionPrefix = getSharedPreference(context, "version_prefix");
				// Read on the calling thread; the device id lookup and the registration call run
				// in the background.
				applicationVersion = versionPrefix + " - " + getApplicationVersionInfo(context);
			}

			@Override
			protected String doInBackground(String... params) {

				try {
					// The Settings.Secure ANDROID_ID is sent to the server as the device id.
					String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					PartnerApiController.registerAccountDevice(accountId, deviceType, deviceId, appType, appId, applicationVersion, oldToken, currentToken);
				} catch (Exception ex) {
					logClientException(context, "Error registering device", ex);
					ToastUtils.showLongToast(context, "Error registering device: " + ex.getMessage());
				}

				return null;
			}

		}.execute();
	}

	/**
	 * Convenience method to get the account name.
	 * 
	 * @param context
	 *            The application context.
	 * @return The account display name, or the account name if no display
	 *         name is saved.
	 */
	public static String getAccountName(Context context) {
		String sAccountName = CCUtils.getSharedPreference(context, "account_display_name");
		// The display name wins. When it is empty or "null", the plain account name is used, which
		// may itself be blank.
		if (CCUtils.isStringEmpty(sAccountName))
			sAccountName = CCUtils.getSharedPreference(context, "account_name");

		return sAccountName;
	}

	/**
	 * Convenience method to return the customer name.
	 * 
	 * @param customer
	 *            The customer object.
	 * @return The customer name.
	 */
	public static String getCustomerName(CCCustomer customer) {
		// Example: an empty first name with last name "Smith" gives "Customer Smith". A null
		// customer, or both names empty, gives "Customer".
		String sCName = "Customer";
		if (customer != null) {
			if (!CCUtils.isStringEmpty(customer.getFirstName()))
				sCName = customer.getFirstName();
			if (!CCUtils.isStringEmpty(customer.getLastName()))
				sCName += " " + customer.getLastName();
		}

		return sCName;
	}

	/**
	 * Method to format a date string in the passed in format to native date
	 * format.
	 * 
	 * @param context
	 *            The application context.
	 * @param sInputDate
	 *            The date to format.
	 * @param sInputFormat
	 *            The format of the passed in date.
	 * @return The date in native format.
	 */
	public static String formatDateToNative(Context context, String sInputDate, String sInputFormat) {
		String sNativeDate = "";

		try {
			// Parses in the default zone and renders in the user's short date format. Any failure,
			// including a null input or format, returns "".
			Date date = new SimpleDateFormat(sInputFormat).parse(sInputDate);
			DateFormat nativeFormat = android.text.format.DateFormat.getDateFormat(context);

			// Get the localized date string
			sNativeDate = nativeFormat.format(date);
		} catch (Exception ex) {
			Log.e(TAG, "Unable to convert server date to native format.", ex);
		}

		return sNativeDate;
	}

	/**
	 * Method to format the server date constructed in yyyy-MM-dd format to
	 * native date format.
	 * 
	 * @param context
	 *            The application context.
	 * @param sServerDate
	 *            The server date to format. Has to be in yyyy-MM-dd format.
	 * @return The date in native format.
	 */
	public static String formatServerDateToNative(Context context, String sServerDate) {
		String sNativeDate = "";

		try {
			// Empty or "null" input returns "" without parsing. Only ParseException is caught, so
			// other exceptions propagate.
			if (!isStringEmpty(sServerDate)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = sdf.parse(sServerDate);
				DateFormat nativeFormat = android.text.format.DateFormat.getDateFormat(context);

				// Get the localized date string
				sNativeDate = nativeFormat.format(date);
			}
		} catch (ParseException ex) {
			Log.e(TAG, "Unable to convert server date to native format.", ex);
		}

		return sNativeDate;
	}

	/**
	 * Method to format the native date constructed in system format to server
	 * date format.
	 * 
	 * @param context
	 *            The application context.
	 * @param sNativeDate
	 *            The native date to format. Has to be in system format.
	 * @return The date in server format.
	 */
	public static String formatNativeDateToServer(Context context, String sNativeDate) {
		String sServerDate = "";

		try {
			if (!isStringEmpty(sNativeDate)) {
				// The input must match the device's current short date format. Text written under
				// a different locale setting may fail to parse and yield "".
				java.text.DateFormat nativeFormat = android.text.format.DateFormat.getDateFormat(context);
				Date date = nativeFormat.parse(sNativeDate);
				SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");

				// Get the server date string
				sServerDate = serverFormat.format(date);
			}
		} catch (ParseException ex) {
			Log.e(TAG, "Unable to convert native date to server format.", ex);
		}

		return sServerDate;
	}

	/**
	 * Method to format native date to server date format.
	 * 
	 * @param context
	 *            The application context.
	 * @param date
	 *            The native date to convert.
	 * @return The converted date.
	 */
	public static String formatNativeDateToServer(Context context, Date date) {
		// A null date throws. No time zone conversion is applied.
		SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
		return serverFormat.format(date);
	}

	/**
	 * Method to compute the date parts from the passed in native date. Any
	 * exception will make it to return null.
	 * 
	 * @param context
	 *            The application context.
	 * @param nativeDate
	 *            The native date in native format.
	 * @return The array with date parts filled in like, {date, month, year}.
	 */
	public static int[] getDatePartsFromNativeDate(Context context, String nativeDate) {

		// Returns null on empty input or parse failure. Otherwise the array is {day, month 1 to
		// 12, year}.
		int[] dateComps = null;
		try {
			if (!isStringEmpty(nativeDate)) {

				DateFormat nativeFormat = android.text.format.DateFormat.getDateFormat(context);
				Date date = nativeFormat.parse(nativeDate);

				Calendar cal = Calendar.getInstance();
				cal.setTime(date);

				int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
				int month = cal.get(Calendar.MONTH);
				month++; // Calendar uses 0 index for month.
				int year = cal.get(Calendar.YEAR);

				dateComps = new int[3];
				dateComps[0] = dayOfMonth;
				dateComps[1] = month;
				dateComps[2] = year;
			}

		} catch (ParseException ex) {
			Log.e(TAG, "Unable to get date parts from native date.", ex);
		}

		return dateComps;

	}

	/**
	 * Method to extract only the time from the passed date and return the same
	 * in hr:min AM/PM format.
	 * 
	 * @param date
	 *            The date to check.
	 * @return The time string in proper format.
	 */
	public static String getTimeOnly(Date date) {

		// Uses a 12-hour clock in the default locale, so 13:05 gives "01:05 PM" in English
		// locales.
		String dtFormat = "hh:mm a";
		SimpleDateFormat sdf = new SimpleDateFormat(dtFormat);
		return sdf.format(date);
	}

	/**
	 * Convenience method to get current date in UTC.
	 * 
	 * @return The date in UTC format.
	 */
	public static String getCurrentUTCDate() {
		// The 'Z' is a quoted literal; the zone is forced to UTC so the text agrees with it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String utcTime = sdf.format(new Date());

		return utcTime;
	}

	/**
	 * Method to get the local date for the passed in utc date string.
	 * 
	 * @param utc
	 *            The utc date in format yyyy-MM-dd'T'HH:mm:ss'Z'
	 * @return The Date containing local date.
	 */
	public static Date getLocalDateFromUTC(String utc) {
		DateFormat m_ISO8601Local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		Date dateLocal = null;
		try {
			// Because the trailing Z is only a literal, the UTC zone must be set here, or the text
			// would be read as local time. Returns null on failure.
			m_ISO8601Local.setTimeZone(TimeZone.getTimeZone("UTC"));
			dateLocal = m_ISO8601Local.parse(utc);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateLocal;
	}

	/**
	 * Method to calculate number of pages for a given number of items.
	 * 
	 * @param pageSize
	 *            The page size.
	 * @param nItem
	 *            The number of items to pages for.
	 * @return The number of pages.
	 */
	public static int calculatePages(int pageSize, int nItem) {
		Double dItems = new Double(nItem);
		Double dPageSize = new Double(pageSize);

		// Example: 45 items at 10 per page gives 5, and 0 items gives 0. With a page size of 0, a
		// positive count gives Integer.MAX_VALUE through infinity, and a zero count gives 0
		// through NaN.
		Double dPages = Math.ceil(dItems / dPageSize);

		return dPages.intValue();
	}

	/**
	 * Method to format the passed in string to make the first latter of each
	 * word upper case in it.
	 * 
	 * @param s
	 *            The string to format.
	 * @return The formatted string.
	 */
	public static String capitalizePhrase(String s) {
		if (s != null && s.length() != 0) {
			StringBuilder phrase = new StringBuilder();
			boolean next = true;
			for (char c : s.toCharArray()) {
				// Whitespace also enters this branch and re-arms the flag, while a letter clears
				// it. Marks such as quotes or digits leave the flag set, so "o'neil" gives
				// "O'neil" and "1st place" gives "1St Place". Letters that are not capitalised
				// keep their case.
				if ((next && Character.isLetter(c)) || Character.isWhitespace(c)) {
					c = Character.toUpperCase(c);
					next = Character.isWhitespace(c);
				}
				phrase.append(c);
			}
			s = phrase.toString();
		}

		return s;
	}

}

package com.belnovio.partnersdk.utilities;

import android.util.Log;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;

/**
 * Collection of email related utilities.
 * 
 *
 *
 */
public class EmailUtils {

	private static final String TAG = "EmailUtils";

	/**
	 * Method to send an email alert. Will use the passed in subject and body.
	 * If no recipient email is passed, the account email is used.
	 * 
	 * @param sToEmail
	 *            The email to which alert has to be sent to.
	 * @param sToName
	 *            The name of customer to send the email to.
	 * @param sSubject
	 *            The email subject.
	 * @param sBody
	 *            The body of the email.
	 */
	public static void sendEmailAlert(String sToEmail, String sToName, String sSubject, String sBody) {

		// Both values come from the application context preferences; a missing value is "".
		String sFromEmail = CCUtils.getSharedPreference(PartnerSDKHelper.getAppContext(), "email", "");
		String sExternalId = CCUtils.getSharedPreference(PartnerSDKHelper.getAppContext(), "external_id", "");

		// An empty or "null" recipient falls back to the account email.
		if (CCUtils.isStringEmpty(sToEmail))
			sToEmail = sFromEmail;

		try {

			PartnerApiController.sendEmail(sFromEmail, sExternalId, sToEmail, sToName, sSubject, sBody);

		} catch (Exception ex) {
			// Failures are only logged; the caller is not told.
			Log.e(TAG, "Error sending email alert: " + ex.getMessage());
		}
	}
}

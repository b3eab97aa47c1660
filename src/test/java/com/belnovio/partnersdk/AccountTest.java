/*
 * Robolectric tests that drive PartnerApiController and CCUtils over the network against
 * StandIn.url(), after StandIn.login(). The first test runs the account calls in sequence: it
 * reads the current account, looks accounts up by external id, creates a second account, then
 * fetches countries, partner keys and billing plans. It ends by registering a device. The second
 * test gives the encrypt_secret preference a different value and expects getPartnerKeys to fail
 * with status 401.
 */
package com.belnovio.partnersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.model.AccountCreationResponse;
import com.belnovio.partnersdk.partnerapi.model.CCAccount;
import com.belnovio.partnersdk.partnerapi.model.Countries;
import com.belnovio.partnersdk.partnerapi.model.Exclusions;
import com.belnovio.partnersdk.utilities.CCUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store account, its look-ups and settings, devices, partner keys, billing plans, countries. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void storeAccountCalls() throws Exception {
        // Login comes first; the current account it leaves has id 1 and external id M1001, which
        // the following lookups use.
        Context ctx = StandIn.login();
        CCAccount account = PartnerApiController.getCurrentAccount();
        assertEquals(1, account.getId());
        assertTrue(Exclusions.deserialize(account.getExclusions()).isCategoryExcluded("Gift Cards"));
        assertEquals("Corner Coffee", PartnerApiController.getAccountByExternalId("M1001").getName());
        assertEquals(1, PartnerApiController.getAccountStatus("M1001"));
        assertTrue(PartnerApiController.setHasKiosk(1, true, "kiosk-app", "token"));
        assertEquals("Auth token updated", PartnerApiController.updateAuthToken("M1001", "pt-1"));

        // The new account is read back through the external id returned in the creation response,
        // so the lookup uses whatever id the server assigned.
        AccountCreationResponse created = PartnerApiController.saveAccount(CCAccount.deserialize(
                new JSONObject("{\"name\":\"Second Shop\",\"email\":\"second@example.com\",\"pin\":\"2222\"}")));
        assertTrue(created.isAccountCreated());
        assertEquals("Second Shop", PartnerApiController.getAccountByExternalId(created.getAccount().getExternalId()).getName());

        Countries countries = new PartnerApiController().getCountryCodes();
        assertNotNull(countries.getCountryById(2));
        // An unknown id gives null rather than throwing.
        assertNull(countries.getCountryById(99));

        // Both encryption preferences are saved before getPartnerKeys; the second test shows a
        // different secret makes that call fail.
        CCUtils.saveSharedPreference(ctx, "encrypt_iv", "0123456789abcdef");
        CCUtils.saveSharedPreference(ctx, "encrypt_secret", "fedcba9876543210");
        assertNotNull(PartnerApiController.getPartnerKeys(StandIn.url(), "localhost"));
        assertEquals("Kiosk Plus", PartnerApiController.getApplicationBillingPlans("kiosk-app").getProductName("plan_plus"));

        CCUtils.registerDeviceInformation(ctx, 1, "kiosk", "kiosk-app", "", "push-token-1");
        // The device record is checked by waiting until the devices table holds the push token,
        // rather than asserting once right after the call.
        StandIn.waitFor(() -> StandIn.serverFind("devices", "current_token", "push-token-1") != null);
    }

    @Test
    public void openSecureCallsNeedTheConfiguredSecret() throws Exception {
        Context ctx = StandIn.login();
        CCUtils.saveSharedPreference(ctx, "encrypt_iv", "0123456789abcdef");
        CCUtils.saveSharedPreference(ctx, "encrypt_secret", "0000000000000000");
        // The IV matches the first test and only the secret differs; codeOf yields the HTTP status
        // the call failed with.
        assertEquals(401, StandIn.codeOf(() -> PartnerApiController.getPartnerKeys(StandIn.url(), "localhost")));
    }
}

/*
 * Drives the SDK's sign-in against the StandIn server under Robolectric and checks what sign-in
 * leaves in shared preferences. Each test starts from StandIn.login or StandIn.init with a client
 * type. It then reads or overwrites the stored preferences authtoken, external_id, pos_type and
 * app_id to steer the next call. Refusals are caught through StandIn.codeOf, and the test compares
 * the code it returns with the expected number.
 */
package com.belnovio.partnersdk;

import static com.belnovio.partnersdk.StandIn.codeOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.utilities.AppConstants;
import com.belnovio.partnersdk.utilities.CCUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Kiosk and register authentication, and the one re-authentication on code 2. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    @Test
    public void kioskLoginStoresTokenAndMerchantId() throws Exception {
        // A successful login must leave a non-empty token and the merchant id M1001 in
        // preferences.
        Context ctx = StandIn.login();
        assertFalse(CCUtils.getSharedPreference(ctx, "authtoken").isEmpty());
        assertEquals("M1001", CCUtils.getSharedPreference(ctx, "external_id"));
    }

    @Test
    public void staleTokenIsRenewedAndTheCallRetried() throws Exception {
        Context ctx = StandIn.login();
        // Overwriting the token with a value login never issued makes the next call fail
        // authentication. The call still returns the account name, and the stored token is no
        // longer "stale", so the SDK fetched a new token and repeated the call.
        CCUtils.saveSharedPreference(ctx, "authtoken", "stale");
        assertEquals("Corner Coffee", PartnerApiController.getCurrentAccount().getName());
        assertNotEquals("stale", CCUtils.getSharedPreference(ctx, "authtoken"));
    }

    @Test
    public void wrongKioskPasswordOrPosTypeIsRefusedWithHttp400() throws Exception {
        Context ctx = StandIn.init(AppConstants.ClientType.Kiosk);
        // Each attempt changes one input and both must give code 23: first a wrong password with
        // pos_type Restaurant, then the right password with pos_type Salon.
        CCUtils.saveSharedPreference(ctx, "pos_type", "Restaurant");
        assertEquals(23, codeOf(() -> PartnerApiController.authenticate(StandIn.EMAIL, "wrong")));
        CCUtils.saveSharedPreference(ctx, "pos_type", "Salon");
        assertEquals(23, codeOf(() -> PartnerApiController.authenticate(StandIn.EMAIL, StandIn.PASSWORD)));
    }

    @Test
    public void registerLoginTakesAnEmployeePinAndRefusesUnknownAccounts() throws Exception {
        Context ctx = StandIn.init(AppConstants.ClientType.Register);
        // For a Register client the second argument of authenticate is an employee PIN. With PIN
        // 1111 the sign-in succeeds and stores merchant M1001.
        CCUtils.saveSharedPreference(ctx, "app_id", "kiosk-app");
        PartnerApiController.authenticate(StandIn.EMAIL, "1111");
        assertEquals("M1001", CCUtils.getSharedPreference(ctx, "external_id"));
        // An unknown PIN gives code 23, while an unknown email gives HTTP 404.
        assertEquals(23, codeOf(() -> PartnerApiController.authenticate(StandIn.EMAIL, "9999")));
        assertEquals(404, codeOf(() -> PartnerApiController.authenticate("nobody@example.com", "1111")));
    }
}

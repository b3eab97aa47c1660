/*
 * Covers start-up and the store login screen. SplashActivity must route to the store login without
 * a saved auth token, to home with one, and nowhere when there is no active network. The login
 * screen must save the account and open home on good credentials, and show field errors or an
 * error dialog otherwise.
 */
package com.belnovio.storekiosk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.PopupMenu;

import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.storekiosk.activities.HomeActivity;
import com.belnovio.storekiosk.activities.SplashActivity;
import com.belnovio.storekiosk.activities.StoreLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up routing and the store login.
 */
public class StartAndLoginTest extends KioskTestSupport {

    @Test
    public void splashRoutesByStoredTokenAndClosesWithoutNetwork() {
        // Robolectric starts each test with empty shared preferences, so no token is saved and the
        // splash goes to the store login.
        assertTrue(open(SplashActivity.class).isFinishing());
        assertStarted(StoreLoginActivity.class);

        CCUtils.saveSharedPreference(app(), "authtoken", "some-token");
        open(SplashActivity.class);
        assertStarted(HomeActivity.class);

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The token saved above is still present, so the absence of any started activity is due to
        // the missing network alone.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(open(SplashActivity.class).isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void goodLoginSavesTheAccountAndOpensHome() throws Exception {
        Activity login = open(StoreLoginActivity.class);
        type(login, R.id.email, STORE_EMAIL);
        type(login, R.id.password, STORE_PASSWORD);
        click(login, R.id.btn_type);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's first item is picked by calling its listener directly, and the button must
        // then read Retail.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals("Retail", text(login, R.id.btn_type));
        click(login, R.id.btnLogin);

        // Login runs in the background, so the test waits for the login screen to finish before
        // checking what it saved.
        waitUntil("Home opened", login::isFinishing);
        assertStarted(HomeActivity.class);
        assertEquals("Corner Coffee Co.", CCUtils.getSharedPreference(app(), "account_display_name"));
        // The account PIN is read back under the key "pasword", as the app stores it.
        assertEquals(STORE_PIN, CCUtils.getSharedPreference(app(), "pasword"));
    }

    @Test
    public void emptyFieldsShowFieldErrorsAndWrongPasswordShowsTheError() throws Exception {
        Activity login = open(StoreLoginActivity.class);
        // Both field errors are checked without waiting, so validation must happen before any
        // request.
        click(login, R.id.btnLogin);
        assertNotNull(error(login, R.id.email));
        assertNotNull(error(login, R.id.password));

        type(login, R.id.email, STORE_EMAIL);
        type(login, R.id.password, "wrong");
        click(login, R.id.btnLogin);
        // The dialog appears only after the server's answer comes back, so the test polls its
        // message.
        waitUntil("login error dialog", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()
                .toString().equals("Unable to Login: Invalid email/password"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}

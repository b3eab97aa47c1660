package com.belnovio.storekiosk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.utilities.AppConstants;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.DialogUtils;
import com.belnovio.partnersdk.utilities.PartnerSDKHelper;
import com.belnovio.storekiosk.utilities.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;
import java.util.function.BooleanSupplier;

import stubs.partnerapi.PartnerApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the kiosk tests: the Partner API stand-in, started once per JVM on the port
 * that R.string.domain names; a store logged in the way StoreLoginFragment does it; and waiting for
 * background work while the main looper runs what it posts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class KioskTestSupport {

    static final String STORE_EMAIL = "store@example.com";
    static final String STORE_PASSWORD = "kiosk123";
    static final String STORE_PIN = "4321";

    /** The stand-in this JVM started; null when another one already answered on the port. */
    static PartnerApiServer server;
    private static boolean started;

    @Before
    public void startStandIn() throws Exception {
        if (!started) {
            started = true;
            try {
                server = PartnerApiServer.start(8443, "stubs/partner-api/seed.json");
            } catch (BindException alreadyRunning) {
                server = null;
            }
        }
        // Robolectric makes a new MyApp for every test, but the SDK's client and progress dialog
        // are static: bind the client to this test's app and drop a dialog an earlier test left.
        PartnerApiController.initializeApiClient(app(), app().getString(R.string.domain), "", "",
                AppConstants.AuthenticationUserIdType.Email, AppConstants.ClientType.Kiosk, true);
        DialogUtils.stopProgressDialog();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs the store in as StoreLoginFragment does after a good login: token, caches, account. */
    static void logIn() throws Exception {
        CCUtils.saveSharedPreference(app(), "pos_type", "Retail");
        PartnerApiController.authenticate(STORE_EMAIL, STORE_PASSWORD);
        PartnerSDKHelper.fetchRewardCatalog();
        PartnerSDKHelper.getPromotions().refresh();
        Utils.saveAccountInformation(app(), PartnerApiController.getCurrentAccount());
        waitUntil("promotions cached", () -> !CCUtils.getSharedPreference(app(), "promotions", "").isEmpty());
    }

    /** Idles the main looper until the condition holds, letting background threads work meanwhile. */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for: " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
        }
    }

    /** Starts the activity as the app would and runs what its start-up posted. */
    static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Asserts that the app's next started activity is the given one. */
    static void assertStarted(Class<? extends Activity> expected) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("No activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** Waits for the dialog fragment with this tag and returns the text of one of its views. */
    static String dialogText(FragmentActivity activity, String tag, int id) throws InterruptedException {
        waitUntil(tag + " shown", () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }
}

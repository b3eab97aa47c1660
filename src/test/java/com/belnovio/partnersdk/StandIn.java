package com.belnovio.partnersdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.PartnerApiException;
import com.belnovio.partnersdk.partnerapi.model.CCCustomer;
import com.belnovio.partnersdk.utilities.AppConstants;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.PartnerSDKHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubs.partnerapi.PartnerApiServer;

/**
 * Test helper: starts the Partner API stand-in once on a free port and points the SDK at it as an
 * app does (PartnerSDKHelper.initializeApiController), then logs in with the seeded store.
 */
final class StandIn {
    static final String EMAIL = "store@example.com";
    static final String PASSWORD = "kiosk123";
    private static PartnerApiServer server;

    static synchronized PartnerApiServer server() throws Exception {
        if (server == null)
            server = PartnerApiServer.start(0, "stubs/partner-api/seed.json");
        return server;
    }

    static String url() throws Exception {
        return "https://localhost:" + server().port();
    }

    /** The stand-in's record of a collection whose key has this value (what reached the server). */
    static Object serverFind(String collection, String key, String value) {
        synchronized (server) {
            return server.find(collection, key, value);
        }
    }

    /** Points the SDK at the stand-in with this client type. */
    static Context init(AppConstants.ClientType type) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PartnerSDKHelper.initializeApiController(ctx, url(), "", "",
                AppConstants.AuthenticationUserIdType.Email, type, true);
        return ctx;
    }

    /** Kiosk login with the seeded store account, as the store login screen does. */
    static Context login() throws Exception {
        Context ctx = init(AppConstants.ClientType.Kiosk);
        CCUtils.saveSharedPreference(ctx, "pos_type", "Restaurant");
        PartnerApiController.authenticate(EMAIL, PASSWORD);
        return ctx;
    }

    /** A new customer created through the SDK, with a unique e-mail and phone. */
    static CCCustomer newCustomer() throws Exception {
        long n = ++customers + System.nanoTime() % 100000;
        CCCustomer c = new CCCustomer();
        c.setFirstName("Test");
        c.setLastName("Customer" + n);
        c.setEmail("test" + n + "@example.com");
        c.setPhone("555-7" + String.format("%06d", n % 1000000));
        return PartnerApiController.createCustomer(c, "na", "na").getCustomer();
    }

    private static long customers;

    /**
     * Runs the call on a background thread, as the app's tasks make their calls (toasts are then
     * posted to the main thread), and rethrows what it throws.
     */
    static void inBackground(Call call) throws Exception {
        ExecutorService background = Executors.newSingleThreadExecutor();
        try {
            background.submit(() -> {
                call.run();
                return null;
            }).get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        } finally {
            background.shutdown();
        }
    }

    /** Code of the PartnerApiException the call throws in the background; fails when it throws none. */
    static int codeOf(Call call) throws Exception {
        try {
            inBackground(call);
        } catch (PartnerApiException e) {
            return e.getCode();
        }
        fail("expected a PartnerApiException");
        return 0;
    }

    interface Call {
        void run() throws Exception;
    }

    /** Waits (running the main looper) until background work makes the condition true. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        fail("condition not met in 10 s");
    }
}

/*
 * Tests the predefined-lists cache, the network-error counter and its reporting task, the handling
 * of the connectivity broadcast, and email sending, all against the StandIn server. The @Before
 * step runs AsyncTask work inline, keeps the server for direct inspection and signs in. The error
 * count lives in the shared preference network_error_count. A failed connection raises it, and
 * these tests see it return to 0 only once the reporting task has logged it while the server is
 * reachable. Reads of the server's lists lock on the server object.
 */
package com.belnovio.partnersdk;

import static com.belnovio.partnersdk.StandIn.codeOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.RestApiHelper;
import com.belnovio.partnersdk.utilities.AppConstants;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.partnersdk.utilities.EmailUtils;
import com.belnovio.partnersdk.utilities.NetworkErrorReportingTask;
import com.belnovio.partnersdk.utilities.PartnerSDKHelper;
import com.belnovio.partnersdk.utilities.PredefinedListsCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import stubs.partnerapi.PartnerApiServer;

/** Predefined lists, and error and network reporting, through the SDK's calls against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListsReportingTest {
    /**
     * Signed-in context, used for preferences, system services and broadcasts.
     */
    private Context ctx;
    /**
     * Kept so tests can read the records the server stored.
     */
    private PartnerApiServer server;

    @Before
    public void signIn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = StandIn.server();
        ctx = StandIn.login();
    }

    @Test
    public void anEmptyPredefinedListsCacheFetchesAgainInPlace() {
        PartnerSDKHelper.clearCache();
        // The executor now discards tasks, so the refill never comes back.
        ShadowPausedAsyncTask.overrideExecutor(fetch -> { }); // the fetch has not come back yet
        assertSame(PartnerSDKHelper.getPredefinedListsCache(), PartnerSDKHelper.getPredefinedListsCache());
    }

    @Test
    public void predefinedListsCacheHoldsTheListsByType() {
        PredefinedListsCache cache = PartnerSDKHelper.getPredefinedListsCache();
        // Lists are looked up by their list type. An unknown type gives an empty list rather than
        // null.
        assertEquals("cashout_reason", cache.getPredefinedLists("cashout_reason").get(0).getListType());
        assertEquals(0, cache.getPredefinedLists("no_such_type").size());
    }

    @Test
    public void networkErrorsAreCountedThenReported() throws Exception {
        // Pointing the controller at an unresolvable host makes the next call fail with
        // UnknownHostException, which raises the count to 1.
        PartnerSDKHelper.initializeApiController(ctx, "https://unknown-host.invalid", "", "",
                AppConstants.AuthenticationUserIdType.Email, AppConstants.ClientType.Kiosk, true);
        try {
            PartnerApiController.getEmployees();
            fail("expected UnknownHostException");
        } catch (UnknownHostException expected) {
        }
        assertEquals(1, errorCount());

        // Signing in again gives the SDK a reachable server before the reporting task runs.
        StandIn.login();
        NetworkErrorReportingTask task = new NetworkErrorReportingTask(ctx, 20);
        // The task runs on its own thread. It is stopped with shutdown and joined, so the count is
        // read only after the thread has ended.
        task.start();
        // The report is a client_exception_data text holding the count, 1, and once it is logged
        // the counter is back at 0.
        StandIn.waitFor(() -> logged("Broken internet connection has been detected 1 times."));
        task.shutdown();
        task.join();
        assertEquals(0, errorCount());
    }

    @Test
    public void onlyNetworkErrorsCountAndTheCountWaitsForAConnection() throws Exception {
        // An HTTP 404 refusal is not a network error and leaves the count at 0. A
        // SocketTimeoutException does raise it.
        assertEquals(404, codeOf(() -> PartnerApiController.clockInSalonEmployee("nobody")));
        assertEquals(0, errorCount());
        CCUtils.handleNetworkError(ctx, new SocketTimeoutException());
        // With no active network, logAndResetNetworkErrorCount keeps the count at 1.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        CCUtils.logAndResetNetworkErrorCount(ctx);
        assertEquals(1, errorCount());
    }

    @Test
    public void connectivityBroadcastSetsTheClientFlag() throws Exception {
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The client's connection flag follows the CONNECTIVITY_ACTION broadcast. Idling the main
        // looper delivers the broadcast before the flag is read.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(clientFlag());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clientFlag());
    }

    @Test
    public void emailAlertReachesTheStandIn() throws Exception {
        EmailUtils.sendEmailAlert(null, "Store", "Low stock", "Oat milk is low.");
        // The newest mail is the last entry, and it must carry this subject and be addressed to
        // the signed-in email.
        synchronized (server) {
            JsonArray mails = server.list("sent_emails");
            assertEquals("Low stock", mails.get(mails.size() - 1).getAsJsonObject().get("subject").getAsString());
            assertEquals(StandIn.EMAIL, mails.get(mails.size() - 1).getAsJsonObject().get("to_email").getAsString());
        }
        assertEquals("a refused mail is reported", 400,
                codeOf(() -> PartnerApiController.sendEmail(StandIn.EMAIL, "M1001", "owner@example.com", "Owner", "", "No subject")));
    }

    private int errorCount() {
        // Falls back to 0 when the preference has never been written.
        return CCUtils.getSharedPreferenceAsInt(ctx, "network_error_count", 0);
    }

    private boolean logged(String appData) {
        // Scans every error log for an exact match on client_exception_data.
        synchronized (server) {
            for (JsonElement e : server.list("error_logs"))
                if (appData.equals(e.getAsJsonObject().get("client_exception_data").getAsString()))
                    return true;
            return false;
        }
    }

    /** The connection flag of the SDK's client, which nothing else exposes. */
    private static boolean clientFlag() throws Exception {
        // Reads the static mClient field and calls its private hasInternetConnection through
        // reflection. setAccessible is needed on both because both are private.
        Field client = PartnerApiController.class.getDeclaredField("mClient");
        client.setAccessible(true);
        Method flag = RestApiHelper.class.getDeclaredMethod("hasInternetConnection");
        flag.setAccessible(true);
        return (Boolean) flag.invoke(client.get(null));
    }
}

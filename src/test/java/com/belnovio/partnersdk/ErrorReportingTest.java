/*
 * Checks that an exception passed to CCUtils.logClientException, with a signed-in context, ends up
 * in the server's error_logs. The test polls with StandIn.waitFor until a record carrying the
 * exception's message appears, instead of checking once right after the call.
 */
package com.belnovio.partnersdk;

import com.belnovio.partnersdk.utilities.CCUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Client exceptions logged with logClientException reach the server's error log. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportingTest {

    @Test
    public void clientExceptionReachesTheServer() throws Exception {
        CCUtils.logClientException(StandIn.login(), "test data", new IllegalStateException("kiosk went wrong"));
        StandIn.waitFor(() -> StandIn.serverFind("error_logs", "client_exception_message", "kiosk went wrong") != null);
    }
}

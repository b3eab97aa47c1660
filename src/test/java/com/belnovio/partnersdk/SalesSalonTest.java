/*
 * Exercises sales posting, refunds, order links, cash-outs, the salon employee cache, clock-in and
 * clock-out, and appointments against the StandIn server. @Before runs AsyncTask work inline,
 * keeps the server for reading its stored records, and signs in. The sale helper builds a DineIn
 * sale for customer 1001 with two lines of 450 and 500 cents. Its sale amount of 950 plus tax of
 * 76 gives a total of 1026, with 9 points earned and 5 bonus points. The tests compare the SDK's
 * answers with what the server recorded.
 */
package com.belnovio.partnersdk;

import static com.belnovio.partnersdk.StandIn.codeOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.model.CCEmployee;
import com.belnovio.partnersdk.partnerapi.model.SalesTransaction;
import com.belnovio.partnersdk.partnerapi.model.SalesTransactionResponse;
import com.belnovio.partnersdk.utilities.JSONUtil;
import com.belnovio.partnersdk.utilities.salon.SLEmployeeCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubs.partnerapi.PartnerApiServer;

/** Sales, and employees and salon, through the SDK's calls against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SalesSalonTest {
    private PartnerApiServer server;

    @Before
    public void signIn() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = StandIn.server();
        StandIn.login();
    }

    private static SalesTransaction sale(String orderId) {
        // The order and receipt ids come from the argument. A new orderId makes a separate order,
        // and a repeated one makes a duplicate.
        return JSONUtil.deserialize("{orderId:'" + orderId + "', receiptId:'R-" + orderId + "', customerId:'1001',"
                + " employeeId:'M1001-E1', accountId:1, saleAmount:950, taxAmount:76, totalAmount:1026, pointsEarned:9,"
                + " bonusPoints:5, orderType:'DineIn', lineItems:[{sku:'LAT-12', name:'Latte', quantity:1, price:450},"
                + " {sku:'MOC-12', name:'Mocha', quantity:1, price:500}]}", SalesTransaction.class);
    }

    @Test
    public void saleAwardsPointsThenRefundOrderLinkAndCashOut() throws Exception {
        // The points balance is read before the sale. The 9 earned plus 5 bonus points make 14
        // issued, and the summary balance must grow by exactly that.
        long before = server.find("customers", "id", "1001").get("_points").getAsLong();
        SalesTransactionResponse resp = PartnerApiController.postSalesTransaction(sale("A-1"));
        assertEquals(14L, (long) resp.getPointsIssued());
        assertEquals(before + 14, (long) resp.getPointSummary().getBalance());
        // The receipt shows the total of 1026 cents as 10.26.
        assertEquals("10.26", resp.getReceipt().getTotalAmount());

        // Refunding the line MOC-12, with an amount argument of 0, stores 500 cents, which is that
        // line's price.
        assertTrue(PartnerApiController.processRefund("A-1", "R-A-1", Collections.singletonList("MOC-12"), 0) > 0);
        assertEquals(500, server.find("refunds", "order_id", "A-1").get("amount_cents").getAsInt());

        // Order link B-1 takes one payment, while a payment for an order id that has no link gives
        // 404.
        PartnerApiController.createOrderLink(sale("B-1"));
        PartnerApiController.addPaymentToLinkedOrder("B-1", "{\"amount\":\"10.26\",\"approval\":\"OK1\"}");
        assertEquals(1, server.list("order_links").get(0).getAsJsonObject().getAsJsonArray("_payments").size());
        assertEquals(404, codeOf(() -> PartnerApiController.addPaymentToLinkedOrder("VB-NOPE", "{\"amount\":\"10.00\",\"approval\":\"OK1\"}")));

        PartnerApiController.logStoreCashOut("Supplies", "20.00", "M1001-E1");
        assertEquals("Supplies", server.list("cash_outs").get(0).getAsJsonObject().get("reason").getAsString());
    }

    @Test
    public void saleRules() throws Exception {
        PartnerApiController.postSalesTransaction(sale("A-2"));
        // Posting A-2 a second time gives 409. A refund of 1027 cents, one more than the 1026
        // total, gives 400.
        assertEquals(409, codeOf(() -> PartnerApiController.postSalesTransaction(sale("A-2"))));
        assertEquals(400, codeOf(() -> PartnerApiController.processRefund("A-2", "R-A-2", null, 1027)));

        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        try {
            // Under the German default locale the receipt total must still read 10.26 with a
            // point. A refund of 126 cents must still be stored as 126.
            assertEquals("10.26", PartnerApiController.postSalesTransaction(sale("A-3")).getReceipt().getTotalAmount());
            assertTrue(PartnerApiController.processRefund("A-3", "R-A-3", null, 126) > 0);
            assertEquals(126, server.find("refunds", "order_id", "A-3").get("amount_cents").getAsInt());
        } finally {
            // Restoring the locale in finally keeps later tests off German formatting, even when
            // an assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void employeesClockAndAppointments() throws Exception {
        SLEmployeeCache cache = new SLEmployeeCache(0);
        // Employees come back in sort order rather than PIN order, with 4444 at sort order 2. An
        // empty PIN finds nobody, and only 4444 and 2222 offer SVC-CUT.
        assertEquals("[1111, 4444, 2222]", pins(cache.getSalonEmployees()));
        assertEquals(2, cache.getEmployeeByPin("4444").getSortOrder());
        assertNull(cache.getEmployeeByPin(""));
        assertEquals("[4444, 2222]", pins(cache.getEmployeeByService("SVC-CUT")));

        PartnerApiController.clockInSalonEmployee("M1001-E2");
        // Clocking in an employee who is already clocked in gives 400.
        assertEquals(400, codeOf(() -> PartnerApiController.clockInSalonEmployee("M1001-E2")));
        PartnerApiController.clockOutSalonEmployee("M1001-E2");

        assertEquals(1, PartnerApiController.getCustomerAppointments("1001", 1).size());
        // Appointment 1 can be accepted only once. A second accept answers false instead of
        // throwing.
        assertTrue(PartnerApiController.acceptCustomerAppointment(1, "1"));
        assertFalse(PartnerApiController.acceptCustomerAppointment(1, "1"));
        assertTrue(PartnerApiController.createCustomerWalkInAppointment(1, "1002", "SVC-CUT", "4"));
        // The same walk-in with SVC-COLOR is refused with 400, while SVC-CUT was accepted.
        assertEquals(400, codeOf(() -> PartnerApiController.createCustomerWalkInAppointment(1, "1002", "SVC-COLOR", "4")));
        // The call with argument 1 then lists two unpaid appointments.
        assertEquals(2, PartnerApiController.getUnpaidAppointments(1).size());
    }

    private static String pins(List<CCEmployee> employees) {
        List<String> pins = new ArrayList<>();
        for (CCEmployee e : employees)
            pins.add(e.getPin());
        return pins.toString();
    }

}

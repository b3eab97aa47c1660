/*
 * Covers gift cards through the SDK against the StandIn server. The tests check the definitions
 * cache, then take one customer's card through purchase, reload, refund and charge, and also check
 * refusals and offer_data parsing. The main test reads the issued card directly from the server's
 * issued_giftcards records to get the id and number that the later calls need. The sale helper
 * builds a Pickup sale of 30.00 for the given customer.
 */
package com.belnovio.partnersdk;

import static com.belnovio.partnersdk.StandIn.codeOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.model.CCCustomer;
import com.belnovio.partnersdk.partnerapi.model.Giftcard;
import com.belnovio.partnersdk.partnerapi.model.SalesTransaction;
import com.belnovio.partnersdk.utilities.GiftcardsCache;
import com.belnovio.partnersdk.utilities.JSONUtil;
import com.belnovio.partnersdk.utilities.PartnerSDKHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Gift-card definitions cache and a customer's cards: purchase, look-up, reload, refund, charge. */
@RunWith(RobolectricTestRunner.class)
public class GiftcardTest {

    @Test
    public void giftcardCalls() throws Exception {
        StandIn.login();
        GiftcardsCache defs = PartnerSDKHelper.getGiftcardDefs();
        // The definitions cache fills in the background, so the test waits until it holds two
        // Pickup definitions.
        StandIn.waitFor(() -> defs.getGiftcards(SalesTransaction.OrderType.Pickup).size() == 2);

        CCCustomer c = StandIn.newCustomer();
        assertTrue(PartnerApiController.getCustomerGiftCards(c.getId()).isEmpty());
        // Definition 21 with 30.00 is validated before the purchase, and the purchase carries a
        // sale for the same customer.
        PartnerApiController.validateGiftCardForPurchase(21, "", "30.00");
        PartnerApiController.purchaseGiftCard(21, "", "30.00", sale(c));
        assertEquals(1, PartnerApiController.getCustomerGiftCards(c.getId()).size());
        // The id and card number used below come from the server's stored record for this
        // customer.
        JsonObject card = (JsonObject) StandIn.serverFind("issued_giftcards", "customer_id", c.getId());
        long id = card.get("id").getAsLong();
        String number = card.get("card_number").getAsString();

        PartnerApiController.validateGiftCardForReload(id);
        PartnerApiController.reloadGiftCard(number, "5.00", sale(c));
        // The balance adds up as 30.00 bought, plus 5.00 reloaded, plus 1.00 refunded, making
        // 36.00. The charge takes all of it, which leaves 0 on the stored record.
        PartnerApiController.issueGiftCardForRefund(id, "R1", "E1", "1.00", 0);
        assertTrue(PartnerApiController.chargeCustomerGiftCards(c.getId(), id, "O1", "36.00", "T1").length() > 0);
        // card is the server's own record object, so its balance shows the charge without another
        // fetch.
        assertEquals(0, card.get("balance").getAsLong());
        assertNotNull(PartnerApiController.getCustomerGiftCardByNumber(number));
    }

    @Test
    public void chargesAboveTheBalanceAndAmountsAboveTheLimitAreRefused() throws Exception {
        StandIn.login();
        CCCustomer ann = PartnerApiController.getCustomerById(1001);
        // Customer 1001's card 1 cannot cover 5000.00, giving 402. An amount of 500.00 for
        // definition 21 gives 400, and an unknown card number gives 404.
        assertEquals(402, codeOf(() -> PartnerApiController.chargeCustomerGiftCards(ann.getId(), 1, "O2", "5000.00", "T2")));
        assertEquals(400, codeOf(() -> PartnerApiController.validateGiftCardForPurchase(21, "", "500.00")));
        assertEquals(404, codeOf(() -> PartnerApiController.getCustomerGiftCardByNumber("0000")));
    }

    @Test
    public void anEmptyDefinitionsCacheFetchesAgainInPlace() throws Exception {
        StandIn.login();
        // With the cache cleared and the executor discarding tasks, the refill never completes.
        // Two reads must still return the same cache object, not a new one each time.
        PartnerSDKHelper.clearCache();
        ShadowPausedAsyncTask.overrideExecutor(fetch -> { }); // the fetch has not come back yet
        assertSame(PartnerSDKHelper.getGiftcardDefs(), PartnerSDKHelper.getGiftcardDefs());
    }

    @Test
    public void offerDataAmountsKeepTheirCentsAndEmptyOfferDataIsFixed() {
        // Amounts in offer_data are strings in currency units, so 19.99 must become exactly 1999
        // cents.
        Giftcard card = JSONUtil.deserialize("{offer_data:'{\"card_value_type\":\"fixed\",\"maxLimit\":\"19.99\","
                + "\"sale_price_value\":\"19.99\"}'}", Giftcard.class);
        assertEquals(1999L, (long) card.getCardFixedValue());
        assertEquals(1999L, (long) card.getCardFixedSaleAmount());
        // An empty offer_data string falls back to the fixed type for both the card value and the
        // sale amount.
        Giftcard plain = JSONUtil.deserialize("{offer_data:''}", Giftcard.class);
        assertEquals(Giftcard.FIXED_TYPE, plain.getCardValueType());
        assertEquals(Giftcard.FIXED_TYPE, plain.getCardSaleAmountType());
    }

    private static SalesTransaction sale(CCCustomer c) {
        // Amounts are in cents, so 3000 means 30.00. The receipt id is built from the customer id.
        return JSONUtil.deserialize("{\"customerId\":\"" + c.getId() + "\",\"orderType\":\"Pickup\",\"saleAmount\":3000,"
                + "\"totalAmount\":3000,\"receiptId\":\"R-" + c.getId() + "\"}", SalesTransaction.class);
    }
}

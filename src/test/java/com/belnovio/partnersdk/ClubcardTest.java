/*
 * Walks a renewable-clubcard purchase for a fresh customer through the SDK against the StandIn
 * server, and checks two rules of the clubcard wallet item parsed from JSON. The first test shows
 * the order the calls need. A card on file is what turns canSellRenewableClubcards from false to
 * true. Selection and purchase then use merchant M1001 and clubcard 41, and only after that can
 * the active card be read and cancelled. The second test expects a repeat purchase of the same
 * clubcard to be refused with HTTP 409.
 */
package com.belnovio.partnersdk;

import static com.belnovio.partnersdk.StandIn.codeOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.model.CCCustomer;
import com.belnovio.partnersdk.partnerapi.model.ClubcardSelected;
import com.belnovio.partnersdk.partnerapi.model.CustomerWalletItem;
import com.belnovio.partnersdk.utilities.JSONUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Renewable clubcards: list, can sell, select, purchase, active cards, cancel. */
@RunWith(RobolectricTestRunner.class)
public class ClubcardTest {

    @Test
    public void clubcardCalls() throws Exception {
        StandIn.login();
        CCCustomer c = StandIn.newCustomer();
        assertEquals("Coffee", PartnerApiController.getRenewableClubcards().get(0).getCategories()[0]);
        // A new customer has no payment method yet, so selling is refused. Adding the card
        // enc-4242 flips the answer.
        assertFalse(PartnerApiController.canSellRenewableClubcards(c.getId()));
        PartnerApiController.addCreditCard("enc-4242", c.getId());
        assertTrue(PartnerApiController.canSellRenewableClubcards(c.getId()));

        ClubcardSelected selected = PartnerApiController.selectRenewableClubcardForPurchase("M1001", "41", c.getId());
        // Selection quotes the price in cents, 999, together with the last four digits 4242 of the
        // card added above.
        assertEquals(999, selected.getAmount());
        assertEquals("4242", selected.getLastFour());
        PartnerApiController.purchaseRenewableClubcard("M1001", "41", c.getId(), "Register", "android");
        CustomerWalletItem card = PartnerApiController.getActiveClubCards(c.getId()).get(0);
        assertEquals("Clubcard", card.getOfferType());
        // Cancelling takes the issued offer id as a string. The card stays in the active list,
        // with its subscriptionCancelled flag set to 1.
        PartnerApiController.cancelClubcardSubscription("M1001", String.valueOf(card.getIssuedOfferId()), c.getId());
        assertEquals(1, PartnerApiController.getActiveClubCards(c.getId()).get(0).getSubscriptionCancelled());
    }

    @Test
    public void noClubcardIs106AndASecondOfTheSameIsRefused() throws Exception {
        StandIn.login();
        CCCustomer c = StandIn.newCustomer();
        // With no clubcard, the active list is empty rather than an error.
        assertTrue(PartnerApiController.getActiveClubCards(c.getId()).isEmpty());
        PartnerApiController.addCreditCard("enc-1111", c.getId());
        PartnerApiController.purchaseRenewableClubcard("M1001", "41", c.getId(), "Register", "android");
        assertEquals(409, codeOf(() -> PartnerApiController.purchaseRenewableClubcard("M1001", "41", c.getId(), "Register", "android")));
    }

    @Test
    public void clubcardLimitKeepsItsCentsAndAnItemWithoutTypeIsNoClubcard() {
        // offer_data is a JSON string nested inside the JSON. A maxLimit of 1.15 minus savings of
        // 0.15 must give exactly 100 cents.
        CustomerWalletItem card = JSONUtil.deserialize("{offerType:'Clubcard', offer_data:'{\"maxLimit\":\"1.15\"}',"
                + " savings:'0.15'}", CustomerWalletItem.class);
        assertEquals(100, card.getRemainingClubcardBalance());
        // A wallet item without an offerType does not count as a clubcard.
        assertFalse(JSONUtil.deserialize("{name:'Free Coffee'}", CustomerWalletItem.class).isClubcard());
    }
}

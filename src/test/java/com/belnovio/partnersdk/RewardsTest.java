/*
 * Covers the reward-catalog cache and its copy on disk, point awards and reward purchase against
 * the StandIn server, and the timer threads that cache setup creates. In rewardsAndPoints the
 * numbers are linked. Four awards of offer 31 at 25 points each give 100 points. Buying reward 1
 * spends all of them, leaving a balance of 0 and Free Coffee in the wallet. The second test shows
 * that a single award of 25 is too little, so the purchase is refused.
 */
package com.belnovio.partnersdk;

import static com.belnovio.partnersdk.StandIn.codeOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.model.CCCustomer;
import com.belnovio.partnersdk.partnerapi.model.CustomerWallet;
import com.belnovio.partnersdk.partnerapi.model.RewardCatalog;
import com.belnovio.partnersdk.utilities.PartnerSDKHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reward catalog cache and its disk copy, point awards, reward purchase, the wallet. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    @Test
    public void rewardsAndPoints() throws Exception {
        Context ctx = StandIn.login();
        // The fetch runs through StandIn.inBackground. Afterwards the cached catalog lists Free
        // Coffee first, and the copy deserialized from disk holds both rewards.
        StandIn.inBackground(PartnerSDKHelper::fetchRewardCatalog);
        assertEquals("Free Coffee", PartnerSDKHelper.getRewardCatalog().getRewards().get(0).getName());
        assertEquals(2, RewardCatalog.deserialize(ctx).getRewards().size());

        CCCustomer c = StandIn.newCustomer();
        String award = String.valueOf(PartnerApiController.getPointAwardOffers().get(0).getPointsMultiplier());
        // Four awards at 25 points each make 100 points.
        for (int i = 0; i < 4; i++)
            PartnerApiController.issuePointAwardOffer("31", c.getId(), "Sam");
        assertEquals("25", award);
        assertNotNull(PartnerApiController.purchaseRewardFromCatalog("1", c.getId()));
        CustomerWallet wallet = PartnerApiController.getCustomerWallet(c.getId());
        assertEquals(0, wallet.getPointBalance());
        assertEquals("Free Coffee", wallet.getOffers().get(0).getName());
    }

    @Test
    public void pointAwardAnswersTheBalanceAndShortPointsAreRefused() throws Exception {
        StandIn.login();
        CCCustomer c = StandIn.newCustomer();
        // issuePointAwardOffer returns the new balance, 25 for a fresh customer. That is too few
        // for reward 1, so the purchase gets 402.
        assertEquals(25, PartnerApiController.issuePointAwardOffer("31", c.getId(), "Sam"));
        assertEquals(402, codeOf(() -> PartnerApiController.purchaseRewardFromCatalog("1", c.getId())));
    }

    @Test
    public void clearingAndInitializingTheCachesAgainKeepsOneRewardRefreshTimer() throws Exception {
        StandIn.login();
        PartnerSDKHelper.clearCache();
        PartnerSDKHelper.initializeCache(3600000, 0, 0);
        // Counts the live timer threads after the first setup. A second clear and setup must not
        // leave more, and the wait gives a cancelled timer thread time to end.
        int timers = timerThreads();
        PartnerSDKHelper.clearCache();
        PartnerSDKHelper.initializeCache(3600000, 0, 0);
        StandIn.waitFor(() -> timerThreads() <= timers);
    }

    private static int timerThreads() {
        // java.util.Timer names its threads Timer-N by default, so this counts the live timers in
        // the JVM.
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Timer-") && t.isAlive())
                n++;
        return n;
    }
}

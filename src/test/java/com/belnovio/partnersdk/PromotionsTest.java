/*
 * Checks that the promotions cache splits the server's promotions into instant and points kinds.
 * After refresh, the test polls until two valid promotions are held, and only then reads each
 * kind.
 */
package com.belnovio.partnersdk;

import static org.junit.Assert.assertEquals;

import com.belnovio.partnersdk.utilities.PartnerSDKHelper;
import com.belnovio.partnersdk.utilities.PromotionsCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The promotions cache (all valid, instant and points promotions). */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

    @Test
    public void promotionsCacheSortsTheServersPromotions() throws Exception {
        StandIn.login();
        PromotionsCache cache = PartnerSDKHelper.getPromotions();
        cache.refresh();
        // The wait is needed because refresh alone does not guarantee the cache is filled when it
        // returns.
        StandIn.waitFor(() -> cache.getAllValidPromotions(false).size() == 2);
        assertEquals("Happy Hour", cache.getValidInstantPromotions(false).get(0).getName());
        assertEquals("Double Beans Monday", cache.getValidPointsPromotions(true).get(0).getName());
    }
}

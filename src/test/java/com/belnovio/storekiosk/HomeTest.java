package com.belnovio.storekiosk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovio.partnersdk.partnerapi.model.Promotion;
import com.belnovio.partnersdk.partnerapi.model.RewardCatalogItem;
import com.belnovio.partnersdk.utilities.CCUtils;
import com.belnovio.storekiosk.activities.HomeActivity;
import com.belnovio.storekiosk.activities.StoreLoginActivity;
import com.belnovio.storekiosk.adapter.PromotionAapter;
import com.belnovio.storekiosk.adapter.RewardAapter;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen with its lists, the refresh, and log out behind the account PIN.
 */
public class HomeTest extends KioskTestSupport {

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land-mdpi") // the kiosk's tablet
    public void homeShowsTheStoreAndBothLists() throws Exception {
        logIn();
        Activity home = open(HomeActivity.class);
        assertEquals("Corner Coffee Co.", text(home, R.id.store_name));
        assertEquals("12 Main Street\nSpringfield, IL 62701", text(home, R.id.store_address));
        assertEquals("(555) 010-2000", text(home, R.id.store_phone));

        ListView list = home.findViewById(R.id.home_list);
        click(home, R.id.btn_rewards);
        // The adapter's class is the only sign the background load finished, since the list
        // switches from whatever it showed to a RewardAapter.
        waitUntil("rewards listed", () -> list.getAdapter() instanceof RewardAapter);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Free Coffee", ((RewardCatalogItem) list.getAdapter().getItem(0)).getName());
        // Idling lets the ListView lay out, so getChildCount counts the rows actually created
        // rather than zero.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("both rewards on the first screen", 2, list.getChildCount());
        View row = list.getChildAt(0); // shows the placeholder of a reward with an empty image URL
        // Passes the first row, which is already bound to the first reward, as the recycled view
        // to a new adapter holding a default RewardCatalogItem. The assertion then requires
        // getView to clear the image rather than leave the earlier reward's picture.
        new RewardAapter(new ArrayList<>(Collections.singletonList(new RewardCatalogItem()))).getView(0, row, list);
        assertNull("a reward without an image URL keeps no earlier image",
                ((ImageView) row.findViewById(R.id.catalohImage)).getDrawable());

        click(home, R.id.btn_specials);
        waitUntil("specials listed", () -> list.getAdapter() instanceof PromotionAapter);
        assertEquals("Happy Hour", ((Promotion) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void refreshShowsTheAccountAsTheServerNowHasIt() throws Exception {
        logIn();
        Activity home = open(HomeActivity.class);
        JsonObject account = server.find("accounts", "external_id", "M1001");
        account.addProperty("display_name", "Corner Coffee Downtown");
        try {
            click(home, R.id.btn_refresh);
            // Refresh fetches the account in the background, so the test polls the header instead
            // of checking it at once.
            waitUntil("new name shown", () -> text(home, R.id.store_name).equals("Corner Coffee Downtown"));
        } finally {
            account.addProperty("display_name", "Corner Coffee Co.");
        }
    }

    @Test
    public void logOutRefusesAWrongPinAndLogsOutWithTheRightOne() throws Exception {
        logIn();
        Activity home = open(HomeActivity.class);
        click(home, R.id.btn_logout);
        Dialog pin = ShadowDialog.getLatestDialog();

        // A wrong PIN marks the PIN field. The right PIN with a mismatched confirmation (4322)
        // marks only the confirmation. In both cases the dialog stays open and nothing is started.
        enterPin(pin, "1234", "1234");
        assertNotNull(error(pin, R.id.account_pin));
        enterPin(pin, STORE_PIN, "4322");
        assertNotNull(error(pin, R.id.confirm_pin));
        assertTrue(pin.isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // With both fields right the dialog closes, the store login screen starts, home finishes,
        // and the saved auth token is emptied.
        enterPin(pin, STORE_PIN, STORE_PIN);
        assertFalse(pin.isShowing());
        assertStarted(StoreLoginActivity.class);
        assertTrue(home.isFinishing());
        assertEquals("", CCUtils.getSharedPreference(app(), "authtoken"));
    }

    /**
     * Each call overwrites both fields before pressing OK, so successive attempts don't carry over
     * earlier input.
     */
    private static void enterPin(Dialog pin, String entry, String confirmation) {
        ((TextView) pin.findViewById(R.id.account_pin)).setText(entry);
        ((TextView) pin.findViewById(R.id.confirm_pin)).setText(confirmation);
        pin.findViewById(R.id.pin_ok).performClick();
    }

    private static CharSequence error(Dialog dialog, int id) {
        // null when the field has no error set, which is what assertNotNull relies on.
        return ((TextView) dialog.findViewById(id)).getError();
    }
}

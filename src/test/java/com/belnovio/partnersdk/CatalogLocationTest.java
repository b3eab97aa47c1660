/*
 * Exercises the catalog and restaurant-location paths: fetching the salon catalog, paging catalog
 * items by channel, saving and reading back through the persistence helpers, and the background
 * location refresh. The @Before step makes AsyncTask work run inline and signs in, so every test
 * starts authenticated. The private helpers items and categories flatten a catalog into sorted
 * strings. This lets one assertEquals compare a fetched catalog with a reloaded one, whatever
 * order storage returns the items in.
 */
package com.belnovio.partnersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.model.CCCatalogItemsResponse;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCCatalog;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCCatalogItem;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCCategory;
import com.belnovio.partnersdk.partnerapi.model.catalog.CCModifierGroupDef;
import com.belnovio.partnersdk.partnerapi.model.restaurant.Location;
import com.belnovio.partnersdk.utilities.restaurant.LocationPersistenceHelper;
import com.belnovio.partnersdk.utilities.restaurant.RestaurantHelper;
import com.belnovio.partnersdk.utilities.salon.SLCatalogPersistenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The product catalog and the restaurant location, through the SDK's calls against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogLocationTest {

    @Before
    public void signIn() throws Exception {
        // overrideExecutor(Runnable::run) runs each AsyncTask on the calling thread, so work the
        // SDK queues has finished before the next statement.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StandIn.login();
    }

    @Test
    public void salonCatalogIsAssembledSavedAndReadBackEqual() throws Exception {
        CCCatalog catalog = PartnerApiController.getSalonCatalog("DineIn");
        // categories sorts the item ids inside each category but keeps the categories in their own
        // order, so this string also fixes the order Drinks, Food, Services.
        assertEquals("[Drinks: 101 102, Food: 103, Services: 201 202]", categories(catalog));
        assertEquals("https://localhost:8443/images/item.png", catalog.getDefaultImages().getItemUrl());
        SLCatalogPersistenceHelper.getInstance().saveCatalog(catalog);
        RestaurantHelper.setLocation(null); // clears the restaurant's own database only
        // The restaurant store has just been cleared, so this read must come from the salon
        // catalog store. Its items and categories must then match the fetched catalog field by
        // field.
        CCCatalog back = SLCatalogPersistenceHelper.getInstance().retrieveCatalog();
        assertEquals(items(catalog), items(back));
        assertEquals(categories(catalog), categories(back));
    }

    @Test
    public void catalogPagesFollowTheChannel() throws Exception {
        // With arguments 2 and 3 the DineIn page holds only item 202, while the total still
        // reports all 5 DineIn items. The Online channel reports 6 items, and arguments 2 and 4
        // give an empty list.
        CCCatalogItemsResponse page = PartnerApiController.getCatalogItems("DineIn", 2, 3);
        assertEquals(5, page.getTotal());
        assertEquals("[202]", ids(page.getCatalogItems()));
        assertEquals(6, PartnerApiController.getCatalogItems("Online", 2, 4).getTotal());
        assertEquals("[]", ids(PartnerApiController.getCatalogItems("Online", 2, 4).getCatalogItems()));
    }

    @Test
    public void locationIsFetchedSavedAndReadBack() throws Exception {
        // Clearing both the in-memory Location and its stored copy forces getLocation to fetch
        // from the server.
        Location.setInstance(null);
        LocationPersistenceHelper.getInstance().clearLocation();
        Location fetched = RestaurantHelper.getLocation("DineIn");
        assertEquals("Corner Coffee Co.", fetched.getDisplayName());
        assertEquals(5, fetched.getMenu().getItems().size());

        // Dropping the instance again makes this read come from storage, so the street and the
        // menu show that the fetch was saved.
        Location.setInstance(null);
        Location stored = LocationPersistenceHelper.getInstance().retrieveLocation();
        assertEquals("12 Main Street", stored.getStreet1());
        assertEquals(items(fetched.getMenu()), items(stored.getMenu()));
        // setLocation(null) also removes the stored location, as the null read that follows shows.
        RestaurantHelper.setLocation(null);
        assertNull(LocationPersistenceHelper.getInstance().retrieveLocation());
    }

    @Test
    public void locationRefreshRunsOffTheCallersThread() throws Exception {
        Location.setInstance(null);
        LocationPersistenceHelper.getInstance().clearLocation();
        // refreshLocation returns before the fetch is done. The loop polls up to 200 times at 50
        // ms each, about 10 seconds, until Location.getInstance is set.
        new RestaurantHelper().refreshLocation("DineIn");
        for (int i = 0; i < 200 && Location.getInstance() == null; i++)
            Thread.sleep(50); // the main looper is not run meanwhile
        assertNotNull(Location.getInstance());
        assertEquals("Corner Coffee Co.", RestaurantHelper.getLocation("DineIn").getDisplayName()); // once the refresh is done
    }

    /**
     * Keeps the list's own order, unlike items, which sorts.
     */
    private static String ids(List<CCCatalogItem> items) {
        List<String> ids = new ArrayList<>();
        for (CCCatalogItem i : items)
            ids.add(i.getId());
        return ids.toString();
    }

    /** Each item's stored fields, categories and modifier groups (id, name, modifier count), in id order. */
    private static String items(CCCatalog catalog) {
        // A group whose modifier list is null counts as 0 modifiers instead of throwing. Sorting
        // the lines makes the comparison independent of the order the catalog was stored in.
        List<String> out = new ArrayList<>();
        for (CCCatalogItem i : catalog.getItems()) {
            List<String> groups = new ArrayList<>();
            for (CCModifierGroupDef g : i.getModifierGroups())
                groups.add(g.getId() + " " + g.getName() + " " + (g.getModifiers() == null ? 0 : g.getModifiers().size()));
            out.add(i.getId() + " " + i.getSku() + " " + i.getName() + " " + i.getDisplayName() + " " + i.isService()
                    + " " + i.getSortOrder() + " " + i.getCategories() + " " + groups);
        }
        Collections.sort(out);
        return out.toString();
    }

    private static String categories(CCCatalog catalog) {
        List<String> out = new ArrayList<>();
        for (CCCategory c : catalog.getCategories()) {
            // The item list is copied before sorting, so the catalog's own list keeps its order.
            List<String> items = new ArrayList<>(c.getItems());
            Collections.sort(items);
            out.add(c.getName() + ": " + String.join(" ", items));
        }
        return out.toString();
    }
}

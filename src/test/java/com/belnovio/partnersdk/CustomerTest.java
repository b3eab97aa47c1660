/*
 * Runs the SDK's customer calls in sequence against the StandIn server, each call building on the
 * customer made before it. A phone search finds the seeded customer Ann. A fresh customer is
 * created, and creating it again returns the same record with isNewCustomer false. That customer
 * is then checked in, looked up by id and by email, renamed, and given an external id, notes and a
 * visit. The second test expects fixed codes for a search with no match, an unknown customer id
 * and a wrong password.
 */
package com.belnovio.partnersdk;

import static com.belnovio.partnersdk.StandIn.codeOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.model.CCCustomer;
import com.belnovio.partnersdk.partnerapi.model.CustomerResponse;
import com.belnovio.partnersdk.utilities.JSONUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Customer search, create, kiosk check-in, look-ups, update, notes, visits, verification. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

    @Test
    public void customerCalls() throws Exception {
        StandIn.login();
        // The search criteria are a JSON string whose cc_search_token holds the phone number.
        String search = new JSONObject().put("cc_search_token", "5551234567").toString();
        assertEquals("Ann", PartnerApiController.searchCustomers(search, "").get(0).getFirstName());

        CCCustomer c = StandIn.newCustomer();
        // A second create with the same details returns the existing record with the same id, not
        // a duplicate.
        CustomerResponse again = PartnerApiController.createCustomer(c, "na", "na");
        assertFalse(again.isNewCustomer());
        assertEquals(c.getId(), again.getCustomer().getId());

        // Check-in awards points: the message names 10 Beans, and the customer then appears among
        // the checked-in customers with a wallet balance of 10.
        assertTrue(PartnerApiController.logCustomerKioskCheckin(c.getId()).getMessage().contains("10 Beans"));
        assertTrue(PartnerApiController.getCheckedinCustomers(1).stream().anyMatch(x -> x.getId().equals(c.getId())));
        assertEquals(10, PartnerApiController.getCustomerWallet(c.getId()).getPointBalance());
        assertEquals(c.getEmail(), PartnerApiController.getCustomerById(Long.parseLong(c.getId())).getEmail());
        assertEquals(c.getId(), PartnerApiController.getCustomerByEmail(c.getEmail()).getId());

        // Only id, firstName, email and phone are sent, and the response carries the new first
        // name.
        CCCustomer changed = JSONUtil.deserialize("{\"id\":\"" + c.getId() + "\",\"firstName\":\"Renamed\",\"email\":\""
                + c.getEmail() + "\",\"phone\":\"" + c.getPhone() + "\"}", CCCustomer.class);
        assertEquals("Renamed", PartnerApiController.updateCustomer(changed).getCustomer().getFirstName());
        // updateCustomerIds takes a list of customers. The external_id set here reads back through
        // getExternalId.
        PartnerApiController.updateCustomerIds(Collections.singletonList(
                JSONUtil.deserialize("{\"id\":\"" + c.getId() + "\",\"external_id\":\"X-1\"}", CCCustomer.class)));
        assertEquals("X-1", PartnerApiController.getCustomerById(Long.parseLong(c.getId())).getExternalId());

        PartnerApiController.setCustomerNotes(c.getId(), "likes oat milk");
        assertEquals("likes oat milk", PartnerApiController.getCustomerNotes(c.getId()));
        PartnerApiController.recordCustomerVisit(c.getId());
        PartnerApiController.resendActivationEmail(c.getEmail());
        // The kiosk customer is registered with the password kimpass, which verifyCustomer then
        // accepts without an exception.
        PartnerApiController.createKioskCustomer("Kim", "Ng", "kim.ng@example.com", "", "kimpass", true, false);
        PartnerApiController.verifyCustomer("kim.ng@example.com", "kimpass");
    }

    @Test
    public void noMatchIs65AndUnknownOrWrongAreRefused() throws Exception {
        StandIn.login();
        String search = new JSONObject().put("cc_search_token", "nobody@example.com").toString();
        assertEquals(65, codeOf(() -> PartnerApiController.searchCustomers(search, "")));
        assertEquals(404, codeOf(() -> PartnerApiController.logCustomerKioskCheckin("999999")));
        assertEquals(23, codeOf(() -> PartnerApiController.verifyCustomer("ann.lee@example.com", "wrong")));
    }
}

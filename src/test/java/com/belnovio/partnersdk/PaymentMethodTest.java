/*
 * Adds two cards for a fresh customer and checks how the payment-method list handles the default.
 * The first card added becomes the default. Making the second card default through its unique id
 * returns true and clears the flag on the first card, which still comes first in the list.
 */
package com.belnovio.partnersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnovio.partnersdk.partnerapi.PartnerApiController;
import com.belnovio.partnersdk.partnerapi.model.CCCustomer;
import com.belnovio.partnersdk.partnerapi.model.CCPaymentMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Payment methods (billing stand-in): list, add a card, make one the default. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodTest {

    @Test
    public void paymentMethodCalls() throws Exception {
        StandIn.login();
        CCCustomer c = StandIn.newCustomer();
        // A new customer starts with no payment methods.
        assertTrue(PartnerApiController.getCustomerPaymentMethods(c.getId()).isEmpty());
        PartnerApiController.addCreditCard("enc-4242", c.getId());
        PartnerApiController.addCreditCard("enc-5555", c.getId());
        List<CCPaymentMethod> methods = PartnerApiController.getCustomerPaymentMethods(c.getId());
        assertEquals(2, methods.size());
        assertTrue(methods.get(0).isDefault());
        assertTrue(PartnerApiController.makePaymentMethodDefault(c.getId(), methods.get(1).getUniqueId()));
        assertFalse(PartnerApiController.getCustomerPaymentMethods(c.getId()).get(0).isDefault());
    }
}

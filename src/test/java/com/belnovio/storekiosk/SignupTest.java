package com.belnovio.storekiosk;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.NumberPicker;

import com.belnovio.storekiosk.activities.SignupActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.partnerapi.PartnerApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Sign-up: DOB picker, validation, opt-ins, creation with check-in, an existing customer, and
 * the phone-only sign-up.
 */
public class SignupTest extends KioskTestSupport {

    @Test
    public void validFormWithPickedDobCreatesAndChecksInTheCustomerWithItsOptIns() throws Exception {
        logIn();
        AppCompatActivity signup = open(SignupActivity.class);
        String email = "zoe" + System.nanoTime() + "@example.com";
        type(signup, R.id.fname, "zoe");
        type(signup, R.id.lname, "park");
        type(signup, R.id.email, email);
        // The test expects this one click to leave email_optedin at 1 and sms_optedin at 0 in the
        // stored customer.
        click(signup, R.id.ch_textallow);
        click(signup, R.id.dob);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.yearPicker)).setValue(1985);
        picker.findViewById(R.id.buttonOk).performClick();
        assertEquals("1/2/1985", text(signup, R.id.dob));
        click(signup, R.id.signupOkBtn);

        // The names were typed in lower case, so the title requires them capitalised.
        assertEquals("Hey Zoe Park", dialogText(signup, "CheckInDialog", R.id.title));
        JsonObject customer = server.find("customers", "email", email);
        assertEquals("1985-01-02", PartnerApiServer.text(customer.get("dob")));
        assertEquals("1", PartnerApiServer.text(customer.get("email_optedin")));
        assertEquals("0", PartnerApiServer.text(customer.get("sms_optedin")));
    }

    @Test
    public void emptyFirstNameIsRefusedAndAnExistingEmailIsAlreadySignedUp() throws Exception {
        logIn();
        AppCompatActivity signup = open(SignupActivity.class);
        type(signup, R.id.lname, "Lee");
        type(signup, R.id.email, "ann.lee@example.com");
        click(signup, R.id.signupOkBtn);
        assertNotNull(error(signup, R.id.fname));
        // Checked right after the click with no wait: the missing first name must stop the submit
        // before any request, so no error dialog appears.
        assertNull(signup.getSupportFragmentManager().findFragmentByTag("CheckInErrorDialog"));

        type(signup, R.id.fname, "Ann");
        click(signup, R.id.signupOkBtn);
        assertEquals("Customer Creation Error", dialogText(signup, "CheckInErrorDialog", R.id.title));
        assertEquals("You were already signed up but thanks anyway!  You may want to CheckIn though.",
                dialogText(signup, "CheckInErrorDialog", R.id.desc));
    }

    @Test
    public void phoneOnlySignupGetsThePhoneBasedEmail() throws Exception {
        logIn();
        AppCompatActivity signup = open(SignupActivity.class);
        // Gives a 10-digit number from 5550000000 up; for example, nanoTime % 10000000 = 1234567
        // gives 5551234567.
        String digits = String.valueOf(5550000000L + System.nanoTime() % 10000000L);
        type(signup, R.id.fname, "Pat");
        type(signup, R.id.lname, "Phone");
        type(signup, R.id.phone, digits);
        click(signup, R.id.signupOkBtn);

        assertEquals("Hey Pat Phone", dialogText(signup, "CheckInDialog", R.id.title));
        // With no e-mail typed, the test expects the customer to be stored under the phone digits
        // followed by @gmail.nett.
        assertNotNull(server.find("customers", "email", digits + "@gmail.nett"));
    }
}

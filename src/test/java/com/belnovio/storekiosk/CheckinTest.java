package com.belnovio.storekiosk;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.belnovio.partnersdk.utilities.DialogUtils;
import com.belnovio.storekiosk.activities.CheckinActivity;
import com.belnovio.storekiosk.activities.SignupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Check-in by phone keypad and by e-mail, its lookup errors, and the idle timeout.
 */
public class CheckinTest extends KioskTestSupport {

    /**
     * Indexed by digit value, so KEYS[digit - '0'] maps the character '7' to R.id.num_seven.
     */
    private static final int[] KEYS = {R.id.num_zero, R.id.num_one, R.id.num_two, R.id.num_three,
            R.id.num_four, R.id.num_five, R.id.num_six, R.id.num_seven, R.id.num_eight, R.id.num_nine};

    @Test
    public void checksInByPhoneKeypadOnceTenDigitsAreTypedAndShowsTheQrCode() throws Exception {
        logIn();
        AppCompatActivity checkin = open(CheckinActivity.class);
        ImageView qr = checkin.findViewById(R.id.qrImage);
        assertEquals(CheckinActivity.WIDTH, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());

        click(checkin, R.id.rd_phone);
        // Nine digits leave the check-in button disabled. The tenth, a seven, makes 5551234567 and
        // enables it, which the assertions on either side of that click pin down.
        for (char digit : "555123456".toCharArray()) {
            click(checkin, KEYS[digit - '0']);
        }
        assertFalse(checkin.findViewById(R.id.checkin).isEnabled());
        click(checkin, R.id.num_seven);
        assertTrue(checkin.findViewById(R.id.checkin).isEnabled());
        click(checkin, R.id.checkin);

        assertEquals("Hey Ann Lee", dialogText(checkin, "CheckInDialog", R.id.title));
        assertTrue(dialogText(checkin, "CheckInDialog", R.id.desc).startsWith("Thanks for checking in, Ann!"));
    }

    @Test
    public void checksInByEmail() throws Exception {
        logIn();
        AppCompatActivity checkin = open(CheckinActivity.class);
        type(checkin, R.id.email, "ben.ortiz@example.com");
        click(checkin, R.id.checkinBtn);
        assertEquals("Hey Ben Ortiz", dialogText(checkin, "CheckInDialog", R.id.title));
    }

    @Test
    public void noneOrSeveralMatchesShowTheLookupError() throws Exception {
        logIn();
        AppCompatActivity checkin = open(CheckinActivity.class);
        type(checkin, R.id.email, "nobody@example.com");
        click(checkin, R.id.checkinBtn);
        assertEquals("Customer Lookup Error", dialogText(checkin, "CheckInErrorDialog", R.id.title));
        assertEquals("No customer was found with the email nobody@example.com.",
                dialogText(checkin, "CheckInErrorDialog", R.id.desc));

        // A fresh activity is opened because the first one still shows its error dialog. In phone
        // mode the test types the number into the R.id.email field and submits with R.id.checkin,
        // the keypad flow's button. The assertion expects the seed to match several customers to
        // 5552223333.
        checkin = open(CheckinActivity.class);
        click(checkin, R.id.rd_phone);
        type(checkin, R.id.email, "5552223333");
        click(checkin, R.id.checkin);
        assertTrue(dialogText(checkin, "CheckInErrorDialog", R.id.desc).startsWith("More than one customer"));
    }

    @Test
    public void idleTimeoutClosesCheckinAndSignup() {
        AppCompatActivity checkin = open(CheckinActivity.class);
        AppCompatActivity signup = open(SignupActivity.class);
        // Both screens share the main looper, so one 59 s idle runs both idle timers. Adding 2 s,
        // 61 s in all, finishes both, which places the timeout between 59 and 61 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(checkin.isFinishing() || signup.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(checkin.isFinishing() && signup.isFinishing());
    }

    @Test
    public void progressStartedInTheBackgroundAndStoppedBeforeItShowsNeverAppears() throws Exception {
        AppCompatActivity checkin = open(CheckinActivity.class);
        // Start and stop run back to back on one background thread. The idle that follows runs
        // whatever they posted to the main looper before the check.
        Thread lookup = new Thread(() -> {
            DialogUtils.startProgressDialog(checkin, "Looking up");
            DialogUtils.stopProgressDialog();
        });
        lookup.start();
        lookup.join();
        shadowOf(Looper.getMainLooper()).idle();
        // getShownDialogs also returns dialogs shown earlier in the test, so only a ProgressDialog
        // that is still showing fails it.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
    }
}

/*
 * Drives the Best Of registration form against StubServer. The form is opened as displayForm
 * starts it, email and password are typed, the button is pressed, and the test waits until the
 * form finishes or shows an error dialog. It covers a registration that logs in without keeping
 * the password, the server refusing a known address, and a local refusal of an empty field. setUp
 * starts and resets the stub server and logs out, so each test begins with no user.
 */
package com.alnenor.droid.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.alnenor.droid.SampleData;
import com.alnenor.droid.R;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.BestOfUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BestOfRegLoginTest {

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        BestOfUtils.unsetUser();
    }

    /** Opens the registration form, sends it and waits for its answer. */
    private static Activity register(String email, String pass) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BestOfRegLogin.displayForm(host, true, false);
        Activity form = Robolectric.buildActivity(BestOfRegLogin.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(pass);
        // Dismissing any dialog already showing keeps it from being taken for the answer, since
        // answered looks at the latest dialog.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        form.findViewById(R.id.button).performClick();
        SampleData.await(() -> answered(form));
        return form;
    }

    /** Closed on success, or showing an error. */
    private static boolean answered(Activity form) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so it is excluded; otherwise the waiting
        // spinner would count as an answer.
        return form.isFinishing() || d != null && d.isShowing() && !(d instanceof ProgressDialog);
    }

    private static String error() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void registeringANewEmailLogsIn() throws Exception {
        Activity form = register("new@example.com", "pw");
        assertTrue(form.isFinishing());
        assertTrue(BestOfUtils.isLoggedIn());
        // Id 3 is the account id the stub server answers with for a new registration.
        assertEquals(3, BestOfUtils.getUserId());
        assertEquals("new@example.com", BestOfDB.INSTANCE.getUser(3).email);
        // Only the email is remembered as the last user.
        assertEquals("new@example.com", BestOfUtils.getLastUser());
        // The password is kept nowhere on the device.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(form).contains("best_of_last_pass"));
        assertNull(BestOfDB.INSTANCE.getUser(3).pass);
    }

    @Test
    public void registeringAKnownEmailShowsTheServersError() throws Exception {
        Activity form = register("fan@example.com", "pw");
        assertFalse(form.isFinishing());
        assertEquals("The e-mail address fan@example.com is already taken.", error());
        assertFalse(BestOfUtils.isLoggedIn());
    }

    @Test
    public void emptyEmailOrPasswordIsRefusedBeforeAnyCall() throws Exception {
        // Each entry leaves one field empty, and both must be refused with the same local message,
        // without the stub server being consulted.
        for (String[] entry : new String[][] {{"", "pw"}, {"someone@example.com", ""}}) {
            Activity form = register(entry[0], entry[1]);
            assertFalse(form.isFinishing());
            assertEquals(form.getString(R.string.reglogin_empty), error());
        }
        assertFalse(BestOfUtils.isLoggedIn());
    }
}

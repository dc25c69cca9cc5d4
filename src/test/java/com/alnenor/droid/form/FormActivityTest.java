/*
 * Tests the form screen that a form link opens, driving it as a user would. The open helper starts
 * the link from a bare host activity, builds the form activity from the recorded intent and waits
 * for its background load. The tests then read and fill fields by their position in the layout,
 * press the last child (the send button), and check the database, the field errors and the toasts.
 */
package com.alnenor.droid.form;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alnenor.droid.SampleData;
import com.alnenor.droid.R;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.PageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormActivityTest {

    /** Opens the link as a page tap does and waits until GetForm has answered. */
    private static FormActivity open(String link) throws InterruptedException {
        // A plain set-up activity is enough as the link's context; its shadow records the intent
        // the link starts, which then builds the real form screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageInfo.parseAndStartLink(host, new PageInfo("Home", host, DB.StateType.DUMP), link);
        Intent started = shadowOf(host).getNextStartedActivity();
        FormActivity form = Robolectric.buildActivity(FormActivity.class, started).setup().get();
        // The title leaves the app name only once the form has loaded, and a missing form finishes
        // the screen instead, so either ends the wait.
        SampleData.await(() -> !form.getTitle().equals(form.getString(R.string.app_name)) || form.isFinishing());
        return form;
    }

    private static ViewGroup fields(FormActivity form) {
        // Content view, then its first child, then that child's first child holds the fields; the
        // tests use index 1 for name, index 3 for email and the last child as the send button.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void formLinkShowsSavedValuesAndSendingSavesThem() throws Exception {
        // Values saved earlier for this form name must come back pre-filled in its fields.
        BarzApp.INSTANCE.getDB().saveFormData("signup", Collections.singletonMap("name", "Ann"));
        FormActivity form = open("barz://form?form_name=signup");

        ViewGroup fields = fields(form);
        EditText name = (EditText) fields.getChildAt(1);
        EditText email = (EditText) fields.getChildAt(3);
        assertEquals("Sign up", form.getTitle());
        assertEquals("Ann", name.getText().toString());
        assertEquals("", email.getText().toString());

        // Only email is typed; name keeps its saved value and phone stays untouched.
        email.setText("ann@example.com");
        ((Button) fields.getChildAt(fields.getChildCount() - 1)).performClick();

        Map<String, String> saved = BarzApp.INSTANCE.getDB().getFormData("signup");
        assertEquals("Ann", saved.get("name"));
        assertEquals("ann@example.com", saved.get("email"));
        // An untouched optional field is still saved, as an empty string rather than left out.
        assertEquals("", saved.get("phone"));
        assertEquals(form.getString(R.string.form_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requiredFieldLeftEmptyIsRefused() throws Exception {
        FormActivity form = open("barz://form?form_name=signup");

        ViewGroup fields = fields(form);
        ((EditText) fields.getChildAt(1)).setText("Ann");
        ((Button) fields.getChildAt(fields.getChildCount() - 1)).performClick();

        // Email is required and left empty, so it carries the error while the filled name field
        // does not.
        assertEquals(form.getString(R.string.form_required), ((EditText) fields.getChildAt(3)).getError().toString());
        assertNull(((EditText) fields.getChildAt(1)).getError());
        // A refused send stores nothing and shows no toast.
        assertTrue(BarzApp.INSTANCE.getDB().getFormData("signup").isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void missingFormSaysSoAndCloses() throws Exception {
        FormActivity form = open("barz://form?form_name=nosuch");

        // A form name with no definition makes the screen finish itself after a toast.
        assertTrue(form.isFinishing());
        assertEquals(form.getString(R.string.form_missing), ShadowToast.getTextOfLatestToast());
    }
}

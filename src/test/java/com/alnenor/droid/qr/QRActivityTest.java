/*
 * Tests the QR scanner screen and how each caller handles what it returns. scanFrom takes the
 * for-result start that the caller recorded, runs QRActivity with the scanner app's answer, then
 * hands the result back to the caller. A scanned barz link is opened from the nodes list or the
 * main page, while the passport list shows other text in a dialog and opens nothing.
 */
package com.alnenor.droid.qr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.alnenor.droid.R;
import com.alnenor.droid.activity.NodesList;
import com.alnenor.droid.activity.Page;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.passport.PassportList;
import com.alnenor.droid.passport.PassportTest;
import com.alnenor.droid.passport.data.PassportSettings;
import com.alnenor.droid.rest.RestStatic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QRActivityTest {
    private PassportList list;

    @Before
    public void openPassport() {
        // Registering keeps the list from starting the intro screen, which would otherwise be the
        // first recorded start.
        PassportSettings.INSTANCE.setRegistered();
        list = Robolectric.buildActivity(PassportList.class).setup().get();
    }

    /** The scanner screen for result 1234, the scanner app's answer, and that answer handed back. */
    private void scanFrom(Activity host, String code) {
        ShadowActivity.IntentForResult started = PassportTest.startedForResult(host);
        // 1234 is the request code callers use for the QR scanner screen.
        assertEquals(1234, started.requestCode);
        QRActivity qr = Robolectric.buildActivity(QRActivity.class, started.intent).setup().get();
        PassportTest.scan(qr, code);
        // QRActivity returns the scanned text unchanged in the intentqrdata extra.
        assertEquals(code, shadowOf(qr).getResultIntent().getStringExtra("intentqrdata"));
        shadowOf(host).receiveResult(started.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
    }

    /** The link from the list screen, whose own onActivityResult takes the scan. */
    @Test
    public void qrcodeLinkOpensWhatAScannedBarzCodeLinks() {
        NodesList.Launcher.prepare().setDataType(RestStatic.BarzDataType.ALL).launch(list);
        NodesList nodes = Robolectric.buildActivity(NodesList.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The qrcode link starts the scanner from the nodes list itself, so the list gets the
        // result.
        PageInfo.parseAndStartLink(nodes, new PageInfo(null, nodes, DB.StateType.DOWNLOAD), "barz://qrcode");
        scanFrom(nodes, "barz://passport");
        // The scanned barz link is followed, starting the passport list.
        assertEquals(PassportList.class.getName(), shadowOf(nodes).getNextStartedActivity().getComponent().getClassName());
    }

    /** The same link from the main page, which takes the scan in its own onActivityResult. */
    @Test
    public void qrcodeLinkFromThePageOpensWhatAScannedBarzCodeLinks() {
        // The list only serves as the context that starts the main page here.
        Page.start(list, "Home", null, true, null, null, false);
        Page page = Robolectric.buildActivity(Page.class, shadowOf(list).getNextStartedActivity()).setup().get();
        PageInfo.parseAndStartLink(page, new PageInfo("Home", page, DB.StateType.DOWNLOAD), "barz://qrcode");
        scanFrom(page, "barz://passport");
        assertEquals(PassportList.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listQrButtonShowsOtherTextWithoutOpeningIt() {
        list.findViewById(R.id.passport_qr).performClick();
        scanFrom(list, "http://example.org/menu");
        // Text that is not a barz link starts no activity and is shown as the message of a dialog.
        assertNull(shadowOf(list).getNextStartedActivity());
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("http://example.org/menu", shadowOf(shown).getMessage().toString());
    }
}

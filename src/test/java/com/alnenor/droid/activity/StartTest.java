/*
 * Follows the launch path: the launcher intent resolves to Splash, which shows the app name,
 * schedules a daily RefreshAlarm and, after a delay, opens the Home page. The page greets once,
 * and its Back asks for confirmation before sending a kill intent that finishes Splash. A kill
 * extra given at launch finishes Splash before any page or alarm. A starting NodesList greets and
 * offers registration, but once a user is stored it shows a progress dialog instead.
 */
package com.alnenor.droid.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnenor.droid.R;
import com.alnenor.droid.RefreshAlarm;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.form.BestOfRegLogin;
import com.alnenor.droid.rest.RestStatic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The key is spelled out here and is matched against the extra of the kill intent the page
     * sends below.
     */
    private static final String EXTRA_KILL = "com.alnenor.droid.data.EXTRA_KILL";

    private static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void splashOpensTheMainPageAndItsQuitDialogClosesTheApp() {
        assertEquals(Splash.class.getName(), launchIntent().getComponent().getClassName());
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class, launchIntent()).setup();
        Splash splash = controller.get();
        // The first child of the content view is the splash layout, and its second child must show
        // the app name.
        ViewGroup shown = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(splash.getString(R.string.app_name), ((TextView) shown.getChildAt(1)).getText().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(splash.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(RefreshAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Back on the splash does not finish it; the page still opens on its timer.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        // The page must open after 1900 ms of idled looper time but by 2100 ms: nothing has
        // started at the first check, and one Page intent has after 200 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent main = nextStarted();
        assertEquals(Page.class.getName(), main.getComponent().getClassName());
        assertEquals("Home", main.getStringExtra(Page.EXTRA_PAGE_NAME));
        // The default here is true, so this passes only if the extra is present and false.
        assertFalse(main.getBooleanExtra(Page.EXTRA_NOT_STARTING_ACTIVITY, true));

        // The starting page greets once, and its Back asks before quitting.
        Page page = Robolectric.buildActivity(Page.class, main).setup().get();
        // The first page starts a greeting activity whose "message" extra is the welcome string.
        assertEquals(page.getString(R.string.welcome_message), nextStarted().getStringExtra("message"));
        // A second page built from the same intent starts nothing, so the greeting appears only
        // once.
        Robolectric.buildActivity(Page.class, main).setup();
        assertNull(nextStarted());
        page.onBackPressed();
        assertFalse(page.isFinishing());
        AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button confirms quitting. The idle lets the queued handling run before the
        // page is checked as finishing.
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        Intent kill = nextStarted();
        assertEquals(Splash.class.getName(), kill.getComponent().getClassName());
        assertTrue(kill.getBooleanExtra(EXTRA_KILL, false));
        assertTrue((kill.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Delivering the kill intent to the still-running splash through newIntent must finish it
        // too, which closes the app.
        controller.newIntent(kill);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void killIntentClosesBeforeAnythingStarts() {
        Splash splash = Robolectric.buildActivity(Splash.class, launchIntent().putExtra(EXTRA_KILL, true)).setup().get();
        // The kill extra finishes the splash during setup.
        assertTrue(splash.isFinishing());
        // Three seconds is past the page delay, yet no page starts and no alarm is scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStarted());
        assertNull(shadowOf(splash.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void startingListGreetsAndOffersRegistrationUntilAUserHasLoggedIn() {
        StubServer.start();
        StubServer.reset();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NodesList.class).putExtra("EXTRA_LAUNCHER@com.alnenor.droid.data",
                NodesList.Launcher.prepare().setDataType(RestStatic.BarzDataType.ALL).setIsStartingActivity(true));
        NodesList list = Robolectric.buildActivity(NodesList.class, start).setup().get();
        // The greeting is shown through DialogActivity, and the registration offer appears as an
        // alert dialog on the list.
        assertEquals(DialogActivity.class.getName(), nextStarted().getComponent().getClassName());
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(list.getString(R.string.form_dialog_message), shadowOf(offer).getMessage().toString());
        // Accepting the offer must open BestOfRegLogin with the register extra set; its default of
        // false makes a missing extra fail.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent form = nextStarted();
        assertEquals(BestOfRegLogin.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getBooleanExtra("com.alnenor.droid.data.EXTRA_REGISTER", false));

        BestOfUtils.setUser(7, "uuid-7", "user", "fan@example.com", "pw");
        // Stores a user, then clears the recorded dialogs so the next check sees only what the
        // second launch shows: a progress dialog instead of the offer.
        ShadowDialog.reset();
        Robolectric.buildActivity(NodesList.class, start).setup();
        assertTrue(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog);
    }
}

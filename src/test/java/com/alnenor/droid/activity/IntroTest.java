/*
 * Checks that a link or list launcher carrying a splash shows the Intro screen first, and that
 * Intro hands on to the target exactly once, either when a two-second wait on the main looper
 * passes or when the screen is tapped. Each step reads started intents from Robolectric shadows;
 * the main looper runs only when the test idles it, which is what lets the test see nothing
 * started before time passes.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.rest.RestStatic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    /**
     * The first child of the content view is Intro's root layout, which takes the tap.
     */
    private static void tap(Intro intro) {
        ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    @Test
    public void splashLinksShowTheIntroThenTheirTargetOnce() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        PageInfo.parseAndStartLink(from, new PageInfo("Home", from, DB.StateType.DUMP), "barz://page/Schedule?splash=Kickoff");
        Intent intro = shadowOf(from).getNextStartedActivity();
        assertEquals(Intro.class.getName(), intro.getComponent().getClassName());
        Intro screen = Robolectric.buildActivity(Intro.class, intro).setup().get();
        // Nothing is started while the delayed hand-off is still pending.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // idleFor advances the clock by two seconds and runs the tasks that become due, which
        // starts the page and finishes Intro.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals("Schedule", page.getStringExtra(Page.EXTRA_PAGE_NAME));
        assertTrue(screen.isFinishing());
        // A tap after the timed hand-off must start nothing, so the target opens only once.
        tap(screen);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A list launcher with a splash: a tap goes on at once, with the splash cleared.
        NodesList.Launcher.prepare().setDataType(RestStatic.BarzDataType.ALL).setSplash("Kickoff").launch(from);
        screen = Robolectric.buildActivity(Intro.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Here the tap comes first and starts the list at once.
        tap(screen);
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertNull(((NodesList.Launcher) list.getSerializableExtra("EXTRA_LAUNCHER@com.alnenor.droid.data")).splash);
        // The delayed hand-off that was pending must not fire after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}

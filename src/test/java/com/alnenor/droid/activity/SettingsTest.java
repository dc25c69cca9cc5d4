/*
 * Builds the Settings screen and walks its list row by row. Each check box must start out matching
 * a BarzSettings getter, and clicking its row must flip that getter. The flags array must stay in
 * the same order as the screen's rows, and its length must equal the row count.
 */
package com.alnenor.droid.activity;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.alnenor.droid.data.BarzSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void eachSettingChangedOnTheScreenIsWhatBarzSettingsReturns() {
        BarzSettings s = BarzSettings.INSTANCE;
        BooleanSupplier[] flags = {s::shouldShowLogoOnList, s::hideAllThumbs, s::hideEmptyThumbs,
                s::getShowAddedNodesOnFollows, s::supportsLocationAwareAds};
        Settings screen = Robolectric.buildActivity(Settings.class,
                new Intent(RuntimeEnvironment.getApplication(), Settings.class)).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(flags.length, list.getAdapter().getCount());
        for (int i = 0; i < flags.length; i++) {
            CheckBoxPreference box = (CheckBoxPreference) list.getAdapter().getItem(i);
            boolean before = flags[i].getAsBoolean();
            assertEquals(box.getKey(), before, box.isChecked());
            list.performItemClick(null, i, i);
            // The getter is read right after the click with no looper idle, so the change must
            // reach BarzSettings during the click itself.
            assertNotEquals(box.getKey(), before, flags[i].getAsBoolean());
        }
    }
}

package com.alnenor.droid.data.uibuilders;

import android.app.Activity;

/** Side navigation drawer of a screen, installed only when the screen's flag asks for it. */
public final class NavigationDrawer {

    private NavigationDrawer() {
    }

    public static void setup(Activity activity, boolean showDrawer) {
        if (showDrawer) {
            throw new UnsupportedOperationException("not yet");
        }
    }
}

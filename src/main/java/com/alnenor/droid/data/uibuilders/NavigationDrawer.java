/*
 * Adds a hand-made side drawer to an activity: a hidden ListView of titles laid over the content
 * and a borderless action-bar button that shows or hides it. Tapping a title hides the panel and
 * opens the link at the same index through PageInfo, asking the next screen for the drawer too.
 */
package com.alnenor.droid.data.uibuilders;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alnenor.droid.R;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.util.A;

/**
 * Side navigation drawer of a screen, installed only when the screen's flag asks for it: a panel
 * over the left of the content with the links of R.array.drawer_links, toggled from the action bar.
 */
public final class NavigationDrawer {

    private NavigationDrawer() {
    }

    /**
     * Call after setContentView, which clears the content frame; added last, the panel draws above
     * the layout. The activity needs an action bar for the toggle.
     */
    public static void setup(final Activity activity, boolean showDrawer) {
        if (!showDrawer) {
            return;
        }
        // drawer_links and drawer_titles are matched by index, so both arrays need the same length
        // and order.
        final String[] links = activity.getResources().getStringArray(R.array.drawer_links);
        final ListView panel = new ListView(activity);
        panel.setBackgroundColor(Color.WHITE);
        panel.setVisibility(View.GONE);
        panel.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                activity.getResources().getStringArray(R.array.drawer_titles)));
        panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                panel.setVisibility(View.GONE);
                PageInfo pi = new PageInfo(null, activity, null);
                // Sets the flag so the opened screen shows the drawer as well.
                pi.setShowNavigationDrawer(true);
                PageInfo.parseAndStartLink(activity, pi, links[position]);
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(panel,
                new FrameLayout.LayoutParams(A.dipsToPixels(activity, 240), ViewGroup.LayoutParams.MATCH_PARENT));

        // Set as the action bar's custom view, which replaces any custom view set earlier.
        Button toggle = new Button(activity, null, android.R.attr.borderlessButtonStyle);
        toggle.setText(R.string.drawer_toggle);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        ActionBar bar = activity.getActionBar();
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(toggle);
    }
}

package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;

import com.alnenor.droid.R;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.util.A;

/** Actions on a node shared by the detail screens, and the common menu. */
public final class BarzEngine {

    private BarzEngine() {
    }

    /** Loads the node's description HTML, its links drawn in linkColor. */
    public static void setDescription(WebView webView, BarzDrupalNode node, int linkColor) {
        String html = "<html><head><style>a{color:#" + String.format("%06X", linkColor & 0xFFFFFF)
                + "}</style></head><body>" + node.getDescription() + "</body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public static void sendEmail(Activity activity, BarzDrupalNode node) {
        A.sendEmail(activity, node.getEmail());
    }

    public static void viewURL(Activity activity, BarzDrupalNode node) {
        A.viewURL(activity, node.getDetailsUrl(), null);
    }

    public static void callNumber(Activity activity, BarzDrupalNode node) {
        A.handleHtmlLink(activity, "tel:" + node.getPhoneNumber(), false);
    }

    public static void navigate(Activity activity, BarzDrupalNode node, DB.StateType state, String page) {
        ViewMap.show(activity, state, ViewMap.MapType.SINGLE, node, page);
    }

    /** Quit and settings of the common menu; true when the item was one of them. */
    public static boolean handledCommonMenu(MenuItem item, Activity activity) {
        if (item.getItemId() == R.id.menu_item_common_kill) {
            activity.finish();
            BarzApp.INSTANCE.closeApp(activity);
            return true;
        } else if (item.getItemId() == R.id.menu_item_common_settings) {
            activity.startActivity(new Intent(activity, Settings.class));
            return true;
        }
        return false;
    }
}

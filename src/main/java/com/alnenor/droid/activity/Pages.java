/*
 * Reads titles and links from the asset into two parallel lists and shows the titles in a plain
 * list view. A tap hands the link at the same position, with a new unnamed PageInfo, to
 * PageInfo.parseAndStartLink.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnenor.droid.app.DialogManager;
import com.alnenor.droid.data.BarzSettings;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Page selector read from the asset PageSelector.json, {"pages":[{"title":"Home","link":"barz://page/Home"}]};
 * a tap opens the entry's link. It is the starting screen, so Back asks before quitting.
 */
public class Pages extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, Pages.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> titles = J.newArrayList();
        final List<String> links = J.newArrayList();
        // A JSON error is logged and reading stops there; whatever was added before it stays in
        // the lists.
        try {
            JSONArray pages = new JSONObject(A.readAssetText(this, "PageSelector.json")).getJSONArray("pages");
            for (int i = 0; i < pages.length(); i++) {
                // Titles and links are appended in the same order, so one list position indexes a
                // title and its link alike.
                titles.add(pages.getJSONObject(i).getString("title"));
                links.add(pages.getJSONObject(i).getString("link"));
            }
        } catch (JSONException e) {
            L.p("Bad PageSelector.json: %s", e.getMessage());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new PageInfo is made on each tap, in the DOWNLOAD state once data has been
                // downloaded and DUMP otherwise, matching what Page does.
                PageInfo pi = new PageInfo(null, Pages.this, BarzSettings.isDownloaded(Pages.this) ? DB.StateType.DOWNLOAD : DB.StateType.DUMP);
                PageInfo.parseAndStartLink(Pages.this, pi, links.get(position));
            }
        });
        setContentView(list);
    }

    @Override
    public void onBackPressed() {
        DialogManager.showQuitDialog(this);
    }
}

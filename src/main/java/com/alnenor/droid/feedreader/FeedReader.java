/*
 * Feed list screen: onCreate reads the ScreenStartup from its intent, sets up the banner and
 * interstitial keys, and starts a FeedFetcher on the configured feed URL. The fetcher reports
 * through a HandlerMessenger to a main-thread Handler, which puts the items in a FeedAdapter;
 * tapping an item hands its link to PageInfo.
 */
package com.alnenor.droid.feedreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alnenor.droid.R;
import com.alnenor.droid.activity.NodesList;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.data.HandlerMessenger;
import com.alnenor.droid.data.HandlerResult;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.holder.DataListHolder;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;

import java.util.List;

/** Shows the items of the feeds in ss.rssUrl over the banner of ss.adKey; a tap opens the item's link. */
public class FeedReader extends Activity implements AdapterView.OnItemClickListener {
    private static final String EXTRA_STARTUP = "com.alnenor.droid.data.EXTRA_STARTUP";

    private PageInfo.ScreenStartup mStartup;
    private ListView mList;

    /**
     * onCreate needs this extra; started without it, mStartup is null and the first field read
     * throws.
     */
    public static void start(Context context, PageInfo.ScreenStartup ss) {
        context.startActivity(new Intent(context, FeedReader.class).putExtra(EXTRA_STARTUP, ss));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartup = (PageInfo.ScreenStartup) getIntent().getSerializableExtra(EXTRA_STARTUP);
        setContentView(R.layout.activity_feed_reader);
        mList = A.fromId(this, android.R.id.list);
        mList.setOnItemClickListener(this);
        DataListHolder.fromActivity(this).setKeys(this, mStartup.adKey, null);
        NodesList.setupAdsInterstitial(this, mStartup.interstitialKey);

        // An empty rssUrl adds no URL, but the fetcher is still started.
        List<String> urls = J.newArrayList();
        if (DataUtils.notEmpty(mStartup.rssUrl)) {
            urls.add(mStartup.rssUrl);
        }
        // Bound to the main looper so setAdapter runs on the UI thread, whichever thread posts the
        // result.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 100 are handled; the result is used as a raw List of
                // feed items.
                if (msg.what == 100) {
                    mList.setAdapter(new FeedAdapter(FeedReader.this, (List) ((HandlerResult) msg.obj).result));
                }
            }
        };
        new FeedFetcher(urls, mStartup.feedContent, HandlerMessenger.make(this, this, handler)).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SimpleFeedItem item = (SimpleFeedItem) parent.getItemAtPosition(position);
        String link = J.firstNonEmpty(item.getLink(), item.getEventLink());
        // Links open with the startup page and the DUMP state.
        PageInfo.parseAndStartLink(this, new PageInfo(mStartup.page, this, DB.StateType.DUMP), link);
    }
}

package com.alnenor.droid.feedreader;

import android.app.Activity;
import android.content.Context;

import com.alnenor.droid.data.PageInfo;

/** Shows the items of the feeds in ss.rssUrl. */
public class FeedReader extends Activity {

    public static void start(Context context, PageInfo.ScreenStartup ss) {
        throw new UnsupportedOperationException("not yet");
    }
}

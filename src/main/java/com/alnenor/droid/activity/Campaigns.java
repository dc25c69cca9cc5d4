package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Context;

import com.alnenor.droid.data.BestOfStatic.BestOfCommand;
import com.alnenor.droid.rest.BestOfTriggerDaemon;

/** Best-of campaigns (SHOW_CAMPAIGNS) or one campaign category (SHOW_CATEGORY). */
public class Campaigns extends Activity {

    /** Shows the nearby-nominee count on the header badge. */
    public static void setupBadge(Activity context, BestOfTriggerDaemon daemon, int count) {
        throw new UnsupportedOperationException("not yet");
    }

    public static class Starter {
        private final Context context;
        private BestOfCommand command;
        private String campaignIds;
        private int campaignId;
        private String campaignTags;
        private boolean showNavigationDrawer;
        private String interstitialKey;
        private int categoryId;

        private Starter(Context context) {
            this.context = context;
        }

        public static Starter build(Context context) {
            return new Starter(context);
        }

        public Starter setCommand(BestOfCommand command) {
            this.command = command;
            return this;
        }

        public Starter setCampaignIds(String csvIds) {
            campaignIds = csvIds;
            return this;
        }

        public Starter setCampaignId(int id) {
            campaignId = id;
            return this;
        }

        public Starter setCampaignTags(String categoryNames) {
            campaignTags = categoryNames;
            return this;
        }

        public Starter setShowNavigationDrawer(boolean show) {
            showNavigationDrawer = show;
            return this;
        }

        public Starter setInterstitialKey(String key) {
            interstitialKey = key;
            return this;
        }

        public Starter setCategoryId(int id) {
            categoryId = id;
            return this;
        }

        public void start() {
            throw new UnsupportedOperationException("not yet");
        }
    }
}

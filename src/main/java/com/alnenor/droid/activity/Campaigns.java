/*
 * Lists best-of campaigns, or the contents of one campaign category, as set by a Serializable
 * Starter that travels in the launching intent. The Starter's setters fill its fields, and start()
 * puts it into an intent. onCreate reads it back before the base class begins loading, so load(),
 * which the base runs off the main thread, can consult it. In category mode, load also sets
 * mContest and mCampaign. The base class uses both when a nominee is tapped, and onLoaded uses
 * mContest for the header title.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alnenor.droid.R;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.BestOfStatic.BestOfCommand;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.data.uibuilders.NavigationDrawer;
import com.alnenor.droid.rest.BestOfTriggerDaemon;
import com.alnenor.droid.util.A;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/** Best-of campaigns (SHOW_CAMPAIGNS) or one campaign category (SHOW_CATEGORY). */
public class Campaigns extends ShowCampaignOrCategory {

    /**
     * Key under which the whole Starter is stored in the intent as a Serializable extra.
     */
    private static final String EXTRA_STARTER = "com.alnenor.droid.data.EXTRA_STARTER";

    private Starter mStarter;

    /** Shows the nearby-nominee count on the header badge. */
    public static void setupBadge(Activity context, BestOfTriggerDaemon daemon, int count) {
        TextView badge = A.fromId(context, R.id.txtCount);
        badge.setText(String.valueOf(count));
        // A count of zero or below hides the badge with GONE, which also frees its space, so "0"
        // is never displayed.
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must be read before super.onCreate, because the base class starts load() there and
        // load dereferences mStarter. The activity therefore has to be launched through
        // Starter.start.
        mStarter = (Starter) getIntent().getSerializableExtra(EXTRA_STARTER);
        super.onCreate(savedInstanceState);
        NavigationDrawer.setup(this, mStarter.showNavigationDrawer);
        NodesList.setupAdsInterstitial(this, mStarter.interstitialKey);
    }

    /** SHOW_CATEGORY: the category's sub-contests, then its nominees; else the campaigns by ids, by tags, or all. */
    @Override
    protected List<BarzDrupalNode> load() {
        if (mStarter.command == BestOfCommand.SHOW_CATEGORY) {
            mContest = BestOfDB.INSTANCE.getNode(mStarter.categoryId);
            // An unknown category id gives null, and returning null makes the base class finish
            // the screen.
            if (mContest == null) {
                return null;
            }
            mCampaign = BestOfDB.INSTANCE.getCampaign(mContest.getCampaign());
            // Sub-contests come first, then the nominees are appended with their places filled in
            // by nomineesByPlace.
            List<BarzDrupalNode> list = BestOfDB.INSTANCE.getCategoriesForCampaign((int) mContest.getCampaign(), mContest.getNid());
            list.addAll(nomineesByPlace(mContest));
            return list;
        }
        // Precedence: a non-empty id list wins, then a positive single id (7 becomes "7"), else
        // null, so a zero campaignId counts as unset.
        String ids = DataUtils.notEmpty(mStarter.campaignIds) ? mStarter.campaignIds
                : mStarter.campaignId > 0 ? String.valueOf(mStarter.campaignId) : null;
        // Campaign tags are stored lower case.
        String tags = mStarter.campaignTags == null ? null : mStarter.campaignTags.toLowerCase(Locale.ENGLISH);
        return BestOfDB.INSTANCE.getCampaignsFromDBOnly(ids, tags);
    }

    @Override
    protected void onLoaded(List<BarzDrupalNode> nodes) {
        setHeaderTitle(mContest != null ? mContest.getTitle() : getString(R.string.campaigns));
    }

    /**
     * Fields left unset keep Java defaults. A null command falls through to the campaign listing,
     * and ids of 0 select nothing. The context field is transient, so it is not part of the
     * serialized form and is only meant for start().
     */
    public static class Starter implements Serializable {
        private final transient Context context;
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
            // The builder itself becomes the extra; the receiving Campaigns reads it back under
            // EXTRA_STARTER.
            context.startActivity(new Intent(context, Campaigns.class).putExtra(EXTRA_STARTER, this));
        }
    }
}

/*
 * Lists the top-level contests of one campaign whose id arrives as a long in EXTRA_CAMPAIGN; load
 * looks the campaign up and asks for its categories.
 */
package com.alnenor.droid.activity;

import android.content.Context;
import android.content.Intent;

import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;

import java.util.List;

/** The contests of one campaign. */
public class Contests extends ShowCampaignOrCategory {

    public static void show(Context context, BarzDrupalNode campaign) {
        context.startActivity(new Intent(context, Contests.class).putExtra(EXTRA_CAMPAIGN, campaign.getId()));
    }

    @Override
    protected List<BarzDrupalNode> load() {
        mCampaign = BestOfDB.INSTANCE.getCampaign(getIntent().getLongExtra(EXTRA_CAMPAIGN, -1));
        // A missing extra gives -1. An unknown id leaves mCampaign null, so load returns null and
        // the screen closes before onLoaded can use it. The 0 sits where Campaigns passes a
        // contest's nid to get its sub-contests.
        return mCampaign == null ? null : BestOfDB.INSTANCE.getCategoriesForCampaign(mCampaign.getNid(), 0);
    }

    @Override
    protected void onLoaded(List<BarzDrupalNode> nodes) {
        setHeaderTitle(mCampaign.getTitle());
    }
}

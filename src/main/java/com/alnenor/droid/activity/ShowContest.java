/*
 * Opens a contest screen from the contest and campaign ids in the launching intent, then lets the
 * user reorder the nominees the list already holds. load fills mContest, mCampaign and mResult,
 * and onLoaded reads all three to build the header and sorter through ContestHolder. Each sort
 * choice, including the first one made in onLoaded, goes through onSortingSelected. That method
 * copies the adapter's current items, reorders them and puts them back without reading the
 * database again.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;

import com.alnenor.droid.R;
import com.alnenor.droid.adapter.NodesAdapter;
import com.alnenor.droid.app.BitmapManager;
import com.alnenor.droid.app.DialogManager;
import com.alnenor.droid.data.BarzDB.SortType;
import com.alnenor.droid.data.BarzDataUtils;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.data.ContestResult;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.holder.ContestHolder;
import com.alnenor.droid.service.TriggerService;
import com.alnenor.droid.util.J;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One contest (campaign category) with its nominees, their places and votes. The sorter offers
 * what ContestHolder leaves for the campaign and nominees; the nominees come in winner order once
 * the campaign's reporting has started, A-Z before.
 */
public class ShowContest extends ShowCampaignOrCategory implements ContestHolder.OnSortingSelectedListener, View.OnClickListener {

    private ContestHolder mHolder;
    private ContestResult mResult;

    /**
     * Only the two ids travel in the intent, and load looks the nodes up again, so both arguments
     * must be non-null here.
     */
    public static void show(Activity context, BarzDrupalNode category, BarzDrupalNode campaign) {
        context.startActivity(new Intent(context, ShowContest.class)
                .putExtra(EXTRA_CONTEST, category.getId())
                .putExtra(EXTRA_CAMPAIGN, campaign.getId()));
    }

    @Override
    protected List<BarzDrupalNode> load() {
        // A missing extra gives -1. When either id finds nothing, load returns null before mResult
        // is created.
        mContest = BestOfDB.INSTANCE.getNode(getIntent().getLongExtra(EXTRA_CONTEST, -1));
        mCampaign = BestOfDB.INSTANCE.getCampaign(getIntent().getLongExtra(EXTRA_CAMPAIGN, -1));
        if (mContest == null || mCampaign == null) {
            return null;
        }
        mResult = new ContestResult();
        // BitmapManager.load blocks on the file cache or the network. A failed fetch leaves
        // campaignImage null, and the load still goes on.
        if (DataUtils.notEmpty(mCampaign.getImage())) {
            mResult.campaignImage = BitmapManager.INSTANCE.load(BestOfUtils.getCampaignImageUrl(mCampaign.getImage()));
        }
        return nomineesByPlace(mContest);
    }

    @Override
    protected void onLoaded(List<BarzDrupalNode> nodes) {
        // The holder is built only here, after load, because setupHeader needs the contest,
        // campaign and result that load set.
        mHolder = ContestHolder.fromActivity(this);
        mHolder.setupHeader(this, mContest, mCampaign, mResult, mList, null);
        mHolder.setSortingButtons(mCampaign, nodes);
        mHolder.setOnSortingSelectedListener(this);
        mHolder.sorter.setVisibility(View.VISIBLE);
        mHolder.sorter.setOnClickListener(this);
        // The first sort takes the same path as a user's choice, so the sort icon and the
        // adapter's order are set together.
        onSortingSelected(BarzDataUtils.hasReportingStarted(mCampaign) ? SortType.WINNER : SortType.AZ);
    }

    @Override
    public void onClick(View v) {
        mHolder.showSortingOptions(this);
    }

    @Override
    public void onSortingSelected(SortType type) {
        // The items are copied out first because the adapter is cleared and refilled at the end.
        ArrayList<BarzDrupalNode> nodes = J.newArrayList();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            nodes.add(mAdapter.getItem(i));
        }
        // MAP opens a map of the current nodes and returns early, so the list order and the sort
        // icon stay unchanged.
        if (type == SortType.MAP) {
            ViewMap.showMany(this, DB.StateType.DOWNLOAD, ViewMap.MapType.SINGLE, nodes, null);
            return;
        }
        if (type == SortType.RANDOM) {
            Collections.shuffle(nodes);
        } else {
            Comparator<BarzDrupalNode> order = comparator(type);
            // A null comparator means NEAREST had no location. Returning before
            // setIconFromSortType keeps the icon and the list as they were.
            if (order == null) {
                return;
            }
            Collections.sort(nodes, order);
        }
        mHolder.setIconFromSortType(this, type);
        mAdapter.clear();
        mAdapter.addAll(nodes);
    }

    /** Null when NEAREST has no location yet (the user is told). */
    private Comparator<BarzDrupalNode> comparator(final SortType type) {
        // The location is read for every sort type, but only NEAREST uses it.
        final Location here = TriggerService.getLastKnownLocation();
        if (type == SortType.NEAREST && here == null) {
            DialogManager.showSimpleInfoDialog(this, getString(R.string.information), getString(R.string.no_gps_fix));
            return null;
        }
        return new Comparator<BarzDrupalNode>() {

            @Override
            public int compare(BarzDrupalNode a, BarzDrupalNode b) {
                int result = 0;
                if (type == SortType.WINNER) {
                    // Ascending place: places 1 and 3 give -2, so place 1 comes first.
                    result = a.placeOfNomineeInContest - b.placeOfNomineeInContest;
                } else if (type == SortType.TYPE) {
                    result = a.getType().compareTo(b.getType());
                } else if (type == SortType.NEAREST) {
                    result = Float.compare(DataUtils.distance(here, a.getLat(), a.getLon()),
                            DataUtils.distance(here, b.getLat(), b.getLon()));
                }
                // Ties, and every type without its own branch (such as AZ, where result stays 0),
                // fall back to the A-Z order.
                return result != 0 ? result : NodesAdapter.mComparatorAZ.compare(a, b);
            }
        };
    }
}

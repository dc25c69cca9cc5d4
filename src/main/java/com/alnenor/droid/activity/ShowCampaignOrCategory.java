/*
 * Provides the shared list screen for best-of browsing. onCreate inflates the list layout and
 * builds an adapter that shows each node's title and either its contest standing or its subtitle.
 * It then runs the subclass's load() off the main thread. onResult hides the loader, then either
 * finishes on null or fills the list and calls onLoaded. Taps are routed by node type, and the
 * nominee branch passes on the mCampaign and mContest fields that load sets.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnenor.droid.R;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.BestOfStatic.BestOfCommand;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.rest.RestStatic.BarzDataType;
import com.alnenor.droid.util.A;

import java.util.List;

import io.belvek.android.os.AsyncNoArgument;

/**
 * Base of the best-of screens: a list of campaigns, contests or nominees, read off the main
 * thread. A campaign opens its contests, a contest its nominees (or its sub-contests), and a
 * nominee its details with the campaign and contest it was opened from.
 */
public abstract class ShowCampaignOrCategory extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Extra keys for the subclasses' intents; Contests stores a campaign's id under EXTRA_CAMPAIGN
     * and reads it back as a long.
     */
    static final String EXTRA_CAMPAIGN = "com.alnenor.droid.data.EXTRA_CAMPAIGN";
    static final String EXTRA_CONTEST = "com.alnenor.droid.data.EXTRA_CONTEST";

    protected ListView mList;
    protected ArrayAdapter<BarzDrupalNode> mAdapter;
    protected BarzDrupalNode mCampaign;
    protected BarzDrupalNode mContest;

    public static void hideLoader(View loader) {
        loader.setVisibility(View.GONE);
    }

    /** "2nd place, 5 votes" for a node read with its place and votes in a contest. */
    public static String standing(Context context, BarzDrupalNode node) {
        // The first votingValue selects the plural form, the second is the count shown, and the
        // place is formatted by DataUtils.ordinal.
        return context.getResources().getQuantityString(R.plurals.contest_standing, node.votingValue,
                DataUtils.ordinal(node.placeOfNomineeInContest), node.votingValue);
    }

    /** The contest's nominees, most votes first, each with its place (equal votes share one). */
    static List<BarzDrupalNode> nomineesByPlace(BarzDrupalNode contest) {
        // Places are computed from this order, so they are only right if the query returns most
        // votes first.
        List<BarzDrupalNode> list = BestOfDB.INSTANCE.getNomineesForDelimitedContents(contest.getNid(), contest.getContents());
        for (int i = 0; i < list.size(); i++) {
            BarzDrupalNode node = list.get(i);
            BarzDrupalNode before = i > 0 ? list.get(i - 1) : null;
            // Votes 9, 7, 7, 4 give places 1, 2, 2, 4. A tie copies the previous place, and the
            // next different count takes its list position plus one, so places skip after a tie.
            node.placeOfNomineeInContest = before != null && before.votingValue == node.votingValue
                    ? before.placeOfNomineeInContest : i + 1;
        }
        return list;
    }

    /** Off the main thread: the nodes to list; null closes the screen. */
    protected abstract List<BarzDrupalNode> load();

    /** On the main thread once the list is filled. */
    protected void onLoaded(List<BarzDrupalNode> nodes) {
    }

    protected void setHeaderTitle(String title) {
        ((TextView) A.fromId(this, R.id.header_title)).setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bestof_list);
        mList = A.fromId(this, R.id.list);
        mList.setOnItemClickListener(this);
        mAdapter = new ArrayAdapter<BarzDrupalNode>(this, R.layout.item_bestof, R.id.title) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                BarzDrupalNode node = getItem(position);
                A.Views.Text.fromId(row, R.id.title).setText(node.getTitle());
                // A place above 0 marks a node placed by nomineesByPlace; any other node shows its
                // subtitle.
                A.setTextOrHide(A.Views.Text.fromId(row, R.id.text), node.placeOfNomineeInContest > 0
                        ? standing(getContext(), node) : node.getSubtitle());
                return row;
            }
        };
        new AsyncNoArgument<List<BarzDrupalNode>>() {

            @Override
            public List<BarzDrupalNode> work() {
                return load();
            }

            @Override
            public void onResult(List<BarzDrupalNode> nodes) {
                // The loader is hidden in both outcomes, before the null check.
                hideLoader(A.fromId(ShowCampaignOrCategory.this, R.id.loader));
                if (nodes == null) {
                    finish();
                    return;
                }
                // The items are added before the adapter is attached, so the list first appears
                // already filled.
                mAdapter.addAll(nodes);
                mList.setAdapter(mAdapter);
                onLoaded(nodes);
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BarzDrupalNode node = (BarzDrupalNode) parent.getItemAtPosition(position);
        if (node.getType() == BarzDataType.CAMPAIGN) {
            Contests.show(this, node);
        } else if (node.getType() == BarzDataType.CATEGORY && node.categoryChildren > 0) {
            Campaigns.Starter.build(this).setCommand(BestOfCommand.SHOW_CATEGORY).setCategoryId(node.getNid()).start();
        } else if (node.getType() == BarzDataType.CATEGORY) {
            ShowContest.show(this, node, mCampaign);
        } else {
            // This branch reads both mCampaign and mContest, so a nominee tap needs both set by
            // load, as Campaigns' category mode does when it lists nominees. Game nominees open
            // ViewNodeDetailsGame.
            ViewNodeDetails.Launcher.prepare().setNodeId(node.getNid()).setCampaignId(mCampaign.getNid())
                    .setCategoryId(mContest.getNid())
                    .launch(this, node.isGame() ? ViewNodeDetailsGame.class : ViewNodeDetails.class);
        }
    }
}

/*
 * Shows the scoreboard of a single game, whose node id arrives as an intent extra set by show().
 * The game is first read from the local database off the main thread and rendered; if
 * BarzDataUtils says its data should be refreshed, a copy is fetched from the web and rendered
 * again over the same views. The refresh button starts the same web fetch on demand and stays
 * disabled until the next render enables it. Each render rebuilds the period table and sets
 * scores, team acronyms, colours, images and game status. The image listeners registered during
 * rendering are unregistered in onDestroy, and location triggering runs only between onResume and
 * onPause.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.alnenor.droid.R;
import com.alnenor.droid.api.BarzWorker;
import com.alnenor.droid.api.Flurry;
import com.alnenor.droid.app.AppRater;
import com.alnenor.droid.app.BitmapManager;
import com.alnenor.droid.data.BarzDataUtils;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.rest.GetBestOfData;
import com.alnenor.droid.rest.GetItemInfo;
import com.alnenor.droid.rest.RestHelper;
import com.alnenor.droid.service.ServiceHelper;
import com.alnenor.droid.ui.RemoteImage;
import com.alnenor.droid.ui.SafeTypefaces;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;

import io.belvek.android.os.AsyncJob;
import io.belvek.android.os.AsyncNoArgument;

import java.util.List;

public class ViewGameDetails extends Activity {
    /**
     * Id of the game to show; -1 means the launching intent carried no id.
     */
    private long mNodeId;

    /**
     * Game last rendered by loadWithPlace; the refresh button reads it, so it is null until the
     * first render.
     */
    private BarzDrupalNode mNode;

    public static void show(final Context context, final long nodeId) {
        Intent i = new Intent(context, ViewGameDetails.class);
        i.putExtra("EXTRA_PLACE@com.alnenor.droid.data", nodeId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_game_results);
        A.fromId(this, R.id.refresh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The button is disabled while a fetch runs so repeated taps cannot start parallel
                // fetches; loadWithPlace enables it again.
                if (BarzDataUtils.shouldRefreshGameData(mNode)) {
                    v.setEnabled(false);
                    A.fromId(ViewGameDetails.this, R.id.updating).setVisibility(View.VISIBLE);
                    loadFromWeb(mNode);
                }
            }

        });

        mNodeId = getIntent().getLongExtra("EXTRA_PLACE@com.alnenor.droid.data", -1);
        // Without a game id there is nothing to load, so the screen closes at once.
        if (mNodeId == -1) {
            finish();
        } else {
            load();
        }
    }

    private void load() {
        AsyncNoArgument<GetItemInfo.BarzNodeInfo> async = new AsyncNoArgument<GetItemInfo.BarzNodeInfo>() {

            @Override
            public void onResult(GetItemInfo.BarzNodeInfo result) {
                // A game missing from the local database closes the screen without setting a
                // result.
                if (result == null) {
                    finish();
                } else {
                    loadWithPlace(result);

                    BarzDrupalNode game = (BarzDrupalNode) result.node;
                    // The local copy is shown first, so the screen has content while any web fetch
                    // runs.
                    if (BarzDataUtils.shouldRefreshGameData(game)) {
                        loadFromWeb(game);

                    } else {
                        A.fromId(ViewGameDetails.this, R.id.updating).setVisibility(View.GONE);
                    }

                    ShowCampaignOrCategory.hideLoader(A.fromId(ViewGameDetails.this, R.id.loader));
                }
            }

            @Override
            public GetItemInfo.BarzNodeInfo work() {
                GetBestOfData.getRolloverTime();
                return BestOfDB.INSTANCE.getNodeInfoById(mNodeId);
            }
        };
        async.execute();
    }

    private void loadFromWeb(BarzDrupalNode node) {
        AsyncJob<BarzDrupalNode, GetItemInfo.BarzNodeInfo> async =
                new AsyncJob<BarzDrupalNode, GetItemInfo.BarzNodeInfo>() {

            @Override
            public void onResult(GetItemInfo.BarzNodeInfo result) {
                // A null result from the web closes the screen with result 1001 through
                // loadWithPlace.
                loadWithPlace(result);
                A.fromId(ViewGameDetails.this, R.id.updating).setVisibility(View.GONE);
            }

            @Override
            public GetItemInfo.BarzNodeInfo work() {
                return BarzWorker.INSTANCE.getSingleNodeFromWeb(data.getNid());
            }
        };
        async.execute(node);
    }

    /**
     * Renders the game into the layout, or, for a null game, sets result 1001 with the launching
     * intent and finishes; it runs once per load, so every dynamic view must be reset here.
     */
    private void loadWithPlace(GetItemInfo.BarzNodeInfo place) {
        if (place == null) {
            setResult(1001, getIntent());
            finish();
        } else {
            mNode = (BarzDrupalNode) place.node;

            A.fromId(ViewGameDetails.this, R.id.refresh).setEnabled(true);

            ViewGroup tableRow1 = A.fromId(this, R.id.tableRow1);
            ViewGroup tableRow2 = A.fromId(this, R.id.tableRow2);
            ViewGroup tableRow3 = A.fromId(this, R.id.tableRow3);
            // Rows are cleared first because a second render, after the web fetch, would otherwise
            // add a second set of columns.
            tableRow1.removeAllViews();
            tableRow2.removeAllViews();
            tableRow3.removeAllViews();

            List<String> periods = mNode.getPeriods();

            // The period list holds the second row's scores in its first half and the third row's
            // in its second half; for [7, 3, 10, 6, 14, 0] count is 3, so row one shows 1 2 3, row
            // two 7 3 10 and row three 6 14 0. An odd-sized list drops its last entry through the
            // integer division.
            final int count = periods.size() / 2;
            L.p("Total Periods: " + periods.size());
            if (count > 0) {
                for (int x = 0; x < count; x++) {
                    tableRow2.addView(getTextView(periods.get(x)));
                    tableRow3.addView(getTextView(periods.get(count + x)));
                    tableRow1.addView(getTextView(String.valueOf(x + 1)));
                }
            }
            List<String> overtime = mNode.getOvertimes();
            // An overtime column is added after the regular periods, with the first value in row
            // two and the second in row three.
            if (!overtime.isEmpty()) {
                tableRow1.addView(getTextView("OT"));
                tableRow2.addView(getTextView(overtime.get(0)));
                tableRow3.addView(getTextView(overtime.get(1)));
            }

            TextView tvHS = A.fromId(this, R.id.text_hs);
            // A missing score shows as "-".
            tvHS.setText(J.firstNonEmpty(mNode.getHomeScore(), "-"));

            TextView tvVS = A.fromId(this, R.id.text_vs);
            tvVS.setText(J.firstNonEmpty(mNode.getVisitorScore(), "-"));

            TextView team1 = A.fromId(this, R.id.text_ht);
            // Without a stored acronym, one is generated from the team's full title.
            if (DataUtils.isEmpty(mNode.homeAcronym)) {
                team1.setText(DataUtils.generateAcronym(mNode.homeTeamTitle));
            } else {
                // Turns escaped ampersands back into plain ones, e.g. "A&amp;M" shows as "A&M".
                String teamAcronym = mNode.homeAcronym.replaceAll("\\&amp;", "&");
                team1.setText(teamAcronym);
            }

            TextView team2 = A.fromId(this, R.id.text_vt);
            if (DataUtils.isEmpty(mNode.visitingAcronym)) {
                team2.setText(DataUtils.generateAcronym(mNode.visitingTeamTitle));
            } else {
                String teamAcronym = mNode.visitingAcronym.replaceAll("\\&amp;", "&");
                team2.setText(teamAcronym);
            }

            Typeface myTypeface = SafeTypefaces.get(this);
            team1.setTypeface(myTypeface);
            team2.setTypeface(myTypeface);

            String team1Color = mNode.homePrimaryColor;
            if (DataUtils.isNotEmpty(team1Color)) {
                // Stored colours may lack the leading "#", which Color.parseColor needs, so
                // "1E3A8A" is turned into "#1E3A8A".
                if (!team1Color.startsWith("#")) {
                    team1Color = "#".concat(team1Color);
                }
                team1.setTextColor(Color.parseColor(team1Color));
            }

            String team1SecondaryColor = mNode.homeSecondaryColor;
            if (DataUtils.isNotEmpty(team1SecondaryColor)) {
                if (!team1SecondaryColor.startsWith("#")) {
                    team1SecondaryColor = "#".concat(team1SecondaryColor);
                }
                // The secondary colour is drawn as a 4-pixel glow with no offset behind the team
                // text.
                team1.setShadowLayer(4f, 0f, 0f, Color.parseColor(team1SecondaryColor));
            }

            String team2Color = mNode.visitingPrimaryColor;
            if (DataUtils.isNotEmpty(team2Color)) {
                if (!team2Color.startsWith("#")) {
                    team2Color = "#".concat(team2Color);
                }
                team2.setTextColor(Color.parseColor(team2Color));
            }
            String team2SecondaryColor = mNode.visitingSecondaryColor;
            if (DataUtils.isNotEmpty(team2SecondaryColor)) {
                if (!team2SecondaryColor.startsWith("#")) {
                    team2SecondaryColor = "#".concat(team2SecondaryColor);
                }
                team2.setShadowLayer(4f, 0f, 0f, Color.parseColor(team2SecondaryColor));
            }

            if ("Home".equalsIgnoreCase(mNode.getWinner())) {
                // The bold default typeface replaces the custom one set above, so the winning team
                // is shown in the system font.
                team1.setTypeface(Typeface.DEFAULT_BOLD);
            } else if ("Visitor".equalsIgnoreCase(mNode.getWinner())) {
                team2.setTypeface(Typeface.DEFAULT_BOLD);
            }

            TextView text1 = A.fromId(this, R.id.textView1);
            text1.setText(mNode.getTitle());

            TextView text2 = A.fromId(this, R.id.textView2);
            A.setTextOrHide(text2, mNode.getSubname());

            TextView textAddress = A.fromId(this, R.id.text_address);
            A.setTextOrHide(textAddress, mNode.getAddress());

            TextView textTime = A.fromId(this, R.id.text_time);
            A.setTextOrHide(textTime, mNode.getFormattedOnetimeStart());

            RemoteImage image1 = A.fromId(this, R.id.image_team_1);
            BitmapManager.INSTANCE.registerImageListener(image1);
            String imgUrl = BestOfUtils.getGenericImageUrl(mNode.homeImage);
            // The image view is given the URL and registered as a listener before the download is
            // requested, so it can show the bitmap once the download finishes.
            image1.setBitmapUrl(DB.StateType.DUMP, imgUrl);
            RestHelper.INSTANCE.downloadImage(this, imgUrl);

            RemoteImage image2 = A.fromId(this, R.id.image_team_2);
            BitmapManager.INSTANCE.registerImageListener(image2);
            String imgUrl2 = BestOfUtils.getGenericImageUrl(mNode.visitorImage);
            image2.setBitmapUrl(DB.StateType.DUMP, imgUrl2);
            RestHelper.INSTANCE.downloadImage(this, imgUrl2);

            TextView textInfo = A.fromId(this, R.id.text_info);
            // An ongoing game shows "underway", a past game the final label, and any other game
            // its start time, or nothing when there is no start time.
            if (mNode.isOngoingGame()) {
                textInfo.setText(R.string.underway);
            } else if (mNode.isPastGame()) {
                textInfo.setText(R.string.final_label);
            } else {
                A.setTextOrHide(textInfo, mNode.getFormattedOnetimeStart());
            }
        }
    }

    /**
     * Builds one table cell; lengths are in dp scaled by screen density, so at density 2.0 the row
     * is 64 px tall with 20 px of padding on the left and bottom only.
     */
    private TextView getTextView(String text) {
        TextView t = new TextView(this);
        int rowHeight = (int) (32 * A.getDensity(this));
        int padding = (int) (10 * A.getDensity(this));
        t.setPadding(padding, 0, 0, padding);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, rowHeight);
        lp.gravity = Gravity.CENTER_VERTICAL;
        t.setLayoutParams(lp);
        // Opaque dark grey text.
        t.setTextColor(0xff333333);
        t.setText(text);

        return t;
    }

    @Override
    public void onResume() {
        super.onResume();
        ServiceHelper.INSTANCE.startTriggering(this);
        AppRater.INSTANCE.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ServiceHelper.INSTANCE.stopTriggering(this);
        AppRater.INSTANCE.onPause(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Flurry.INSTANCE.startSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Flurry.INSTANCE.endSession(this);
    }

    @Override
    public void onBackPressed() {
        // Leaving with back sets no result, unlike a missing game, which reports 1001.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the two image listeners registered in loadWithPlace.
        RemoteImage image = A.fromId(this, R.id.image_team_1);
        BitmapManager.INSTANCE.unregisterImageListener(image);
        image = A.fromId(this, R.id.image_team_2);
        BitmapManager.INSTANCE.unregisterImageListener(image);
    }

}

/*
 * Shows the details screen for one node. A serialized Launcher or a deep-link URI supplies the
 * node id. load() then reads the node, its campaign nominations, categories and related loyalty
 * cards from the local database in a background job, and its onResult builds the views in a fixed
 * order. loadWithPlace must run first in that order, because it sets mNode and mHolder, which
 * every later loader and click handler reads. Most clicks arrive in the single onClick dispatcher,
 * which branches on the view id. Voting, coupon and stamp-card redemption, and game refreshes
 * change state in the background, then rebuild the affected part of the screen.
 */
package com.alnenor.droid.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alnenor.droid.R;
import com.alnenor.droid.adapter.GalleryAdapter;
import com.alnenor.droid.api.AddToCalendar;
import com.alnenor.droid.api.BarzWorker;
import com.alnenor.droid.api.Flurry;
import com.alnenor.droid.app.AppRater;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.app.BitmapManager;
import com.alnenor.droid.app.DialogManager;
import com.alnenor.droid.data.BarzDB;
import com.alnenor.droid.data.BarzDataUtils;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BarzImage;
import com.alnenor.droid.data.BarzPP2RedeemedCard;
import com.alnenor.droid.data.BarzSettings;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.data.BestOfWorker;
import com.alnenor.droid.data.DB.StateType;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.data.DeviceUuidFactory;
import com.alnenor.droid.data.HandlerResult;
import com.alnenor.droid.data.NomineeData;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.data.RelatedButton;
import com.alnenor.droid.data.menus.BarzMenuBuilder;
import com.alnenor.droid.data.uibuilders.NavigationDrawer;
import com.alnenor.droid.form.BestOfRegLogin;
import com.alnenor.droid.holder.DetailsHolder;
import com.alnenor.droid.holder.NomineeContestHolder;
import com.alnenor.droid.passport.PassportEarnedStamp;
import com.alnenor.droid.passport.PassportQRProcess;
import com.alnenor.droid.passport.PassportView;
import com.alnenor.droid.rest.DoVote;
import com.alnenor.droid.rest.GetBestOfData;
import com.alnenor.droid.rest.GetItemInfo;
import com.alnenor.droid.rest.GetItemInfo.BarzNodeInfo;
import com.alnenor.droid.rest.RestHelper;
import com.alnenor.droid.rest.RestInterfaces;
import com.alnenor.droid.rest.RestStatic;
import com.alnenor.droid.rest.RestStatic.BarzDataType;
import com.alnenor.droid.service.ServiceHelper;
import com.alnenor.droid.social.Social;
import com.alnenor.droid.ui.RemoteImage;
import com.alnenor.droid.ui.RoundedButtonList;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;
import com.alnenor.droid.util.StringHelper;

import io.belvek.android.os.AsyncJob;
import io.belvek.android.os.AsyncNoArgument;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity serves as the click listener for every view registered in loadWithPlace, setupViews
 * and updateLoyaltyCardUI. It also acts as a RestInterfaces.SQLCursorHandler whose handler is the
 * shared static mHandler.
 */
public class ViewNodeDetails extends Activity implements RestInterfaces.SQLCursorHandler, View.OnClickListener {

    /**
     * Carries a category node and its campaign from the background lookup in showCampaignCategory
     * back to the UI thread; either field may be null.
     */
    private static class CategoryInfo {
        public BarzDrupalNode campaign;
        public BarzDrupalNode category;
    }

    /**
     * Serializable builder that travels as an intent extra under the same key that onCreate reads
     * back; an id left at -1 means "not set".
     */
    public static class Launcher implements Serializable {

        /**
         * Left at -1, it makes onCreate fall back to the intent's data URI for the node id.
         */
        public long nodeId = -1;
        /**
         * Left at -1, it makes load search the node's flat categories for a campaign and write the
         * id it finds back into this field.
         */
        public long campaignId = -1;
        /**
         * setNominations moves the nomination whose contest has this id to the top of the list.
         */
        public long categoryId = -1;
        public String page;
        /**
         * Read in onCreate only on the launcher path; the deep-link path returns before the drawer
         * is set up.
         */
        public boolean showNavigationDrawer = false;

        /**
         * Private, so instances come only from prepare or fromNid.
         */
        private Launcher() {
        }

        public static Launcher prepare() {
            return new Launcher();
        }

        public Launcher setNodeId(long nid) {
            nodeId = nid;
            return this;
        }

        public Launcher setCampaignId(long cid) {
            campaignId = cid;
            return this;
        }

        public Launcher setCategoryId(long cid) {
            categoryId = cid;
            return this;
        }

        public Launcher setPage(String page) {
            this.page = page;
            return this;
        }

        public Launcher setShowNavigationDrawer(boolean nd) {
            showNavigationDrawer = nd;
            return this;
        }

        /**
         * The extra key here must stay identical to the one read in onCreate, or the receiving
         * screen finds no launcher and closes; activityClass lets another activity receive the
         * same launcher.
         */
        public void launch(Context context, Class activityClass) {
            Intent i = new Intent(context, activityClass);
            i.putExtra("EXTRA_LAUNCHER@com.alnenor.droid.data", this);
            context.startActivity(i);
        }

        public void launch(Context context) {
            launch(context, ViewNodeDetails.class);
        }

        /**
         * Builds a launcher for a node reached by a deep link. Campaign and category ids stay -1,
         * so load resolves the campaign by itself.
         */
        public static Launcher fromNid(int nid) {
            Launcher launcher = new Launcher();
            launcher.nodeId = nid;
            launcher.page = "barz://externalqr";
            return launcher;
        }
    }

    /**
     * Result of load's background work: the node info, the campaign, the nominee data for that
     * campaign, the categories and the related loyalty cards. Both lists start empty, so the
     * loaders can test them without null checks; campaign and data stay null when no campaign id
     * was found.
     */
    public static class UnifiedNodeInfo {

        BarzDrupalNode campaign;
        List<NomineeData> data;
        public BarzNodeInfo nodeInfo;
        public List<BarzDrupalNode> loyaltyCards = J.newArrayList();
        public List<BarzDrupalNode> categories = J.newArrayList();

        /**
         * Casts nodeInfo.node; load builds this object only after checking that the node is
         * non-null.
         */
        public BarzDrupalNode getNode() {
            return (BarzDrupalNode) nodeInfo.node;
        }
    }

    /**
     * Static, so it is shared by every instance of this screen; the no-argument Handler
     * constructor binds it to the looper of the thread that first initialises the class.
     * getHandler returns it, and addToCalendar passes it on.
     */
    private static Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The caller inside the result is cast to this activity and its dialogs are hidden.
            // The two checks are independent, so a message whose object matches both would do
            // both.
            if (msg.obj instanceof HandlerResult) {
                HandlerResult res = (HandlerResult) msg.obj;
                ViewNodeDetails caller = (ViewNodeDetails) res.caller;
                DialogManager.hideDialogs(caller);
            }
            // Posting back to the same handler queues the Runnable to run later on that handler's
            // thread, instead of running it inside this dispatch.
            if (msg.obj instanceof Runnable) { // To trigger Runnables on the UI thread
                post((Runnable) msg.obj);
            }
        }
    };

    /**
     * Built from this activity's views in loadWithPlace; it stays null until the first load
     * finishes, which is why the menu, back and destroy handlers check it.
     */
    private DetailsHolder mHolder;
    /**
     * The node on display, set in loadWithPlace and replaced when a game refresh in loadFromWeb
     * returns a node.
     */
    private BarzDrupalNode mNode;
    /**
     * Starts from the node's isFollowing in setupViews and is flipped by both the share menu and
     * the follow button.
     */
    private boolean mFollowing;
    private Launcher mLauncher;
    /**
     * Page string taken from the EXTRA_PAGE intent extra; it is passed on to map navigation and to
     * related-list launchers.
     */
    private String mPage;
    /**
     * Images the full gallery opens; with the Morris gallery setting it holds only images that
     * have a galleryUrl.
     */
    private List<BarzImage> mImages;
    private boolean mHideBookmarkButton;
    /**
     * Stays null when the node has no images, or when the Morris gallery finds none with a
     * galleryUrl.
     */
    private GalleryAdapter mGalleryAdapter;
    private List<NomineeData> mNominations = J.newArrayList();
    /**
     * Replaced by the loaded card list in load's onResult before loadLoyaltyCards reads it.
     */
    private List<BarzDrupalNode> mLoyaltyCards = J.newArrayList();
    /**
     * Guards setupViews so the full view build runs once; later reloads only refresh the passport
     * and redemption parts.
     */
    private boolean mSetup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_node_details);

        // Without a usable launcher, the deep-link branch below either builds one from the URI or
        // ends the activity.
        mLauncher = (Launcher) getIntent().getSerializableExtra("EXTRA_LAUNCHER@com.alnenor.droid.data");
        // Without a usable launcher, the node id can come from a deep-link URI with the app's
        // details scheme and an "id" query parameter that is a number; any other link closes.
        if (mLauncher == null || mLauncher.nodeId == -1) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String nativeScheme = getString(R.string.node_details_scheme);
                L.p("Uri: " + uri + ". " + nativeScheme);
                if (nativeScheme.equalsIgnoreCase(uri.getScheme()) && BarzDataUtils.isNumeric(uri.getQueryParameter("id"))) {
                    int nid = Integer.parseInt(uri.getQueryParameter("id"));
                    // Only a non-negative id replaces the launcher.
                    if (nid > -1) {
                        mLauncher = Launcher.fromNid(nid);
                    }
                    // This branch returns before NavigationDrawer.setup, so a deep-linked screen
                    // gets no drawer set up here.
                    load();
                    return;
                }
                finish();
            }
            // Both an absent URI and a URI that fails the scheme or id test end the activity.
            finish();
            return;
        } else {
            load();
        }
        NavigationDrawer.setup(this, mLauncher.showNavigationDrawer);
    }

    /**
     * Shows the nominations when the campaign lookup produced nominee data and hides that view
     * otherwise. The data is copied into mNominations, so later reloads do not share the result's
     * list.
     */
    private void loadBestof(UnifiedNodeInfo info) {
        if (mNominations == null || info.data == null) {
            A.fromId(this, R.id.nominations).setVisibility(View.GONE);
        } else {
            mNominations.clear();
            mNominations.addAll(info.data);
            setNominations(mNominations);
        }
        // With no categories, the categories TextView is left in its layout state.
        if (!info.categories.isEmpty()) { // Load Categories for this Place
            setCategories(info.categories);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1011 is the same request code the stamp button uses when it starts PassportView; after
        // the scanned code is processed, updateLoyaltyCardUI redraws the stamp progress.
        if (requestCode == 1011 && resultCode == RESULT_OK) { // QR Scanner Code
            String qrCode = data.getStringExtra("intentqrdata");

            PassportQRProcess.process(this, qrCode, mNode);

            updateLoyaltyCardUI();
        }
    }

    /**
     * Handles three cases by node type. A location lists its related cards, a loyalty card shows
     * its own reward, stamps, rules and locations, and any other type hides the whole section.
     */
    private void loadLoyaltyCards(UnifiedNodeInfo info) {
        if (info == null || mLoyaltyCards == null) {
            return;
        }
        if (info.getNode().getType() == BarzDataType.LOCATION) {
            // With no related cards, the whole section is hidden; the loop below then adds
            // nothing.
            if (mLoyaltyCards.size() == 0) {
                A.fromId(this, R.id.loyaltycardinfo).setVisibility(View.GONE);
            } else {
                // With related cards, the single-card details are hidden so that only the list of
                // cards remains.
                A.fromId(this, R.id.loyaltycard_reward_desc).setVisibility(View.GONE);
                A.fromId(this, R.id.loyaltycard_stamp_btn).setVisibility(View.GONE);
                A.fromId(this, R.id.loyaltycard_stamps_here).setVisibility(View.GONE);
                A.fromId(this, R.id.loyaltycard_participating).setVisibility(View.GONE);
                // When there are loyalty cards related to this
                // Location Hide some of the details and
                // Do not show scanner icon or earned/scanned stamps
                A.fromId(this, R.id.loyaltycard_participating_location_wrapper).setVisibility(View.GONE);
                A.fromId(this, R.id.loyaltycard_redemption_wrapper).setVisibility(View.GONE);
                A.fromId(this, R.id.loyaltycard_rulesandregs_wrapper).setVisibility(View.GONE);
            }
            // Here list all the loyalty cards related to this location
            LinearLayout loyaltyCardLL = (LinearLayout) findViewById(R.id.loyaltycardlist);
            loyaltyCardLL.removeAllViews(); // a reload after a vote lists the cards again
            for (BarzDrupalNode thisCardNode : mLoyaltyCards) {
                // Setup Stamp images
                PassportQRProcess.downloadStampImages(this, thisCardNode);
                RelativeLayout item = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_view_node_details_loyaltycard, null);
                // The tag lets the click handler below open the card that was tapped.
                item.setTag(thisCardNode);
                TextView tv = (TextView) item.findViewById(R.id.loyaltycard_item_title);
                tv.setText(thisCardNode.getTitle());
                TextView tv1 = (TextView) item.findViewById(R.id.loyaltycard_item_desc);
                tv1.setText(DataUtils.handleDecodings(thisCardNode.getRewardDescription()));
                RemoteImage cardImage = A.fromId(item, R.id.loyaltycard_item_img);
                // The view is registered with BitmapManager before the download is requested;
                // RestHelper then downloads the same url that was set on the view.
                BitmapManager.INSTANCE.registerImageListener(cardImage);
                String url = BestOfUtils.getGenericImageUrl(thisCardNode.getImage());
                cardImage.setBitmapUrl(StateType.DUMP, url);
                RestHelper.INSTANCE.downloadImage(this, url);
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BarzDrupalNode card = (BarzDrupalNode) v.getTag();
                        // Opens another details screen for the card with only its node id, so load
                        // resolves that card's campaign on its own.
                        Launcher.prepare().setNodeId(card.getId()).launch(ViewNodeDetails.this);
                    }
                });
                loyaltyCardLL.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            loyaltyCardLL.invalidate();

        } else if (info.getNode().getType() == BarzDataType.LOYALTYCARD) {
            // Default Loyalty Card
            A.fromId(this, R.id.loyaltycardlist).setVisibility(View.GONE);

            TextView desc = A.fromId(this, R.id.loyaltycard_reward_desc);
            desc.setText(DataUtils.handleDecodings(info.getNode().getRewardDescription()));
            TextView desc1 = A.fromId(this, R.id.loyaltycard_redemption_instructions);

            // Redemption instructions are HTML-unescaped, while the reward text goes through
            // handleDecodings.
            String redemptionInstr = StringHelper.unescapeHTML(info.getNode().getRedemptionInstructions());
            desc1.setText(redemptionInstr);

            // mNode is the same node as info.getNode() here, because loadWithPlace ran earlier in
            // load's onResult.
            String rulesAndRegs = mNode.getRulesAndRegulations();
            if (DataUtils.anyIsNotEmpty(rulesAndRegs)) {
                A.fromId(this, R.id.loyaltycard_rulesandregs_wrapper).setOnClickListener(this);
            } else {
                A.fromId(this, R.id.loyaltycard_rulesandregs_wrapper).setVisibility(View.GONE);
            }

            // Draws the in-progress, earned and redeemed cards from mNode before the stamp button
            // is wired.
            updateLoyaltyCardUI();
            Button stampBtn = (Button) findViewById(R.id.loyaltycard_stamp_btn);
            stampBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), PassportView.class);
                    // The result comes back to onActivityResult under request code 1011.
                    startActivityForResult(intent, 1011);
                }
            });
            // Setup Participating Locations
            String locations = info.getNode().getLocations();
            if (DataUtils.isEmpty(locations)) {
                A.fromId(this, R.id.loyaltycard_participating_location_wrapper).setVisibility(View.GONE);
            } else {
                // Split & find out number of Locations
                int locCnt = info.getNode().getLocations().split("\\|").length;
                TextView partTv = A.fromId(this, R.id.loyaltycard_participating);
                // Set UI
                partTv.setText(locCnt + getResources().getQuantityString(R.plurals.participating_locations, locCnt));
                // Setup Click Listener

                A.fromId(this, R.id.loyaltycard_participating_location_wrapper).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // info is captured by the listener, so the locations list comes from the
                        // node as it was at load time.
                        viewRelatedLocations(info.getNode());
                    }
                });
            }
        } else {
            A.fromId(this, R.id.loyaltycardinfo).setVisibility(View.GONE);
        }
    }

    /**
     * Parses openingHours as a JSON object keyed by two-letter day codes. Each value is an array
     * of ranges with hour and minute ints, and each day gets one table row.
     */
    private void loadOpeningHours(UnifiedNodeInfo info) {
        TableLayout openingHoursTableLayout = A.fromId(this, R.id.opening_hours_table);
        openingHoursTableLayout.removeAllViews(); // a reload after a vote adds the rows again
        BarzDrupalNode node = info.nodeInfo.getNode();
        // With no hours data, the whole wrapper is hidden; invalid JSON instead lands in the outer
        // catch below, which leaves the table empty while the wrapper stays visible.
        if (DataUtils.isEmpty(node.openingHours)) {
            A.fromId(this, R.id.opening_hours_wrapper).setVisibility(View.GONE);
        } else {
            // Dynamically add rows into the table
            LayoutInflater inflater = LayoutInflater.from(this);
            try {

                // Calendar numbers weekdays from 1 (Sunday) to 7 (Saturday), so subtracting 1
                // gives how many places to rotate. A Monday-first locale yields 1, turning the
                // order into mo..sa then su.
                int startDayShifts = Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek() - 1;

                String[] validDays = { "su", "mo", "tu", "we", "th", "fr", "sa" };
                // shift array for other locales if first day of week is not days[0]
                for (int x = 0; x < startDayShifts; x++) {
                    // shift first element to end
                    String tempStr = validDays[0];
                    // System.arraycopy copies overlapping ranges as if through a temporary array,
                    // so shifting left by one within the same array works.
                    System.arraycopy(validDays, 1, validDays, 0, validDays.length - 1);
                    validDays[validDays.length - 1] = tempStr;
                }

                JSONObject object = new JSONObject(node.openingHours);
                for (int x = 0; x < validDays.length; x++) {
                    StringBuilder allHours;
                    try {
                        // A day missing from the object throws, and so does a missing hour or
                        // minute field; either way the catch below shows that whole day as closed.
                        JSONArray dayArray = object.getJSONArray(validDays[x]);
                        allHours = new StringBuilder("");
                        for (int y = 0; y < dayArray.length(); y++) {
                            JSONObject hrsObject = dayArray.getJSONObject(y);
                            int start_hours_hour = hrsObject.getInt("start_hours_hour");
                            int start_hours_minute = hrsObject.getInt("start_hours_minute");
                            int end_hours_hour = hrsObject.getInt("end_hours_hour");
                            int end_hours_minute = hrsObject.getInt("end_hours_minute");
                            // Get params to timeRange
                            allHours.append(start_hours_hour > 12 ? start_hours_hour - 12 : start_hours_hour > 0 ? start_hours_hour : 12).append(":")
                                    .append(start_hours_minute < 10 ? "0" + start_hours_minute : start_hours_minute).append(start_hours_hour >= 12 ? " PM - " : " AM - ")
                                    .append(end_hours_hour > 12 ? end_hours_hour - 12 : end_hours_hour > 0 ? end_hours_hour : 12).append(":")
                                    .append(end_hours_minute < 10 ? "0" + end_hours_minute : end_hours_minute).append(end_hours_hour >= 12 ? " PM" : " AM");
                            // Several ranges on one day appear on separate lines, with no newline
                            // after the last range.
                            if (y < dayArray.length() - 1) {
                                allHours.append("\n");
                            }
                        }
                    } catch (Exception e) {
                        allHours = new StringBuilder(getString(R.string.closed));
                    }
                    TableRow tr = (TableRow) inflater.inflate(R.layout.activity_view_node_details_openinghours_row, null);
                    TextView tv1 = (TextView) tr.findViewById(R.id.openinghour_row_day);
                    // The day label comes from a string resource looked up by name, for example
                    // day_of_week_mo, so the resources must use exactly these codes.
                    tv1.setText(getResources().getIdentifier("day_of_week_" + validDays[x], "string", getPackageName()));
                    TextView tv2 = (TextView) tr.findViewById(R.id.openinghour_row_hours);
                    tv2.setText(allHours.toString());
                    openingHoursTableLayout.addView(tr);
                }
            } catch (Exception e) {
                L.p(e.getMessage());
            }
        }
    }

    /**
     * Rebuilds three groups from mNode and the database: the card in progress, earned cards not
     * yet redeemed, and redeemed cards. Both containers are cleared first, so it can run again
     * after a scan or a redemption.
     */
    private void updateLoyaltyCardUI() {
        // Setup live UI For User Stamps
        LayoutInflater inflater = LayoutInflater.from(this);
        // Load Layout
        LinearLayout loyaltyStampInfoHere = A.fromId(this, R.id.loyaltycard_stamps_here);
        // Remove All Views
        loyaltyStampInfoHere.removeAllViews();
        // Get this card
        View loyaltyDetail = inflater.inflate(R.layout.activity_view_node_details_loyaltycard_state, null);

        // The stamp image appears only on redeemed rows; in-progress rows show stamp progress
        // instead.
        A.fromId(loyaltyDetail, R.id.stampimg).setVisibility(View.GONE);

        TextView tv = (TextView) loyaltyDetail.findViewById(R.id.loyalty_card_title);
        tv.setText(getString(R.string.loyalty_card) + " - " + getString(R.string.in_progress));

        LinearLayout stampsLinearLayout = (LinearLayout) loyaltyDetail.findViewById(R.id.stampLinearLayout);

        PassportQRProcess.loadStampProgress(this, stampsLinearLayout, mNode);

        // Find Stamp Count
        int currentStampCount = BestOfDB.INSTANCE.getStampCount(mNode.getNid());
        // required_stamps is cast to Integer, so the node must hold that value. Completed sets are
        // listed separately as earned cards, so only the remainder counts as progress. For
        // example, 12 stamps with 10 required shows "2 of 10", and exactly 10 shows "0 of 10".
        int requiredStamps = (Integer) mNode.get("required_stamps");
        if (currentStampCount >= requiredStamps) {
            currentStampCount = currentStampCount % requiredStamps;
        }
        TextView tv1 = (TextView) loyaltyDetail.findViewById(R.id.earnedontext);
        tv1.setText(currentStampCount + " of " + requiredStamps + " stamps");

        loyaltyStampInfoHere.addView(loyaltyDetail);
        // Load cards waiting to be redeemed

        List<BarzPP2RedeemedCard> earnedCards = mNode.getEarnedCards();
        // Each earned card's stamp row becomes clickable and holds the card in its tag; onClick
        // matches it by the stampLinearLayout id and offers to redeem it.
        for (BarzPP2RedeemedCard thisCard : earnedCards) {
            loyaltyDetail = inflater.inflate(R.layout.activity_view_node_details_loyaltycard_state, null);

            A.fromId(loyaltyDetail, R.id.stampimg).setVisibility(View.GONE);

            TextView tv2 = (TextView) loyaltyDetail.findViewById(R.id.loyalty_card_title);
            tv2.setText(getString(R.string.loyalty_card) + " - " + getString(R.string.tap_to_redeem));
            LinearLayout stampsLinearLayout1 = (LinearLayout) loyaltyDetail.findViewById(R.id.stampLinearLayout);
            stampsLinearLayout1.setOnClickListener(this);
            stampsLinearLayout1.setTag(thisCard);
            PassportQRProcess.loadStampProgress(this, stampsLinearLayout1, mNode, thisCard);

            TextView tv3 = (TextView) loyaltyDetail.findViewById(R.id.earnedontext);
            SimpleDateFormat barzPassportFormat = new SimpleDateFormat("MMM d, yyyy h:mm:ss a");
            // earnedOn is in seconds, so it is multiplied by 1000L, as a long, to get the
            // milliseconds Date expects.
            tv3.setText("Earned on " + barzPassportFormat.format(new Date(thisCard.getEarnedOn() * 1000L)));
            loyaltyStampInfoHere.addView(loyaltyDetail);
        }
        // Add Views For Cards we've redeemed
        // Setup Stamp Info Here
        LinearLayout loyaltyStampAlreadyRedeemedInfoHere = A.fromId(this, R.id.loyaltycards_redeemed);
        loyaltyStampAlreadyRedeemedInfoHere.removeAllViews();
        // Load Stamps we've already redeemed
        List<BarzPP2RedeemedCard> redeemedCards = mNode.getRedeemedCards();
        // The redeemed container is made visible only when there is something to list; otherwise
        // its visibility is left as it was.
        if (redeemedCards.size() > 0) {
            loyaltyStampAlreadyRedeemedInfoHere.setVisibility(View.VISIBLE);
            boolean isFirst = true;
            for (BarzPP2RedeemedCard thisCard : redeemedCards) {
                loyaltyDetail = inflater.inflate(R.layout.activity_view_node_details_loyaltycard_state, null);
                if (isFirst) {
                    isFirst = false;
                    // INVISIBLE rather than GONE hides the first row's divider while keeping its
                    // space.
                    A.fromId(loyaltyDetail, R.id.topdivider).setVisibility(View.INVISIBLE);
                }
                ImageView stampImg = (ImageView) loyaltyDetail.findViewById(R.id.stampimg);

                PassportQRProcess.loadStampImage(this, stampImg, mNode);

                TextView tv2 = (TextView) loyaltyDetail.findViewById(R.id.loyalty_card_title);
                tv2.setText(getString(R.string.loyalty_card));
                // Redeemed rows hide the stamp progress strip and show the stamp image and the
                // redemption date.
                loyaltyDetail.findViewById(R.id.stampHorizontalScrollView).setVisibility(View.GONE);
                TextView tv3 = (TextView) loyaltyDetail.findViewById(R.id.earnedontext);

                SimpleDateFormat barzPassportFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
                tv3.setText(getString(R.string.redeemed_on) + barzPassportFormat.format(new Date(thisCard.getRedeemedOn() * 1000L)));
                tv3.setGravity(Gravity.LEFT);
                loyaltyStampAlreadyRedeemedInfoHere.addView(loyaltyDetail);
            }
        }
    }

    /**
     * Builds a comma-separated line of category titles in which each title is a link to that
     * category's items.
     */
    private void setCategories(List<BarzDrupalNode> categories) {
        StringBuilder delimitedCategories = new StringBuilder();
        for (BarzDrupalNode category : categories) {
            delimitedCategories.append(category.getTitle());
            delimitedCategories.append(", ");
        }
        if (delimitedCategories.length() > 0) {
            // Drops the trailing ", " left after the last title.
            delimitedCategories.setLength(delimitedCategories.length() - 2);
        }
        // Make each category title a clickable span
        SpannableString str = new SpannableString(delimitedCategories.toString());
        int currentPosition = 0;
        for (final BarzDrupalNode category : categories) {
            ClickableSpan link = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    viewCategoryItems(category);
                }
            };
            // Spans assume the two-character separator above. For example, "Bars" and "Food" give
            // "Bars, Food": span 0–4, then currentPosition 6 and span 6–10.
            int end = currentPosition + category.getTitle().length();
            str.setSpan(link, currentPosition, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentPosition = end + 2;
        }
        TextView cats = A.fromId(this, R.id.view_place_categories);
        cats.setLinksClickable(true);
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick.
        cats.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped span from being tinted.
        cats.setHighlightColor(Color.TRANSPARENT);
        cats.setText(str);
        cats.setVisibility(View.VISIBLE);
    }

    private void viewCategoryItems(BarzDrupalNode category) {
        NodesList.Launcher.prepare().setContainerId(category.getNid()).setDataType(BarzDataType.ALL).setSingleCategory().launch(this);
    }

    /**
     * The card stores locations pipe-separated, while the list launcher takes commas; for example,
     * "12|15" becomes "12,15".
     */
    private void viewRelatedLocations(BarzDrupalNode card) {
        NodesList.Launcher.prepare().setIds(card.getLocations().replace("|", ",")).setDataType(BarzDataType.ALL).launch(this);
    }

    /**
     * Fetches the node again by nid on a background job; execute passes the node, which work reads
     * as this.data.
     */
    private void loadFromWeb(BarzDrupalNode node) {
        AsyncJob<BarzDrupalNode, BarzNodeInfo> async = new AsyncJob<BarzDrupalNode, BarzNodeInfo>() {

            @Override
            public BarzNodeInfo work() {
                return BarzWorker.INSTANCE.getSingleNodeFromWeb(this.data.getNid());
            }

            @Override
            public void onResult(BarzNodeInfo result) {
                // Only mNode, the updating indicator and the refresh button change here. The
                // refresh stores a game's scores, periods, overtime, times and winner (updateNode),
                // none of which this screen shows, so the views built before stay as they are.
                if (result != null) {
                    mNode = (BarzDrupalNode) result.node;
                }
                // The updating indicator is hidden and the refresh button re-enabled whether or
                // not a node came back, which ends the disabled state set in onClick.
                A.fromId(ViewNodeDetails.this, R.id.updating).setVisibility(View.GONE);
                mHolder.refresh.setEnabled(true);
            }
        };
        async.execute(node);
    }

    /**
     * Runs all database work off the UI thread and builds the screen in onResult; doVote calls it
     * again to rebuild after a vote.
     */
    private void load() {
        AsyncNoArgument<UnifiedNodeInfo> async = new AsyncNoArgument<UnifiedNodeInfo>() {

            @Override
            public UnifiedNodeInfo work() {
                GetBestOfData.getRolloverTime();
                L.p("In ViewNodeDetails, loading nid " + mLauncher.nodeId);
                BarzNodeInfo info = BestOfDB.INSTANCE.getNodeInfoById(mLauncher.nodeId);
                UnifiedNodeInfo res = null;
                // A missing node leaves res null, which makes onResult close the screen.
                if (info != null && info.node != null) {
                    BestOfDB.INSTANCE.setRelated(info);
                    GetItemInfo.setItemInfo(info, false, false);
                    res = new UnifiedNodeInfo();
                    res.nodeInfo = info;
                    if (info.node != null) {
                        BarzDrupalNode node = (BarzDrupalNode) info.node;
                        L.p("ViewNodeDetails.mLauncher.campaignId: %d", mLauncher.campaignId);
                        // The campaign found here is written into the launcher, so a reload after
                        // a vote reuses it without searching again.
                        if (mLauncher.campaignId == -1) {
                            mLauncher.campaignId = lookForCurrentCampaign(node);
                        }
                        if (mLauncher.campaignId != -1) {
                            BarzDrupalNode campaign = BestOfDB.INSTANCE.getCampaign(mLauncher.campaignId);
                            res.campaign = campaign;
                            // Nominee data is produced only when a campaign id is known; otherwise
                            // data stays null and loadBestof hides the nominations.
                            res.data = BestOfWorker.getNomineeData(node, campaign);
                        }
                        // Load + apply categories
                        List<BarzDrupalNode> categories = BestOfDB.INSTANCE.getCategoriesByIds(node.getParents());
                        L.p("Got categories. Count: %d for parents: %s", categories.size(), node.getParents());
                        res.categories.addAll(categories);
                        List<BarzDrupalNode> loyaltyCards = BestOfDB.INSTANCE.getRelatedLoyaltyCardsById(node.getNid());
                        res.loyaltyCards.addAll(loyaltyCards);
                    }
                }
                return res;
            }

            // Scans the pipe-separated flat category ids in order and stops at the first one that
            // is a campaign. For example, with "4|17|30", if 17 is a campaign the result is 17 and
            // 30 is never checked; with no match the result is -1.
            private long lookForCurrentCampaign(BarzDrupalNode node) {
                long campaign = -1;
                String flatCats = node.getFlatCategories();
                if (flatCats != null) {
                    String[] flats = flatCats.split("\\|");
                    for (int i = 0; i < flats.length && campaign == -1; i++) {
                        int nId = Integer.parseInt(flats[i]);
                        if (BestOfDB.INSTANCE.isCampaignFromNid(nId)) { // We've found a campaign
                            campaign = Long.parseLong(flats[i]);
                        }
                    }
                }
                return campaign;
            }

            @Override
            public void onResult(UnifiedNodeInfo result) {
                // A missing node closes the screen instead of showing empty views.
                if (result == null) {
                    ViewNodeDetails.this.finish();
                } else {
                    // Must run first: it sets mNode and mHolder, which the calls below read.
                    loadWithPlace(result.nodeInfo);
                    // Assigned before loadLoyaltyCards, which reads this field rather than
                    // result.loyaltyCards.
                    mLoyaltyCards = result.loyaltyCards;

                    { // Check whether the game data needs a refresh
                        BarzDrupalNode game = (BarzDrupalNode) result.nodeInfo.node;
                        // When the game data needs a refresh, the node is fetched afresh in the
                        // background.
                        if (BarzDataUtils.shouldRefreshGameData(game)) {
                            loadFromWeb(game);
                        } else {
                            A.fromId(ViewNodeDetails.this, R.id.loader).setVisibility(View.GONE);
                        }
                    }

                    // Reset Content updated
                    BestOfDB.INSTANCE.updateContentUpdated(mNode.getNid(), false);
                    loadBestof(result);
                    loadLoyaltyCards(result);
                    loadOpeningHours(result);
                    ShowCampaignOrCategory.hideLoader(A.fromId(ViewNodeDetails.this, R.id.loader));
                }
            }
        };
        async.execute();
    }

    /**
     * Takes the node into mNode, binds the view holder, wires the click targets and hands off to
     * setupViews. A null info returns result code 1001 with the original intent and closes the
     * screen.
     */
    private void loadWithPlace(BarzNodeInfo info) {
        if (info == null) {
            setResult(1001, getIntent());
            finish();
        } else {
            mNode = (BarzDrupalNode) info.node;
            mHolder = DetailsHolder.fromActivity(this);
            // The page comes from its own intent extra, not from the launcher's page field.
            mPage = getIntent().getStringExtra("EXTRA_PAGE@com.alnenor.droid.data");
            if (!getResources().getBoolean(R.bool.show_logo_on_details)) {
                A.fromId(this, R.id.logo).setVisibility(View.INVISIBLE);
            }
            if (mNode.getAudios().isEmpty()) {
                mHolder.player.setVisibility(View.GONE);
            } else {
                // If the current place has any associated audio
                mHolder.player.setSource(mNode, StateType.DUMP);
            }
            if (mHideBookmarkButton) {
                mHolder.addToBookmarks.setVisibility(View.GONE);
            }
            // Each of these views is sent to this activity's onClick, which tells them apart by
            // view id.
            A.setOnClickListeners(this, mHolder.buttonPlay, mHolder.buttons, mHolder.related, mHolder.morrisButton, mHolder.passportButton, mHolder.redeemButton, mHolder.refresh, mHolder.follow);
            setupViews(info);
        }
    }

    /**
     * Reads the node's stamp count again for the passport button; with setRedemption the coupon
     * was just redeemed and its redemption controls are set up again.
     */
    private void loadRelations(final boolean checkStampsOnly, final boolean setRedemption) {
        new AsyncNoArgument<BarzNodeInfo>() {

            @Override
            public BarzNodeInfo work() {
                // Rebuilds the info from mNode, so a node replaced by a refresh is the one read.
                BarzNodeInfo info = BarzNodeInfo.fromNode(mNode);
                GetItemInfo.setItemInfo(info, checkStampsOnly, setRedemption);
                return info;
            }

            @Override
            public void onResult(BarzNodeInfo info) {
                // The activity may have closed while the work ran, so no views are touched then.
                if (info == null || isFinishing()) {
                    return;
                }
                // The passport button is shown only when canDoPassport holds, and then its text
                // shows the stamp count.
                if (canDoPassport()) {
                    mHolder.passportButton.setText(getResources().getQuantityString(R.plurals.passport_stamps_count, info.stampsCount, info.stampsCount));
                }
                if (setRedemption) {
                    // lastRedeemed is set to the current time in milliseconds before the info is
                    // handed to setupDealRedemption.
                    info.lastRedeemed = System.currentTimeMillis();
                    mHolder.setupDealRedemption(mNode, info);
                }
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sharing, menu);
        return true;
    }

    @SuppressLint("NewApi")
    private void addToCalendar() {

        // The calendar job gets the shared static handler from getHandler.
        new AddToCalendar(this, getHandler(), mNode).start();
    }

    /**
     * Pauses audio, sets the bitmap used for sharing, then shows the share menu; the selected item
     * comes back to the listener.
     */
    private void showSharingOptions() {
        mHolder.player.pause();
        Social.onSharingOptionSelected listener = new Social.onSharingOptionSelected() {

            @Override
            public void onShareItemSelected(BarzMenuBuilder.BarzMenuType selected) {
                switch (selected) {
                    case Facebook:
                        Social.INSTANCE.handleFacebookSharing(ViewNodeDetails.this, mNode, StateType.DUMP);
                        break;
                    case Twitter:
                        Social.INSTANCE.handleTwitterSharing(ViewNodeDetails.this, mNode, StateType.DUMP);
                        break;
                    case Email:
                        Social.INSTANCE.handleEmailSharing(ViewNodeDetails.this, mNode, StateType.DUMP);
                        break;
                    case AddToCalendar:
                        addToCalendar();
                        break;
                    case Share:
                        A.startSharingIntent(ViewNodeDetails.this, mNode.getTitle(), mNode.getShareText(), BarzApp.INSTANCE.getSocialBitmap());
                        break;
                    case Follow:
                    case Unfollow:
                        // Same toggle as the follow button in onClick: flip the flag, store it,
                        // update the button, then confirm with a toast.
                        mFollowing = !mFollowing;
                        Social.INSTANCE.handleFollow(ViewNodeDetails.this, mNode, mFollowing);
                        Social.INSTANCE.followUnfollow(mFollowing, mNode.canFollow(), mHolder.follow);
                        Toast.makeText(ViewNodeDetails.this, String.format("%s %s", mNode.getTitle(), mFollowing ? getString(R.string.following) : getString(R.string.unfollowing)), Toast.LENGTH_SHORT)
                                .show();
                        break;
                    default:
                        break;
                }
            }
        };
        // The share bitmap is the gallery's cached bitmap when there is one, otherwise the
        // launcher icon; it must be set before showShareOptions.
        Bitmap bmp = null;
        if (mGalleryAdapter != null) {
            bmp = mGalleryAdapter.getCachedBitmap();
        }
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        }
        BarzApp.INSTANCE.setSharingBitmap(bmp);
        Social.INSTANCE.showShareOptions(this, mNode, StateType.DUMP, mFollowing, listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including ones not matched here.
        if (item.getItemId() == R.id.menu_item_share) {
            showSharingOptions();
        } else if (item.getItemId() == R.id.menu_item_common_kill) {
            // mHolder is null until the first load finishes, so the menu may be used before then.
            if (mHolder != null) mHolder.player.pause();
            finish();
            BarzApp.INSTANCE.closeApp(this);
        } else if (item.getItemId() == R.id.menu_item_common_settings) {
            if (mHolder != null) mHolder.player.pause();
            startActivity(new Intent(this, Settings.class));
        }
        return true;
    }

    private void setDateTime() {
        // A date range is shown only when both the start and the end are positive.
        if (mNode.getStartDateTime() > 0 && mNode.getEndDateTime() > 0) {
            mHolder.setButton(R.id.view_event_button_start_end_datetime, R.string.valid_through, DataUtils.parseTimedNodeDate(this, mNode.getStartDateTime(), mNode.getEndDateTime()));
        }
    }

    /**
     * Binds the image strip in one of two modes. With the Morris gallery setting, the strip shows
     * only the first image that has a galleryUrl, and mImages keeps all such images for the full
     * gallery. Otherwise both hold every image.
     */
    private void setGallery() {
        if (mNode.getImages().isEmpty()) {
            mImages = J.newArrayList();
            mHolder.hideImageHolder();
        } else {
            List<BarzImage> list = J.newArrayList();
            if (BarzSettings.INSTANCE.hasMorrisGallery()) {
                mImages = J.newArrayList();
                // For example, images [a without url, b, c] give mImages [b, c] and a strip
                // holding only [b].
                for (BarzImage img : mNode.getImages()) {
                    if (img.galleryUrl != null) {
                        mImages.add(img);
                        if (list.isEmpty()) {
                            list.add(img);
                        }
                    }
                }
                L.p("Morris images: " + mImages.size());
                // Returning here leaves mGalleryAdapter null, which the share menu and the
                // lifecycle methods check for.
                if (mImages.isEmpty()) {
                    mHolder.hideImageHolder();
                    return;
                }
            } else {
                mImages = mNode.getImages();
                list.addAll(mImages);
            }
            mHolder.showMorrisButton(false);
            mGalleryAdapter = new GalleryAdapter(this, list, StateType.DUMP, mNode.getType(), mNode.getId());
            mHolder.gallery.setSpacing(15);
            mHolder.gallery.setAdapter(mGalleryAdapter);
            mHolder.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // With more than one image the full gallery opens at the tapped position; with
                    // one, its bitmap is stored app-wide for viewPhoto to read.
                    if (mImages.size() > 1) {
                        GalleryActivity.show(ViewNodeDetails.this, (ArrayList<BarzImage>) mImages, mNode.getName(), mNode.getSplashPhotoUrl(), StateType.DUMP, mNode.getId(), mNode.getType(), position);
                    } else {
                        Bitmap bmp = mGalleryAdapter.getBitmap(v);
                        BarzApp.INSTANCE.setPoiPictureBitmap(bmp);
                        viewPhoto();
                    }
                }
            });
            // The pager count matches the strip: one item in Morris mode, every image otherwise.
            if (BarzSettings.INSTANCE.hasMorrisGallery()) {
                mHolder.pager.setGallery(mHolder.gallery, 1);
            } else {
                mHolder.pager.setGallery(mHolder.gallery, mNode.getImages().size());
            }
        }
    }

    /**
     * Adds one button per related entry and routes a tap by the entry's type and ids.
     */
    private void setupRelated(BarzNodeInfo info) {
        if (info.hasRelated()) {
            List<RelatedButton> buttons = info.getRelated();
            if (!buttons.isEmpty()) {
                mHolder.related.setVisibility(View.VISIBLE);
                int size = buttons.size();
                for (int i = 0; i < size; i++) {
                    RelatedButton button = buttons.get(i);
                    // Button ids are the index plus 1000, and the click handler subtracts 1000 to
                    // find the entry; campaign and category buttons get no title.
                    mHolder.related.addButton(i + 1000, button.type != BarzDataType.CATEGORY && BarzDataType.CAMPAIGN != button.type ? button.title : null, button.text, true, null, true);
                }
                mHolder.related.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The index is looked up in mNode.getLinkedButtons(), so that list must
                        // keep the same order as info.getRelated().
                        List<RelatedButton> buttons = mNode.getLinkedButtons();
                        RelatedButton button = buttons.get(v.getId() - 1000);
                        L.p("Clicked: " + button);
                        StringBuilder sb = new StringBuilder();
                        int size = button.ids.length;
                        for (int i = 0; i < size; i++) {
                            sb.append(button.ids[i]);
                            if (i < size - 1) {
                                sb.append(',');
                            }
                        }
                        L.p("Showing For IDS: " + button.type + ", " + button.ids.length + ", category ID: " + button.categoryId);
                        String sortForRelatedEventsAndDeals = BarzApp.INSTANCE.getApplicationContext().getString(R.string.sort_for_related_events_and_deals);
                        BarzDB.SortType sortTypeDefault = A.checkSortType(sortForRelatedEventsAndDeals);
                        // Plain related types open a list of their own type, or a single detail.
                        // Campaigns, and categories with a positive categoryId, open the contest
                        // view. Other categories open an ALL-type list or a detail.
                        if (button.type != BarzDataType.CATEGORY && BarzDataType.CAMPAIGN != button.type) {
                            if (sb.toString().contains(",")) {
                                NodesList.Launcher.prepare().setIds(sb.toString()).setPage(mPage).setRawUrl("barz://" + button.type.getLinkName() + "?category_id=" + mNode.getId())
                                        .setDataType(button.type).setSortType(sortTypeDefault).launch(ViewNodeDetails.this);
                            } else {
                                PageInfo pi = new PageInfo(mNode.getTitle(), ViewNodeDetails.this, StateType.DOWNLOAD);
                                PageInfo.parseAndStartLink(ViewNodeDetails.this, pi, "barz://detail?id=" + sb.toString());
                            }

                        } else if (BarzDataType.CAMPAIGN == button.type) {
                            showCampaignCategory(button.categoryId, button.type);
                        } else if (button.categoryId > 0) {
                            showCampaignCategory(button.categoryId, button.type);
                        } else {
                            if (sb.toString().contains(",")) {
                                NodesList.Launcher.prepare().setIds(sb.toString()).setPage(mPage).setRawUrl("barz://" + button.type.getLinkName() + "?category_id=" + mNode.getId())
                                        .setDataType(BarzDataType.ALL).setSortType(sortTypeDefault).launch(ViewNodeDetails.this);
                            } else {
                                PageInfo pi = new PageInfo(mNode.getTitle(), ViewNodeDetails.this, StateType.DOWNLOAD);
                                PageInfo.parseAndStartLink(ViewNodeDetails.this, pi, "barz://detail?id=" + sb.toString());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Looks up the campaign off the UI thread and opens its contests only if it exists.
     */
    private void showContests(final long campaignId) {
        new AsyncNoArgument<BarzDrupalNode>() {

            @Override
            public BarzDrupalNode work() {
                return BestOfDB.INSTANCE.getCampaign(campaignId);
            }

            @Override
            public void onResult(BarzDrupalNode campaign) {
                if (campaign != null) {
                    Contests.show(ViewNodeDetails.this, campaign);
                }
            }
        }.execute();
    }

    private void showCampaignCategory(final long nid, final BarzDataType type) {
        if (L.debug) {
            L.p("Showing Campaign or Category #%d", nid);
        }
        // For a campaign both this and the node lookup below run, so the contests open, and the
        // contest view opens too when the node has a campaign.
        if (type == BarzDataType.CAMPAIGN) {
            showContests(nid);
        }
        new AsyncNoArgument<CategoryInfo>() {

            @Override
            public CategoryInfo work() {
                CategoryInfo ci = new CategoryInfo();
                ci.category = BestOfDB.INSTANCE.getNode(nid);
                if (ci.category != null) { // It can be a campaign
                    ci.campaign = BestOfDB.INSTANCE.getNode(ci.category.getCampaign());
                }
                return ci;
            }

            @Override
            public void onResult(CategoryInfo result) {
                if (result != null) {
                    // The contest view opens only when both the node and its campaign were found.
                    if (result.campaign != null && result.category != null) {
                        ShowContest.show(ViewNodeDetails.this, result.category, result.campaign);
                    }
                }
            }

        }.execute();
    }

    private boolean canDoPassport() {
        return BarzSettings.INSTANCE.hasPassport() && mNode.canDoPassport();
    }

    /**
     * The first call builds every view. Later calls, from loadWithPlace after a reload, only
     * refresh the passport button and the deal redemption.
     */
    private void setupViews(BarzNodeInfo info) {
        if (mSetup) {
            if (canDoPassport()) {
                mHolder.passportButton.setText(getResources().getQuantityString(R.plurals.passport_stamps_count, info.stampsCount, info.stampsCount));
                mHolder.showPassportButton();
            } else {
                mHolder.hidePassportButton();
            }
            mHolder.setupDealRedemption(mNode, info);
            return;
        }
        // Set before the try, so if a step throws, the remaining views stay unbuilt and later
        // reloads do not retry the full build.
        mSetup = true; // Do Once
        try {
            if (BarzSettings.INSTANCE.hasMorrisGallery()) {
                // In Morris mode the play button's icon is the app's thumb bitmap; otherwise the
                // play icon is hidden when the node has no videos.
                mHolder.buttonPlay.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), BarzApp.INSTANCE.getThumbBitmap()), null, null, null);
            } else if (mNode.getVideos().isEmpty()) {
                mHolder.showPlayIcon(false);
            }
            setGallery();

            BarzDataType type = mNode.getType();
            if (BarzDataType.DEAL == type || BarzDataType.EVENT == type) {
                setDateTime();
            }
            if (DataUtils.notEmpty(mNode.getCost())) {
                mHolder.setButton(R.id.view_event_button_cost, R.string.label_cost, mNode.getCost());
            }
            if (mNode.hasLocation()) {
                View v;
                // With no street address the map button shows a generic route label; with one it
                // shows the address.
                if (TextUtils.isEmpty(mNode.getAddress())) {
                    v = mHolder.setButton(R.id.view_place_button_map_directions, R.string.label_map_directions, getString(R.string.view_place_map_route), false, true);
                } else {
                    v = mHolder.setButton(R.id.view_place_button_map_directions, R.string.label_map_directions, mNode.getAddress(), true, true);
                }
                if (v != null) {
                    v.setBackgroundColor(getResources().getColor(R.color.highlight_color));
                }
            }
            mHolder.setButton(R.id.view_place_button_phone_number, R.string.label_phone_number, mNode.getPhoneNumber(), true, true);
            mHolder.setButton(R.id.view_place_button_web_url, R.string.label_website, mNode.getDetailsUrl(), true, true);
            mHolder.setButton(R.id.view_place_button_email, R.string.label_email, mNode.getEmail(), true, true);

            boolean addTwitter = DataUtils.notEmpty(mNode.getTwitterName());
            boolean addFacebook = DataUtils.notEmpty(mNode.getFacebookUrl());
            // The social row is added only if at least one link exists; a missing one is made
            // INVISIBLE so the other keeps its position.
            if (addFacebook || addTwitter) {
                ViewGroup vg = (ViewGroup) View.inflate(this, R.layout.item_social, null);
                if (!addFacebook) {
                    vg.findViewById(R.id.like_button).setVisibility(View.INVISIBLE);
                } else {
                    vg.findViewById(R.id.like_button).setOnClickListener(this);
                }
                if (!addTwitter) {
                    vg.findViewById(R.id.follow_button).setVisibility(View.INVISIBLE);
                } else {
                    vg.findViewById(R.id.follow_button).setOnClickListener(this);
                }
                vg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mHolder.setButton(vg);
            }
            mHolder.buttonPlay.setText(mNode.getName());
            if (DataUtils.isEmpty(mNode.getDescription())) {
                mHolder.descriptionSection.setVisibility(View.GONE);
            } else {
                BarzEngine.setDescription(mHolder.webDescription, mNode, getResources().getColor(R.color.highlight_color));
                // Links tapped inside the description go to A.handleHtmlLink instead of loading in
                // the WebView.
                mHolder.webDescription.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return A.handleHtmlLink(ViewNodeDetails.this, url, false);
                    }
                });
            }

            setupRelated(info);

            if (BarzSettings.INSTANCE.hasPassport() && mNode.canDoPassport()) {
                mHolder.passportButton.setText(getResources().getQuantityString(R.plurals.passport_stamps_count, info.stampsCount, info.stampsCount));
                mHolder.showPassportButton();
            } else {
                mHolder.hidePassportButton();
            }
            // mFollowing starts from the node's stored state; the follow controls then flip it.
            mFollowing = mNode.isFollowing();
            Social.INSTANCE.followUnfollow(mFollowing, mNode.canFollow(), mHolder.follow);

            mHolder.setupDealRedemption(mNode, info);
            mHolder.setSubnameText(mNode);
            // Runs after every button has been set, so it can see whether any were added.
            mHolder.hideIfNoButtons();

            if (RestStatic.BarzDataType.LINK == type) {
                mHolder.showLinkDetail(mNode.getInternalUrl());
                mHolder.linkNodeWrapper.setOnClickListener(this);
            }
            DialogManager.hideDialogs(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void playVideo() {
        // Only the first video is played.
        if (!mNode.getVideos().isEmpty()) {
            String dir = DataUtils.directoryFromDataType(mNode.getType());
            PlayVideo.playVideo(this, mNode.getVideos().get(0).videoUrl, StateType.DUMP, dir);
        }
    }

    public void viewPhoto() {
        // Opens the picture only if a bitmap was stored app-wide first, as the gallery handlers
        // do.
        if (BarzApp.INSTANCE.getPoiPictureBitmap() != null) {
            ViewPicture.show(this, StateType.DUMP, mNode.getType(), mNode.getId());
        }
    }

    /**
     * Single dispatcher for every view registered with this activity; most branches pause the
     * audio player before leaving the screen.
     */
    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        if (viewId == R.id.stampLinearLayout) {
            // The tag is the earned card attached in updateLoyaltyCardUI.
            final BarzPP2RedeemedCard card = (BarzPP2RedeemedCard) v.getTag();
            // Do you really want to redeem now? Y/N
            Runnable redeemRunnable = new Runnable() {

                @Override
                public void run() {
                    // After redeeming, the UI is rebuilt so the card moves from the earned group
                    // to the redeemed group.
                    card.redeem();
                    updateLoyaltyCardUI();
                    PassportEarnedStamp.show(ViewNodeDetails.this, mNode.getNid(), card.getStampCount(), true, "");

                    // Update Flurry
                    Flurry.INSTANCE.newEvent(Flurry.FlurryEvent.barz_passport_cardredeemed).setParam("loyaltyCard", Flurry.getObjectUrl(mNode))
                            .setParam("cardEarnedOn", Flurry.getISO8601Date(System.currentTimeMillis()))
                            .setParam("userToken", DeviceUuidFactory.getDeviceUUIDFromContext(ViewNodeDetails.this)).fire();

                }
            };

            // The redemption runs only if the user confirms; cancel does nothing.
            DialogManager.showSimpleOkCancelDialog(this, getString(R.string.redeem_now),
                    getString(R.string.redeem_instructions, getString(R.string.redeem_now), getString(R.string.cancel)), getString(R.string.cancel), getString(R.string.redeem_now) + "?",
                    redeemRunnable, null);

        } else if (viewId == R.id.loyaltycard_rulesandregs_wrapper) {
            // The rules text is passed to the dialog activity as its "message" extra.
            Intent intent = new Intent(this, DialogActivity.class);
            intent.putExtra("message", mNode.getRulesAndRegulations());
            startActivity(intent);
        } else if (viewId == R.id.view_item_related) {
            mHolder.player.pause();
        } else if (viewId == R.id.view_place_button_email) {
            mHolder.player.pause();
            BarzEngine.sendEmail(this, mNode);
        } else if (viewId == R.id.view_place_play) {
            mHolder.player.pause();
            playVideo();
        } else if (viewId == R.id.view_place_button_web_url) {
            // Nothing happens when the node has no web url.
            if (DataUtils.notEmpty(mNode.getDetailsUrl())) {
                mHolder.player.pause();
                String from = PageInfo.linkFromPlace(mNode);
                Flurry.INSTANCE.newEvent(Flurry.FlurryEvent.barz_ui_transition).setParam("path", PageInfo.pathFromData(mNode.getDetailsUrl(), from)).setParam("destination", mNode.getDetailsUrl())
                        .fire();
                BarzEngine.viewURL(this, mNode);
            }
        } else if (viewId == R.id.view_place_button_phone_number) {
            mHolder.player.pause();
            BarzEngine.callNumber(this, mNode);
        } else if (viewId == R.id.view_place_button_map_directions) {
            mHolder.player.pause();
            BarzEngine.navigate(this, mNode, StateType.DUMP, mPage);
        } else if (viewId == R.id.follow_button) {
            mHolder.player.pause();
            Flurry.INSTANCE.newEvent(Flurry.FlurryEvent.barz_twitter_follow).setParam("twitter_name", mNode.getTwitterName()).fire();
            Social.INSTANCE.followTwitterIntent(this, mNode.getTwitterName());
        } else if (viewId == R.id.like_button) {
            mHolder.player.pause();
            Flurry.INSTANCE.newEvent(Flurry.FlurryEvent.barz_facebook_like).setParam("facebook_url", mNode.getFacebookUrl()).fire();
            Social.INSTANCE.likeOnFacebook(this, mNode.getFacebookUrl());
        } else if (viewId == R.id.morris_gallery_button) {
            // The gallery opens at the first image when there are several; otherwise the strip's
            // cached bitmap is shown on its own.
            if (mImages.size() > 1) {
                GalleryActivity.show(this, (ArrayList<BarzImage>) mImages, mNode.getName(), mNode.getSplashPhotoUrl(), StateType.DUMP, mNode.getId(), mNode.getType(), 0);
            } else {
                Bitmap bmp = mGalleryAdapter.getCachedBitmap();
                BarzApp.INSTANCE.setPoiPictureBitmap(bmp);
                viewPhoto();
            }
        } else if (viewId == R.id.passport_button) {
            mHolder.player.pause();
            PassportView.showPassport(this, mNode);
        } else if (viewId == R.id.redeem_button) {
            redeemCoupon();
        } else if (viewId == R.id.refresh) {
            // The button is disabled and the indicator shown until loadFromWeb's onResult undoes
            // both.
            if (BarzDataUtils.shouldRefreshGameData(mNode)) {
                v.setEnabled(false);
                A.fromId(this, R.id.updating).setVisibility(View.VISIBLE);
                loadFromWeb(mNode);
            }
        } else if (viewId == R.id.link_node_wrapper) {
            // The link target is the text that showLinkDetail put into linkNodeDetail.
            String internalUrl = (String) mHolder.linkNodeDetail.getText();
            PageInfo pi = new PageInfo(internalUrl, this, StateType.DOWNLOAD);
            PageInfo.parseAndStartLink(this, pi, internalUrl);
        } else if (viewId == R.id.view_place_follow) {
            mFollowing = !mFollowing;
            Social.INSTANCE.handleFollow(this, mNode, mFollowing);
            Social.INSTANCE.followUnfollow(mFollowing, mNode.canFollow(), mHolder.follow);
            Toast.makeText(this, String.format("%s %s", mNode.getTitle(), mFollowing ? getString(R.string.following) : getString(R.string.unfollowing)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation, then shows a coupon code, records the redemption and refreshes the
     * redemption controls.
     */
    private void redeemCoupon() {
        Runnable onOk = new Runnable() {

            @Override
            public void run() {
                // A UUID string starts with 8 hex digits before its first hyphen, so the code is
                // always 8 hex characters; Locale.ENGLISH keeps the uppercasing independent of the
                // device language.
                String coupon_code = UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ENGLISH);
                String title = getString(R.string.coupon_alert_redeem_title, mNode.getName());
                String text = "Code: " + coupon_code + "\n\n" + getString(R.string.coupon_alert_redeem_msg);
                DialogManager.showSimpleInfoDialog(ViewNodeDetails.this, title, text, R.string.redemption_complete_alert_button_label);
                // Runs loadRelations in its redemption mode, so the redemption controls are set up
                // again.
                loadRelations(true, true);
                // Update Flurry
                Flurry.INSTANCE.newEvent(Flurry.FlurryEvent.barz_coupon_redemption).setParam("object ", PageInfo.linkFromPlace(mNode)).setParam("coupon_code", coupon_code).fire();
                // Set last redeemed DB
                BarzApp.INSTANCE.getDB().insertLastRedeemed(mNode.getUUID());

                // A non-zero coupon-reuse value hides the redemption controls after this
                // redemption.
                if (mNode.getCouponReuse() != 0) {
                    mHolder.hideRedemption();
                }
            }
        };
        DialogManager.showSimpleOkCancelDialog(this, getString(R.string.redeem), getString(R.string.redeem_alert_msg), getString(android.R.string.cancel), getString(R.string.redeem_this_coupon_now_),
                onOk, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        ServiceHelper.INSTANCE.startTriggering(this);
        AppRater.INSTANCE.onResume(this);
        if (mGalleryAdapter != null) {
            mGalleryAdapter.onResume();
        }
        // mNode is null until the first load finishes; later resumes, such as a return from the
        // passport, refresh the stamp count.
        if (mNode != null) {
            loadRelations(true, false);
        }
    }

    @Override
    public void onPause() {
        // Mirrors onResume: stops the service triggering, pauses the rater and pauses the gallery
        // adapter.
        super.onPause();
        ServiceHelper.INSTANCE.stopTriggering(this);
        AppRater.INSTANCE.onPause(this);
        if (mGalleryAdapter != null) {
            mGalleryAdapter.onPause();
        }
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
        if (mHolder != null) {
            // Stops playback, not just pauses it, before the screen closes.
            mHolder.player.stop();
        }
        finish();
    }

    @Override
    public void onDestroy() {
        if (mHolder != null) {
            mHolder.destroy();
        }
        // The adapter is closed and dropped, so later null checks skip it.
        if (mGalleryAdapter != null) {
            mGalleryAdapter.close();
            mGalleryAdapter = null;
        }
        if (mImages != null) {
            mImages.clear();
        }
        super.onDestroy();
        // The two team image views are unregistered from BitmapManager after super.onDestroy;
        // findViewById still reaches the content view at that point.
        RemoteImage imgH = A.fromId(this, R.id.image_team_1);
        BitmapManager.INSTANCE.unregisterImageListener(imgH);
        RemoteImage imgV = A.fromId(this, R.id.image_team_2);
        BitmapManager.INSTANCE.unregisterImageListener(imgV);
    }

    /**
     * Casts the vote off the UI thread behind a busy dialog, then reloads the whole screen
     * whatever the outcome.
     */
    private void doVote(final NomineeData data) {
        if (data != null) {
            AsyncNoArgument<DoVote.VoteResult> async = new AsyncNoArgument<DoVote.VoteResult>() {

                @Override
                public DoVote.VoteResult work() {
                    boolean canCast = data.canCast();
                    int status = data.getStatus();
                    L.p("Can cast? " + canCast + ", status: " + status);
                    // The vote carries the contest's local voting timestamp along with the user
                    // and node ids.
                    return DoVote.vote(canCast, mNode.getNid(), data.contest.getNid(), BestOfUtils.getUserId(), status, data.contest.localVotingTimestamp);
                }

                @Override
                public void onBeforeExecute() {
                    DialogManager.showSimpleBusyDialog(ViewNodeDetails.this, R.string.busy_title, R.string.busy_posting_vote);
                }

                @Override
                public void onResult(DoVote.VoteResult result) {
                    DialogManager.hideDialogs(ViewNodeDetails.this);
                    // Any response code above 299 shows the result's error message; the reload
                    // still runs.
                    if (result.responseCode > 299) {
                        DialogManager.showSimpleInfoDialog(ViewNodeDetails.this, getString(R.string.error), result.getPossibleErrorMessage());
                    }
                    // The reload builds fresh nomination views, so the vote button disabled on
                    // touch comes back enabled.
                    load(); // Reload data
                }
            };
            async.execute();
        }
    }

    public static boolean checkLoginStatus(final Activity context) {
        return checkLoginStatus(context, null);
    }

    /**
     * Returns true when the caller must not go on. A logged-in user gets false. Otherwise, if a
     * dialog is already showing, the call blocks without another prompt; if not, a prompt offers
     * the login form through OK and calls onCancel on cancel.
     */
    public static boolean checkLoginStatus(final Activity context, Runnable onCancel) {
        boolean isLogged = BestOfUtils.isLoggedIn();
        boolean blocked = false;
        if (!isLogged) {
            if (DialogManager.isDisplayingDialog(context)) {
                blocked = true;
            } else {
                Runnable onOk = new Runnable() {

                    @Override
                    public void run() {
                        BestOfRegLogin.displayForm(context, false, false);
                    }
                };
                DialogManager.showSimpleOkCancelDialog(context, context.getString(android.R.string.ok), context.getString(R.string.bestof_vote_login_prompt), context.getString(android.R.string.cancel),
                        null, onOk, onCancel);
                blocked = true;
            }
        }
        return blocked;
    }

    /**
     * Builds one contest view per nomination, with dividers between them, in an order that puts
     * the contest matching mLauncher.categoryId first.
     */
    private void setNominations(List<NomineeData> list) {
        if (list != null) {
            List<NomineeData> reordered = J.newArrayList();
            List<NomineeData> other = J.newArrayList();
            L.p("Filtering for " + mLauncher.categoryId);
            for (NomineeData data : list) {
                // For example, categoryId 7 and contests [3, 7, 9] give [7, 3, 9]; the others keep
                // their original order.
                if (data.contest != null && data.contest.getNid() == mLauncher.categoryId) {
                    reordered.add(data);
                } else {
                    other.add(data);
                }
            }
            reordered.addAll(other);
            L.p("Settings nominations: " + list.size());
            int size = list.size();
            if (mHolder.nominations.getChildCount() > 0) {
                mHolder.nominations.removeAllViews(); // List is not empty: get rid of previous views
            }
            for (int i = 0; i < size; i++) {
                NomineeData nomineeData = reordered.get(i);
                View contest = View.inflate(this, R.layout.__item_nominee_contest, null);
                NomineeContestHolder holder = NomineeContestHolder.fromView(contest);
                // The activity is also set as the vote button's click listener, but the voting
                // itself happens in the touch listener below.
                A.setOnClickListeners(this, holder.vote);
                holder.vote.setTag(nomineeData);
                holder.vote.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // On release the login check runs first; if blocked, the event is consumed
                        // and no vote is sent. Otherwise the button is disabled and the vote sent,
                        // and returning false lets normal click handling go on.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (checkLoginStatus(ViewNodeDetails.this)) {
                                return true;
                            }
                            NomineeData data = (NomineeData) v.getTag();
                            v.setEnabled(false);
                            doVote(data);
                        }
                        return false;
                    }
                });
                holder.setValues(nomineeData);
                mHolder.nominations.addView(contest);
                // Dividers go between items, never after the last.
                if (i < size - 1) {
                    mHolder.nominations.addView(RoundedButtonList.getDividerView(this));
                }
            }
        }
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean canAcceptHandlerResult() {
        // Always false for this screen.
        return false;
    }

    @Override
    public HandlerResult buildHandlerResult(Object result) {
        // Wraps the result with this activity as caller, which mHandler casts back to
        // ViewNodeDetails.
        return HandlerResult.make(this, result);
    }
}

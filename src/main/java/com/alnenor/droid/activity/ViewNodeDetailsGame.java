/*
 * Shows one game: a summary header with both teams, the period and the scores, above four tabs
 * holding a score table, text details, a location map and a photo gallery. onCreate takes the node
 * id from the launcher extra or from a deep link, then load reads the game, its categories and
 * both team nodes from the local database on a background job. setupGame then builds every tab
 * from those fields on the UI thread. When shouldRefreshGameData says so, from load or from the
 * refresh button, loadFromWeb fetches the node again and setupGame rebuilds everything. The tab
 * buttons swap the prebuilt layouts into gamesDetailsWrapper, and the lifecycle methods forward
 * their calls to the MapView and the gallery adapter.
 */
package com.alnenor.droid.activity;

import static com.alnenor.droid.data.DataUtils.generateAcronym;
import static com.alnenor.droid.data.DataUtils.isEmpty;
import static com.alnenor.droid.data.DataUtils.isNotEmpty;
import static com.alnenor.droid.util.A.fromId;
import static com.alnenor.droid.util.J.firstNonEmpty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alnenor.droid.R;
import com.alnenor.droid.activity.ViewNodeDetails.Launcher;
import com.alnenor.droid.adapter.GalleryAdapter;
import com.alnenor.droid.api.AddToCalendar;
import com.alnenor.droid.api.BarzWorker;
import com.alnenor.droid.api.Flurry;
import com.alnenor.droid.app.AppRater;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.app.BitmapManager;
import com.alnenor.droid.app.DialogManager;
import com.alnenor.droid.data.BarzDataUtils;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BarzImage;
import com.alnenor.droid.data.BarzSettings;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.data.DB.StateType;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.data.HandlerResult;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.data.menus.BarzMenuBuilder.BarzMenuType;
import com.alnenor.droid.data.uibuilders.NavigationDrawer;
import com.alnenor.droid.form.BestOfRegLogin;
import com.alnenor.droid.rest.GetItemInfo.BarzNodeInfo;
import com.alnenor.droid.rest.RestHelper;
import com.alnenor.droid.rest.RestInterfaces.SQLCursorHandler;
import com.alnenor.droid.rest.RestStatic.BarzDataType;
import com.alnenor.droid.service.ServiceHelper;
import com.alnenor.droid.social.Social;
import com.alnenor.droid.social.Social.onSharingOptionSelected;
import com.alnenor.droid.ui.GalleryPager;
import com.alnenor.droid.ui.RemoteImage;
import com.alnenor.droid.ui.SafeTypefaces;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.MapActivity;

import io.belvek.android.os.AsyncJob;
import io.belvek.android.os.AsyncNoArgument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for the tabs, the team header, the detail rows and the social
 * buttons, and as the map-ready callback for the location tab. As a SQLCursorHandler it hands out
 * the shared static handler, which hides this activity's dialogs.
 */
public class ViewNodeDetailsGame extends MapActivity implements SQLCursorHandler, OnClickListener,
		OnMapReadyCallback {

	/**
	 * Read from R.bool.visitor_first in onCreate. When true, the visiting team takes slot 1 (the
	 * views with the team_1 ids) and the home team takes slot 2; onClick uses the same mapping to
	 * choose which team a header tap opens.
	 */
	private boolean visitorOnTopAndLeft = false;

	/**
	 * Holds nodeId and showNavigationDrawer. It comes from the intent extra, or from
	 * Launcher.fromNid when the screen is opened by a deep link; a nodeId of -1 means no node.
	 */
	private Launcher mLauncher;
	/**
	 * Written on a background thread by load or loadFromWeb and read by every UI builder, so it is
	 * null until the first background job returns; setupGame finishes the activity if it is still
	 * null.
	 */
	private BarzDrupalNode mNode;
	/**
	 * Parent categories of the game; getDetails reads its size, so it must be set before setupGame
	 * runs.
	 */
	private List<BarzDrupalNode> mCategories;
	/**
	 * The gallery list built by getGallery: the game's images, then the home team's extras, then
	 * the visiting team's extras.
	 */
	private List<BarzImage> mImages;

	/**
	 * Looked up by id in the local database after the game node is read; either one is null when
	 * that team is not stored, which getGallery allows for.
	 */
	private BarzDrupalNode homeTeamNode;
	private BarzDrupalNode visitingTeamNode;
	/**
	 * Page extra that onClick passes on to BarzEngine.navigate.
	 */
	private String mPage;

	/**
	 * Static, so every instance shares it: setupGameSummaryUI sets it from the node, and the
	 * Follow and Unfollow share options flip it. It holds the value of whichever summary was
	 * filled last.
	 */
	private static boolean mFollowing;

	/**
	 * llOverview, llDetail and llPhotos are inflated again on each setupGame run. llLocation is
	 * found once in the activity layout and then reused.
	 */
	LinearLayout gamesDetailsWrapper, llOverview, llDetail, llLocation, llPhotos;

	/**
	 * Each tab button's child 0 must be an ImageView and child 1 a TextView, because
	 * setGamesTabDrawable casts them that way.
	 */
	LinearLayout btnOverview, btnDetail, btnLocation, btnPhotos;
	/**
	 * Disabled by onClick while a web refresh runs; loadFromWeb's onResult enables it again.
	 */
	ImageButton refresh;
	/**
	 * A MapView needs each activity lifecycle call forwarded to it, which is done in onCreate,
	 * onResume, onPause, onLowMemory, onSaveInstanceState and onDestroy.
	 */
	private MapView mMapView;

	/**
	 * Two flows are handled. A launcher with a real node id loads the node and sets up the
	 * navigation drawer. Otherwise the intent data is treated as a deep link. Any other intent
	 * closes the screen without loading anything.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // Always call the superclass first
		setContentView(R.layout.activity_view_node_details_game);



		// The Maps library must be initialized before the MapView is created and before
		// CameraUpdateFactory is used in onMapReady.
		MapsInitializer.initialize(this);
		mLauncher = (Launcher) getIntent().getSerializableExtra("EXTRA_LAUNCHER@com.alnenor.droid.data");

		mPage = getIntent().getStringExtra("EXTRA_PAGE@com.alnenor.droid.data");

		btnOverview = fromId(this, R.id.tab_btn_overview);
		btnDetail = fromId(this, R.id.tab_btn_detail);
		btnLocation = fromId(this, R.id.tab_btn_location);
		btnPhotos = fromId(this, R.id.tab_btn_photos);

		gamesDetailsWrapper = fromId(this, R.id.game_details_wrapper);

		// The refresh button starts visible and enabled; a click does anything only when the node
		// is due for a refresh.
		refresh = (ImageButton) findViewById(R.id.refresh);
		refresh.setVisibility(View.VISIBLE);
		refresh.setEnabled(true);
		refresh.setOnClickListener(this);

		visitorOnTopAndLeft = getResources().getBoolean(R.bool.visitor_first);

		A.setOnClickListeners(this, btnOverview, btnDetail, btnLocation, btnPhotos);

		// The MapView must receive onCreate, with the saved state, from the activity's own
		// onCreate.
		mMapView = (MapView) findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);

		if (mLauncher != null && mLauncher.nodeId != -1) {
			// usual flow

			load();
		} else {
			// Deep link path, taken when there is no usable launcher.
			Uri uri = getIntent().getData();
			if (uri != null) {
				String nativeScheme = getString(R.string.node_details_scheme);
				L.p("Uri: " + uri + ". " + nativeScheme);

				// A deep link must use the node_details_scheme scheme and carry a numeric id query
				// parameter; any other link closes the screen.
				if (nativeScheme.equalsIgnoreCase(uri.getScheme()) && BarzDataUtils.isNumeric(uri.getQueryParameter("id"))) {
					// Only a non-negative id replaces the launcher. For example, id=42 gives
					// Launcher.fromNid(42) before load runs.
					int nid = Integer.parseInt(uri.getQueryParameter("id"));
					if (nid > -1)
						mLauncher = Launcher.fromNid(nid);

					// Returns before the navigation drawer below is set up.
					load();
					return;
				}
				// Reached when the scheme or the id does not match, so an unrecognised link closes
				// the screen.
				finish();
			}
			// cannot recognize the flow, bail out!
			finish();
			return;
		}

		// Runs only in the usual launcher flow, because the deep link path returns earlier.
		NavigationDrawer.setup(this, mLauncher.showNavigationDrawer);

	}

	/**
	 * Refetches the game from the web by its nid on a background job, then reloads the categories
	 * and team nodes from the local database the same way load does. It writes the same fields
	 * that load writes. On success the whole screen is rebuilt; on failure only the spinner is
	 * hidden.
	 */
	private void loadFromWeb(final BarzDrupalNode data) {
		AsyncJob<BarzDrupalNode, BarzDrupalNode> async = new AsyncJob<BarzDrupalNode, BarzDrupalNode>() {

			@Override
			public BarzDrupalNode work() {
				BarzNodeInfo barzNodeInfo = BarzWorker.INSTANCE.getSingleNodeFromWeb(
						data.getNid());
				// A failed fetch returns before any field is touched, so the previous game data
				// stays in place.
				if (barzNodeInfo == null)
					return null;

				mNode = (BarzDrupalNode) barzNodeInfo.node;
				// Categories and teams are taken from the freshly fetched node, so a change on the
				// web to the parents or team ids shows up after the rebuild.
				mCategories = BestOfDB.INSTANCE.getCategoriesByIds(mNode.getParents());

				if (mNode != null) {
					homeTeamNode = BestOfDB.INSTANCE.getNode(mNode.getHomeTeamId());
					visitingTeamNode = BestOfDB.INSTANCE.getNode(mNode.getVisitingTeamId());
				}

				return mNode;
			}

			@Override
			public void onResult(BarzDrupalNode result) {
				L.p("Calling setupGame() from loadFromWeb()");
				// A failed web fetch leaves the screen as it was before the refresh. A successful
				// one rebuilds all tabs through setupGame.
				refresh.setEnabled(true);
				if (result != null)
					setupGame();
				else
					fromId(ViewNodeDetailsGame.this, R.id.loader).setVisibility(View.INVISIBLE);
			}
		};

		async.execute(data);
	}

	/**
	 * Reads the game by mLauncher.nodeId from the local database off the UI thread; mLauncher must
	 * therefore be set before this is called. onResult builds the screen, may start a web refresh
	 * and records the node as seen.
	 */
	private void load() {
		AsyncNoArgument<BarzDrupalNode> async = new AsyncNoArgument<BarzDrupalNode>() {

			@Override
			public BarzDrupalNode work() {
				BarzNodeInfo barzNodeInfo = BestOfDB.INSTANCE.getNodeInfoById(
						mLauncher.nodeId);
				if (barzNodeInfo == null)
					return null;

				mNode = (BarzDrupalNode) barzNodeInfo.node;
				// getParents is called before the null check below, so the node read from the
				// database is expected to be non-null here.
				mCategories = BestOfDB.INSTANCE.getCategoriesByIds(mNode.getParents());

				if (mNode != null) {
					homeTeamNode = BestOfDB.INSTANCE.getNode(mNode.getHomeTeamId());
					visitingTeamNode = BestOfDB.INSTANCE.getNode(mNode.getVisitingTeamId());
				}

				return mNode;
			}

			@Override
			public void onResult(BarzDrupalNode result) {
				L.p("Calling setupGame() from load()");
				// setupGame finishes the activity when mNode is null; nothing more is done then.
				setupGame();
				if (mNode == null)
					return;
				// When a web refresh is started, setupGame runs a second time once loadFromWeb
				// returns.
				if (BarzDataUtils.shouldRefreshGameData(mNode))
					loadFromWeb(mNode);

				// Runs right after the refresh is started, without waiting for loadFromWeb to
				// finish.
				BestOfDB.INSTANCE.updateContentUpdated(mNode.getNid(), false);
			}
		};

		async.execute();
	}

	/**
	 * Runs on the UI thread and may run twice, once from load and again after a web refresh. Each
	 * run builds new overview, detail and photo layouts, so the old ones are replaced rather than
	 * appended to. The location layout is reused and filled again.
	 */
	private void setupGame() {
		final View loadingSpinner = findViewById(R.id.loader);
		loadingSpinner.setVisibility(View.VISIBLE);
		if(mNode==null){
			L.p("Could not open because node is null");
			finish();
			return;
		}

		// The logo is hidden when the show_logo_on_details resource is false.
		if (!getResources().getBoolean(R.bool.show_logo_on_details))
			fromId(this, R.id.logo).setVisibility(View.INVISIBLE);

		// Passing this as the listener makes header taps reach onClick, which opens the tapped
		// team.
		setupGameSummaryUI(this, this, findViewById(android.R.id.content), mNode);


		LayoutInflater inflater = getLayoutInflater();
		llOverview = (LinearLayout) inflater.inflate(
				R.layout.activity_view_node_details_game_overview, null);
		getOverview(llOverview);

		llDetail = (LinearLayout) inflater
				.inflate(R.layout.activity_view_node_details_game_detail, null);
		getDetails(llDetail);

		// Looked up once from the activity layout; a later setupGame run fills the same view
		// again.
		if (null == llLocation) {
			llLocation = (LinearLayout) findViewById(R.id.activity_view_node_details_game_location);
		}
		getLocation(llLocation);

		llPhotos = (LinearLayout) inflater
				.inflate(R.layout.activity_view_node_details_game_photos, null);
		getGallery(llPhotos);

		// Triggers onClick for the overview tab, which puts the newly built llOverview into the
		// wrapper and highlights that tab. This replaces any layout left there by a previous run.
		btnOverview.performClick();
		loadingSpinner.setVisibility(View.INVISIBLE);


	}


	/**
	 * True only when the node reports an ongoing game and both the winner and the home score are
	 * empty. For example, an ongoing game with a home score of "3" returns false, and the header
	 * then shows the ongoing label instead of a period number.
	 */
	public static boolean isOngoingGame(BarzDrupalNode mNode) {
		return mNode.isOngoingGame() && isEmpty(mNode.getWinner())
				&& isEmpty(mNode.getHomeScore());
	}

	/**
	 * Fills the game summary header (date, period, team logos or acronyms, names and scores).
	 * If a listener is given, it is registered on the team logos, acronyms and names.
	 */
	public static void setupGameSummaryUI(Context mCtx, OnClickListener mListener, View mView,
																				BarzDrupalNode mNode) {

		// Read from resources again because this static method has no access to the instance
		// field.
		boolean visitorOnTopAndLeft = mCtx.getResources().getBoolean(R.bool.visitor_first);
		String text = DataUtils.formatDateLongForGame(mNode.getOnetimeStart());
		// Sets the shared follow state from the node each time a summary is filled.
		mFollowing = mNode.isFollowing();

		TextView gameDateTime = fromId(mView, R.id.item_place_distance);
		gameDateTime.setText(text);

		boolean isGameOngoing = ViewNodeDetailsGame.isOngoingGame(mNode);

		// Pattern.quote is needed because split takes a regex and a bare "|" would match the empty
		// string. For example, "7|3|0" gives ["7","3","0"]; empty or missing periods give an empty
		// array.
		String[] scoresHomeTeam;

		if (DataUtils.isEmpty(mNode.getHomePeriods())) {
			scoresHomeTeam = new String[0];
		} else {
			scoresHomeTeam = mNode.getHomePeriods().split(Pattern.quote("|"));
		}

		String[] scoresVisitorTeam;
		if (DataUtils.isEmpty(mNode.getVisitorPeriods())) {
			scoresVisitorTeam = new String[0];
		} else {
			scoresVisitorTeam = mNode.getVisitorPeriods().split(
					Pattern.quote("|"));
		}

		// Chooses the period label. An ongoing game with no winner and no home score shows the
		// ordinal of the period count, e.g. 3 home entries and 2 visitor entries give max 3 and so
		// ordinal(3). A past game shows the final label, an ongoing game with a score shows the
		// ongoing label, and anything else hides the label.
		if (isGameOngoing) {
			((TextView) fromId(mView, R.id.game_period)).setText(DataUtils.ordinal(Math.max(
					scoresHomeTeam.length, scoresVisitorTeam.length)));

		} else if (mNode.isPastGame()) {
			((TextView) fromId(mView, R.id.game_period)).setText(R.string.final_label);
			fromId(mView, R.id.game_period).setVisibility(View.VISIBLE);
		} else if (mNode.isOngoingGame() && isEmpty(mNode.getWinner())) {
			((TextView) fromId(mView, R.id.game_period)).setText(R.string.ongoing_label);
		} else {
			fromId(mView, R.id.game_period).setVisibility(View.GONE);
		}

		// SHOWING THE LOGO
		String visitorImage = mNode.visitorImage;
		// Each slot shows either the team's remote image or its acronym text, and the other view
		// is hidden. Which team fills slot 1 depends on visitorOnTopAndLeft.
		String homeImage = mNode.homeImage;

		// building first team logo
		if (visitorOnTopAndLeft) {
			if (isNotEmpty(mNode.visitorImage)) {
				fromId(mView, R.id.acronym_team_1).setVisibility(View.GONE);
				fromId(mView, R.id.image_team_1).setVisibility(View.VISIBLE);

				RemoteImage imgLeft = fromId(mView, R.id.image_team_1);
				imgLeft.setVisibility(View.VISIBLE);

				if (mListener != null)
					imgLeft.setOnClickListener(mListener);

				// Registered with BitmapManager before the URL is set and the download starts;
				// onDestroy unregisters both slot images.
				BitmapManager.INSTANCE.registerImageListener(imgLeft);

				String url = BestOfUtils.getGenericImageUrl(visitorImage);
				imgLeft.setBitmapUrl(StateType.DUMP, url);
				RestHelper.INSTANCE.downloadImage(mCtx, url);
			} else {
				fromId(mView, R.id.image_team_1).setVisibility(View.GONE);
				fromId(mView, R.id.acronym_team_1).setVisibility(View.VISIBLE);

				TextView acronymLeft = fromId(mView, R.id.acronym_team_1);
				acronymLeft.setVisibility(View.VISIBLE);

				if (mListener != null)
					acronymLeft.setOnClickListener(mListener);

				if (isNotEmpty(mNode.visitingAcronym)) {
					acronymLeft.setText(mNode.visitingAcronym);
				} else {
					// With no stored acronym, one is generated from the team title.
					acronymLeft.setText(generateAcronym(mNode.visitingTeamTitle));
				}

			}

			// building second team logo
			if (isNotEmpty(mNode.homeImage)) {
				fromId(mView, R.id.acronym_team_2).setVisibility(View.GONE);
				fromId(mView, R.id.image_team_2).setVisibility(View.VISIBLE);

				RemoteImage imgRight = fromId(mView, R.id.image_team_2);
				imgRight.setVisibility(View.VISIBLE);

				if (mListener != null)
					imgRight.setOnClickListener(mListener);

				BitmapManager.INSTANCE.registerImageListener(imgRight);

				String url = BestOfUtils.getGenericImageUrl(homeImage);
				imgRight.setBitmapUrl(StateType.DUMP, url);
				RestHelper.INSTANCE.downloadImage(mCtx, url);
			} else {
				fromId(mView, R.id.image_team_2).setVisibility(View.GONE);
				fromId(mView, R.id.acronym_team_2).setVisibility(View.VISIBLE);

				TextView acronymRight = fromId(mView, R.id.acronym_team_2);
				acronymRight.setVisibility(View.VISIBLE);

				if (mListener != null)
					acronymRight.setOnClickListener(mListener);

				if (isNotEmpty(mNode.homeAcronym)) {
					acronymRight.setText(mNode.homeAcronym);
				} else {
					acronymRight.setText(generateAcronym(mNode.homeTeamTitle));
				}
			}
		} else {
			// building second team logo
			if (isNotEmpty(mNode.homeImage)) {
				// Home-first layout: the home image or acronym goes into slot 1 and the visiting
				// one into slot 2.
				fromId(mView, R.id.acronym_team_1).setVisibility(View.GONE);

				RemoteImage imgLeft = fromId(mView, R.id.image_team_1);
				imgLeft.setVisibility(View.VISIBLE);

				if (mListener != null)
					imgLeft.setOnClickListener(mListener);

				BitmapManager.INSTANCE.registerImageListener(imgLeft);

				String url = BestOfUtils.getGenericImageUrl(homeImage);
				imgLeft.setBitmapUrl(StateType.DUMP, url);
				RestHelper.INSTANCE.downloadImage(mCtx, url);
			} else {
				fromId(mView, R.id.image_team_1).setVisibility(View.GONE);

				TextView acronymLeft = fromId(mView, R.id.acronym_team_1);
				acronymLeft.setVisibility(View.VISIBLE);

				if (mListener != null)
					acronymLeft.setOnClickListener(mListener);

				if (isNotEmpty(mNode.homeAcronym)) {
					acronymLeft.setText(mNode.homeAcronym);
				} else {
					acronymLeft.setText(generateAcronym(mNode.homeTeamTitle));
				}
			}

			// building first team logo
			if (isNotEmpty(mNode.visitorImage)) {
				fromId(mView, R.id.acronym_team_2).setVisibility(View.GONE);

				RemoteImage imgRight = fromId(mView, R.id.image_team_2);
				imgRight.setVisibility(View.VISIBLE);

				if (mListener != null)
					imgRight.setOnClickListener(mListener);

				BitmapManager.INSTANCE.registerImageListener(imgRight);
				String url = BestOfUtils.getGenericImageUrl(visitorImage);
				imgRight.setBitmapUrl(StateType.DUMP, url);
				RestHelper.INSTANCE.downloadImage(mCtx, url);
			} else {
				fromId(mView, R.id.image_team_2).setVisibility(View.GONE);

				TextView acronymRight = fromId(mView, R.id.acronym_team_2);
				acronymRight.setVisibility(View.VISIBLE);

				if (mListener != null)
					acronymRight.setOnClickListener(mListener);

				if (isNotEmpty(mNode.visitingAcronym)) {
					acronymRight.setText(mNode.visitingAcronym);
				} else {
					acronymRight.setText(generateAcronym(mNode.visitingTeamTitle));
				}
			}
		}

		// Sums the period scores, e.g. "7|3|0|14" gives 24. A non-numeric or empty entry, such
		// as the one between "||", adds nothing.
		int intermediateHomeTeamScore = 0;
		for (int x = 0; x < scoresHomeTeam.length; x++) {
			if (BarzDataUtils.isNumeric(scoresHomeTeam[x]))
				intermediateHomeTeamScore += Integer.parseInt(scoresHomeTeam[x]);
		}

		int intermediateVisitorTeamScore = 0;
		for (int x = 0; x < scoresVisitorTeam.length; x++) {
			if (BarzDataUtils.isNumeric(scoresVisitorTeam[x]))
				intermediateVisitorTeamScore += Integer.parseInt(scoresVisitorTeam[x]);
		}

		// building first team details
		if (visitorOnTopAndLeft) {
			// In the visitor-first layout, slot 1 text takes the visiting acronym and colors, and
			// slot 2 takes the home ones.
			String team1Acronym = mNode.visitingAcronym;
			String team1Color = mNode.visitingPrimaryColor;
			String team1SecondaryColor = mNode.visitingSecondaryColor;
			String team2Acronym = mNode.homeAcronym;
			String team2Color = mNode.homePrimaryColor;
			String team2SecondaryColor = mNode.homeSecondaryColor;

			if (isNotEmpty(team1Acronym)) {
				// Turns the HTML entity "&amp;" in a stored acronym back into "&".
				team1Acronym = team1Acronym.replaceAll("\\&amp;", "&");
				A.Views.Text.fromId(mView, R.id.text_team_1).setText(team1Acronym);
			} else {
				A.Views.Text.fromId(mView, R.id.text_team_1).setText(generateAcronym(mNode.visitingTeamTitle));
			}

			// Color.parseColor needs a leading '#', so it is added when missing: "CC0000" becomes
			// "#CC0000".
			if (isNotEmpty(team1Color)) {
				if (!team1Color.startsWith("#"))
					team1Color = "#" + team1Color;

				A.Views.Text.fromId(mView, R.id.text_team_1).setTextColor(Color.parseColor(team1Color));
			}

			if (isNotEmpty(team1SecondaryColor)) {
				if (!team1SecondaryColor.startsWith("#"))
					team1SecondaryColor = "#" + team1SecondaryColor;
				// The secondary color becomes a shadow of radius 4 with no offset, so it draws as
				// a glow around the text.
				A.Views.Text.fromId(mView, R.id.text_team_1).setShadowLayer(4, 0, 0,
						Color.parseColor(team1SecondaryColor));
			}

			if (isNotEmpty(team2Acronym)) {
				team2Acronym = team2Acronym.replaceAll("\\&amp;", "&");
				A.Views.Text.fromId(mView, R.id.text_team_2).setText(team2Acronym);
			} else {
				A.Views.Text.fromId(mView, R.id.text_team_2).setText(generateAcronym(mNode.homeTeamTitle));
			}

			if (isNotEmpty(team2Color)) {
				if (!team2Color.startsWith("#"))
					team2Color = "#" + team2Color;

				A.Views.Text.fromId(mView, R.id.text_team_2).setTextColor(Color.parseColor(team2Color));
			}

			if (isNotEmpty(team2SecondaryColor)) {
				if (!team2SecondaryColor.startsWith("#"))
					team2SecondaryColor = "#" + team2SecondaryColor;
				A.Views.Text.fromId(mView, R.id.text_team_2).setShadowLayer(4, 0, 0,
						Color.parseColor(team2SecondaryColor));
			}

			if (mListener != null) {
				fromId(mView, R.id.text_team_1).setOnClickListener(mListener);
				fromId(mView, R.id.text_team_2).setOnClickListener(mListener);
			}

			// While the game is ongoing and both teams have period entries, the summed periods are
			// shown. Otherwise the server score is shown, falling back to the sum when it is
			// empty. For example, ongoing with home "7|3" and visitor "0|14" shows 14 in slot 1
			// and 10 in slot 2.
			if (isGameOngoing && scoresHomeTeam.length > 0 && scoresVisitorTeam.length > 0) {
				A.Views.Text.fromId(mView, R.id.text_team_1_score).setText(
						String.valueOf(intermediateVisitorTeamScore));
				A.Views.Text.fromId(mView, R.id.text_team_2_score).setText(
						String.valueOf(intermediateHomeTeamScore));

			} else {
				A.Views.Text.fromId(mView, R.id.text_team_1_score).setText(
						firstNonEmpty(mNode.getVisitorScore(),
								String.valueOf(intermediateVisitorTeamScore)));
				A.Views.Text.fromId(mView, R.id.text_team_2_score).setText(
						firstNonEmpty(mNode.getHomeScore(), String.valueOf(intermediateHomeTeamScore)));
			}

			// The winner check is case-insensitive; in this layout "Home" bolds slot 2 and
			// "Visitor" bolds slot 1.
			if ("Home".equalsIgnoreCase(mNode.getWinner())) {
				A.Views.Text.fromId(mView, R.id.text_team_2).setTypeface(Typeface.DEFAULT_BOLD);
			} else if ("Visitor".equalsIgnoreCase(mNode.getWinner())) {
				A.Views.Text.fromId(mView, R.id.text_team_1).setTypeface(Typeface.DEFAULT_BOLD);
			}

		} else {
			// In the home-first layout the text is always generated from the team titles, and no
			// team colors are applied.
			A.Views.Text.fromId(mView, R.id.text_team_1).setText(generateAcronym(mNode.homeTeamTitle));
			A.Views.Text.fromId(mView, R.id.text_team_2).setText(generateAcronym(mNode.visitingTeamTitle));

			if (mListener != null) {
				fromId(mView, R.id.text_team_1).setOnClickListener(mListener);
				fromId(mView, R.id.text_team_2).setOnClickListener(mListener);
			}

			if (isGameOngoing && scoresHomeTeam.length > 0 && scoresVisitorTeam.length > 0) {
				A.Views.Text.fromId(mView, R.id.text_team_1_score)
						.setText(String.valueOf(intermediateHomeTeamScore));
				A.Views.Text.fromId(mView, R.id.text_team_2_score).setText(
						String.valueOf(intermediateVisitorTeamScore));
			} else {
				A.Views.Text.fromId(mView, R.id.text_team_1_score).setText(
						firstNonEmpty(mNode.getHomeScore(), String.valueOf(intermediateHomeTeamScore)));
				A.Views.Text.fromId(mView, R.id.text_team_2_score).setText(
						firstNonEmpty(mNode.getVisitorScore(), String.valueOf(intermediateVisitorTeamScore)));
			}

			// Here the home team is in slot 1, so "Home" bolds text_team_1.
			if ("Home".equalsIgnoreCase(mNode.getWinner())) {
				A.Views.Text.fromId(mView, R.id.text_team_1).setTypeface(Typeface.DEFAULT_BOLD);
			} else if ("Visitor".equalsIgnoreCase(mNode.getWinner())) {
				A.Views.Text.fromId(mView, R.id.text_team_2).setTypeface(Typeface.DEFAULT_BOLD);
			}

		}

		// The app's typeface is applied last to all six header text views, whichever ones are
		// visible.
		Typeface myTypeface = SafeTypefaces.get(mCtx);

		A.Views.Text.fromId(mView, R.id.text_team_1).setTypeface(myTypeface);
		A.Views.Text.fromId(mView, R.id.acronym_team_1).setTypeface(myTypeface);
		A.Views.Text.fromId(mView, R.id.text_team_1_score).setTypeface(myTypeface);

		A.Views.Text.fromId(mView, R.id.text_team_2).setTypeface(myTypeface);
		A.Views.Text.fromId(mView, R.id.acronym_team_2).setTypeface(myTypeface);
		A.Views.Text.fromId(mView, R.id.text_team_2_score).setTypeface(myTypeface);

	}

	/**
	 * Only the sharing menu is inflated; onOptionsItemSelected handles its items and the common
	 * settings and kill items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sharing, menu);

		return true;
	}

	private void addToCalendar() {
		new AddToCalendar(this, mNode).start();
	}

	/**
	 * Builds a listener that maps each share choice to its action. It then stores a sharing
	 * bitmap, taken from the gallery adapter's cached image or else the launcher icon, before the
	 * share options are shown.
	 */
	private void showSharingOptions() {

		onSharingOptionSelected listener = new onSharingOptionSelected() {

			@Override
			public void onShareItemSelected(BarzMenuType selected) {
				switch (selected) {
					case Facebook:
						Social.INSTANCE.handleFacebookSharing(ViewNodeDetailsGame.this, mNode,
								StateType.DUMP);
						break;
					case Twitter:
						Social.INSTANCE.handleTwitterSharing(ViewNodeDetailsGame.this, mNode,
								StateType.DUMP);
						break;
					case Email:
						Social.INSTANCE.handleEmailSharing(ViewNodeDetailsGame.this, mNode,
								StateType.DUMP);
						break;
					case AddToCalendar:
						addToCalendar();
						break;
					case Share:
						A.startSharingIntent(ViewNodeDetailsGame.this, mNode.getTitle(),
								mNode.getShareText(), BarzApp.INSTANCE.getSocialBitmap());
						break;
					// Follow and Unfollow are handled alike: the shared flag is flipped, the new
					// value is sent to Social, and a toast names the game with the new state.
					case Follow:
					case Unfollow:
						mFollowing = !mFollowing;
						Social.INSTANCE.handleFollow(ViewNodeDetailsGame.this, mNode, mFollowing);

						// FIXME the mFollowing boolean inversion is very
						// confusing
						Toast.makeText(
								ViewNodeDetailsGame.this,
								String.format("%s %s", mNode.getTitle(),
										mFollowing ? getString(R.string.following) : getString(R.string.unfollowing)),
								Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};

		// mGalleryAdapter is null when the game has no photos, so the launcher icon is used then.
		Bitmap bmp = null;
		if (mGalleryAdapter != null)
			bmp = mGalleryAdapter.getCachedBitmap();
		if (bmp == null)
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

		BarzApp.INSTANCE.setSharingBitmap(bmp);

		// The current follow state is passed along with the listener built above.
		Social.INSTANCE.showShareOptions(this, mNode, StateType.DUMP, mFollowing, listener);
	}

	/**
	 * Returns true for every item, including ones it does not handle. The kill item finishes this
	 * screen and then asks BarzApp to close the app.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_share) {
			showSharingOptions();
		} else if (item.getItemId() == R.id.menu_item_common_kill) {
			finish();
			BarzApp.INSTANCE.closeApp(this);
		} else if (item.getItemId() == R.id.menu_item_common_settings) {
			startActivity(new Intent(this, Settings.class));
		}
		return true;
	}

	/**
	 * Fills the score table: a header row with the team label, period numbers, an optional
	 * overtime column and a total or final column, then one row per team. trTeam1 always gets the
	 * home data and trTeam2 the visiting data; the row ids are swapped so the visiting team lands
	 * in the team1 row when visitorOnTopAndLeft is true.
	 */
	private void getOverview(LinearLayout llOverview) {

		TableRow trInnings = (TableRow) llOverview.findViewById(R.id.game_overview_row_innings);

		TableRow trTeam1;
		TableRow trTeam2;

		if (visitorOnTopAndLeft) {
			trTeam1 = (TableRow) llOverview.findViewById(R.id.game_overview_row_team2);
			trTeam2 = (TableRow) llOverview.findViewById(R.id.game_overview_row_team1);
		} else {
			trTeam1 = (TableRow) llOverview.findViewById(R.id.game_overview_row_team1);
			trTeam2 = (TableRow) llOverview.findViewById(R.id.game_overview_row_team2);
		}

		// A width of 0 with weight 1 makes every column share the row width equally.
		TableRow.LayoutParams scoreItemParams = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		TableRow.LayoutParams titleItemParams = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);

		// creating the column headers (team, 1, 2, 3...)
		createOverviewCell(getString(R.string.team), trInnings, titleItemParams, true);

		// As in the header, an empty stored acronym falls back to one generated from the title.
		String acronymTeam1 = mNode.homeAcronym;
		if (isEmpty(acronymTeam1)) {
			acronymTeam1 = DataUtils.generateAcronym(mNode.homeTeamTitle);
		}

		createOverviewCell(acronymTeam1, trTeam1, titleItemParams, mNode.homePrimaryColor,
				mNode.homeSecondaryColor);

		String acronymTeam2 = mNode.visitingAcronym;
		if (isEmpty(acronymTeam2)) {
			acronymTeam2 = DataUtils.generateAcronym(mNode.visitingTeamTitle);
		}
		createOverviewCell(acronymTeam2, trTeam2, titleItemParams, mNode.visitingPrimaryColor,
				mNode.visitingSecondaryColor);

		// Minimum number of period columns per sport, looked up by the game type in lower case.
		// For example, "Baseball" becomes "baseball" and always shows 9 columns.
		HashMap<String, Integer> minPeriodsPerGame = new HashMap<String, Integer>();

		minPeriodsPerGame.put("football", 4);
		minPeriodsPerGame.put("soccer", 2);
		minPeriodsPerGame.put("basketball", 4);
		minPeriodsPerGame.put("baseball", 9);
		minPeriodsPerGame.put("hockey", 3);
		minPeriodsPerGame.put("softball", 7);
		minPeriodsPerGame.put("volleyball", 2);
		minPeriodsPerGame.put("field hockey", 4);
		minPeriodsPerGame.put("lacrosse", 2);
		minPeriodsPerGame.put("cheer", 1);
		minPeriodsPerGame.put("cross country", 1);
		minPeriodsPerGame.put("equestrian", 1);
		minPeriodsPerGame.put("golf", 1);
		minPeriodsPerGame.put("sailing", 1);
		minPeriodsPerGame.put("track & field", 1);
		minPeriodsPerGame.put("water polo", 4);
		minPeriodsPerGame.put("other", 1);

		// An empty or unknown game type gives a minimum of 0, so only the scores and the sport
		// node decide the column count.
		int minPeriodsToShowAccordingToSportString = 0;

		String gameType = "";

		if (isNotEmpty(mNode.getGameType())) {
			gameType = mNode.getGameType().toLowerCase(Locale.ENGLISH);
		}

		if (minPeriodsPerGame.containsKey(gameType)) {
			minPeriodsToShowAccordingToSportString = minPeriodsPerGame.get(gameType);
		}

		int intermediateScoreHomeTeam = 0;
		int intermediateScoreVisitingTeam = 0;

		try {
			String[] scoresTeamHome;
			if (DataUtils.isEmpty(mNode.getHomePeriods())) {
				scoresTeamHome = new String[0];
			} else {
				scoresTeamHome = mNode.getHomePeriods().split(Pattern.quote("|"));
			}

			String[] scoresTeamVisiting;
			if (DataUtils.isEmpty(mNode.getVisitorPeriods())) {
				scoresTeamVisiting = new String[0];
			} else {
				scoresTeamVisiting = mNode.getVisitorPeriods().split(
						Pattern.quote("|"));
			}

			// The sport node's own minimum is a second lower bound; when that node is not stored,
			// it gives 0.
			BarzDrupalNode sportNode = BestOfDB.INSTANCE.getNode(mNode.getSport());
			int periodsAccordingToSportNode = 0;

			if (sportNode != null) {
				periodsAccordingToSportNode = sportNode.getSportMinimumPeriods();
			}

			// Column count is the largest of the home period count, the sport-string minimum and
			// the sport-node minimum. For example, baseball with home "1|0|2" gives max(3, 9, 0) =
			// 9: three score cells and then six "-" cells per row.
			int periodsToActuallyShow = Math.max(scoresTeamHome.length,
					minPeriodsToShowAccordingToSportString);
			periodsToActuallyShow = Math.max(periodsToActuallyShow, periodsAccordingToSportNode);

			for (int x = 0; x < periodsToActuallyShow; x++) {
				createOverviewCell(String.valueOf(x + 1), trInnings, scoreItemParams);

				// Only the home array length is checked. A non-numeric entry, or a visitor array
				// shorter than the home one, throws here; the catch below then ends the table with
				// the cells already added.
				if (scoresTeamHome.length > x) {
					intermediateScoreHomeTeam += Integer.valueOf(scoresTeamHome[x]);
					intermediateScoreVisitingTeam += Integer.valueOf(scoresTeamVisiting[x]);

					// TODO: Add a label, even if its empty will work better
					// than crashing if the scores arrays don't have the same
					// size

					createOverviewCell(scoresTeamHome[x], trTeam1, scoreItemParams);
					createOverviewCell(scoresTeamVisiting[x], trTeam2, scoreItemParams);

				} else {
					createOverviewCell("-", trTeam1, scoreItemParams);
					createOverviewCell("-", trTeam2, scoreItemParams);
				}
			}

			// The overtime column comes after all the period columns and shows the raw overtime
			// values.
			if (mNode.hasOvertime()) {
				createOverviewCell(
						BarzApp.INSTANCE.getApplicationContext().getString(R.string.overtime_abbreviation),
						trInnings, scoreItemParams);
				createOverviewCell(mNode.getHomeOvertime(), trTeam1, scoreItemParams);
				createOverviewCell(mNode.getVisitorOvertime(), trTeam2, scoreItemParams);

			}
		} catch (Exception e) {
			// Any failure while building the period columns is only logged, and the total or final
			// column is still added below.
			L.p(e.getMessage());
			e.printStackTrace();
			// TODO: Add more elegant error handling just in case
		}

		// an empty server score falls back to the sum of the period scores
		if (isOngoingGame(mNode)) {
			// Ongoing games head the last column with the total label; all others use the final
			// label with the same values.
			createOverviewCell(getString(R.string.total_label), trInnings, titleItemParams, true);
			createOverviewCell(
					isEmpty(mNode.getHomeScore()) ? String.valueOf(intermediateScoreHomeTeam)
							: mNode.getHomeScore(), trTeam1, titleItemParams);

			createOverviewCell(
					isEmpty(mNode.getVisitorScore()) ? String.valueOf(intermediateScoreVisitingTeam)
							: mNode.getVisitorScore(), trTeam2, titleItemParams);

		} else {
			// TODO: add flow if the match has not started yet
			createOverviewCell(getString(R.string.final_label), trInnings, titleItemParams, true);
			createOverviewCell(
					isEmpty(mNode.getHomeScore()) ? String.valueOf(intermediateScoreHomeTeam)
							: mNode.getHomeScore(), trTeam1, titleItemParams);

			createOverviewCell(
					isEmpty(mNode.getVisitorScore()) ? String.valueOf(intermediateScoreVisitingTeam)
							: mNode.getVisitorScore(), trTeam2, titleItemParams);
		}

		// Begin social plugin buttons of facebook & twitter
		boolean addFacebook = DataUtils.notEmpty(mNode.getFacebookUrl());
		boolean addTwitter = DataUtils.notEmpty(mNode.getTwitterName());

		if (addFacebook || addTwitter) {
			// Hidden buttons use INVISIBLE, so the remaining button keeps its position.
			ViewGroup vg = (ViewGroup) View.inflate(this, R.layout.item_social, null);
			if (!addFacebook)
				vg.findViewById(R.id.like_button).setVisibility(View.INVISIBLE);
			else
				vg.findViewById(R.id.like_button).setOnClickListener(this);

			if (!addTwitter)
				vg.findViewById(R.id.follow_button).setVisibility(View.INVISIBLE);
			else
				vg.findViewById(R.id.follow_button).setOnClickListener(this);
			// The social row spans the full width below the score table.
			vg.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			llOverview.addView(vg);
		}
		// End social plugin buttons

	}

	/**
	 * Plain score cell: dark gray text with no shadow.
	 */
	private void createOverviewCell(String text, TableRow row, TableRow.LayoutParams params) {
		createOverviewCell(text, row, params, null, null);
	}

	private void createOverviewCell(String text, TableRow row, TableRow.LayoutParams params, boolean boldBg) {
		createOverviewCell(text, row, params, null, null);
	}

	/**
	 * A cell with a primary color gets bold text in that color; without one, the text is dark
	 * gray. A secondary color adds a shadow of radius 2 offset by (-2, 2). Both colors get a '#'
	 * prepended when it is missing.
	 */
	private void createOverviewCell(String text, TableRow row, TableRow.LayoutParams params, String primaryColor, String secondaryColor) {
		TextView tv = new TextView(this);
		tv.setText(text);
		if (DataUtils.isNotEmpty(primaryColor)) {
			tv.setTextColor(Color.parseColor(!primaryColor.startsWith("#") ? "#" + primaryColor : primaryColor));
			tv.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			tv.setTextColor(Color.DKGRAY);
		}

		if (DataUtils.isNotEmpty(secondaryColor)) {
			tv.setShadowLayer(2, -2, 2, Color.parseColor(!secondaryColor.startsWith("#") ? "#" + secondaryColor : secondaryColor));
		}

		tv.setGravity(Gravity.CENTER);
		// Padding of 5 on the left, top and bottom and none on the right.
		tv.setPadding(5, 5, 0, 5);
		tv.setLayoutParams(params);
		row.addView(tv);
	}

	/**
	 * Each optional field hides its wrapper when empty. Otherwise it fills the text, and for
	 * phone, email and website it makes the wrapper clickable; onClick then calls, emails or opens
	 * the URL.
	 */
	private void getDetails(LinearLayout llDetail) {

		String data = mNode.getTitle();
		if (isEmpty(data))
			llDetail.findViewById(R.id.game_title).setVisibility(View.GONE);
		else {
			((TextView) llDetail.findViewById(R.id.game_title)).setText(data);
			DataUtils.setUppercase(llDetail.findViewById(R.id.game_title));
		}

		// With no videos the play button is hidden. Otherwise the whole title row is clickable and
		// onClick plays the first video.
		if (mNode.getVideos().isEmpty())
			llDetail.findViewById(R.id.game_play_btn).setVisibility(View.GONE);
		else
			llDetail.findViewById(R.id.game_title_and_play_btn).setOnClickListener(this);

		data = mNode.getSubname();
		if (isEmpty(data))
			llDetail.findViewById(R.id.game_subtitle_wrapper).setVisibility(View.GONE);
		else
			((TextView) llDetail.findViewById(R.id.game_subtitle)).setText(data);

		// The body is treated as HTML and rendered in a WebView instead of a TextView.
		data = mNode.getBody();
		if (isEmpty(data)) {
			llDetail.findViewById(R.id.game_body_wrapper).setVisibility(View.GONE);
		} else {
			((WebView) llDetail.findViewById(R.id.game_body)).loadData(data, "text/html", "UTF-8");
		}

		data = mNode.getCost();
		if (isEmpty(data))
			llDetail.findViewById(R.id.game_cost_wrapper).setVisibility(View.GONE);
		else {
			((TextView) llDetail.findViewById(R.id.game_cost)).setText(data);
			DataUtils.setUppercase(llDetail.findViewById(R.id.game_cost_title));
		}

		data = mNode.getPhoneNumber();
		if (isEmpty(data)) {
			llDetail.findViewById(R.id.game_phone_wrapper).setVisibility(View.GONE);
		} else {
			TextView tv = (TextView) llDetail.findViewById(R.id.game_phone);
			tv.setText(data);
			llDetail.findViewById(R.id.game_phone_wrapper).setOnClickListener(this);
			DataUtils.setUppercase(llDetail.findViewById(R.id.game_phone_title));
		}

		data = mNode.getEmail();
		if (isEmpty(data))
			llDetail.findViewById(R.id.game_email_wrapper).setVisibility(View.GONE);
		else {
			TextView tv = (TextView) llDetail.findViewById(R.id.game_email);
			tv.setText(data);
			llDetail.findViewById(R.id.game_email_wrapper).setOnClickListener(this);
			DataUtils.setUppercase(llDetail.findViewById(R.id.game_email_title));
		}

		data = mNode.getDetailsUrl();
		if (isEmpty(data))
			llDetail.findViewById(R.id.game_website_wrapper).setVisibility(View.GONE);
		else {
			TextView tv = (TextView) llDetail.findViewById(R.id.game_website);
			tv.setText(data);
			llDetail.findViewById(R.id.game_website_wrapper).setOnClickListener(this);
			DataUtils.setUppercase(llDetail.findViewById(R.id.game_website_title));
		}

		// The category heading uses a plurals resource, so its wording follows the category count.
		if (mCategories.size() == 0)
			llDetail.findViewById(R.id.game_category_wrapper).setVisibility(View.GONE);
		else {

			int categoryCount = mCategories.size();
			String catTitle = getResources().getQuantityString(R.plurals.label_category, categoryCount,
					categoryCount);
			((TextView) llDetail.findViewById(R.id.game_category_title)).setText(catTitle);
			DataUtils.setUppercase(llDetail.findViewById(R.id.game_category_title));

			setCategories(mCategories, (TextView) llDetail.findViewById(R.id.game_category));
		}
	}

	/**
	 * Joins the category titles with ", " and makes each title a clickable span that opens that
	 * category's node list. For example, "Boys" and "Varsity" give "Boys, Varsity" with spans
	 * [0,4) and [6,13); the next start skips the two delimiter characters.
	 */
	private void setCategories(List<BarzDrupalNode> categories, TextView catsTv) {

		StringBuilder delimitedCategories = new StringBuilder();

		for (BarzDrupalNode category : categories) {
			delimitedCategories.append(category.getTitle());
			delimitedCategories.append(", ");
		}

		// Trims the trailing ", " when anything was appended; an empty list leaves an empty
		// string.
		if (delimitedCategories.length() > 1)
			delimitedCategories.setLength(delimitedCategories.length() - 2);

		SpannableString spannable = new SpannableString(delimitedCategories.toString());

		// Iterate over what was returned and attach a ClickableSpan to each
		// item.
		int currentPosition = 0;
		for (final BarzDrupalNode category : categories) {

			ClickableSpan link = new ClickableSpan() {
				// Opens a list of all node types contained in the tapped category.
				public void onClick(View view) {
					// TODO: Optimize category flow
					NodesList.Launcher.prepare().setContainerId(category.getNid())
							.setDataType(BarzDataType.ALL).setSingleCategory()
							.launch(ViewNodeDetailsGame.this);
				}
			};
			int end = currentPosition + category.getTitle().length();
			spannable.setSpan(link, currentPosition, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			currentPosition = end + 2;
		}

		// Attach the movement method to the text view
		catsTv.setLinksClickable(true);
		// ClickableSpan only receives taps when a LinkMovementMethod is set, and a transparent
		// highlight hides the default tap color.
		catsTv.setMovementMethod(LinkMovementMethod.getInstance());
		catsTv.setHighlightColor(Color.TRANSPARENT);
		catsTv.setText(spannable);
		catsTv.setVisibility(View.VISIBLE);
	}

	/**
	 * A latitude or longitude exactly equal to 0 counts as no location: the tab button and its
	 * layout are hidden and no map is requested. Otherwise the map loads asynchronously and
	 * onMapReady places the marker. The directions row needs both hasLocation and a non-empty
	 * address.
	 */
	private void getLocation(LinearLayout llLocation) {

		double lat = mNode.getLat();
		double lon = mNode.getLon();
		if (lat == 0 || lon == 0) {
			btnLocation.setVisibility(View.GONE);
			llLocation.setVisibility(View.GONE);
			return;
		} else {
			mMapView.getMapAsync(this);
		}


		if (mNode.hasLocation() && isNotEmpty(mNode.getAddress())) {
			TextView tv = (TextView) llLocation.findViewById(R.id.game_mapdirections);
			tv.setText(mNode.getAddress());

			llLocation.findViewById(R.id.game_direction_wrapper).setOnClickListener(this);
			DataUtils.setUppercase(llLocation
					.findViewById(R.id.game_mapdirections_title));
		} else {
			llLocation.findViewById(R.id.game_direction_wrapper).setVisibility(View.GONE);
		}



	}

	/**
	 * Called by the MapView after getMapAsync. It marks the game's coordinates with its title,
	 * then centres the camera there at zoom 15.
	 */
	@Override
	public void onMapReady(GoogleMap map) {

		double lat = mNode.getLat();
		double lon = mNode.getLon();

		LatLng mNodeLatLng = new LatLng(lat, lon);

		map.addMarker(new MarkerOptions().position(mNodeLatLng).title(mNode.getTitle()));
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.moveCamera(CameraUpdateFactory.newLatLng(mNodeLatLng));
		map.moveCamera(CameraUpdateFactory.zoomTo(15));

	}

	/**
	 * Null until getGallery finds images; showSharingOptions, onResume, onPause and onDestroy
	 * check it before use.
	 */
	private GalleryAdapter mGalleryAdapter;
	private Gallery gallery;
	/**
	 * The last tapped gallery position, restored in onResume so the selection survives leaving and
	 * returning.
	 */
	private int galleryClickedItem;

	/**
	 * Collects the images shown in the photos tab, builds the adapter and wires the touch and
	 * click handling. With no images, the photos tab and its button are hidden and nothing else is
	 * set up.
	 */
	private void getGallery(LinearLayout llPhotos) {

		gallery = (Gallery) llPhotos.findViewById(R.id.view_place_gallery);

		final GalleryPager galleryPager = (GalleryPager) llPhotos.findViewById(R.id.pager);

		// each team's first image is skipped; its first video is added as a placeholder. A team
		// not stored here adds nothing.
		List<BarzImage> vPics = visitingTeamNode == null ? new ArrayList<BarzImage>() : visitingTeamNode.getImages();
		if (vPics.size() > 0)
			vPics.remove(0);

		if (visitingTeamNode != null && visitingTeamNode.getVideos().size() > 0) {
			vPics.add(new BarzImage(this, R.drawable.gallery_video_placeholder, visitingTeamNode.getVideos().get(0).videoUrl));
		}

		List<BarzImage> hPics = homeTeamNode == null ? new ArrayList<BarzImage>() : homeTeamNode.getImages();
		if (hPics.size() > 0)
			hPics.remove(0);

		if (homeTeamNode != null && homeTeamNode.getVideos().size() > 0) {
			hPics.add(new BarzImage(this, R.drawable.gallery_video_placeholder, homeTeamNode.getVideos().get(0).videoUrl));
		}

		// Order is the game's images, then the home extras, then the visiting extras. For example,
		// 2 game images, a home team with 3 images and 1 video, and no visiting team give 2 + 2 +
		// 1 = 5 items.
		mImages = J.newArrayList();
		mImages.addAll(mNode.getImages());
		mImages.addAll(hPics);
		mImages.addAll(vPics);

		if (mImages.isEmpty()) {
			llPhotos.setVisibility(View.GONE);
			btnPhotos.setVisibility(View.GONE);
			return;
		}

		galleryPager.setGallery(gallery, mImages.size());
		mGalleryAdapter = new GalleryAdapter(this, mImages, StateType.DUMP, mNode.getType(),
				mNode.getId());

		gallery.setSpacing(15);
		gallery.setAdapter(mGalleryAdapter);

		// On ACTION_UP the gallery's layout params are reset. Returning false lets the gallery
		// still handle the touch itself.
		gallery.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// we're no longer scrolling
				if (MotionEvent.ACTION_UP == event.getAction()) {
					gallery.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				}
				return false;
			}
		});

		// A video placeholder plays its video. When the list holds more than one item, the gallery
		// screen opens with the placeholders removed. A single image is passed as the tapped
		// view's bitmap to viewPhoto.
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				// Saved so onResume can restore the selection.
				galleryClickedItem = position;

				BarzImage clickedImage = mGalleryAdapter.getItem(position);

				if (clickedImage.isVideoPlaceholder()) {
					playVideo(clickedImage.getVideoUrl());
				} else {
					if (mImages.size() > 1) {

						ArrayList<BarzImage> listWithoutPlaceHolders = new ArrayList<BarzImage>();

						for (BarzImage i : mImages) {
							if (!i.isVideoPlaceholder())
								listWithoutPlaceHolders.add(i);
						}

						GalleryActivity.show(ViewNodeDetailsGame.this, listWithoutPlaceHolders,
								mNode.getName(),
								mNode.getSplashPhotoUrl(), StateType.DUMP, mNode.getId(),
								mNode.getType(), position);
					} else {
						Bitmap bmp = mGalleryAdapter.getBitmap(v);

						BarzApp.INSTANCE.setPoiPictureBitmap(bmp);
						viewPhoto();
					}

				}

			}
		});

		// The pager is given the gallery again with a count of 1 when the Morris gallery is
		// enabled. Otherwise the count covers every image in the gallery.
		if (BarzSettings.INSTANCE.hasMorrisGallery()) {
			galleryPager.setGallery(gallery, 1);
		} else {
			galleryPager.setGallery(gallery, mImages.size());
		}

	}

	/**
	 * The video directory is derived from the node's data type before playback starts.
	 */
	private void playVideo(String videoUrl) {

		String dir = DataUtils.directoryFromDataType(mNode.getType());

		PlayVideo.playVideo(this, videoUrl, StateType.DUMP, dir);
	}

	/**
	 * Does nothing unless a picture bitmap was stored in BarzApp first, as the gallery click and
	 * the gallery button do.
	 */
	public void viewPhoto() {
		if (BarzApp.INSTANCE.getPoiPictureBitmap() == null)
			return;
		ViewPicture.show(this, StateType.DUMP, mNode.getType(), mNode.getId());

	}

	/**
	 * Resets all four tabs to their inactive icon and dark gray text, then highlights only the tab
	 * whose active drawable matches the resource. An unmatched resource leaves every tab inactive.
	 */
	private void setGamesTabDrawable(int resource) {
		((ImageView) btnOverview.getChildAt(0)).setImageResource(R.drawable.games_teams_overview);
		((TextView) btnOverview.getChildAt(1)).setTextColor(Color.DKGRAY);

		((ImageView) btnDetail.getChildAt(0)).setImageResource(R.drawable.games_teams_detail);
		((TextView) btnDetail.getChildAt(1)).setTextColor(Color.DKGRAY);

		((ImageView) btnLocation.getChildAt(0)).setImageResource(R.drawable.games_teams_location);
		((TextView) btnLocation.getChildAt(1)).setTextColor(Color.DKGRAY);

		((ImageView) btnPhotos.getChildAt(0)).setImageResource(R.drawable.games_teams_photos);
		((TextView) btnPhotos.getChildAt(1)).setTextColor(Color.DKGRAY);

		if (R.drawable.games_teams_overview_active == resource) {
			((ImageView) btnOverview.getChildAt(0))
					.setImageResource(R.drawable.games_teams_overview_active);
			((TextView) btnOverview.getChildAt(1)).setTextColor(getResources().getColor(
					R.color.games_team_tab_highlight));
		} else if (R.drawable.games_teams_detail_active == resource) {
			((ImageView) btnDetail.getChildAt(0))
					.setImageResource(R.drawable.games_teams_detail_active);
			((TextView) btnDetail.getChildAt(1)).setTextColor(getResources().getColor(
					R.color.games_team_tab_highlight));
		} else if (R.drawable.games_teams_location_active == resource) {
			((ImageView) btnLocation.getChildAt(0))
					.setImageResource(R.drawable.games_teams_location_active);
			((TextView) btnLocation.getChildAt(1)).setTextColor(getResources().getColor(
					R.color.games_team_tab_highlight));
		} else if (R.drawable.games_teams_photos_active == resource) {
			((ImageView) btnPhotos.getChildAt(0))
					.setImageResource(R.drawable.games_teams_photos_active);
			((TextView) btnPhotos.getChildAt(1)).setTextColor(getResources().getColor(
					R.color.games_team_tab_highlight));
		}
	}

	/**
	 * Single dispatcher for every clickable view on the screen. Tab buttons swap their prebuilt
	 * layout into the wrapper. The team slot ids open a team screen using the same visitor-first
	 * mapping as the header, and the detail rows, social buttons, gallery button and refresh
	 * button each start their own action.
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.tab_btn_overview) {
			setGamesTabDrawable(R.drawable.games_teams_overview_active);

			// The current tab content is removed before adding the new one, because a view can
			// have only one parent and the tab layouts are reused across clicks.
			gamesDetailsWrapper.removeAllViews();
			gamesDetailsWrapper.addView(llOverview);
			gamesDetailsWrapper.invalidate();
		}
		else if (vId == R.id.tab_btn_detail) {
			setGamesTabDrawable(R.drawable.games_teams_detail_active);

			gamesDetailsWrapper.removeAllViews();
			gamesDetailsWrapper.addView(llDetail);
			gamesDetailsWrapper.invalidate();
		}
		else if (vId == R.id.tab_btn_location) {
			setGamesTabDrawable(R.drawable.games_teams_location_active);

			gamesDetailsWrapper.removeAllViews();
			gamesDetailsWrapper.addView(llLocation);
			gamesDetailsWrapper.invalidate();
		}
		else if (vId == R.id.tab_btn_photos) {
			setGamesTabDrawable(R.drawable.games_teams_photos_active);

			gamesDetailsWrapper.removeAllViews();
			gamesDetailsWrapper.addView(llPhotos);
			gamesDetailsWrapper.invalidate();
		}
		else if (vId == R.id.text_team_1 || vId == R.id.image_team_1 || vId == R.id.acronym_team_1) {
			if (visitorOnTopAndLeft) {
				Launcher.prepare().setNodeId(mNode.getVisitingTeamId())
						.launch(ViewNodeDetailsGame.this, ViewNodeDetailsTeam.class);
			} else {
				Launcher.prepare().setNodeId(mNode.getHomeTeamId())
						.launch(ViewNodeDetailsGame.this, ViewNodeDetailsTeam.class);
			}
		}
		else if (vId == R.id.text_team_2 || vId == R.id.image_team_2 || vId == R.id.acronym_team_2) {
			if (visitorOnTopAndLeft) {
				Launcher.prepare().setNodeId(mNode.getHomeTeamId())
						.launch(ViewNodeDetailsGame.this, ViewNodeDetailsTeam.class);
			} else {
				Launcher.prepare().setNodeId(mNode.getVisitingTeamId())
						.launch(ViewNodeDetailsGame.this, ViewNodeDetailsTeam.class);
			}
		}
		else if (vId == R.id.like_button) {
			Social.INSTANCE.handleFacebookSharing(this, mNode, StateType.DUMP);
		}
		else if (vId == R.id.follow_button) {
			Social.INSTANCE.handleTwitterSharing(this, mNode, StateType.DUMP);
		}
		else if (vId == R.id.game_email_wrapper) {
			BarzEngine.sendEmail(this, mNode);
		}
		else if (vId == R.id.game_title_and_play_btn) {
			playVideo(mNode.getVideos().get(0).videoUrl);
		}
		else if (vId == R.id.game_website_wrapper) {
			// An analytics event with the path and destination is logged before the URL is opened.
			if(DataUtils.notEmpty(mNode.getDetailsUrl())) {

				String from = PageInfo.linkFromPlace(mNode);

				Flurry.INSTANCE.newEvent(Flurry.FlurryEvent.barz_ui_transition).setParam("path",
						PageInfo.pathFromData(mNode.getDetailsUrl(), from)).setParam("destination",
						mNode.getDetailsUrl()).fire();
				BarzEngine.viewURL(this, mNode);
			}
		}
		else if (vId == R.id.game_phone_wrapper) {
			BarzEngine.callNumber(this, mNode);
		}
		else if (vId == R.id.game_direction_wrapper) {
			BarzEngine.navigate(this, mNode, StateType.DUMP, mPage);
		}
		else if (vId == R.id.morris_gallery_button) {
			// With more than one image, the gallery opens at position 0; otherwise the adapter's
			// cached bitmap is shown on its own.
			if (mImages.size() > 1) {
				GalleryActivity.show(this, (ArrayList<BarzImage>) mImages, mNode.getName(), mNode.getSplashPhotoUrl(),
						StateType.DUMP, mNode.getId(), mNode.getType(), 0);

			} else {
				Bitmap bmp = mGalleryAdapter.getCachedBitmap();
				BarzApp.INSTANCE.setPoiPictureBitmap(bmp);
				viewPhoto();
			}
		}
		else if (v.getId() == R.id.refresh) {
			// A click does nothing unless the node is due for a refresh. The button stays disabled
			// and the spinner visible until loadFromWeb's onResult.
			if (BarzDataUtils.shouldRefreshGameData(mNode)) {
				v.setEnabled(false);
				// show the progress bar
				fromId(this, R.id.loader).setVisibility(View.VISIBLE);
				loadFromWeb(mNode);
			}
		}
	}

	/**
	 * Starts the trigger service and the rater, then resumes the gallery adapter and the map. The
	 * gallery selection is restored to the last tapped item; onPause undoes the service and map
	 * steps.
	 */
	@Override
	public void onResume() {
		super.onResume();

		ServiceHelper.INSTANCE.startTriggering(this);
		AppRater.INSTANCE.onResume(this);

		if (null != mGalleryAdapter) {
			mGalleryAdapter.onResume();
			gallery.setSelection(galleryClickedItem, false);
		}

		if (null != gallery) {
			gallery.setSelection(galleryClickedItem, false);
		}

		if (null != mMapView) {
			mMapView.onResume();

		}

	}

	@Override
	public void onPause() {
		super.onPause();

		ServiceHelper.INSTANCE.stopTriggering(this);
		AppRater.INSTANCE.onPause(this);

		if (null != mGalleryAdapter) {
			mGalleryAdapter.onPause();
		}

		if (null != mMapView) {
			mMapView.onPause();

		}

	}

	/**
	 * Starts the analytics session, which onStop ends.
	 */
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

	/**
	 * MapActivity requires this; no route is ever drawn here.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Only forwarded to the MapView, when it exists.
	 */
	@Override
	public void onLowMemory() {

		if (null != mMapView) {
			mMapView.onLowMemory();

		}
	}

	/**
	 * The MapView keeps its own state in the same bundle that onCreate later passes back to it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (null != mMapView) {
			mMapView.onSaveInstanceState( outState );
		}

	}

	/**
	 * Closes and drops the gallery adapter and clears the image list. After super.onDestroy it
	 * unregisters both header images from BitmapManager, whichever views were shown, and destroys
	 * the map.
	 */
	@Override
	public void onDestroy() {
		if (null != mGalleryAdapter) {
			mGalleryAdapter.close();
			mGalleryAdapter = null;
		}

		if (mImages != null) {
			mImages.clear();
		}

		super.onDestroy();

		RemoteImage imgH = fromId(this, R.id.image_team_1);
		BitmapManager.INSTANCE.unregisterImageListener(imgH);

		RemoteImage imgV = fromId(this, R.id.image_team_2);
		BitmapManager.INSTANCE.unregisterImageListener(imgV);

		if (null != mMapView) {
			mMapView.onDestroy();

		}
	}

	/**
	 * Same check with no action on cancel.
	 */
	public static boolean checkLoginStatus(final Activity context) {
		return checkLoginStatus(context, null);
	}

	/**
	 * Returns false only when the user is logged in. When not logged in it returns true, either
	 * because a dialog is already showing or after showing a login prompt. OK opens the
	 * registration and login form, and cancel runs onCancel.
	 */
	public static boolean checkLoginStatus(final Activity context, Runnable onCancel) {
		boolean shown = false;

		boolean isLogged = BestOfUtils.isLoggedIn();
		if (!isLogged) {
			if (DialogManager.isDisplayingDialog(context)) {
				shown = true;
			} else {
				Runnable onOk = new Runnable() {
					@Override
					public void run() {
						BestOfRegLogin.displayForm(context, false, false);
					}
				};

				DialogManager.showSimpleOkCancelDialog(
						context,
						context.getString(android.R.string.ok),
						context.getString(R.string.bestof_vote_login_prompt),
						context.getString(android.R.string.cancel),
						null, onOk, onCancel);

				shown = true;
			}
		}
		return shown;
	}

	/**
	 * Shared by every instance. For a HandlerResult message it hides the dialogs of the activity
	 * stored as the caller, which is cast to this class.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof HandlerResult) {
				HandlerResult res = (HandlerResult) msg.obj;

				ViewNodeDetailsGame caller = (ViewNodeDetailsGame) res.caller;
				DialogManager.hideDialogs(caller);
			}
		}
	};

	/**
	 * Returns false on every call.
	 */
	@Override
	public boolean canAcceptHandlerResult() {
		return false;
	}

	@Override
	public Context getContext() {
		// This activity is the context handed to the cursor handler's users.
		return this;
	}

	@Override
	public Handler getHandler() {
		// Always returns the same static handler, whichever instance is asked.
		return mHandler;
	}

	@Override
	public HandlerResult buildHandlerResult(Object result) {
		// Wraps a result with this activity as its caller, which is what mHandler later uses to
		// find the dialogs to hide.
		return HandlerResult.make(this, result);
	}
}

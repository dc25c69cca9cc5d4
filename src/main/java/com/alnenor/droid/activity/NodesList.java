/*
 * Shows a searchable, sortable list of content nodes, switchable to a map, chosen by a serialized
 * Launcher passed in the starting intent. onCreate reads the Launcher and builds the views, ads
 * and a trigger daemon. It then either asks the REST helper for fresh server data or loads from
 * the local database at once. Each load builds a ListInfo in an AsyncNoArgument, and its onResult
 * feeds setupFromPlaces. That method filters the nodes by the search text, fills the NodesAdapter
 * and reapplies the sort held in mLastSortType, which setDefaultSorting derives from the Launcher,
 * the category and resource flags. Location updates and GPS events are pushed into the adapter and
 * the header badge, and service job completion, resume and search edits all trigger a fresh load.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnenor.droid.R;
import com.alnenor.droid.adapter.AdapterUtils;
import com.alnenor.droid.adapter.NodesAdapter;
import com.alnenor.droid.api.Flurry;
import com.alnenor.droid.api.Flurry.FlurryEvent;
import com.alnenor.droid.app.AppRater;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.app.DialogManager;
import com.alnenor.droid.appwidesearch.BarzSearchActivity;
import com.alnenor.droid.base.BarzMapListActivity;
import com.alnenor.droid.data.BarzDB;
import com.alnenor.droid.data.BarzDB.SortType;
import com.alnenor.droid.data.BarzData;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BarzSettings;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.DB.StateType;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.data.GpsEvent;
import com.alnenor.droid.data.HandlerMessenger;
import com.alnenor.droid.data.HandlerResult;
import com.alnenor.droid.data.Interfaces;
import com.alnenor.droid.data.LinkNode;
import com.alnenor.droid.data.Messages;
import com.alnenor.droid.data.PageInfo;
import com.alnenor.droid.data.PlaceItemizedOverlay;
import com.alnenor.droid.data.PlaceOverlay;
import com.alnenor.droid.data.Webform;
import com.alnenor.droid.data.uibuilders.NavigationDrawer;
import com.alnenor.droid.holder.ContestHolder;
import com.alnenor.droid.holder.DataListHolder;
import com.alnenor.droid.passport.PassportIntro;
import com.alnenor.droid.passport.PassportList;
import com.alnenor.droid.passport.data.PassportSettings;
import com.alnenor.droid.postcard.MainPostcardScreen;
import com.alnenor.droid.qr.QRActivity;
import com.alnenor.droid.rest.BarzService;
import com.alnenor.droid.rest.BestOfTriggerDaemon;
import com.alnenor.droid.rest.GetDataByIds;
import com.alnenor.droid.rest.RestHelper;
import com.alnenor.droid.rest.RestStatic;
import com.alnenor.droid.rest.RestStatic.BarzDataType;
import com.alnenor.droid.service.GpsEventListener;
import com.alnenor.droid.service.TriggerService;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import io.belvek.android.os.AsyncNoArgument;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for text edits, clicks, GPS events, map taps, sort choices, platform
 * location updates, service jobs and trigger checks, so most callbacks below share the fields
 * declared here.
 */
public class NodesList extends BarzMapListActivity implements TextWatcher, View.OnClickListener, GpsEventListener, PlaceItemizedOverlay.ItemClicked, ContestHolder.OnSortingSelectedListener, LocationListener, BarzService.BarzServiceListener, BestOfTriggerDaemon.Triggerer {

	/**
	 * Static, so it is shared by every NodesList instance and is also read by the static
	 * onNodeClick for webforms. onLocationChanged and onGpsEvent update it.
	 */
	private static Location mLastLocation;
	/**
	 * Null until the first load reaches setupFromPlaces, which is why most callers check it first.
	 * Later loads reuse the same adapter.
	 */
	private NodesAdapter mAdapter;
	private MapState mMapState;
	private DataListHolder mHolder;
	/**
	 * Filled from the intent in getDataFromIntent. It stays null when the extra is missing and the
	 * activity finishes at once.
	 */
	private Launcher mLauncher;
	private InterstitialAd mInterstitial;
	private BestOfTriggerDaemon mTriggerDaemon;
	/**
	 * Result of the latest load. It is null until the first onResult runs.
	 */
	private ListInfo mListInfo;

	/**
	 * True when the launcher's category names contain the default_sorting_if_has_tags resource
	 * text, ignoring case. setDefaultSorting then forces A–Z for every data type it handles.
	 */
	private boolean mOverrideSortingRule = false;
	/**
	 * Only MSG_GPS_DAEMON_RESULT is handled. Its obj must be a HandlerResult whose caller is a
	 * NodesList and whose result is a node list. Messages with a null obj are ignored.
	 */
	private static Handler mHandler = new Handler() {
		// The handler is static, so the target activity does not come from the handler. It comes
		// from each message's HandlerResult, which the messenger built in onCreate filled with
		// this activity.
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				@SuppressWarnings("unchecked")
				HandlerResult res = (HandlerResult) msg.obj;
				NodesList caller = (NodesList) res.caller;
				if (msg.what == Messages.MSG_GPS_DAEMON_RESULT) {
					caller.onNearbyNominees((List<BarzDrupalNode>) res.result);
				}
			}
		}
	};
	/**
	 * Sort to reapply on the next setupFromPlaces. Null, or a value that setAdapterSorting has no
	 * branch for, makes it fall back to setDefaultSorting.
	 */
	private BarzDB.SortType mLastSortType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the intent is checked, and removed only in onDestroy, which also runs
		// when the activity finishes early.
		BarzService.regListener(this);
		boolean finished = getDataFromIntent();
		// When the launcher extra is missing the activity is already finishing, and all setup is
		// skipped; the fields stay null for onDestroy's checks.
		if (!finished) {
			if ("passport".equalsIgnoreCase(mLauncher.typesInc)) {
                if (!PassportSettings.INSTANCE.hasRegistered()){
					PassportIntro.show(this);
				}
            }

			setContentView(BarzSettings.INSTANCE.putBannerOnTop() ? R.layout.act_data_list_banner_top : R.layout.act_deals);
            // When the bottom bar is hidden, onPrepareOptionsMenu shows the sort menu item so
            // sorting stays reachable.
            if (getResources().getBoolean(R.bool.hideBottomBar)){
				findViewById(R.id.sorting_buttons).setVisibility(View.GONE);
			}
			// The map state must exist before any sort choice can switch to the map.
			initMap();
            if (!BarzSettings.INSTANCE.shouldShowLogoOnList()){
                A.fromId(this, R.id.logo).setVisibility(View.INVISIBLE);
            }
			// The holder must be built before setViews and before any sorting call, because both
			// reach its views.
			this.mHolder = DataListHolder.fromActivity(this);
			this.mHolder.setKeys(this, mLauncher.adKey, mLauncher.interstitialKey);
			this.mInterstitial = setupAdsInterstitial(this, mLauncher.interstitialKey);
			setViews();
			// This busy dialog stays up until setupFromPlaces calls DialogManager.hideDialogs
			// after a load.
			DialogManager.showSimpleBusyDialog(this, R.string.busy_title, R.string.busy_getting_data);
			// The starting screen asks the server for a dump or best-of data instead of loading
			// the list here. In that case the local load happens in onJobDone, which calls
			// getDataSilently.
			if (mLauncher.isStartingActivity){
				L.p("NodesList: isStartingActivity = true");
				if (BarzSettings.INSTANCE.useDump()){
					Page.showWelcomeDialog(this);
					RestHelper.INSTANCE.getDump(this);
					DialogManager.showFormDialog(this);
				}else if (BarzSettings.INSTANCE.isBestOf()){
					Page.showWelcomeDialog(this);
					RestHelper.INSTANCE.getBestof(this);
					DialogManager.showFormDialog(this);
				}
			} else
			{
				L.p("NodesList: isStartingActivity = false");
				getDataSilently();
			}
				// Links this activity and the static handler so the daemon's results reach
				// onNearbyNominees through MSG_GPS_DAEMON_RESULT messages.
				HandlerMessenger messenger = HandlerMessenger.make(this,this,mHandler);
			this.mTriggerDaemon = new BestOfTriggerDaemon(messenger,this);
			mTriggerDaemon.start();

			// Shows the nodes the daemon currently reports as triggered on the map. If there are
			// none, an information dialog is shown instead.
			View.OnClickListener onclick = new View.OnClickListener() {

				@Override
                public void onClick(View v) {
					if (mTriggerDaemon != null) {
						List<BarzDrupalNode> list = J.newArrayList();
						list.addAll(mTriggerDaemon.getTriggered());
						if (list.size() == 0) {
							Context context = NodesList.this;
							DialogManager.showSimpleInfoDialog(context, context.getString(R.string.information), context.getString(R.string.no_nearby_locations_have_triggered_));
						} else {
							// Recording MAP here makes setAdapterSorting keep the map view on
							// later loads when the resource flag asks for it.
							if (getResources().getBoolean(R.bool.nearby_locations_opens_in_map)) {
								mLastSortType = BarzDB.SortType.MAP;
							}
							setupFromPlaces(list);
							setMap(mMapState, list, false);	
							showMap(mHolder);
							DataListHolder.setIconFromSortType(NodesList.this, mHolder.sorter, BarzDB.SortType.MAP);
						}
					}
				}
			};
			// The following block runs after this one. With both flags set, the add-follows button
			// ends up visible.
			if (mLauncher.showCanFollow) {
				mHolder.appWideSearch.setVisibility(View.GONE);
				mHolder.addFollows.setVisibility(View.GONE);
				mHolder.follows.setVisibility(View.GONE);
			}
			if (mLauncher.following) {
				mHolder.appWideSearch.setVisibility(View.GONE);
				mHolder.addFollows.setVisibility(View.VISIBLE);
				mHolder.follows.setVisibility(View.GONE);
			}
			if (mLauncher.fromFollowsDialog) {
				mHolder.doneFollows.setVisibility(View.VISIBLE);
			}
			if (!BarzSettings.INSTANCE.hasCustomIcon()) {				
				View icon = A.fromId(this, R.id.icon_custom);
				if (icon != null) {
					icon.setVisibility(View.GONE);					
				}
			}
			if (!getResources().getBoolean(R.bool.has_passport_icons_in_toolbar)){
				View icon = A.fromId(this, R.id.passport);
				if (icon != null) {
					icon.setVisibility(View.GONE);					
				}
			}
			// Set after setViews. A view holds one click listener, so for any view registered in
			// both places this one is the listener in effect.
			A.fromId(this, R.id.txtCount).setOnClickListener(onclick);
			A.fromId(this, R.id.triggered).setOnClickListener(onclick);
			NavigationDrawer.setup(this, mLauncher.getShowNavigationDrawer());
		}

	}

	@Override
	public void onNearbyNominees(List<BarzDrupalNode> nominees) {
		if (mTriggerDaemon != null) {
			if (nominees == null) {
				Campaigns.setupBadge(this, mTriggerDaemon, 0);
			} else {
				Campaigns.setupBadge(this, mTriggerDaemon, nominees.size());
			}
		}
	}

	/**
	 * Returns null when there is no activity, the key is empty, or ads or interstitial ads are
	 * turned off. Otherwise the ad starts loading and shows itself as soon as it has loaded;
	 * onPause clears the listener so a late load does not show.
	 */
	public static InterstitialAd setupAdsInterstitial(
			final Activity root, String interstitialKey) {
		InterstitialAd interstitial = null;
		if (root != null && !DataUtils.isEmpty(interstitialKey)
				&& BarzSettings.INSTANCE.shouldShowAds()
				&& BarzSettings.INSTANCE.shouldShowInterstitialAds()) {
			boolean dfp = BarzSettings.INSTANCE.hasDfpAds();
			L.p("Setting up interstitial ad with ID: " + interstitialKey
					+ " #ADID# " + "DFP? " + dfp);

			AdRequest.Builder adBuilder = new AdRequest.Builder();
			// A location is added only when location-aware ads are enabled and TriggerService has
			// a last known location.
			if (BarzSettings.INSTANCE.supportsLocationAwareAds()) {
				if (TriggerService.getLastKnownLocation() != null) {
					adBuilder.setLocation(TriggerService
							.getLastKnownLocation());
				}
			}

			Bundle gMobAdsbundle = new Bundle();
			// The resource string "true" sends 1 and "false" sends 0. Any other value leaves the
			// child-directed tag out of the request entirely.
			if (root.getResources().getString(R.string.admob_coppa_compliance)
					.equals("true")) {
				gMobAdsbundle.putInt("tag_for_child_directed_treatment", 1);
			}

			if (root.getResources().getString(R.string.admob_coppa_compliance)
					.equals("false")) {
				gMobAdsbundle.putInt("tag_for_child_directed_treatment", 0);
			}

			AdMobExtras extras = new AdMobExtras(gMobAdsbundle);
			adBuilder.addNetworkExtras(extras);

			// Create the interstitial.
			interstitial = new InterstitialAd(root);
			interstitial.setAdUnitId(interstitialKey);
			// A final copy, so the anonymous listener can call show on the same ad.
			final InterstitialAd ad = interstitial;

			// Create ad listener to get notified of ad status changes.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					ad.show();
				}
			});
			// Request an interstitial ad
			interstitial.loadAd(adBuilder.build());

		}
		return interstitial;
	}

	private void setViews() {
		// Every edit in the search box reaches afterTextChanged, which reloads the list;
		// setupFromPlaces then filters by the new text.
		mHolder.search.addTextChangedListener(this);
        A.hideKeyboardOnEnter(mHolder.search);
        A.setOnClickListeners(this, mHolder.tagSelector, mHolder.downloadButton, mHolder.textCount, mHolder.triggered, mHolder.postcardCamera,
                mHolder.appWideSearch, mHolder.refresh, mHolder.customIcon, mHolder.passport, mHolder.addFollows, mHolder.doneFollows);
		// The follow icon is wired only when the app has follows; otherwise it is removed from the
		// layout.
		if (BarzSettings.INSTANCE.hasFollows()) {			
			A.fromId(this, R.id.icon_follow).setOnClickListener(this);
		} else {
			A.fromId(this, R.id.icon_follow).setVisibility(View.GONE);
		}
		mHolder.setOnSortingSelectedListener(this);
		// The sorter opens the options, and the chosen option comes back through
		// onSortingSelected.
		mHolder.sorter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHolder.showSortingOptions(NodesList.this);

			}
		});
	}

	/**
	 * Returns true when the launcher extra is absent, after calling finish, so onCreate can skip
	 * all setup. mLauncher is left null in that case.
	 */
	private boolean getDataFromIntent() {
		boolean finished;
		if (!getIntent().hasExtra("EXTRA_LAUNCHER@com.alnenor.droid.data")) {
			finish();
			finished = true;

		} else {
			finished = false;
			mLauncher = (Launcher) getIntent().getSerializableExtra(
					"EXTRA_LAUNCHER@com.alnenor.droid.data");
			// Example: if the resource text is "Alpha" and categoryNames is "Beta,ALPHA", the
			// lowercase check finds "alpha" and the override is turned on. An empty resource or
			// empty names leave it false.
			String excludeSortingRuleTag = getString(R.string.default_sorting_if_has_tags);
			if (DataUtils.notEmpty(excludeSortingRuleTag)) {
				if (DataUtils.notEmpty(mLauncher.categoryNames)) {
					mOverrideSortingRule = mLauncher.categoryNames
							.toLowerCase(Locale.ENGLISH).contains(
									excludeSortingRuleTag
											.toLowerCase(Locale.ENGLISH));
				}

			}
		}

		return finished;
	}

	/**
	 * Initiates and sets a list of places to the map
	 */
	public static void setMap(MapState state, final List<BarzDrupalNode> origPlaces, boolean force) {
		// Without force, a state that does not report needsSetup is left as it is, so an existing
		// map is not rebuilt.
		if (force || (state.needsSetup())) {
			List<BarzDrupalNode> placesForMap = J.newArrayList();

			// Only places with a location go to the map, and a duplicate is found through indexOf,
			// that is by equals. For input [A, B without location, A2] where A2 equals A, the map
			// gets [A], and A is tagged so onMapNodeClick opens a list instead of one detail
			// screen. The tag is set on the node object itself.
			for (BarzDrupalNode place : origPlaces) {
				if (place.hasLocation()) {
					int index = placesForMap.indexOf(place);
					if (index == -1) {
						placesForMap.add(place);
					} else {
						// A place with a duplicate ID is not added again;
						// the one already in the list is tagged instead.
						BarzDrupalNode existingPlace = placesForMap.get(index);
						existingPlace.setTag("duplicate", true);
					}
				}
			}
			// After setupV2 the state is marked as needing setup again.
			state.setupV2(placesForMap);
			state.setNeedsSetup(true);
		}
	}

	private void setupFromPlaces(final List<BarzDrupalNode> loaded) {
		L.p("NodesList: in setupFromPlaces, will hide all dialogs");
		// Search filtering happens here rather than in the loaders, so the typed text applies to
		// every load path.
		final List<BarzDrupalNode> origPlaces = BarzSearchActivity.matching(loaded, mHolder.search.getText().toString());
		// The suggested sorter is offered only for single-category lists whose category includes
		// that option. This reads mListInfo, so it needs a load result to be present.
		mHolder.setMixedSortingButtons(origPlaces, mListInfo.shouldShowSuggestedSorter());
		// The adapter is created once. Later loads clear and refill it, so its sort mode and the
		// show-can-follow flag set here carry over.
		if (mAdapter == null) {
			this.mAdapter = new NodesAdapter(this, origPlaces);
			mAdapter.setShowCanFollows(mLauncher.showCanFollow);
		} else {
			mAdapter.clear();
			mAdapter.add(origPlaces);
		}
		mAdapter.setTriggerer(this);
		setListAdapter(mAdapter);
		// The last known location is passed in so the nearest sort has a distance reference right
		// away.
		mAdapter.setUserLocation(mLastLocation);
		// Sorting is applied before notifyDataSetChanged, so the list redraws already in the
		// chosen order.
		setAdapterSorting();
		mAdapter.notifyDataSetChanged();
		mList.invalidate();

		DialogManager.hideDialogs(this);
		View emptyView = findViewById(android.R.id.empty);
		// The platform empty view is shown only when no node matches the search and the launcher
		// filters.
		if (origPlaces.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}

	}

	/**
	 * work() builds a ListInfo from the launcher's id list, optionally trims it to the zoom span
	 * and adds the single-category node. onResult() stores it and fills the list. Unlike reload,
	 * this path leaves mLastSortType as it was.
	 */
	private void getForIds() {
		L.p("NodesList: in getForIds");
		AsyncNoArgument<ListInfo> async = new AsyncNoArgument<ListInfo>() {

			@Override
            public void onResult(ListInfo result) {
				mListInfo = result;
				setupFromPlaces(result.nodes);
			}

			@Override
			public ListInfo work() {
				ListInfo listInfo = new ListInfo();
				listInfo.nodes.addAll(GetDataByIds.getNodesForIds(
						mLauncher.singleType, mLauncher.ids));

				if (DataUtils.isNotEmpty(mLauncher.zoomSpan)) {
					listInfo.nodes = DataUtils.filterForZoomSpan(
							mLauncher.zoomSpan, listInfo.nodes);
				}
				getSingleCategoryInfo(listInfo);

				return listInfo;
			}

		};

		async.execute();
	}

	private void getSingleCategoryInfo(ListInfo listInfo) {
		// Only single-category launches look up their category node. A missing node leaves
		// category null, which turns off the suggested sorter and the category sort order.
		if (this.mLauncher.singleCategory) {
			listInfo.category = BestOfDB.INSTANCE.getNode(mLauncher.categoryId);
			if (listInfo.category != null) {
				L.p("Single Category. Must support List ordering. Sort Order is: %s.",listInfo.category.getSortOrderWithHint());
			} else
				L.p("Could not get single category.");
		}
	}

	/*
	 * function to load the nodes based on the arguments sent by the Calling
	 * Activity. This function performs the Nodes retrieval logic without ever
	 * showing Dialogs.
	 */
	private void getDataSilently() {
		L.p("NodesList: in getDataSilently");
		// Launchers that carry ids load exactly those nodes. All others go through the database
		// queries in reload.
		if (mLauncher.isForIds()) {
			getForIds();
		} else {
			reload();
		}
	}

	private void reload() {
		L.p("NodesList: in reload");
		// Recomputed on every reload, including each search edit. A sort picked earlier through
		// onSortingSelected is therefore replaced by the launcher, category or type default.
		mLastSortType = setDefaultSorting();
        if (BarzDataType.LOYALTYCARD == mLauncher.singleType) {
            // Shows the passport intro if the member hasn't registered yet.
            if (!PassportSettings.INSTANCE.hasRegistered()){
                PassportIntro.show(this);
            }
        } 
		AsyncNoArgument<ListInfo> async = new AsyncNoArgument<ListInfo>() {

			@Override
            public void onResult(ListInfo result) {
				mListInfo = result;
				setupFromPlaces(result.nodes);
			}

			@Override
			public ListInfo work() {
				ListInfo info = new ListInfo();
				getSingleCategoryInfo(info);
				// The first matching source wins: single category, then following news, then the
				// passport type filter, then the general type and tag query.
				if (mLauncher.singleCategory) {
					info.nodes.addAll(BestOfDB.INSTANCE.getNodesByCategoryId(
							mLauncher.categoryId, mLauncher.typesInc,
							mLauncher.typesExc, mLauncher.catsInc,
							mLauncher.catsExc));
				} else if (mLauncher.followingNews) {
					info.nodes.addAll(BestOfDB.INSTANCE.getFollowingNews());
					mHolder.setCanShowNewsSorting(true);
					// The news feed always sorts by news, overriding the default chosen at the
					// start of reload.
					mLastSortType = BarzDB.SortType.NEWS;
				} else if ("passport"
						.equalsIgnoreCase(mLauncher.typesInc)) {
					info.nodes.addAll(BestOfDB.INSTANCE
							.getPassportRelatedNodes());
				} else {
					info.nodes.addAll(BestOfDB.INSTANCE
							.getNodesByTypeAndTags(mLauncher.singleType,
									mLauncher.categoryNames,
									mLauncher.typesInc, mLauncher.typesExc,
									mLauncher.following,
									mLauncher.contentUpdated,
									mLauncher.showCanFollow));
				}

				if (DataUtils.isNotEmpty(mLauncher.zoomSpan)) {
					info.nodes = DataUtils.filterForZoomSpan(mLauncher.zoomSpan,
							info.nodes);
				}
				// The return value is not used, so this call matters only through what it does to
				// info.nodes.
				BestOfDB.INSTANCE.removeNodesByOccurablePastDays(info.nodes);

				return info;
			}

            @SuppressWarnings("unused")
			private List<BarzDrupalNode> filterNodesByCategoryId(List<BarzDrupalNode> nodes, long catId) {
				String[] parentsList;
				List<BarzDrupalNode> list = J.newArrayList();
				for (BarzDrupalNode node : nodes) {
					parentsList = node.getParents().split(",");
					for (String parent : parentsList) {
						if (Long.parseLong(parent) == catId) {
							L.p("parent: " + parent + " catId: " + catId);
							list.add(node);
						}
					}
				}
				return list;
			}

		};

		async.execute();
	}

	private void initMap() {
		// The launcher's category id is passed in here. The map starts in the DUMP state showing
		// locations.
		this.mMapState = new MapState(this, this, mLauncher.categoryId);
		mMapState.init();
		mMapState.state = DB.StateType.DUMP;
		mMapState.mapType = ViewMap.MapType.LOCATIONS;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Compensates for the sorting buttons hidden in onCreate by making the sort item visible
		// in the options menu.
		if (getResources().getBoolean(R.bool.hideBottomBar)){
			MenuItem mi = menu.findItem(R.id.menu_item_list_sort);
			if (mi != null){
				mi.setVisible(true);
			}
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.common, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Common menu items are handled first. The sort item simply clicks the sorter, reusing its
		// options popup.
		if (!BarzEngine.handledCommonMenu(item, this)){
			if (item.getItemId() == R.id.menu_item_list_sort){
				mHolder.sorter.performClick();
			}
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every teardown step checks for null, because an early finish in onCreate leaves these
		// fields unset.
		if (mTriggerDaemon != null) {
			mTriggerDaemon.destroy();
		}
		DialogManager.hideDialogs(this);
		AdapterUtils.closeAdapter(mAdapter);
		if (mHolder != null) {
			mHolder.onDestroy();
		}
		if (mAdapter != null) {
			mAdapter.close();
		}
		if (mMapState != null) {
			mMapState.destroy();
		}
		BarzService.remListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the listener stops an interstitial that finishes loading after the pause from
		// showing itself.
		if (mInterstitial != null) {
			mInterstitial.setAdListener(null);
		}
		AppRater.INSTANCE.onPause(this);
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Matches the requestLocationUpdates calls in onResume, so no updates arrive while paused.
		manager.removeUpdates(this);
		if (mTriggerDaemon != null) {
			mTriggerDaemon.stopLocationUpdates();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppRater.INSTANCE.onResume(this);
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Updates come at most every 5000 ms and after at least 10 m of movement. The last fix
			// is pushed right away; onLocationChanged ignores a null fix.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000,
					10, this);
			Location lastKnown = manager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			onLocationChanged(lastKnown);
		}
		if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					5000, 10, this);
			Location lastKnown = manager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			onLocationChanged(lastKnown);
		}
		if (mTriggerDaemon != null) {
			mTriggerDaemon.startLocationUpdates();
			// Reapplies the badge from the daemon's static triggered count when the screen
			// returns.
			Campaigns.setupBadge(this, mTriggerDaemon, BestOfTriggerDaemon.triggeredCount);
		}
		// On the first resume the adapter is still null, so the load started by onCreate is not
		// repeated. Later resumes reload.
		if (mAdapter != null) {
			getDataSilently();
		}
		BestOfUtils.refreshDataFromServer();				
	}


	/**
	 * Chooses the destination from the node type. Categories open a new single-category list, with
	 * commas in the title escaped as %2C, so "Food, Drink" becomes "Food%2C Drink". Games and
	 * teams get their own detail screens, and only the generic detail path fires the analytics
	 * transition event.
	 */
	public static void onNodeClick(Context context, BarzDrupalNode node, String from, String page, SortType sortType) {
		L.p("Node Type is: " + node.getType());
		if (BarzDataType.CATEGORY == node.getType()
				) {
			Launcher.prepare()
			.setCategoryNames(node.getTitle().replace(",", "%2C"))
					.setPage(page)
					.setDataType(BarzDataType.ASSET)
					.setSingleCategory()
					.setContainerId(
					node.getNid()).setRawUrl("barz://categories?category_id="+node.getId())
					.setSortType(sortType)
					.launch(context);

		} else if (BarzDataType.CAMPAIGN == node.getType()) {
			Contests.show(context, node);
		} else if (BarzDataType.LINK == node
				.getType()) {
			LinkNode.show(context, node);
		} else if (BarzDataType.WEBFORM == node
				.getType()) {
			Webform.show(context, node, mLastLocation);
		} else if (BarzDataType.GAME == node.getType()) {
			ViewNodeDetails.Launcher.prepare().setNodeId(node.getId()).setPage(page).launch(context, ViewNodeDetailsGame.class);
		} else if (BarzDataType.TEAM == node.getType()) {
			ViewNodeDetails.Launcher.prepare().setNodeId(node.getId()).setPage(page).launch(context, ViewNodeDetailsTeam.class);
		} else {
			String to = PageInfo.linkFromPlace(node);
			Flurry.INSTANCE.newEvent(FlurryEvent.barz_ui_transition)
			.setParam("path", PageInfo.pathFromData(to, from))
			.setParam("destination", to)
			.fire();		
			ViewNodeDetails.Launcher.prepare().setNodeId(node.getId()).setPage(page).launch(context);
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long itemId) {
		// A position with no item is ignored.
		BarzDrupalNode place = mAdapter.getItem(position);
		if (place != null) {
			// With this gallery setting, the row's bitmap is stored on the app for the next screen
			// to use.
			if (BarzSettings.INSTANCE.hasMorrisGallery()){
				Bitmap bitmap = mAdapter.getBitmapFromView(view);
				BarzApp.INSTANCE.setThumbBitmap(bitmap);						
			}
			
			// The source link is built from the clicked type and the launcher's category, and
			// becomes the analytics path origin in onNodeClick.
			String from= PageInfo.linkFromData(place.getType(),mLauncher.categoryNames, mLauncher.categoryId);
			onNodeClick(this, place, from, mLauncher.page, mLauncher.sortType);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every text change in the search box reloads the list.
		getDataSilently();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.txtCount || v.getId() == R.id.triggered) {
			// Handled by the listener set on these views in onCreate.
		} else if (v.getId() == R.id.wide_done) {
			finish();
		} else if (v.getId() == R.id.wide_add_follow) {
			Launcher.prepare().setDataType(BarzDataType.ALL)
					.setShowCanFollow(true).launch(this);
		} else if (v.getId() == R.id.postcard) {
			MainPostcardScreen.show(this, mLauncher.page,
					BarzSettings.INSTANCE.hasPostcard(), BarzSettings.INSTANCE.hasFramedPhoto());
		} else if (v.getId() == R.id.wide_search) {
			BarzSearchActivity.show(this, -1L, DB.StateType.DUMP, null, null,
					mLauncher.page, null, "barz://page/"+mLauncher.page);
		} else if (v.getId() == R.id.icon_follow) {
			Launcher.prepare().setDataType(BarzDataType.ALL).setFollowing(true)
					.setShowCanFollow(true).launch(this);
		} else if (v.getId() == R.id.refresh) {
			// The button stays disabled until onJobDone re-enables it after the server returns.
			v.setEnabled(false);
			DialogManager.showSimpleBusyDialog(this, R.string.loading____,
					R.string.refreshing_in_list_view, false);
			List<BarzDrupalNode> nodes = mAdapter.getItems();
			StringBuilder sb = new StringBuilder();
			// Only ongoing games are refreshed. Their ids are joined with '|' and the trailing
			// separator is cut, so ids 12 and 40 give "12|40".
			for (BarzDrupalNode node : nodes) {
				if (node.isOngoingGame()) {
					sb.append(node.getId());
					sb.append('|');
				}
			}
			String pipedNodeIds;
			if (sb.length() > 0) {
				pipedNodeIds = sb.substring(0, sb.length() - 1);
				L.p("Getting fresh data for: " + pipedNodeIds);
			RestHelper.INSTANCE.getNodesByIds(this, pipedNodeIds);
			} else {
				// With no ongoing games there is nothing to fetch, so the button and dialog are
				// restored at once.
				v.setEnabled(true);
				DialogManager.hideDialogs(this);
			}
			
		} else if (v.getId() == R.id.icon_custom) {
			// Opens the app-configured link with the current page and map state as context.
			PageInfo pageInfo = new PageInfo(mLauncher.page, this, mMapState.state);
			String link = getString(R.string.custom_icon_path);
			PageInfo.parseAndStartLink(this, pageInfo, link);
		} else if (v.getId() == R.id.passport) {
			PassportList.show(this, mLauncher.adKey, mLauncher.interstitialKey, false);
		}

	}

	/**
	 * Checked in order: GPS off shows an explanation, zero triggered locations shows an
	 * information dialog, and only otherwise are the badge updated and the triggering map opened.
	 */
	public static void onBadgeClick(Activity context, StateType state, String page) {
		if (!TriggerService.isGpsEnabled(context)) {
			DialogManager.showSimpleInfoDialog(context, context.getString(R.string.location_services_disabled), context.getString(R.string.location_sevices_disabled_explanation));
		} else if (TriggerService.triggeredLocations <= 0) {
			DialogManager.showSimpleInfoDialog(context, context.getString(R.string.information), context.getString(R.string.no_nearby_locations_have_triggered_));
		} else {
			setupBadge(context, TriggerService.isGpsEnabled(context));
			ViewMap.showTriggering(context, state, page);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1234 with RESULT_OK is treated as a QR scan result. Its payload is
		// handed to the internal QR handler.
		if (requestCode == 1234 && resultCode == RESULT_OK) {
			String qrCode = data.getStringExtra("intentqrdata");
			L.p("Received QR code: " + qrCode);
			QRActivity.handleInternalQRScan(this, qrCode);
		}
	}

	/**
	 * Sets up the TextView badge in the header. Shows the number of triggered
	 * locations, or an X when GPS is disabled.
	 */
	public static void setupBadge(Activity context, boolean isGpsEnabled) {
		L.p("setupBadge: for: "+context +", isGpsEnabled: "+isGpsEnabled);
			TextView tv = A.fromId(context, R.id.txtCount);
			if (isGpsEnabled) {
				// Example: a count of 3 shows "3". A count of 0 or below hides the badge while GPS
				// is on.
				if (TriggerService.triggeredLocations <= 0) {
					tv.setVisibility(View.GONE);
				} else {
					tv.setText(String.valueOf(TriggerService.triggeredLocations));
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				tv.setText("X");
				tv.setVisibility(View.VISIBLE);
			}
	}

	@Override
	public void onGpsEvent(GpsEvent event) {	
		// Only NearbyItems events with a location can move mLastLocation. The badge is refreshed
		// for every event type.
		switch (event.type) {
		case NearbyItems:
			if (event.location != null) {

				float d = DataUtils.distance(mLastLocation, event.location);
				// The stored location is replaced when none is stored yet, or when the new one is
				// more than 5 away as measured by DataUtils.distance. This keeps tiny jitter from
				// resorting the list.
				if (mLastLocation == null || d > 5) {
					mLastLocation = event.location;
					if (mAdapter != null && mLastLocation != null) {
						mAdapter.setUserLocation(event.location);
					}
				}
			}
			break;
		default:

		}
		setupBadge(this, event.gpsEnabled);
	}

    /**
     * Serializable builder passed as the intent extra. NodesList reads its public fields directly,
     * and every setter returns this so calls can be chained.
     */
    public static class Launcher implements Serializable{
		public RestStatic.BarzDataType singleType;
		public long categoryId;
		public boolean singleCategory;
		public String categoryNames;
		public String typesInc;
		public String typesExc;
		public String catsInc;
		public String catsExc;
		public boolean showSticky = true;
		public boolean showNavigationDrawer = false;
		public String adKey;
		public String interstitialKey;
		public String splash;
		public String page;
		public String rawUrl;
		public SortType sortType;
		public String ids;
		public boolean following = false;
        public boolean followingNews = false;
		public boolean contentUpdated = false;
        public boolean showCanFollow = false;
		public String zoomSpan;
		public boolean fromFollowsDialog = false;
		public boolean isStartingActivity = false;
        /**
         * Private, so instances come only from prepare.
         */
        private Launcher() {
        }

        public static Launcher prepare(){
            return new Launcher();
        }
        
        public Launcher setIsStartingActivity(boolean starting){
        	isStartingActivity = starting;
        	return this;
        }

		public Launcher setZoomSpan(String span) {
			zoomSpan = span;
			return this;
		}

		public Launcher setShowSticky(boolean sticky) {
			showSticky = sticky;
			return this;
		}
        
        public Launcher setShowNavigationDrawer(boolean show){
        	showNavigationDrawer = show;
        	return this;
        }
        
        public boolean getShowNavigationDrawer(){
        	return showNavigationDrawer;
        }

        public Launcher setSplash(String splash) {
            this.splash = splash;
            return this;
        }

        /**
         * The no-argument form always turns single-category mode on.
         */
        public Launcher setSingleCategory() {
            this.singleCategory = true;
            return this;
        }
        
        public Launcher setSingleCategory(boolean singleCategory) {
            this.singleCategory = singleCategory;
            return this;
        }

        /**
         * Stored as categoryId, which both the single-category queries and the map state use.
         */
        public Launcher setContainerId(long parentId) {
            this.categoryId = parentId;
            return this;
        }

		public Launcher setCategoryNames(String categories) {
			this.categoryNames = categories;
			return this;
		}

        public Launcher setTypesInc(String types) {
            this.typesInc = types;
            return this;
        }

        public Launcher setTypesExc(String types) {
            this.typesExc = types;
            return this;
        }

        public Launcher setCatsInc(String cats) {
            this.catsInc = cats;
            return this;
        }

        public Launcher setCatsExc(String cats) {
            this.catsExc = cats;
            return this;
        }

        public Launcher setDataType(BarzDataType type) {
            this.singleType = type;
            return this;
        }

        public Launcher setPage(String page) {
            this.page = page;
            return this;
        }

        public Launcher setRawUrl(String rawUrl){ this.rawUrl = rawUrl; return this;}

        public Launcher setSortType(SortType sortType){ this.sortType = sortType; return this;}

        public Launcher setIds(String ids){
        	this.ids = ids;
			return this;
        }
        
        public Launcher setFollowing(boolean following) {
            this.following = following;
            return this;
        }

        public Launcher setFollowingNews(boolean followingNews) {
            this.followingNews = followingNews;
            return this;
        }
        
        public Launcher setContentUpdated(boolean contentUpdated) {
            this.contentUpdated = contentUpdated;
            return this;
        }

        public Launcher setShowCanFollow(boolean showCanFollow) {
            this.showCanFollow = showCanFollow;
            return this;
        }
        
        public Launcher setFromFollowsDialog(boolean fromFollowsDialog) {
            this.fromFollowsDialog = fromFollowsDialog;
            return this;
        }
        
        /**
         * With no splash the list opens directly. Otherwise Intro receives this launcher;
         * clearSplash lets it launch again without looping back to the splash.
         */
        public void launch(Context context) {
            if (DataUtils.isEmpty(splash)) {
                Intent intent = new Intent(context, NodesList.class);
                intent.putExtra("EXTRA_LAUNCHER@com.alnenor.droid.data", this);
                context.startActivity(intent);
            } else {
                Intro.show(context, this);
            }
        }
        
        /**
         * A non-empty id string sends getDataSilently down the getForIds path.
         */
        public boolean isForIds() {
			return DataUtils.notEmpty(ids);
		}

		public Launcher setBannerKey(String adKey) {
			this.adKey = adKey;
			return this;
		}
		
		public Launcher setInterstitialKey(String interstitialKey) {
			this.interstitialKey = interstitialKey;
			return this;
		}
		
        public void clearSplash() {
            this.splash = null;
        }
	}

	@Override
	public void onMapItemClicked(PlaceOverlay item) {
		// Map taps are turned back into nodes and routed like clicks on map markers, including the
		// duplicate handling.
		BarzDrupalNode node = BarzDrupalNode.fromPlace(item.place);
		onMapNodeClick(this, node);
	}

	@Override
	public void onRequestVideoPlay(Interfaces.BarzPlace item) {
		// Only the first video of a place is played. Places without videos are ignored.
		if (item != null && item.hasVideos()) {
			PlayVideo.playVideo(this, item.getVideos().get(0).videoUrl, mMapState.state,
					PageInfo.linkFromPlace(item));
		}

	}

	/**
	 * Child 0 of the switcher is the list and child 1 is the map. Each helper flips the view only
	 * when it is on the other child.
	 */
	private static void showList(DataListHolder holder) {
			if (holder.switcher.getDisplayedChild() == 1) {
				holder.switcher.showPrevious();
		}
	}

	private static void showMap(DataListHolder holder) {
        L.p("Switching to next: "+holder.switcher.getDisplayedChild());
		if (holder.switcher.getDisplayedChild() == 0) {
			holder.switcher.showNext();
		}
	}

	@Override
	public void onSortingSelected(SortType type) {
		mLastSortType = type;
		L.p("Sorting by "+type);
		setSortingOptions(this, type, mHolder, mAdapter, mMapState, mListInfo.category);
	}

    @Override
    public void onLocationChanged(Location location) {
    	// Fixes that arrive before the adapter exists are dropped and not stored. A null fix keeps
    	// the previous location but still refreshes the adapter.
    	if (mAdapter != null) {
    		if (location != null) {
    			mLastLocation = location;
    		}
    		mAdapter.setUserLocation(mLastLocation);
    	}
    }

	@Override
    public void onProviderDisabled(String provider) {
		;
    }

	@Override
    public void onProviderEnabled(String provider) {
		;        
    }

	@Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
		;        
    }
	
    /**
     * Priority order: following news gives NEWS; an explicit launcher sort is applied to the
     * adapter when one exists; then the category's sort order; then a per-type default where the
     * override gives A–Z and a random resource flag gives RANDOM. RANDOM results do not touch the
     * adapter or icon here; the caller applies them.
     */
    private BarzDB.SortType setDefaultSorting() {
		L.p("Launcher Sorting Type: "+mLauncher.sortType+" for " + mLauncher.singleType);
		BarzDB.SortType sortType = null;
		if (mLauncher.followingNews) {
			if (mAdapter != null) {
                mAdapter.setNews();                
			}
			sortType = BarzDB.SortType.NEWS;			
		} else 
		
		if (mLauncher.sortType != null) {
			if (mAdapter != null) {
				// On the first reload the adapter is still null, so these setters are skipped, and
				// setAdapterSorting applies the returned type once the adapter exists.
				switch (mLauncher.sortType){
				case AZ:
					mAdapter.setAz();
					DataListHolder.setIconFromSortType(this, mHolder.sorter, BarzDB.SortType.AZ);					
					break;
				case NEAREST:
					mAdapter.setNearest();
					DataListHolder.setIconFromSortType(this, mHolder.sorter, BarzDB.SortType.NEAREST);					
					break;
				case DATE:
					mAdapter.setDate();
					DataListHolder.setIconFromSortType(this, mHolder.sorter, BarzDB.SortType.DATE);					
					break;
				case RANDOM:
					mAdapter.setRandom();					
					DataListHolder.setIconFromSortType(this, mHolder.sorter, BarzDB.SortType.RANDOM);
					break;
				case MAP:
					setSortingOptions(this, BarzDB.SortType.MAP, mHolder, mAdapter, mMapState, null);				
					break;
				case PASSPORT:
					mAdapter.setPassport();
					DataListHolder.setIconFromSortType(this, mHolder.sorter, BarzDB.SortType.PASSPORT);					
					break;
				case NEWS:
					mAdapter.setNews();
					DataListHolder.setIconFromSortType(this, mHolder.sorter, BarzDB.SortType.NEWS);					
					break;
				default:
					break;
				}
			}
			sortType = mLauncher.sortType;
		} else {
			// mListInfo is null on the first reload, so a category's own sort order can only take
			// effect from the second load onward.
			sortType = mListInfo == null ? null : mListInfo.getSingleCategorySortType();
			if (sortType == null){
				if (mLauncher.singleType != null && !mLauncher.singleCategory) {
					boolean overrideSortingRule = mOverrideSortingRule;

					switch (mLauncher.singleType) {
					case LOCATION:
						if (overrideSortingRule) {
							sortType = BarzDB.SortType.AZ;
						} else if (getResources().getBoolean(R.bool.random_sort_locations)) {
							sortType = BarzDB.SortType.RANDOM;
						} else {
							if (mAdapter != null) {
								mAdapter.setNearest();
							}
							DataListHolder.setIconFromSortType(this, mHolder.sorter, BarzDB.SortType.NEAREST);
							sortType = BarzDB.SortType.NEAREST;
						}
						break;
					case EVENT:
						if (overrideSortingRule) {
							sortType = BarzDB.SortType.AZ;
						} else if (getResources().getBoolean(R.bool.random_sort_events)) {
							sortType = BarzDB.SortType.RANDOM;
						} else {
							if (mAdapter != null) {
								mAdapter.setDate();
							}
							DataListHolder.setIconFromSortType(this, mHolder.sorter, BarzDB.SortType.DATE);
							sortType = BarzDB.SortType.DATE;
						}
						break;
					case DEAL:
						if (overrideSortingRule) {
							sortType = BarzDB.SortType.AZ;
						} else if (getResources().getBoolean(R.bool.random_sort_deals)) {
							sortType = BarzDB.SortType.RANDOM;
						} else {
							if (mAdapter != null) {
								mAdapter.setDate();
							}
							DataListHolder.setIconFromSortType(this, mHolder.sorter, BarzDB.SortType.DATE);
							sortType = BarzDB.SortType.DATE;
						}
						break;
					case FEATURE:
						if (overrideSortingRule) {
							sortType = BarzDB.SortType.AZ;
						} else if (getResources().getBoolean(R.bool.random_sort_features)) {
							sortType = BarzDB.SortType.RANDOM;
						} else {
							if (mAdapter != null) {
								mAdapter.setAz();
							}
							DataListHolder.setIconFromSortType(this, mHolder.sorter, BarzDB.SortType.AZ);
							sortType = BarzDB.SortType.AZ;
						}
						break;
					case MANIFEST:
						if (overrideSortingRule) {
							sortType = BarzDB.SortType.AZ;
						} else if (getResources().getBoolean(R.bool.random_sort_manifests)) {
							sortType = BarzDB.SortType.RANDOM;
						} else {
							if (mAdapter != null) {
								mAdapter.setAz();
							}
							DataListHolder.setIconFromSortType(this, mHolder.sorter, BarzDB.SortType.AZ);
							sortType = BarzDB.SortType.AZ;
						}
						break;
					case GAME:
						if (overrideSortingRule) {
							sortType = BarzDB.SortType.AZ;
						} else {
							if (mAdapter != null) {
								mAdapter.setGame();
							}
							DataListHolder.setIconFromSortType(this, mHolder.sorter, BarzDB.SortType.GAME);
							sortType = BarzDB.SortType.GAME;
						}
						break;
					default:
						if (mAdapter != null) {
							mAdapter.setAz();
						}
						DataListHolder.setIconFromSortType(this, mHolder.sorter, BarzDB.SortType.AZ);
						sortType = BarzDB.SortType.AZ;
						break;
					}
				} else {
					// Single-category lists without a category sort order, and launchers without a
					// data type, get null. setAdapterSorting then leaves the adapter's current
					// sort.
					sortType = null;
				}
			}
		}
		
		return sortType;
    }
    
     private void setAdapterSorting() {
    	L.p("Setting adapter sorting to: %s.",String.valueOf(mLastSortType));
		if (mAdapter != null) {
			// Each recognised type is mapped to its adapter setter. MAP only switches to the map
			// view and leaves the adapter's order alone.
			if (BarzDB.SortType.NEWS == mLastSortType){
				mHolder.setCanShowNewsSorting(true);
				mAdapter.setNews();
				DataListHolder.setIconFromSortType(this, mHolder.sorter, BarzDB.SortType.NEWS);
			} else if (BarzDB.SortType.AZ == mLastSortType){
				mAdapter.setAz();
			} else if (BarzDB.SortType.DATE == mLastSortType){
				mAdapter.setDate();
			} else if (BarzDB.SortType.NEAREST == mLastSortType){
				mAdapter.setNearest();
			} else if (BarzDB.SortType.PASSPORT == mLastSortType){
				mAdapter.setPassport();				
			} else if (BarzDB.SortType.LINKS == mLastSortType){
                mAdapter.setLinks();
			} else if (BarzDB.SortType.MAP == mLastSortType){
				showMap(mHolder);
			} else if (BarzDB.SortType.LINKS == mLastSortType){
                mAdapter.setLinks();
			} else if (BarzDB.SortType.POST == mLastSortType){
                mAdapter.setPostDate();
			} else {
                // Falls back to the default sorting for this list.
                mLastSortType = setDefaultSorting();
                // Example: with RANDOM stored there is no direct branch, so setDefaultSorting runs
                // again. For a location launcher with the random flag it returns RANDOM, which
                // setSortingOptions then applies to the adapter.
                if (mLastSortType != null) {
                    setSortingOptions(this, mLastSortType, mHolder, mAdapter, mMapState, mListInfo.category);
                }
			}
			// The icon always follows the sort the adapter actually has, not the requested type.
			DataListHolder.setIconFromSortType(this, mHolder.sorter, mAdapter.getSortType());
		}
	}
      
      @Override
      public boolean isTriggering(BarzDrupalNode node) {
    	  // Without a daemon no node counts as triggering.
    	  return mTriggerDaemon == null ? false : mTriggerDaemon.isTriggering(node);
      }
      
      /**
       * Static, so other screens can reuse it. A null type or adapter does nothing. Every type
       * except MAP switches back to the list, and MAP rebuilds the map only when the state asks
       * for setup, since force is false. SUGGESTED orders by the given category, which may be
       * null.
       */
      public static void setSortingOptions(Context context, BarzDB.SortType type, DataListHolder holder, NodesAdapter adapter, MapState mapState, BarzDrupalNode category) {
  		if (type != null) {
  			if (adapter != null) {
  	  			switch (type) {
  	  			case AZ:					
  	  				showList(holder);
  	  				adapter.setAz();					
  	  				break;
  	  			case NEAREST:
  	  				showList(holder);
  	  				adapter.setNearest();										
  	  				break;
  	  			case DATE:
  	  				showList(holder);
  	  				adapter.setDate();										
  	  				break;
  	  			case RANDOM:
  	  				showList(holder);
  	  				adapter.setRandom();										
  	  				break;
  	  			case MAP:
  	  				adapter.setMap();
  					setMap(mapState, adapter.getItems(), false);
  					showMap(holder);						
  	  				break;
  	  			case PASSPORT:
  	  				showList(holder);
  	  				adapter.setPassport();									
  	  				break;
  	  			case GAME:
  	  				showList(holder);
  	  				adapter.setGame();
  	  				break;
  				case NEWS:
  					showList(holder);
  					adapter.setNews();
  					break;
  				case TYPE:
  					showList(holder);
  					adapter.setType();
  					break;					
  				case SUGGESTED:					
  					showList(holder);
  					adapter.setCategoryOrder(category);
  					break;
                  case LINKS:
                      showList(holder);
                      adapter.setLinks();
                      break;
                  case POST:
                      showList(holder);
                      adapter.setPostDate();
                      break;
  	  			default:
  	  				showList(holder);
  	  				adapter.setAz();					
  	  				break;					
  	  			}
  	  			DataListHolder.setIconFromSortType(context, holder.sorter, adapter.getSortType());
  			}
  		}

      }

 	@Override
    public void onJobDone(int whatJob, Object result) {
    	L.p("NodesList: in onJobDone starting getDataSilently");
 		getDataSilently();
        if (mHolder != null && mHolder.refresh != null) {
            mHolder.refresh.setEnabled(true);
        }
     }
     
      public static void onMapNodeClick(Context context, BarzDrupalNode node) {
  		if (context != null && node != null) {			
  			boolean isDuplicate;
  			// Only nodes that setMap tagged as duplicates carry the tag, and it is read as a
  			// Boolean.
  			boolean hasDuplicateTag = node.hasTag("duplicate");
  			if (hasDuplicateTag) {
  				isDuplicate = node.getTag("duplicate",Boolean.class).booleanValue();
  			} else {
  				isDuplicate = false;
  			}
  			// A duplicate opens a new list limited to that node id, going through the ids path, so
  			// every entry sharing it is listed. A single node opens its detail screen.
  			if (isDuplicate) {
			Launcher.prepare().setIds(String.valueOf(node.getNid()))
					.setDataType(node.getType()).launch(context);
		} else {
			ViewNodeDetails.Launcher.prepare().setNodeId(node.getNid()).launch(context);
		}		
  			
  		}

      }

	@Override
	public void onData(BarzData data) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// On the starting screen, back opens a quit dialog instead of closing. Every other key,
		// and back elsewhere, goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mLauncher.isStartingActivity) {
			DialogManager.showQuitDialog(this);
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);

		return handled;
	}
	
	/**
	 * Holds the result of one load. category is filled only for single-category launches, and
	 * nodes starts as an empty list.
	 */
	public static final class ListInfo {

		public BarzDrupalNode category;
		public List<BarzDrupalNode> nodes = J.newArrayList();

		public boolean isShowingSingleCategoryList() {
			return category != null;
		}

		public boolean shouldShowSuggestedSorter() {
			// True only when a category is present and that category includes the suggested
			// option; any other list never offers it.
			boolean shows, includesSuggested, isSingleCategory = isShowingSingleCategoryList();
			if (isSingleCategory) {
				includesSuggested = category.shouldIncludeSuggestedOption();
				shows = isSingleCategory && includesSuggested;
				L.p("This list will show Suggested: %b. (%b, %b)", shows, isSingleCategory, includesSuggested);
			} else
				shows = false;
			return shows;
		}

		/**
		 * Null for lists without a category, which lets setDefaultSorting go on to its per-type
		 * defaults.
		 */
		public SortType getSingleCategorySortType() {
			return isShowingSingleCategoryList() ? category.getSortOrder()
					: null;
		}

	}

}

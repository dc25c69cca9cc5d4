/*
 * Turns a tapped region of a custom page into navigation. readAndParse loads an asset file holding
 * a "WxH" header, a grid of characters and "key link" lines. handleClick scales a tap into that
 * grid and looks the character up as a link key. parseAndStartLink routes each link by scheme;
 * barz links are parsed into this instance's per-link fields, copied into a ScreenStartup and
 * opened by startScreen, or resolved to a node and launched asynchronously. readAndParse must run
 * before any method that reads mLinks, and destroy must be the last call.
 */
package com.alnenor.droid.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alnenor.droid.R;
import com.alnenor.droid.activity.Campaigns;
import com.alnenor.droid.activity.Intro;
import com.alnenor.droid.activity.More;
import com.alnenor.droid.activity.NodesList;
import com.alnenor.droid.activity.Page;
import com.alnenor.droid.activity.Settings;
import com.alnenor.droid.activity.ViewMap;
import com.alnenor.droid.activity.ViewNodeDetails;
import com.alnenor.droid.activity.ViewNodeDetailsGame;
import com.alnenor.droid.activity.ViewNodeDetailsTeam;
import com.alnenor.droid.api.Flurry;
import com.alnenor.droid.app.DialogManager;
import com.alnenor.droid.appwidesearch.BarzSearchActivity;
import com.alnenor.droid.data.BarzDB.SortType;
import com.alnenor.droid.data.DB.StateType;
import com.alnenor.droid.data.Interfaces.BarzPlace;
import com.alnenor.droid.feedreader.FeedReader;
import com.alnenor.droid.form.FormActivity;
import com.alnenor.droid.passport.PassportList;
import com.alnenor.droid.postcard.MainPostcardScreen;
import com.alnenor.droid.qr.QRActivity;
import com.alnenor.droid.rest.GetItemInfo;
import com.alnenor.droid.rest.RestStatic;
import com.alnenor.droid.rest.RestStatic.BarzDataType;
import com.alnenor.droid.service.TriggerService;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;

import io.belvek.android.os.AsyncJob;
import io.belvek.android.os.AsyncNoArgument;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import static com.alnenor.droid.api.Flurry.FlurryEvent.barz_ui_transition;
import static com.alnenor.droid.data.BarzDB.SortType.AZ;
import static com.alnenor.droid.data.BarzDB.SortType.DATE;
import static com.alnenor.droid.data.BarzDB.SortType.LINKS;
import static com.alnenor.droid.data.BarzDB.SortType.NEAREST;
import static com.alnenor.droid.data.BarzDB.SortType.NEWS;
import static com.alnenor.droid.data.BarzDB.SortType.POST;
import static com.alnenor.droid.data.BarzDB.SortType.RANDOM;
import static com.alnenor.droid.data.BestOfStatic.BestOfCommand.SHOW_CAMPAIGNS;
import static com.alnenor.droid.data.BestOfStatic.BestOfCommand.SHOW_CATEGORY;
import static com.alnenor.droid.rest.RestStatic.BarzDataType.ALL;
import static com.alnenor.droid.rest.RestStatic.BarzDataType.CAMPAIGN;
import static com.alnenor.droid.rest.RestStatic.BarzDataType.CAMPAIGNCATEGORY;
import static com.alnenor.droid.rest.RestStatic.BarzDataType.CATEGORY;
import static com.alnenor.droid.rest.RestStatic.BarzDataType.GAME;
import static com.alnenor.droid.rest.RestStatic.BarzDataType.LINK;
import static com.alnenor.droid.rest.RestStatic.BarzDataType.NOMINEE;
import static com.alnenor.droid.rest.RestStatic.BarzDataType.PAGE;
import static com.alnenor.droid.rest.RestStatic.BarzDataType.TEAM;
import static com.alnenor.droid.rest.RestStatic.BarzDataType.WEBFORM;

/**
 * An instance holds one page's grid and links plus the parameters of the last barz link it
 * dispatched. handleBarzLinks overwrites those parameter fields for each link, and
 * ScreenStartup.fromPageInfo takes a snapshot of them.
 */
public class PageInfo {

	/**
	 * These are the node types that getNodeIdAndRunNodeList lists by their title as a category.
	 * Any other type is listed by its own node id.
	 */
	public static List<BarzDataType> AllowableContainers = new ArrayList<BarzDataType>() {
		private static final long serialVersionUID = 1L;

		{
			add(CATEGORY);
			add(CAMPAIGN);
		}
	};

	/**
	 * These are the grid rows that follow the header line. The row index is the scaled tap y and
	 * the character index is the scaled tap x.
	 */
	private List<String> mMap = J.newArrayList();
	/**
	 * Maps a one-character grid key to a link string. Insertion order is kept, so mLinks follows
	 * the order of the file.
	 */
	private Map<String, String> mLinksMap = J.newLinkedHashMap();
	private List<BarzLink> mLinks;
	private Context mContext;
	private String mPage;

	/**
	 * Set from the isStartingActivity query parameter and cleared by every generic barz link.
	 * startScreen passes its inverse to Page.start.
	 */
	private boolean mIsStartingActivity = false;

	private DB.StateType mState;
	/**
	 * These are the grid width and height from the asset header. Both stay 0 until readAndParse
	 * runs, so every tap before then scales to 0,0.
	 */
	private int originalX, originalY;

	public PageInfo(String page, Context context, StateType state) {
		mPage = page;
		mContext = context;
		mState = state;
	}

	/**
	 * Reads mLinks, so it needs readAndParse to have run first.
	 */
	@Override
	public String toString() {
		return "(Barz Page: " + mPage + ", total links: " + mLinks.size() + ")";
	}

	public StateType getState() {
		return mState;
	}

	public String getPageName() {
		return mPage;
	}

	public boolean getIsStartingActivity() {
		return mIsStartingActivity;
	}

	public void setIsStartingActivity(boolean isStarting) {
		mIsStartingActivity = isStarting;
	}

	/**
	 * handleBarzLinks resets this key to null on each generic barz link and then sets it again
	 * from any banner_key parameter.
	 */
	public void setBannerKey(String bk) {
		mLastBannerKey = bk;
	}

	public String getBannerKey() {
		return mLastBannerKey;
	}

	public void setInterstitialKey(String ik) {
		mLastInterstitialKey = ik;
	}

	public String getInterstitialKey() {
		return mLastInterstitialKey;
	}

	public void setShowNavigationDrawer(boolean nav) {
		showNavigationDrawer = nav;
	}

	public boolean getShowNavigationDrawer() {
		return showNavigationDrawer;
	}

	/**
	 * Checks the raw key map, so it is true even when every entry was filtered out of mLinks, for
	 * example when all entries are http links.
	 */
	public boolean hasLinks() {
		return !mLinksMap.isEmpty();
	}

	/**
	 * Iterates mLinks, so readAndParse must have run first. Photo and postcard links both count as
	 * camera links.
	 */
	public boolean hasCameraLink() {
		for(final BarzLink link : mLinks) {
			if(link.isPhotoLink() || link.isPostcardLink()) {
				return true;
			}
		}

		return false;
	}

	public boolean hasBestOfLink() {
		for(final BarzLink link : mLinks) {
			if(link.isBestOfLink()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reads splash and category_names from the query part of a campaigns link and then opens the
	 * campaigns screen. Keys are matched by substring, and a pair without '=' throws
	 * ArrayIndexOutOfBoundsException. The method returns true in every case that completes, so the
	 * caller stops after it.
	 */
	private static boolean handleCampaigns(Context mContext, String link, PageInfo pageInfo, String rest) {
		final String[] pairs = rest.split("&");
		String splash = null;
		String tags = null;
		for(int i=0; i < pairs.length; i++) {
			final String current = pairs[i];
			if(current.contains("splash")) {
				splash = current.split("=")[1];
			} else if(current.contains("category_names")) {
				tags = current.split("=")[1].replace("%20", " ");
			}
		}
		// The ScreenStartup first copies this page's current per-link fields, then the campaign
		// values found here override categories and splash.
		final ScreenStartup ss = ScreenStartup.fromPageInfo(pageInfo, CAMPAIGN, link);
		if(DataUtils.notEmpty(tags)) {
			final String[] split = tags
					.replace("%20", " ")
					.replace(", ", ",")
					.replace("'", "''")
					.split(",");
			int size = split.length;
			final StringBuilder tagsb = new StringBuilder();
			for(int j=0; j < size; j++) {
				tagsb.append("'")
						.append(split[j])
						.append("'");
				if(j < size - 1) {
					tagsb.append(',');
				}
			}
			// Stores the decoded tag text itself. For "Food%20Trucks, Bars" this is "Food Trucks,
			// Bars".
			ss.categories = tags;
		}
		ss.splash = splash;

		// With no splash the campaigns screen opens directly. Otherwise Intro shows the splash and
		// carries ss along.
		if(DataUtils.isEmpty(splash)) {
			startScreen(mContext, pageInfo.getState(), ss);
		} else {
			Intro.show(mContext, ss, pageInfo.getState());
		}

		return true;
	}

	private static boolean isDetailsLink(String link) {
		final Uri uri = Uri.parse(link.toLowerCase(Locale.ENGLISH));
		final String host = uri.getHost();
		return "detail".equals(host);
	}

	/**
	 * Resolves comma-separated category names to a node id and then to a node. If no node comes
	 * back, nothing is opened.
	 */
	private static void getNodeIdByCategoryNamesAndRun(final Context mContext, String categoryNames, final boolean fromCampaigns) {
		new AsyncJob<String, BarzDrupalNode>() {
			@Override
			public void onResult(BarzDrupalNode node) {
				if(node != null) {
					startNodeAccordingToType(mContext, node, fromCampaigns);
				}
			}

			@Override
			public BarzDrupalNode work() {
				Long nodeId = BestOfDB.INSTANCE.getNodeIdByCategoryNames(data);
				return BestOfDB.INSTANCE.getNode(nodeId);
			}
		}.execute(categoryNames);
	}

	/**
	 * Resolves a node by its name. If no node comes back, nothing is opened.
	 */
	private static void getNodeIdByNameAndRun(final Context mContext, String name, final boolean fromCampaigns) {
		new AsyncJob<String, BarzDrupalNode>() {
			@Override
			public void onResult(BarzDrupalNode node) {
				if(node != null) {
					startNodeAccordingToType(mContext, node, fromCampaigns);
				}
			}

			@Override
			public BarzDrupalNode work() {
				Long nodeId = BestOfDB.INSTANCE.getNodeIdFromName(data);
				return BestOfDB.INSTANCE.getNode(nodeId);
			}
		}.execute(name);
	}

	/**
	 * Looks up node info by numeric id and launches the node it wraps.
	 */
	private static void getNodeIdAndRun(final Context mContext, Integer nodeId, final boolean fromCampaigns) {
		new AsyncJob<Integer, GetItemInfo.BarzNodeInfo>() {
			@Override
			public void onResult(GetItemInfo.BarzNodeInfo result) {
				if(result != null) {
					startNodeAccordingToType(mContext, result.getNode(), fromCampaigns);
				}
			}

			@Override
			public GetItemInfo.BarzNodeInfo work() {
				return BestOfDB.INSTANCE.getNodeInfoById(data);
			}
		}.execute(nodeId);
	}

	/**
	 * Resolves a node by its identifier string, then loads it by id.
	 */
	private static void getNodeUuidAndRun(final Context mContext, String nodeUUID, final boolean fromCampaigns) {
		new AsyncJob<String, BarzDrupalNode>() {
			@Override
			public void onResult(BarzDrupalNode node) {
				if(node != null) {
					startNodeAccordingToType(mContext, node, fromCampaigns);
				}
			}

			@Override
			public BarzDrupalNode work() {
				Long nodeId = BestOfDB.INSTANCE.getNodeIdFromUUID(data);
				return BestOfDB.INSTANCE.getNode(nodeId);
			}
		}.execute(nodeUUID);
	}

	/**
	 * Picks a screen by node type. Team and game nodes get their own detail activities, webforms
	 * open with the last known location, link nodes open through LinkNode, and every other type
	 * uses the generic details screen. fromCampaigns becomes the navigation drawer flag.
	 */
	private static void startNodeAccordingToType(Context mContext, BarzDrupalNode node, boolean fromCampaigns) {
		if(node == null || mContext == null) {
			return;
		}

		final BarzDataType nodeType = node.getType();
		if(TEAM == nodeType) {
			ViewNodeDetails.Launcher.prepare()
					.setNodeId(node.getId())
					.setShowNavigationDrawer(fromCampaigns)
					.launch(mContext, ViewNodeDetailsTeam.class);
		} else if(GAME == nodeType) {
			ViewNodeDetails.Launcher.prepare()
					.setNodeId(node.getId())
					.setShowNavigationDrawer(fromCampaigns)
					.launch(mContext, ViewNodeDetailsGame.class);
		} else if(WEBFORM == nodeType) {
			Webform.show(mContext, node, TriggerService.getLastKnownLocation());
		} else if(LINK == nodeType) {
			LinkNode.show(mContext, node);
		} else {
			ViewNodeDetails.Launcher.prepare()
					.setNodeId(node.getId())
					.setShowNavigationDrawer(fromCampaigns)
					.launch(mContext);
		}
	}

	/**
	 * Opens a node list either for a set of category names or for one node. When include and
	 * exclude filters are both given, this only logs a warning and still passes both to the list.
	 */
	private static void getNodeIdAndRunNodeList(
			Context mContext,
			String nodeUUID,
			long nodeId,
			String name,
			String supposedCategories,
			SortType sortType,
			String splash,
			String incTypes,
			String excTypes,
			String incCats,
			String excCats,
			String bannerKey,
			String interstitialKey,
			boolean fromCampaigns,
			String zoomSpan) {

		if(DataUtils.notEmpty(incTypes)
				&& DataUtils.notEmpty(excTypes)) {
			L.p("Warning, link contains both include_types and exclude_types!");
		}

		if(DataUtils.notEmpty(incCats)
				&& DataUtils.notEmpty(excCats)) {
			L.p("Warning, link contains both include_category and exclude_category!");
		}

		// Category-names path. Only the matching nodes whose type is in AllowableContainers
		// contribute their titles. For example, a category "Food", a team "X" and a campaign
		// "Fall" give "Food,Fall". If none qualify, no list opens.
		if(DataUtils.notEmpty(supposedCategories)) {
			L.p("Listing contents by Supposed Category names: %s", supposedCategories);
			new AsyncNoArgument<List<BarzDrupalNode>>() {
				@Override
				public void onResult(List<BarzDrupalNode> result) {
					if(result == null) {
						return;
					}

					final StringBuilder sb = new StringBuilder();
					for(final BarzDrupalNode node : result) {
						if(AllowableContainers.contains(node.getType())) {
							sb.append(node.getTitle()).append(',');
						}
					}

					if(sb.length() > 0) {
						// Drops the trailing comma that the loop leaves after the last title.
						final String categoryNames = sb.substring(0, sb.length() - 1);
						if(L.debug) {
							L.p("Listing contents by Category names: %s", categoryNames);
						}

						NodesList.Launcher.prepare()
								.setCategoryNames(categoryNames)
								.setDataType(ALL)
								.setSplash(splash)
								.setTypesExc(excTypes)
								.setTypesInc(incTypes)
								.setCatsInc(incCats)
								.setCatsExc(excCats)
								.setSortType(sortType)
								.setBannerKey(bannerKey)
								.setInterstitialKey(interstitialKey)
								.setShowNavigationDrawer(fromCampaigns)
								.setZoomSpan(zoomSpan)
								.launch(mContext);
					}
				}

				@Override
				public List<BarzDrupalNode> work() {
					return BestOfDB.INSTANCE.getNodesByCategories(supposedCategories);
				}
			}.execute();
		} else {
			// Single-node path. work prefers the identifier, then the name, then the numeric id,
			// so callers pass -1 or null for the keys they do not use.
			new AsyncJob<String, BarzDrupalNode>() {
				@Override
				public void onResult(BarzDrupalNode result) {
					if(result != null) {
						if(L.debug) {
							L.p("Listing contents of %s", String.valueOf(result));
						}
						// A container opens as a one-category list with its node id as container
						// id and with the type and category filters applied. Any other node is
						// listed by its own id alone, and the filters are not passed.
						if(AllowableContainers.contains(result.getType())) {
							NodesList.Launcher.prepare()
									.setSingleCategory()
									.setDataType(ALL)
									.setCategoryNames(result.getTitle())
									.setContainerId(result.getNid())
									.setSplash(splash)
									.setTypesExc(excTypes)
									.setTypesInc(incTypes)
									.setCatsInc(incCats)
									.setCatsExc(excCats)
									.setSortType(sortType)
									.setBannerKey(bannerKey)
									.setInterstitialKey(interstitialKey)
									.setShowNavigationDrawer(fromCampaigns)
									.setZoomSpan(zoomSpan)
									.launch(mContext);
						} else {
							NodesList.Launcher.prepare()
									.setDataType(ALL)
									.setIds(String.valueOf(result.getNid()))
									.setSplash(splash)
									.setSortType(sortType)
									.setBannerKey(bannerKey)
									.setInterstitialKey(interstitialKey)
									.setShowNavigationDrawer(fromCampaigns)
									.setZoomSpan(zoomSpan)
									.launch(mContext);
						}
					} else {
						if(L.debug) {
							L.p("No node identified by: %s/%s.",
									String.valueOf(nodeUUID),
									String.valueOf(nodeId));
						}
					}
				}

				@Override
				public BarzDrupalNode work() {
					return DataUtils.notEmpty(nodeUUID)
							? BestOfDB.INSTANCE.getNode(nodeUUID)
							: DataUtils.notEmpty(name)
							? BestOfDB.INSTANCE.getNode(BestOfDB.INSTANCE.getNodeIdFromName(name))
							: BestOfDB.INSTANCE.getNode(nodeId);
				}
			}.execute(nodeUUID);
		}
	}

	/**
	 * An id parameter takes precedence and is parsed with Integer.parseInt, which throws
	 * NumberFormatException for non-numeric text here. Without an id the order is identifier, then
	 * category_names, then name. A link with none of these opens nothing.
	 */
	private static void handleDetailsLink(Context mContext, PageInfo pageInfo, String link) {
		final Uri uri = Uri.parse(link);
		final String id = uri.getQueryParameter("id");
		if(DataUtils.notEmpty(id)) {
			getNodeIdAndRun(mContext, Integer.parseInt(id), pageInfo.showNavigationDrawer);
		} else {
			final String uuid = uri.getQueryParameter("identifier");
			final String categoryNames = uri.getQueryParameter("category_names");
			final String name = uri.getQueryParameter("name");
			if(DataUtils.notEmpty(uuid)) {
				getNodeUuidAndRun(mContext, uuid, pageInfo.showNavigationDrawer);
			} else if(DataUtils.notEmpty(categoryNames)) {
				getNodeIdByCategoryNamesAndRun(mContext, categoryNames, pageInfo.showNavigationDrawer);
			} else if(DataUtils.notEmpty(name)) {
				getNodeIdByNameAndRun(mContext, name, pageInfo.showNavigationDrawer);
			}
		}
	}

	/**
	 * Same lookup keys as detail links, but the fallback order differs: identifier, then name,
	 * then category_names. A non-numeric id is caught and only printed, so such a link opens
	 * nothing.
	 */
	private static void handleContentsLink(Context mContext, PageInfo pageInfo, String link) {
		final Uri uri = Uri.parse(link);
		String id = uri.getQueryParameter("id");
		final String order = uri.getQueryParameter("sort");
		final String splash = uri.getQueryParameter("splash");
		final SortType sortType = SortType.fromString(order, null);
		final String incTypes = uri.getQueryParameter("include_types");
		final String excTypes = uri.getQueryParameter("exclude_types");
		final String bannerKey = uri.getQueryParameter("banner_key");
		final String interstitialKey = uri.getQueryParameter("interstitial_key");
		final String zoomSpan = uri.getQueryParameter("zoom_span");
		final String incCats = uri.getQueryParameter("include_category");
		final String excCats = uri.getQueryParameter("exclude_category");

		if (DataUtils.notEmpty(id)) {
			try {
				// nodeId is passed here with null for the identifier and name, so work falls
				// through to the numeric lookup.
				getNodeIdAndRunNodeList(
						mContext,
						null,
						Long.parseLong(id),
						null,
						null,
						sortType,
						splash,
						incTypes,
						excTypes,
						incCats,
						excCats,
						bannerKey,
						interstitialKey,
						pageInfo.showNavigationDrawer,
						zoomSpan);
			} catch (final NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			final String uuid = uri.getQueryParameter("identifier");
			final String supposedCategories = uri.getQueryParameter("category_names");
			final String name = uri.getQueryParameter("name");
			if (DataUtils.notEmpty(uuid)) {
				getNodeIdAndRunNodeList(
						mContext,
						uuid,
						-1,
						null,
						null,
						sortType,
						splash,
						incTypes,
						excTypes,
						incCats,
						excCats,
						bannerKey,
						interstitialKey,
						pageInfo.showNavigationDrawer,
						zoomSpan);
			} else if (DataUtils.notEmpty(name)) {
				getNodeIdAndRunNodeList(
						mContext,
						null,
						-1,
						name,
						null,
						sortType,
						splash,
						incTypes,
						excTypes,
						incCats,
						excCats,
						bannerKey,
						interstitialKey,
						pageInfo.showNavigationDrawer,
						zoomSpan);
			} else if(DataUtils.notEmpty(supposedCategories)) {
				getNodeIdAndRunNodeList(
						mContext,
						null,
						-1,
						null,
						supposedCategories,
						sortType,
						splash,
						incTypes,
						excTypes,
						incCats,
						excCats,
						bannerKey,
						interstitialKey,
						pageInfo.showNavigationDrawer,
						zoomSpan);
			}
		}
	}

	/**
	 * The checks run in a fixed order, and most of them return. The news and home rewrites, the
	 * search branch and an empty campaigns query fall through to the generic parsing further down,
	 * so moving a check changes which branch a link reaches.
	 */
	private static void handleBarzLinks(Context mContext, PageInfo pageInfo, String link) {

		if (link == null || link.length() == 0 || link.equals("barz://nil")) {
			return;
		}

		// This is rewritten rather than returned, so the generic parser below treats it as an
		// assets link with the followingNews flag set.
		if (link.equals("barz://news")) {
			link = "barz://assets?followingNews=true";
		}

		if (link.equals("barz://home")) {
			// The home link comes from the main_page string resource with every '&' turned into
			// '?', and then it goes through the checks below.
			link = mContext.getResources().getString(R.string.main_page).replaceAll("&", "?");
		}

		if (link.equals("barz://information")) {
			More.start(mContext, pageInfo.showNavigationDrawer);
			return;
		}

		if (link.equals("barz://settings")) {
			mContext.startActivity(new Intent(mContext, Settings.class));
			return;
		}

		if (link.startsWith("barz://search")) {
			// barz://search, then continues with the generic link parsing below
			BarzSearchActivity.show(mContext, -1, pageInfo.mState, null, null, pageInfo.mPage, null, "barz://page/" + pageInfo.mPage);
		}

		if(link.startsWith("fb://profile/")) {
			A.viewURL(mContext, link, pageInfo);
			return;
		}

		if(link.startsWith("barz://webform")) {
			final Uri webformUri = Uri.parse(link);
			Webform.show(mContext, webformUri.getQueryParameter("id"));
			return;
		}

		if (link.startsWith("barz://contents")) {
			handleContentsLink(mContext, pageInfo, link);
			return;
		}

		// Detail links are checked by host before the prefix tests below, so they never reach the
		// generic parser.
		if(isDetailsLink(link)) {
			handleDetailsLink(mContext, pageInfo, link);
			return;
		}
		
		if (link.startsWith("barz://categories?id=")) {
			final String rest = link.substring("barz://categories?id=".length());
			final ScreenStartup ss = ScreenStartup.fromPageInfo(pageInfo, CAMPAIGNCATEGORY, link);
			if(DataUtils.notEmpty(rest)) {
				ss.categoryId = Integer.parseInt(rest);
				startScreen(mContext, pageInfo.getState(), ss);
			}
			return;
		}

		if (link.startsWith("barz://campaigns?id=")) {
			final int ampersand = link.indexOf('&');
			final String rest = ampersand < 0
					? link.substring("barz://campaigns?id=".length())
					: link.substring("barz://campaigns?id=".length(), ampersand);
			if(DataUtils.notEmpty(rest)) {
				final ScreenStartup ss = ScreenStartup.fromPageInfo(pageInfo, CAMPAIGN, link);
				ss.campaignId = Integer.parseInt(rest);
				startScreen(mContext, pageInfo.getState(), ss);
			}
			return;
		}

		if (link.startsWith("barz://campaigns?ids=")) {
			final int ampersand = link.indexOf('&');
			final String rest = ampersand < 0
					? link.substring("barz://campaigns?ids=".length())
					: link.substring("barz://campaigns?ids=".length(), ampersand);
			if(DataUtils.notEmpty(rest)) {
				final ScreenStartup ss = ScreenStartup.fromPageInfo(pageInfo, CAMPAIGN, link);
				if(rest.contains(",")) {
					ss.campaignIds = rest;
				} else {
					ss.campaignId = Integer.parseInt(rest);
				}
				startScreen(mContext, pageInfo.getState(), ss);
			}
			return;
		}

		// The source reported to analytics and to the scanner is this page's own barz page link.
		if (link.startsWith("barz://qrcode")) {
			final String from = pageFromData(pageInfo.getPageName());
			Flurry.INSTANCE.newEvent(barz_ui_transition)
					.setParam("path", pathFromData("barz://qrcode", from))
					.setParam("destination", "barz://qrcode")
					.fire();
			QRActivity.startQRScanner(mContext, from);
			return;
		}

		// campaigns filtered by category names go through the generic link parsing below
		if (link.startsWith("barz://campaigns?") && !link.startsWith("barz://campaigns?category_names=")) {
			final String rest = link.substring("barz://campaigns?".length());
			if (DataUtils.notEmpty(rest)) {
				if (handleCampaigns(mContext, link, pageInfo, rest)) {
					return;
				}
			}
		}

		if (link.contains("include_types") && link.contains("exclude_types")) {
			L.p("Warning, link contains both include_types and exclude_types!");
		}

		final String[] split = link.substring(7).split("\\?");
		final String base = split[0];
		// Every per-link field is cleared first, so values from the previously dispatched link
		// cannot leak into this ScreenStartup.
		pageInfo.mLastPackageId = 0;
		pageInfo.mLastCategories = null;
		pageInfo.mTypesInc = null;
		pageInfo.mTypesExc = null;
		pageInfo.mFeedContent = null;
		pageInfo.mLastSplash = null;
		pageInfo.mLastSortType = null;
		pageInfo.mLastFormName = null;
		pageInfo.mLastSplashName = null;
		pageInfo.mLastInterstitialKey = null;
		pageInfo.mLastBannerKey = null;
		pageInfo.mLastToken = null;
		pageInfo.mLastZoomSpan = null;
		pageInfo.mLastRssUrl = null;
		pageInfo.mLastPageName = null;
		pageInfo.mShowCanFollow = false;
		pageInfo.mFollowing = false;
		pageInfo.mFollowingNews = false;
		pageInfo.mContentUpdated = false;
		pageInfo.mFromFollowsDialog = false;
		pageInfo.mIsStartingActivity = false;

		// Keys are matched by substring in the order of this chain, which is why followingNews is
		// tested before following. Values are taken as the text after the first '='. A non-numeric
		// package_id makes Integer.valueOf throw NumberFormatException.
		if (split.length > 1) {
			final String[] pairs = split[1].split("&");
			for (int i = 0; i < pairs.length; i++) {
				final String current = pairs[i];
				if (current.contains("package_id")) {
					pageInfo.mLastPackageId = Integer.valueOf(current.split("=")[1]);
				} else if (current.contains("isStartingActivity")) {
					// Only the text "true", in any letter case, sets the flag.
					pageInfo.mIsStartingActivity = current.split("=")[1].equalsIgnoreCase("true");
				} else if (current.contains("category_names")) {
					pageInfo.mLastCategories = current.split("=")[1].replace("%20", " ");
				} else if (current.contains("include_types")) {
					pageInfo.mTypesInc = current.split("=")[1].replace("%20", " ");
				} else if (current.contains("exclude_types")) {
					pageInfo.mTypesExc = current.split("=")[1].replace("%20", " ");
				} else if (current.contains("splash")) {
					pageInfo.mLastSplash = current.split("=")[1].replace("%20", " ");
					L.p("Last Splash: " + pageInfo.mLastSplash);
				} else if (current.contains("stockImgToken")) {
					// After %20 is decoded a leading "Page " is removed, so "Page%20Home" becomes
					// "Home".
					pageInfo.mLastToken = current.split("=")[1].replace("%20", " ").replace("Page ", "");
				} else if (current.contains("zoom_span")) {
					pageInfo.mLastZoomSpan = current.split("=")[1].replace("%20", " ");
				} else if (current.contains("feedname")) {
					pageInfo.mLastRssUrl = current.split("=")[1].replace("%20", " ");
				} else if (current.contains("feedcontent")) {
					pageInfo.mFeedContent = current.split("=")[1];
				} else if (current.contains("sort")) {
					// For example "sort=stable" and "sort=name" both give AZ. An unrecognized
					// value leaves mLastSortType null.
					final String sorting = current.split("=")[1];
					L.p("Got sort type: " + sorting);
					if ("random".equalsIgnoreCase(sorting)) {
						pageInfo.mLastSortType = RANDOM;
					} else if ("stable".equalsIgnoreCase(sorting) || "name".equalsIgnoreCase(sorting)) {
						pageInfo.mLastSortType = AZ;
					} else if ("geo".equalsIgnoreCase(sorting)) {
						pageInfo.mLastSortType = NEAREST;
					} else if ("date".equalsIgnoreCase(sorting)) {
						pageInfo.mLastSortType = DATE;
					} else if ("passport".equalsIgnoreCase(sorting)) {
						pageInfo.mLastSortType = SortType.PASSPORT;
					} else if ("link".equalsIgnoreCase(sorting)) {
						pageInfo.mLastSortType = LINKS;
					} else if ("news".equalsIgnoreCase(sorting)) {
						pageInfo.mLastSortType = NEWS;
					} else if ("authored".equalsIgnoreCase(sorting)) {
						pageInfo.mLastSortType = POST;
					}
					L.p("Parsed sort type to: " + pageInfo.mLastSortType);
				} else if (current.contains("form_name")) {
					pageInfo.mLastFormName = current.split("=")[1];
				} else if (current.contains("banner_key")) {
					pageInfo.mLastBannerKey = current.split("=")[1];
				} else if (current.contains("interstitial_key")) {
					pageInfo.mLastInterstitialKey = current.split("=")[1];
				} else if (current.contains("followingNews")) {
					pageInfo.mFollowingNews = Boolean.parseBoolean(current.split("=")[1]);
				} else if (current.contains("following")) {
					pageInfo.mFollowing = Boolean.parseBoolean(current.split("=")[1]);
				} else if (current.contains("contentUpdated")) {
					pageInfo.mContentUpdated = Boolean.parseBoolean(current.split("=")[1]);
				} else if (current.contains("showCanFollow")) {
					pageInfo.mShowCanFollow = Boolean.parseBoolean(current.split("=")[1]);
				}
			}
		} else {
			pageInfo.mLastToken = null;
			pageInfo.mLastCategories = null;
			pageInfo.mTypesInc = null;
			pageInfo.mTypesExc = null;
			pageInfo.mLastZoomSpan = null;
			pageInfo.mLastRssUrl = null;
			pageInfo.mFeedContent = null;
			pageInfo.mLastSortType = null;
			pageInfo.mLastFormName = null;
			pageInfo.mLastInterstitialKey = null;
			pageInfo.mLastBannerKey = null;
			pageInfo.mFollowing = false;
			pageInfo.mFollowingNews = false;
			pageInfo.mContentUpdated = false;
			pageInfo.mShowCanFollow = false;
			pageInfo.mIsStartingActivity = false;
		}

		final BarzDataType type = DataUtils.typeFromString(base);
		if (PAGE == type) {
			// This drops the first five characters of base, so a base of "page/Home" gives "Home".
			final String restOfLink = base.substring(5);
			if (DataUtils.notEmpty(restOfLink)) {
				if (restOfLink.indexOf("?") > 0) {
					pageInfo.mLastPageName = restOfLink.substring(0, restOfLink.indexOf('?'));
					if (restOfLink.indexOf("splash") >= 0) {
						pageInfo.mLastSplashName = restOfLink.substring(7);
					}
				} else {
					pageInfo.mLastPageName = restOfLink;
				}
			}
		}

		L.p("Parsed: " + type + ", link: " + link + ", LastPageName: " + pageInfo.mLastPageName);
		final ScreenStartup ss = ScreenStartup.fromPageInfo(pageInfo, type, link);
		ss.pageName = pageInfo.mLastPageName;
		L.p("Created SSI: " + ss);
		// Without a splash the screen starts directly. With a splash, campaign and passport
		// screens also start directly, while every other type is first shown through Intro.
		if (pageInfo.mLastSplash == null) {
			startScreen(mContext, pageInfo.getState(), ss);
		} else {
			if (ss.type == BarzDataType.CAMPAIGN || ss.type == BarzDataType.PASSPORT) {
				startScreen(mContext, pageInfo.getState(), ss);
			} else {
				Intro.show(mContext, ss, pageInfo.getState());
			}
		}
	}

	/**
	 * from is the source page link, taken from ss.page or else from ss.pageName. to is built from
	 * the type, categories and package id. The analytics transition event fires only in the
	 * default, PAGE, MAP and RSS cases, and in MAP only when the map actually opens.
	 */
	public static void startScreen(Context mContext, StateType mState, ScreenStartup ss) {
		String from = null;
		if (ss.page != null) {
			from = pageFromData(ss.page);
		} else {
			from = pageFromData(ss.pageName);
		}
		String to = linkFromData(ss.type, ss.categories, ss.packageId);
		switch (ss.type) {
		// Any type without its own case opens the generic node list with all of the snapshot's
		// list settings.
		default:
			Flurry.INSTANCE.newEvent(barz_ui_transition)
					.setParam("path", pathFromData(to, from))
					.setParam("destination", to)
					.fire();
			L.p("showing assets for: " + ss.packageId + ", tags: " + ss.categories + ", type: " + ss.type + ", sort type: " + ss.sortType + ", include_types: " + ss.typesInc + ", exclude_types: " + ss.typesExc);
			NodesList.Launcher.prepare()
					.setContainerId(ss.packageId)
					.setCategoryNames(ss.categories)
					.setPage(ss.page)
					.setTypesInc(ss.typesInc)
					.setTypesExc(ss.typesExc)
					.setDataType(ss.type)
					.setRawUrl(ss.rawUrl)
					.setSortType(ss.sortType)
					.setBannerKey(ss.adKey)
					.setInterstitialKey(ss.interstitialKey)
					.setShowCanFollow(ss.showCanFollow)
					.setFollowing(ss.following)
					.setContentUpdated(ss.contentUpdated)
					.setIsStartingActivity(ss.isStartingActivity)
					.setFollowingNews(ss.followingNews)
					.setShowNavigationDrawer(ss.showNavigationDrawer)
					.launch(mContext);
			break;
		case FORM:
            FormActivity.displayForm(mContext, ss.formName, false);
            break;
		case CAMPAIGN:
            Campaigns.Starter.build(mContext)
					.setCommand(SHOW_CAMPAIGNS)
					.setCampaignIds(ss.campaignIds)
					.setCampaignId(ss.campaignId)
					.setCampaignTags(ss.categories)
					.setShowNavigationDrawer(ss.showNavigationDrawer)
					.setInterstitialKey(ss.interstitialKey)
					.start();
            break;
		case CAMPAIGNCATEGORY:
            Campaigns.Starter.build(mContext)
					.setCommand(SHOW_CATEGORY)
					.setCampaignIds(ss.campaignIds)
					.setShowNavigationDrawer(ss.showNavigationDrawer)
					.setCategoryId(ss.categoryId)
					.start();
            break;
		// A link without a page name opens no page. The flag passed is the inverse of
		// isStartingActivity.
		case PAGE:
		    if (ss.pageName != null) {
		        to = pageFromData(ss.pageName);
		    } else {
		        to = ss.pageName;
		    }
		    Flurry.INSTANCE.newEvent(barz_ui_transition)
					.setParam("path", pathFromData(to, from))
					.setParam("destination", to)
					.fire();
		    if (ss.pageName != null) {
		        Page.start(mContext, ss.pageName.replaceAll("%20"," "), ss.splash, !ss.isStartingActivity, ss.adKey, ss.interstitialKey, ss.showNavigationDrawer);
		    }
			break;
		// With a zoom span the map needs GPS enabled and a known location, and otherwise only a
		// dialog is shown. Without a zoom span the map opens in every case. hasPackageOrTags is
		// only logged.
		case MAP:
			if(DataUtils.notEmpty(ss.zoomSpan)
					&& !TriggerService.isGpsEnabled(mContext)) {
				DialogManager.showSimpleInfoDialog(mContext,
						mContext.getString(R.string.location_services_disabled),
						mContext.getString(R.string.location_sevices_disabled_explanation));
			} else if(DataUtils.notEmpty(ss.zoomSpan)
					&& TriggerService.getLastKnownLocation() == null) {
				DialogManager.showSimpleInfoDialog(mContext, null, mContext.getString(R.string.no_gps_fix));
			} else {
				Flurry.INSTANCE.newEvent(barz_ui_transition)
						.setParam("path", pathFromData(to, from))
						.setParam("destination", to)
						.fire();
				final boolean hasPackageOrTags = ss.packageId > 0 || DataUtils.notEmpty(ss.categories);
				L.p("Package ID: " + ss.packageId + ", Tags: " + ss.categories + ", " + hasPackageOrTags + ", zoom span: " + ss.zoomSpan);
				ViewMap.showLocations(mContext, mState, ss.packageId, ss.categories, ss.zoomSpan, ss.showNavigationDrawer);
			}
			break;
		// The stock image token, when present, is used instead of the page name.
		case PHOTO:
		case POSTCARD:
            MainPostcardScreen.show(mContext,
                    ss.token == null ? ss.pageName : ss.token,
                    BarzSettings.INSTANCE.hasPostcard(),
                    BarzSettings.INSTANCE.hasFramedPhoto());
			break;
		// Opens the followed-items list, and every field of ss except the context is ignored.
		case FOLLOW:
			NodesList.Launcher.prepare()
					.setDataType(ALL)
					.setFollowing(true)
					.setShowCanFollow(true)
					.launch(mContext);
			break;
		case PASSPORT:
		    PassportList.show(mContext, ss.showNavigationDrawer);
			break;
		case RSS: {
		    to = "barz://rss?" + ss.rssUrl;
		    Flurry.INSTANCE.newEvent(barz_ui_transition)
					.setParam("path", pathFromData(to, from))
					.setParam("destination", to)
					.fire();
            FeedReader.start(mContext, ss);
		    break;
		}
		}
	}

	public static String pageNameFromLink(String link) {
		String result = null;
		if (link != null && link.contains("page")) {
			int pos = link.indexOf("page");
			result = link.substring(pos + 5);
			if (result != null && result.contains("?")) {
				result = result.substring(0, result.indexOf('?'));
			}
			L.p("==== Parsing for pageName: " + link + ", result: " + result);
		}
		return result;
	}

	public static String paramFromLink(String param, String link) {
		String result = null;
		if (param != null && link != null && link.contains("?") && link.contains(param)) {
			final String rest = link.split("\\?")[1];
			final String[] pairs = rest.split("&");
			for (int i = 0; i < pairs.length; i++) {
				final String current = pairs[i];
				if (current.contains(param)) {
					result = current.split("=")[1].replace("%20", " ");
					break;
				}
			}
		}
		return result;
	}

	public static String baseFromLink(String link) {
		String clean = link.substring(7);
		if (clean.contains("?")) {
			clean = clean.split("\\?")[0];
		} else if (clean.contains("/")) {
			clean = clean.split("/")[0];
		}
		return clean;
	}

	/**
	 * Logs an analytics transition for every non-null link, then routes by prefix. Links matching
	 * no prefix are ignored after that event.
	 */
	public static void parseAndStartLink(Context mContext, PageInfo pageInfo, String link) {

		if (link == null) {
			return;
		}
		
		Flurry.INSTANCE.setContext(mContext);
		Flurry.INSTANCE.newEvent(barz_ui_transition)
				.setParam("path", pathFromData(link, "barz://page/" + pageInfo.getPageName()))
				.setParam("destination", link)
				.fire();

		// If getPackageInfo throws for the Play Store package, the market link is rewritten to a
		// web store URL built from its id parameter before the view intent is sent.
		if (link.startsWith("market")) {
			try {
				mContext.getPackageManager().getPackageInfo("com.android.vending", 0);
			} catch (Exception e) {
				final Uri uri = Uri.parse(link);
				final String market = uri.getQueryParameter("id");
				link = "https://play.google.com/store/apps/details?id=" + market;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			mContext.startActivity(intent);
			return;
		}

		if (link.startsWith("barz")) {
			handleBarzLinks(mContext, pageInfo, link);
		} else if (link.startsWith("http")) {
			A.viewURL(mContext, link, pageInfo);
		} else if (link.startsWith("mail")) {
			// substring(7) removes the seven characters of "mailto:".
			A.sendEmail(mContext, link.substring(7));
		} else if (link.startsWith("tel:")) {
			// attempt dial
			try {
				A.handleHtmlLink(mContext, link, pageInfo.showNavigationDrawer);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		} else if (link.startsWith("sms:")) {
			// attempt message
			try {
				A.handleHtmlLink(mContext, link, pageInfo.showNavigationDrawer);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds mLinks from the key map in file order and turns each kept link into a BarzLink with
	 * this page's context and state.
	 */
	private void parseLinks() {
		mLinks = J.newArrayList();

		Iterator<Entry<String, String>> entries = mLinksMap.entrySet().iterator();
		Entry<String, String> current = null;
		while (entries.hasNext()) {
			current = entries.next();
			final String link = current.getValue();

			if (link.startsWith("barz") && !link.startsWith("barz://page/Home")) {
				mLinks.add(BarzLink.fromString(link, mContext, mState));
			}
		}
	}

	/**
	 * Opens the asset "Page <name>.txt" with %20 decoded. A header of "32x48" sets the grid to 32
	 * by 48, the next 48 lines become grid rows, and later non-empty lines become key and link
	 * entries. After an IOException, parseLinks still runs, so mLinks is non-null even when the
	 * asset is missing. Each call appends to mMap without clearing it.
	 */
	public void readAndParse() {
		synchronized (mLinksMap) {
			try (final BufferedReader br = new BufferedReader(new InputStreamReader(mContext.getAssets().open("Page " + mPage.replace("%20", " ") + ".txt")))) {
				String line = null;
				int current = 0;
				int height = 0;
				while ((line = br.readLine()) != null) {
					if (current == 0) {
						final String[] xy = line.split("x");
						height = Integer.valueOf(xy[1]);
						originalX = Integer.valueOf(xy[0]);
						originalY = Integer.valueOf(xy[1]);
					} else if (current <= height) {
						mMap.add(line);
					} else if (line.length() > 0) {
						final String[] l = line.split(" ", 2);
						// Splits at the first space only, so a link may contain spaces. A
						// duplicate key replaces the earlier link, and a line with no space throws
						// ArrayIndexOutOfBoundsException.
						mLinksMap.put(l[0], l[1]);
					}
					current++;
				}
			} catch (final IOException e) {
				e.printStackTrace();
			}
			parseLinks();
		}
	}

	/**
	 * Maps a tap in a w by h view onto the map grid from the asset header. E.g. originalX 320 and
	 * w 640 give ratioX 0.5, so x 101 becomes 50.5, scaled down to column 50. The character at
	 * that row and column is the key into mLinksMap.
	 */
	public boolean handleClick(int x, int y, int w, int h) {
		final float ratioX = (float) originalX / w;
		final float ratioY = (float) originalY / h;
		final int scaledX = (int) (x * ratioX);
		final int scaledY = (int) (y * ratioY);
		L.p("Custom Page Click. Original: %d, %d. Scaled: %d, %d. Ratios: %f, %f. Map Size: %d.", originalX, originalY, scaledX, scaledY, ratioX, ratioY, mMap.size());
		boolean handled = false;
		// A tap inside the grid counts as handled even when its character has no entry in
		// mLinksMap. In that case the link is null and parseAndStartLink does nothing.
		if (scaledY >= 0 && scaledY < mMap.size()) {
			final String mapItem = mMap.get(scaledY);
			if (mapItem != null && scaledX >= 0 && scaledX < mapItem.length()) {
				final String link = mLinksMap.get(mapItem.substring(scaledX, scaledX + 1));
				parseAndStartLink(mContext, this, link);
				handled = true;
			} else {
				if(L.debug) {
					L.p("Not handling click becasue scaledX is outside bounds or not link found for X. ScaledXY: %d, %d. LinksMap Size: %d. MapItem: %s", scaledX, scaledY, mLinksMap.size(), mapItem);
				}
			}
		} else {
			if(L.debug) {
				L.p("Not handling click becasue scaledY is outside bounds.");
			}
		}
		return handled;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, String> getLinksMap() {
		return mLinksMap;
	}

	public List<BarzLink> getLinks() {
		return mLinks;
	}

	/**
	 * This page's links come first, then the links of each linked page, collected recursively
	 * through link.page.
	 */
	public List<BarzLink> getAllLinks() {
		List<BarzLink> all = J.newArrayList();
		all.addAll(mLinks);
		for (BarzLink link : mLinks) {
			if (link.isPage()) {
				all.addAll(link.page.getAllLinks());
			}
		}
		return all;
	}

	/**
	 * Depth-first: each linked page is followed by all of its own sub-pages.
	 */
	public List<PageInfo> getAllSubPages() {
		List<PageInfo> pages = J.newArrayList();
		for (BarzLink link : mLinks) {
			if (link.isPage()) {
				pages.add(link.page);
				pages.addAll(link.page.getAllSubPages());
			}
		}
		return pages;
	}

	/**
	 * Counts downloadable links and recurses into page links. A link that is downloadable counts
	 * as one and is not recursed into, even if it is also a page.
	 */
	public int getAllLinksSize() {
		int size = 0;
		for (BarzLink link : mLinks) {
			if (link.isDownloadable()) {
				size++;
			} else if (link.isPage()) {
				size += link.page.getAllLinksSize();
			}
		}
		return size;
	}

	private boolean showCanfollow;
	private boolean fromFollowsDialog;
	/**
	 * The per-link fields below are filled by handleBarzLinks for the link being dispatched and
	 * are read only through ScreenStartup.fromPageInfo.
	 */
	private String mLastRssUrl;
	private String urlUrl;
	private String mLastSplash;
	private String mLastToken;
	private String mLastPageName;
	private String mLastCategories;
	private String mTypesInc;
	private String mTypesExc;
	private String mFeedContent;
	private String mLastZoomSpan;
	private String mLastFormName;
	private String mLastSplashName;
	private String mLastBannerKey;
	private String mLastInterstitialKey;
	/**
	 * 0 means no package, and linkFromData appends a package parameter only when the value is
	 * above 0.
	 */
	private int mLastPackageId;
	private SortType mLastSortType;
	private boolean mShowCanFollow;
	private boolean mFollowing;
	private boolean mFollowingNews;
	private boolean mContentUpdated;
	private boolean mFromFollowsDialog;
	/**
	 * handleBarzLinks never resets this flag. It is passed to every screen opened from this page
	 * and is used as fromCampaigns in node lookups.
	 */
	private boolean showNavigationDrawer = false;

	public void setState(StateType state) {
		mState = state;
	}

	public static String linkFromNominee(BarzDrupalNode nominee) {
		return linkFromNominee(nominee, false);
	}

	public static String linkFromNominee(BarzDrupalNode nominee, boolean escape) {
		final String link = "barz://"
				+ NOMINEE.getLinkName()
				+ "/" + nominee.getNid()
				+ "-" + nominee.getTitle();
		return escape ? link.replace(" ", "%20") : link;
	}

	public static String linkFromPlace(BarzPlace place) {
		return linkFromPlace(place, false);
	}

	/**
	 * Built the same way as the nominee link, but the type's link name comes from the place
	 * itself.
	 */
	public static String linkFromPlace(BarzPlace place, boolean escape) {
		final StringBuilder link = new StringBuilder("barz://")
				.append(place.getType().getLinkName())
				.append('/')
				.append(place.getId())
				.append('-')
				.append(place.getName());
		return escape ? link.toString().replace(" ", "%20") : link.toString();
	}

	public static String linkFromData(BarzDataType type, String tags, long lastPackageId) {
		return linkFromData(type, tags, lastPackageId, false);
	}
	
	public static String linkFromData(BarzDataType type, String tags, long lastPackageId, boolean escape) {
		final StringBuilder link = new StringBuilder("barz://").append(type.getLinkName());
		if (tags != null || lastPackageId > 0) {
			link.append('?');
		}
		if (tags != null) {
			link.append("category_names=").append(tags);
		}
		if (lastPackageId > 0) {
			if (tags != null) {
				link.append('&');
			}
			link.append("package=").append(lastPackageId);
		}
		return escape ? link.toString().replace(" ", "%20") : link.toString();
	}

	public static String pageFromData(String pageName) {
		return new StringBuilder("barz://page/")
				.append(pageName == null ? "" : pageName.replace(" ", "%20"))
				.toString();
	}

	public static String pageFromData(String pageName, boolean escape) {
		return escape
				? "barz://page/" + pageName.replace(" ", "%20")
				: "barz://page/" + pageName;
	}

	/**
	 * An empty or null source gives "to X". Otherwise the result is "to X from Y".
	 */
	public static String pathFromData(String to, String from) {
		if (DataUtils.isEmpty(from)) {
			return "to " + to;
		}
		return "to " + to + " from " + from;
	}

	/**
	 * Clears and drops the context and all collections, so any later call that reads them throws.
	 * mLinks.clear also needs readAndParse to have run.
	 */
	public void destroy() {
		DialogManager.hideDialogs(mContext);
		mContext = null;
		mMap.clear();
		mLinksMap.clear();
		mLinks.clear();
		mMap = null;
		mLinksMap = null;
		mLinks = null;
	}

	/**
	 * A Serializable snapshot of one navigation request, passed on to startScreen, Intro and
	 * FeedReader. Callers change its public fields after fromPageInfo to override single values.
	 */
	public static class ScreenStartup implements Serializable {

		private static final long serialVersionUID = -3709878315016848987L;

		public int packageId;
		public String page;
		public String pageName;
		public String splash;
		public String adKey;
		public String interstitialKey;
		public String formName;
		public String token;
		public String zoomSpan;
		public String rawUrl;
		public String rssUrl;
		public String urlUrl;
		public boolean isStartingActivity = false;
		public String feedContent;
		public RestStatic.BarzDataType type;
		public SortType sortType;
		public String categories;
		public String typesInc;
		public String typesExc;
		public boolean following;
		public boolean followingNews;
		public boolean contentUpdated;
		public boolean showCanFollow;
		public boolean showNavigationDrawer;
		public boolean fromFollowsDialog;
		public int campaignId;
		public int categoryId;
		public String campaignIds;

		/**
		 * Copies every per-link field of pi along with its page and drawer flag. The type and raw
		 * URL come from the caller.
		 */
		public static ScreenStartup fromPageInfo(PageInfo pi, RestStatic.BarzDataType type, String rawUrl) {
			final ScreenStartup ss = new ScreenStartup();
			ss.packageId = pi.mLastPackageId;
			ss.categories = pi.mLastCategories;
			ss.typesInc = pi.mTypesInc;
			ss.typesExc = pi.mTypesExc;
			ss.feedContent = pi.mFeedContent;
			ss.page = pi.mPage;
			ss.type = type;
			ss.pageName = pi.mLastPageName;
			ss.splash = pi.mLastSplash;
			ss.token = pi.mLastToken;
			ss.zoomSpan = pi.mLastZoomSpan;
			ss.rawUrl = rawUrl;
			ss.rssUrl = pi.mLastRssUrl;
			ss.urlUrl = pi.urlUrl;
			ss.sortType = pi.mLastSortType;
			ss.formName = pi.mLastFormName;
			ss.adKey = pi.mLastBannerKey;
			ss.interstitialKey = pi.mLastInterstitialKey;
			ss.showNavigationDrawer = pi.showNavigationDrawer;
			ss.following = pi.mFollowing;
			ss.followingNews = pi.mFollowingNews;
			ss.contentUpdated = pi.mContentUpdated;
			ss.showCanFollow = pi.mShowCanFollow;
			ss.fromFollowsDialog = pi.mFromFollowsDialog;
			ss.isStartingActivity = pi.mIsStartingActivity;
			return ss;
		}

		@Override
		public String toString() {
			return "Startup Info: [packageId: " + packageId + "] [Tags: " + categories + "] [Page: " + page + "] [Type: " + type + "] [PageName: " + pageName + "]";
		}
	}
}

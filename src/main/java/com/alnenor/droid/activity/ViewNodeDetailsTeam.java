/*
 * Shows one team: it finds the team's node id in a launcher from the intent or in a deep-link URI,
 * loads the node with its sports and categories, then fills a screen with three tabs for games,
 * info and photos. load() sets mNode, mTeamsSports and mCategories in its work step. Its onResult
 * step then calls setupTeam, which builds all three tab panels and selects the games tab, and then
 * getGamesForTeam fills the games list. The tab buttons, the info rows and the gallery button all
 * go through the one onClick, which swaps the chosen panel into teamsDetailsWrapper. Choosing a
 * sport in the filter calls onSportFilter, which reloads the games for that sport.
 */
package com.alnenor.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnenor.droid.R;
import com.alnenor.droid.adapter.GalleryAdapter;
import com.alnenor.droid.adapter.NodesAdapter;
import com.alnenor.droid.api.AddToCalendar;
import com.alnenor.droid.api.BarzWorker;
import com.alnenor.droid.api.Flurry;
import com.alnenor.droid.app.AppRater;
import com.alnenor.droid.app.BarzApp;
import com.alnenor.droid.app.BitmapManager;
import com.alnenor.droid.app.DialogManager;
import com.alnenor.droid.base.BarzMapListActivity;
import com.alnenor.droid.data.BarzData;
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
import com.alnenor.droid.data.menus.BarzMenuBuilder;
import com.alnenor.droid.data.uibuilders.NavigationDrawer;
import com.alnenor.droid.form.BestOfRegLogin;
import com.alnenor.droid.holder.ContestHolder.OnSportFilterListener;
import com.alnenor.droid.holder.DataListHolder;
import com.alnenor.droid.holder.DetailsHolder;
import com.alnenor.droid.rest.GetItemInfo;
import com.alnenor.droid.rest.RestHelper;
import com.alnenor.droid.rest.RestInterfaces.SQLCursorHandler;
import com.alnenor.droid.rest.RestStatic.BarzDataType;
import com.alnenor.droid.service.ServiceHelper;
import com.alnenor.droid.social.Social;
import com.alnenor.droid.ui.GalleryPager;
import com.alnenor.droid.ui.RemoteImage;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;

import io.belvek.android.os.AsyncNoArgument;

import java.util.ArrayList;
import java.util.List;

/**
 * A detail view for a Team
 */
@SuppressWarnings({"deprecation"})
public class ViewNodeDetailsTeam extends BarzMapListActivity implements SQLCursorHandler,
		OnClickListener, OnSportFilterListener {
	// Carries the node id, the page passed on when a game is opened, and the navigation drawer
	// flag; it is replaced by one built from the URI id when the screen opens from a deep link.
	private ViewNodeDetails.Launcher mLauncher;
	private DetailsHolder mHolder;
	private DataListHolder mHolderDataList;
	private BarzDrupalNode mNode;
	// Follow state shown in the share menu; seeded from the node in setupTeam and flipped on each
	// Follow or Unfollow choice.
	private boolean mBookmarked;
	private NodesAdapter mAdapter;
	private GalleryAdapter mGalleryAdapter;
	private List<BarzImage> mImages;
	// Sports this team plays; feeds the sport filter dialog and decides whether the bottom bar
	// stays visible.
	private List<BarzDrupalNode> mTeamsSports;
	// Parent categories of the node, read by getInfo; set in load() only when a node was found.
	private List<BarzDrupalNode> mCategories;
	private ImageButton refresh;
	
	
	private LinearLayout teamsDetailsWrapper;
	private LinearLayout btnGames;
	private LinearLayout btnInfo;
	private LinearLayout btnGallery;
	

	// Shared by every instance. Messages whose obj is a HandlerResult hide the dialogs of the
	// activity stored as its caller; other messages are ignored.
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (msg.obj instanceof HandlerResult) {
				final HandlerResult res = (HandlerResult) msg.obj;
				final ViewNodeDetailsTeam caller = (ViewNodeDetailsTeam) res.caller;
				DialogManager.hideDialogs(caller);
			}
		}
	};

	// Queries the related games of mNode, limited to the given sport, and hands them to
	// setupFromPlaces; load passes null as the first sport and onSportFilter passes the chosen
	// one.
	private void getGamesForTeam(BarzDrupalNode sport) {
		final AsyncNoArgument<NodesList.ListInfo> async = new AsyncNoArgument<NodesList.ListInfo>() {

			@Override
			public void onResult(final NodesList.ListInfo result) {
				setupFromPlaces(result.nodes);
			}

			
			@Override
			public NodesList.ListInfo work() {
				final NodesList.ListInfo listInfo = new NodesList.ListInfo();

				listInfo.nodes.addAll(BestOfDB.INSTANCE.getRelatedGames(mNode,sport));
				return listInfo;
			}
		};
		async.execute();
	}

	private RelativeLayout llGames;
	private LinearLayout llInfo;
	private LinearLayout llGallery;

	// Builds a fresh adapter on each call, so each filter change fully replaces the list contents,
	// then hides any progress dialog left open.
	private void setupFromPlaces(final List<BarzDrupalNode> places) {
		mAdapter = new NodesAdapter(this, places);
		mAdapter.setGame();
		setListAdapter(mAdapter);
		DialogManager.hideDialogs(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter's item can be null, and then the tap is ignored; otherwise the game opens
		// with the launcher's page as context.
		final BarzDrupalNode place = mAdapter.getItem(position);
		if (place != null) {
			NodesList.onNodeClick(this, place, null, mLauncher.page, null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_view_node_details_team);
		
		ImageButton filter = A.fromId(this, R.id.games_filter);
		
		
		// The sorter icon is drawn with inverted colors instead of straight from the drawable.
		filter.setImageBitmap(A.loadBitmapWithInvertedColors(this, R.drawable.game_sorter));
        
		mLauncher = (ViewNodeDetails.Launcher) getIntent().getSerializableExtra("EXTRA_LAUNCHER@com.alnenor.droid.data");

		btnGames = A.fromId(this, R.id.tab_btn_games);
		btnInfo = A.fromId(this, R.id.tab_btn_info);
		btnGallery = A.fromId(this, R.id.tab_btn_gallery);
		
		teamsDetailsWrapper = A.fromId(this, R.id.team_details_wrapper);
		
		refresh = (ImageButton) findViewById(R.id.refresh);
		// This screen has no refresh action, so the shared refresh button is hidden.
		refresh.setVisibility(View.GONE);
		
		
		A.setOnClickListeners(this, btnGames, btnInfo, btnGallery);
		mHolderDataList = DataListHolder.fromActivity(this);
		// The filter dialog gets this activity as its listener, so the chosen sport comes back
		// through onSportFilter.
		mHolderDataList.gamesFilter.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				mHolderDataList.showSportFilterOptions(ViewNodeDetailsTeam.this, mTeamsSports, ViewNodeDetailsTeam.this);
				
			}
			
		});
		// A launcher passed in the intent wins. Without one, the node id must come from a data URI
		// whose scheme matches node_details_scheme and which has a numeric "id" query parameter;
		// anything else closes the screen.
		if ((mLauncher == null) || (mLauncher.nodeId == -1)) {
			final Uri uri = getIntent().getData();
			if (uri == null) {
				finish();
			} else {
				final String nativeScheme = getString(R.string.node_details_scheme);
				L.p("Uri: " + uri + ". " + nativeScheme);
				if (!nativeScheme.equalsIgnoreCase(uri.getScheme())
						|| !BarzDataUtils.isNumeric(uri.getQueryParameter("id"))) {
					finish();
				} else {
					// A numeric id only replaces the launcher when it is zero or more.
					final int nid = Integer.parseInt(uri.getQueryParameter("id"));
					if (nid > -1) {
						mLauncher = ViewNodeDetails.Launcher.fromNid(nid);
					}
					load();
					// Returning here skips the navigation drawer setup below, so a screen opened
					// from a deep link gets no drawer.
					return;
				}
			}
		} else {
			load();
		}
		if (mLauncher != null) {
			NavigationDrawer.setup(this, mLauncher.showNavigationDrawer);
		}
	}

	// The order matters: work() must set mNode and mCategories before setupTeam and getInfo read
	// them in onResult, and mTeamsSports before the bottom bar check.
	private void load() {
		final AsyncNoArgument<BarzDrupalNode> async = new AsyncNoArgument<BarzDrupalNode>() {

			@Override
			public void onResult(BarzDrupalNode result) {
				// setupTeam finishes the activity for an unknown node; nothing more is done then.
				setupTeam();
				if (result == null) {
					return;
				}
				getGamesForTeam(null);
				// With zero or one sport there is nothing to filter by, so the bar that holds the
				// filter is hidden.
				if(mTeamsSports.size() <= 1){
					mHolderDataList.teamBottomBar.setVisibility(View.GONE);
				}
				// Marks the team's content as seen in the local database once it is shown.
				BestOfDB.INSTANCE.updateContentUpdated(mNode.getNid(), false);
					
				
				
			}

			@Override
			public BarzDrupalNode work() {
				final GetItemInfo.BarzNodeInfo barzNodeInfo = BarzWorker.INSTANCE
						.getSingleNodeFromWeb(mLauncher.nodeId);
				if (barzNodeInfo == null) {
					// Web fetch failed, fall back to the local copy
					mNode = BestOfDB.INSTANCE.getNode(mLauncher.nodeId);
				} else {
					mNode = (BarzDrupalNode) barzNodeInfo.node;
				}
				// Sports are always read from the database by the launcher id, even when the node
				// itself came from the web.
				mTeamsSports = BestOfDB.INSTANCE.getThisTeamsSports(mLauncher.nodeId);
				if (mNode != null) {
					mCategories = BestOfDB.INSTANCE.getCategoriesByIds(mNode.getParents());
				}
				
				return mNode;
			}

		};
		async.execute();

	}

	/**
	 * Setup the instance of the Team
	 */
	private void setupTeam() {
		// The loader is shown while the panels are built and hidden again at the end; it stays
		// visible only if the screen finishes first.
		final View loadingSpinner = findViewById(R.id.loader);
		loadingSpinner.setVisibility(View.VISIBLE);
		if (mNode == null) {
			L.p("Could not open because node is null");
			finish();
		} else {
			mBookmarked = mNode.isFollowing();
			if (!getResources().getBoolean(R.bool.show_logo_on_details)) {
				A.fromId(this, R.id.logo).setVisibility(View.INVISIBLE);
			};


            TextView teamName = A.fromId(this, R.id.team_name);
            teamName.setText(mNode.getTitle());
            
            TextView teamSubname = A.fromId(this, R.id.team_subname);
            teamSubname.setText(mNode.getSubname());
            
            final RemoteImage imgH = A.fromId(this, R.id.image_team);
			// Registered so the image view receives the downloaded bitmap; the matching unregister
			// call is in onDestroy.
			BitmapManager.INSTANCE.registerImageListener(imgH);
            final String teamImage = mNode.getImage();
            // A team with an image shows it and hides the acronym. Without one, the image is
            // hidden and the acronym is shown, taken from the node or generated from the title.
            if (DataUtils.isNotEmpty(teamImage)) {
            	A.fromId(this, R.id.acronym_team).setVisibility(View.GONE);
            	final String url = BestOfUtils.getGenericImageUrl(teamImage);
				imgH.setBitmapUrl(StateType.DUMP, url);
                RestHelper.INSTANCE.downloadImage(this, url);
            } else {
            	imgH.setVisibility(View.GONE);
            	TextView teamAcronymTv = A.fromId(this, R.id.acronym_team);
            	String teamAcronym = mNode.getAcronym();
            	if (DataUtils.isNotEmpty(teamAcronym)) { 
            		teamAcronymTv.setText(teamAcronym);
            	} else {
            		teamAcronymTv.setText(DataUtils.generateAcronym(mNode.getTitle()));
            	}
            }

            
            LayoutInflater inflater = getLayoutInflater();
            //Get games for this team
            llGames = (RelativeLayout) findViewById(R.id.team_list);
            // The games panel is an existing view in the layout, while info and gallery are
            // inflated here without a parent so onClick can add them to the wrapper.
            llGames.invalidate();
            
            //Get info for this team
            llInfo = (LinearLayout) inflater.inflate(R.layout.activity_view_node_details_team_info, null);
            getInfo(llInfo);
            
            //Get Gallery for this team
            llGallery = (LinearLayout) inflater.inflate(R.layout.activity_view_node_details_team_gallery, null);
            getGallery(llGallery);
            
            // Routes through onClick, so the games tab is the one highlighted and shown first.
            btnGames.performClick();
            
            
			loadingSpinner.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.sharing, menu);
		return (true);
	}

	/**
	 * Add to calendar
	 */
	private void addToCalendar() {
		new AddToCalendar(this, mNode).start();
	}

	/**
	 * Show the sharing options for services
	 */
	@SuppressWarnings("ucd")
	private void showSharingOptions() {
		// Follow and Unfollow share one branch: both flip mBookmarked and send the new state to
		// Social, then a toast shows the title with the matching status string.
		final Social.onSharingOptionSelected sharingListener = new Social.onSharingOptionSelected() {
			public void onShareItemSelected(final BarzMenuBuilder.BarzMenuType selected) {
				switch (selected) {
				case Facebook:
					Social.INSTANCE.handleFacebookSharing(ViewNodeDetailsTeam.this, mNode, StateType.DUMP);
					break;
				case Twitter:
					Social.INSTANCE.handleTwitterSharing(ViewNodeDetailsTeam.this, mNode, StateType.DUMP);
					break;
				case Email:
					Social.INSTANCE.handleEmailSharing(ViewNodeDetailsTeam.this, mNode, StateType.DUMP);
					break;
				case Share:
					A.startSharingIntent(ViewNodeDetailsTeam.this, mNode.getTitle(),
						mNode.getShareText(),
						BarzApp.INSTANCE.getSocialBitmap());
					break;
				case AddToCalendar:
					addToCalendar();
					break;
				case Follow:
				case Unfollow:
					mBookmarked = !mBookmarked;
					Social.INSTANCE.handleFollow(ViewNodeDetailsTeam.this, mNode, mBookmarked);
					Toast.makeText(ViewNodeDetailsTeam.this, String.format("%s %s", mNode.getTitle(), mBookmarked ? getString(R.string.following) : getString(R.string.unfollowing)), Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}
		};



         // Prefer the gallery's cached image for sharing, else fall back to the app icon
        Bitmap bmp = null;
        // mGalleryAdapter is null when the node has no images, since getGallery only creates it
        // otherwise.
        if(mGalleryAdapter != null) {
            bmp = mGalleryAdapter.getCachedBitmap();
        }
         if(bmp == null) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
         }
         BarzApp.INSTANCE.setSharingBitmap(bmp);


         Social.INSTANCE.showShareOptions(this,
					mNode,
					StateType.DUMP,
					mBookmarked, sharingListener);


	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Returns true for every item, including ones not handled here.
		if (item.getItemId() == R.id.menu_item_share) {
			showSharingOptions();
		} else if (item.getItemId() == R.id.menu_item_common_kill) {
			finish();
			// finish() runs before the app-wide close so this screen is already finishing when the
			// close starts.
			BarzApp.INSTANCE.closeApp(this);
		} else if (item.getItemId() == R.id.menu_item_common_settings) {
			final Intent settings = new Intent(this, Settings.class);
			startActivity(settings);
		}
		return (true);
	}

	// Each field hides its whole wrapper when empty. The phone, email and website rows get this
	// activity as their click listener, and onClick sends them to call, mail or browse actions.
	private void getInfo(LinearLayout llInfo) {
		String data = mNode.getTitle();
		if (DataUtils.isEmpty(data)) {
			llInfo.findViewById(R.id.game_title).setVisibility(View.GONE);
		} else {
			((TextView) llInfo.findViewById(R.id.game_title)).setText(data);
			DataUtils.setUppercase(llInfo.findViewById(R.id.game_title));
		}
		//SUBNAME
		data = mNode.getSubname();
		if (DataUtils.isEmpty(data)) {
			llInfo.findViewById(R.id.team_subtitle_wrapper).setVisibility(View.GONE);
		} else {
			((TextView) llInfo.findViewById(R.id.team_subtitle)).setText(data);
		}
		//body
		data = mNode.getBody();
		if (DataUtils.isEmpty(data)) {
			llInfo.findViewById(R.id.game_body_wrapper).setVisibility(View.GONE);
		} else {
			WebView wv = ((WebView) llInfo.findViewById(R.id.game_body));
			// The body is treated as HTML and rendered in a WebView rather than a TextView.
			wv.loadData(data, "text/html", "UTF-8");
		}

		//COST
		data = mNode.getCost();
		if (DataUtils.isEmpty(data)) {
			llInfo.findViewById(R.id.team_cost_wrapper).setVisibility(View.GONE);
		} else {
			((TextView) llInfo.findViewById(R.id.team_cost)).setText(data);
			DataUtils.setUppercase(llInfo.findViewById(R.id.game_cost_title));
		}
		//Phone
		data = mNode.getPhoneNumber();
		if (DataUtils.isEmpty(data)) {
			llInfo.findViewById(R.id.team_phone_wrapper).setVisibility(View.GONE);
		} else {
			TextView tv = (TextView) llInfo.findViewById(R.id.team_phone);
			tv.setText(data);
			llInfo.findViewById(R.id.team_phone_wrapper).setOnClickListener(this);
			DataUtils.setUppercase(llInfo.findViewById(R.id.game_phone_title));
		}
		//Email
		data = mNode.getEmail();
		if (DataUtils.isEmpty(data)) {
			llInfo.findViewById(R.id.team_email_wrapper).setVisibility(View.GONE);
		} else {
			TextView tv = (TextView) llInfo.findViewById(R.id.team_email);
			tv.setText(data);
			llInfo.findViewById(R.id.team_email_wrapper).setOnClickListener(this);
			DataUtils.setUppercase(llInfo.findViewById(R.id.team_email_title));
		}
		//url
		data = mNode.getDetailsUrl();
		if (DataUtils.isEmpty(data)) {
			llInfo.findViewById(R.id.team_website_wrapper).setVisibility(View.GONE);
		} else {
			TextView tv = (TextView) llInfo.findViewById(R.id.team_website);
			tv.setText(data);
			llInfo.findViewById(R.id.team_website_wrapper).setOnClickListener(this);
			DataUtils.setUppercase(llInfo.findViewById(R.id.team_website_title));
		}
		
		// mCategories is set whenever a node exists, and setupTeam only calls this method with a
		// node present.
		if(mCategories.size() == 0)
		{
			
			llInfo.findViewById(R.id.team_category_wrapper).setVisibility(View.GONE);
		}
		else
		{
			
			int categoryCount = mCategories.size();
			// The count picks the plural form and also fills the format argument, so 3 categories
			// gives the plural label with 3 in it.
			String catTitle = getResources().getQuantityString(R.plurals.label_category, categoryCount, categoryCount);
			((TextView) llInfo.findViewById(R.id.team_category_title)).setText(catTitle);
			
			DataUtils.setUppercase(llInfo.findViewById(R.id.team_category_title));
			TextView tv = (TextView) llInfo.findViewById(R.id.team_category);
			setCategories(mCategories, tv);
		}
	}
	
	// Joins the titles with ", " and makes each title a link. With "Soccer" and "Youth" the text
	// is "Soccer, Youth": the first span covers 0 to 6, then the position moves to 8, and the
	// second covers 8 to 13.
	private void setCategories( List<BarzDrupalNode> categories, TextView catsTv) {
		
		final StringBuilder catsBuilder = new StringBuilder();

		for (BarzDrupalNode category : categories) {
			catsBuilder.append(category.getTitle());
			catsBuilder.append(", ");
		}

		// With no categories the builder is empty, so nothing is trimmed and the text stays empty.
		if (catsBuilder.length() > 1) {
			// -2 drops the trailing comma and space
			catsBuilder.setLength(catsBuilder.length() - 2);
		}
		final SpannableString categoriesText = new SpannableString(catsBuilder.toString());

		
		int currentPosition = 0;
		
		for(final BarzDrupalNode category : categories)
		{
			
			final ClickableSpan link = new ClickableSpan() {

				@Override
				public void onClick(View widget) {

					// Opens a list of all data types limited to this one category.
					NodesList.Launcher.prepare().setContainerId(category.getNid()).setDataType(BarzDataType.ALL).setSingleCategory().launch(ViewNodeDetailsTeam.this);

				}

			};

			final int end = currentPosition + category.getTitle().length();
			categoriesText.setSpan(link, currentPosition, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			//Plus 1 for comma plus 1 for space
			currentPosition = end + 2;
			
		}
		
		
		catsTv.setLinksClickable(true);
		// Without LinkMovementMethod the spans would not receive taps; the transparent highlight
		// removes the colored flash on press.
		catsTv.setMovementMethod(LinkMovementMethod.getInstance());
		catsTv.setHighlightColor(Color.TRANSPARENT);
		catsTv.setText(categoriesText);
		catsTv.setVisibility(View.VISIBLE);
	}

	// With no images, mImages becomes an empty list and both the panel and its tab are hidden, so
	// the adapter and pager are never set up.
	private void getGallery(LinearLayout llGallery) {
		final Gallery gallery = (Gallery) llGallery.findViewById(R.id.view_place_gallery);
		final GalleryPager galleryPager = (GalleryPager) llGallery.findViewById(R.id.pager);
		if (mNode.getImages().isEmpty()) {
			mImages = J.newArrayList();
			llGallery.setVisibility(View.GONE);
			btnGallery.setVisibility(View.GONE);
		} else {
			final List<BarzImage> list = J.newArrayList();
			mImages = mNode.getImages();
			list.addAll(mImages);
			// The adapter gets its own list filled from mImages, not mImages itself.
			mGalleryAdapter = new GalleryAdapter(this, list, StateType.DUMP, mNode.getType(), mNode.getId());
			gallery.setSpacing(15);
			gallery.setAdapter(mGalleryAdapter);
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(final AdapterView<?> adapterView, View v,
						final int position, final long id) {
					// With more than one image a tap opens the full gallery at the tapped
					// position. With one image its bitmap is stored app-wide and viewPhoto shows
					// it alone.
					if (mImages.size() > 1) {

						GalleryActivity.show(ViewNodeDetailsTeam.this,
								(ArrayList<BarzImage>) mImages,
								mNode.getName(),
								mNode.getSplashPhotoUrl(), StateType.DUMP, 
								mNode.getId(), mNode.getType(), position);

					} else {
						final Bitmap bmp = mGalleryAdapter.getBitmap(v);
						BarzApp.INSTANCE.setPoiPictureBitmap(bmp);
						viewPhoto();
					}

				}

			});
			if (BarzSettings.INSTANCE.hasMorrisGallery()) {
				// The pager is set to a single page when the alternate gallery setting is on;
				// otherwise it gets one page per image.
				galleryPager.setGallery(gallery,1);
			} else {
				galleryPager.setGallery(gallery,mNode.getImages().size());
			}
		}
		
	}
	/**
	 * Show the larger photo view
	 */
	@SuppressWarnings("ucd")
	public void viewPhoto() {
		// Opens the picture screen only when a bitmap has been stored app-wide; otherwise it does
		// nothing.
		if (BarzApp.INSTANCE.getPoiPictureBitmap() != null) {
			ViewPicture.show(this, StateType.DUMP, mNode.getType(), mNode.getId());
		}
	}

	// Resets all three tabs to inactive icons with dark gray text, then highlights the one whose
	// active drawable equals resource. Any other value leaves all three inactive. Each tab layout
	// must have its icon as child 0 and its label as child 1.
	private void setGamesTabDrawable(int resource) {
		((ImageView) btnGames.getChildAt(0)).setImageResource(R.drawable.games_teams_overview);
		((TextView) btnGames.getChildAt(1)).setTextColor(Color.DKGRAY);

		((ImageView) btnInfo.getChildAt(0)).setImageResource(R.drawable.games_teams_detail);
		((TextView) btnInfo.getChildAt(1)).setTextColor(Color.DKGRAY);

		((ImageView) btnGallery.getChildAt(0)).setImageResource(R.drawable.games_teams_photos);
		((TextView) btnGallery.getChildAt(1)).setTextColor(Color.DKGRAY);
		
		
		
		if (R.drawable.games_teams_overview_active == resource) {
			((ImageView) btnGames.getChildAt(0)).setImageResource(R.drawable.games_teams_overview_active);
			((TextView) btnGames.getChildAt(1)).setTextColor(getResources().getColor(R.color.games_team_tab_highlight));
		} else if (R.drawable.games_teams_detail_active == resource) {
			((ImageView) btnInfo.getChildAt(0)).setImageResource(R.drawable.games_teams_detail_active);
			((TextView) btnInfo.getChildAt(1)).setTextColor(getResources().getColor(R.color.games_team_tab_highlight));
		} else if (R.drawable.games_teams_photos_active == resource) {
			((ImageView) btnGallery.getChildAt(0)).setImageResource(R.drawable.games_teams_photos_active);
			((TextView) btnGallery.getChildAt(1)).setTextColor(getResources().getColor(R.color.games_team_tab_highlight));
		} 
	}
	

	public void onClick(final View v) {
		int vId = v.getId();
		// The tab branches show one panel at a time by clearing the wrapper and adding that panel.
		// The panels are built in setupTeam, so these branches rely on it having run.
		if(vId == R.id.tab_btn_games) {
			setGamesTabDrawable(R.drawable.games_teams_overview_active);
			teamsDetailsWrapper.removeAllViews();
			teamsDetailsWrapper.addView(llGames);
			teamsDetailsWrapper.invalidate();
		}else if(vId == R.id.tab_btn_info) {
			setGamesTabDrawable(R.drawable.games_teams_detail_active);
			teamsDetailsWrapper.removeAllViews();
			teamsDetailsWrapper.addView(llInfo);
			teamsDetailsWrapper.invalidate();
		} else if(vId == R.id.tab_btn_gallery) {
			setGamesTabDrawable(R.drawable.games_teams_photos_active);
			teamsDetailsWrapper.removeAllViews();
			teamsDetailsWrapper.addView(llGallery);
			teamsDetailsWrapper.invalidate();
		} else if (vId == R.id.team_website_wrapper) {
			// The tap is logged as a navigation event with the computed path and the destination
			// URL before the URL is opened.
			if (DataUtils.notEmpty(mNode.getDetailsUrl())) {
        		final String from = PageInfo.linkFromPlace(mNode);
				Flurry.INSTANCE.newEvent(Flurry.FlurryEvent.barz_ui_transition)
				.setParam("path", PageInfo.pathFromData(mNode.getDetailsUrl(), from))
				.setParam("destination", mNode.getDetailsUrl())
				.fire();
				BarzEngine.viewURL(this, mNode);
			}
		} else if (vId == R.id.team_phone_wrapper) {
			BarzEngine.callNumber(this, mNode);
		} else if (vId == R.id.team_email_wrapper) {
			BarzEngine.sendEmail(this, mNode);
		} else if (vId == R.id.morris_gallery_button) {
			// Same choice as a gallery tap: the full gallery from the first image when there are
			// several, else the adapter's cached bitmap is viewed alone.
			if (mImages.size() > 1) {
				GalleryActivity.show(this, (ArrayList<BarzImage>) mImages, mNode.getName(), mNode.getSplashPhotoUrl(), StateType.DUMP, mNode.getId(), mNode.getType(), 0);
			} else {
				final Bitmap bmp = mGalleryAdapter.getCachedBitmap();
				BarzApp.INSTANCE.setPoiPictureBitmap(bmp);
				viewPhoto();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with stopTriggering in onPause, just as the analytics session start in onStart
		// pairs with the end in onStop.
		ServiceHelper.INSTANCE.startTriggering(this);
		AppRater.INSTANCE.onResume(this);
		// The adapter only exists when the node has images, hence the null check here and in
		// onPause.
		if (mGalleryAdapter != null) {
			mGalleryAdapter.onResume();
		}
	}

	@Override
	public void onPause() {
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
		// Stops any player held by the details holder before the screen closes.
		if ((mHolder != null) && (mHolder.player != null)) {
			mHolder.player.stop();
		}
		finish();
	}

	@Override
	public void onDestroy() {
		if (mHolder != null) {
			mHolder.destroy();
		}
		if (mGalleryAdapter != null) {
			// The adapter is closed and dropped and the image list cleared before the superclass
			// teardown.
			mGalleryAdapter.close();
			mGalleryAdapter = null;
		}
		if(mImages != null) {
			mImages.clear();
		}
		super.onDestroy();
		
		//Unregister the team image listeners
		final RemoteImage imgH = A.fromId(this, R.id.image_team);
		BitmapManager.INSTANCE.unregisterImageListener(imgH);
		
		final RemoteImage imgV = A.fromId(this, R.id.image_team_2);
		BitmapManager.INSTANCE.unregisterImageListener(imgV);
	}

	// Shorthand for the two-argument form with no cancel action.
	public static boolean checkLoginStatus(Activity context) {
		return checkLoginStatus(context, null);
	}

	// Returns true when the user is not logged in, meaning a prompt is or already was on screen,
	// and false when logged in. If a dialog is already showing, no second one is opened, but the
	// result is still true. OK opens the login form; Cancel runs onCancel.
	public static boolean checkLoginStatus(Activity context, Runnable onCancel) {
		final boolean isLogged = BestOfUtils.isLoggedIn();
		boolean show = false;
		if (!isLogged) {
			final String OK = context.getString(android.R.string.ok);
			final String CANCEL = context.getString(android.R.string.cancel);
			final String message = context.getString(R.string.bestof_vote_login_prompt);
			if (DialogManager.isDisplayingDialog(context)) {
				show = true;
			} else {
				Runnable onOk = new Runnable() {

					public void run() {
						BestOfRegLogin.displayForm(context, false, false);
					}
				};
				DialogManager.showSimpleOkCancelDialog(context, OK, message, CANCEL, null, onOk, onCancel);
				show = true;
			}
		}
		return show;
	}

	// Returns the static handler shared by all instances.
	public Handler getHandler() {
		return mHandler;
	}

	// Always reports false to the caller.
	public boolean canAcceptHandlerResult() {
		return false;
	}

	// Wraps the result with this activity as its caller, which is the field mHandler reads back to
	// hide dialogs.
	public HandlerResult buildHandlerResult(Object result) {
		return HandlerResult.make(this, result);
	}

	public Context getContext() {
		return this;
	}

	// Data and nominee callbacks from the interfaces are left empty; this screen gets its data
	// through load().
	public void onData(BarzData data) {
		
	}

	public void onNearbyNominees(List<BarzDrupalNode> nominees) {
		
	}

	// Reloads the games list for the sport chosen in the filter dialog.
	public void onSportFilter(BarzDrupalNode selectedNode) {
		getGamesForTeam(selectedNode);
		
	}
}

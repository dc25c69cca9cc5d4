/*
 * Keeps a master list of nodes and rebuilds a list of sections from it whenever one of the sort
 * methods runs (A–Z, nearest, date, post date, games, type, links, passport, news, category or
 * random). Each sort method clears the sections, fills them again from a copy of the master list
 * and then calls notifyDataSetChanged. getCount, getItem, getItemViewType and getSectionIndex turn
 * a flat list position into a section row by walking the sections, where a titled section adds one
 * header row before its nodes. getView reuses or inflates a row, fills it through setupListItem
 * and setupNode, and loads thumbnails through an ImageDownloader. The downloader's Handler
 * refreshes the list unless the adapter is paused, and close() tears all of this down.
 */
package com.alnenor.droid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alnenor.droid.R;
import com.alnenor.droid.activity.ViewNodeDetailsGame;
import com.alnenor.droid.app.BitmapManager;
import com.alnenor.droid.data.BarzDB;
import com.alnenor.droid.data.BarzDataUtils;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.BarzImage;
import com.alnenor.droid.data.BarzSettings;
import com.alnenor.droid.data.BestOfDB;
import com.alnenor.droid.data.BestOfUtils;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.data.Interfaces;
import com.alnenor.droid.rest.BestOfTriggerDaemon;
import com.alnenor.droid.rest.RestHelper;
import com.alnenor.droid.rest.RestStatic;
import com.alnenor.droid.social.Social;
import com.alnenor.droid.ui.RemoteImage;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Meets AdapterUtils.ClosableThumb through close() and getBitmapFromView(), so a caller can
 * release the adapter's resources and read back row thumbnails.
 */
public class NodesAdapter extends BaseAdapter implements AdapterUtils.ClosableThumb {
	/**
	 * Comparators
	 */
	public static final Comparator<Interfaces.BarzPlace> mComparatorNewsUpdated = new Comparator<Interfaces.BarzPlace>() {
		@Override
		public int compare(Interfaces.BarzPlace place1, Interfaces.BarzPlace place2) {

			// Sorts by last update date with the newest first. For example, dates 200 and 100
			// return -1, so the node updated at 200 comes first.
			int retval;
			if (place1.getLastUpdateDate() == place2.getLastUpdateDate()) {
				retval = 0;
			} else if (place1.getLastUpdateDate() > place2.getLastUpdateDate()) {
				retval = -1;
			} else {
				retval = 1;
			}

			return retval;

		}
	};

	/**
	 * Compares names without regard to case, and a named node sorts before an unnamed one. Any
	 * tie, including two empty names, is settled by subname.
	 */
	public static final Comparator<Interfaces.BarzPlace> mComparatorAZ = new Comparator<Interfaces.BarzPlace>() {
		@Override
		public int compare(Interfaces.BarzPlace place1, Interfaces.BarzPlace place2) {

			int result = 0;

			if (DataUtils.notEmpty(place1.getName())
					&& DataUtils.notEmpty(place2.getName())) {
				result = place1.getName().compareToIgnoreCase(place2.getName());
			} else if (DataUtils.isEmpty(place1.getName())
					&& DataUtils.isEmpty(place2.getName())) {
				// When both names are empty the id is logged and result stays 0, so the subname
				// check below decides the order.
				L.p("Node Corrupt: " + place1.getId());
			} else if (DataUtils.isEmpty(place2.getName())) {
				// Only place2 lacks a name, so the named place1 sorts first.
				result = -1;
			} else if (DataUtils.isEmpty(place1.getName())) {
				result = 1;
			}

			// if both names are equals/empty, perform sort by subname
			if (result == 0) {
				String subname1 = place1.getSubname();
				String subname2 = place2.getSubname();

				// An empty subname sorts after a non-empty one, the same rule the names use. Two
				// empty subnames compare equal.
				if (DataUtils.isEmpty(subname1) && DataUtils.isEmpty(subname2)) {
					result = 0;
				} else if (DataUtils.isEmpty(subname1)) {
					result = 1;
				} else if (DataUtils.isEmpty(subname2)) {
					result = -1;
				} else {
					result = subname1.compareToIgnoreCase(subname2);
				}
			}

			return result;
		}
	};

	/**
	 * Sorts by ascending distance from mUserLocation. It is an instance field because it reads
	 * that location. With no location every pair compares equal, and since Collections.sort is
	 * stable the input order is kept.
	 */
	protected final Comparator<Interfaces.BarzPlace> mComparatorNearest = new Comparator<Interfaces.BarzPlace>() {
		@Override
		public int compare(Interfaces.BarzPlace place1, Interfaces.BarzPlace place2) {
			if (mUserLocation == null) {
				return 0;
			}
			float dist1 = DataUtils.distance(mUserLocation, place1.getLat(),
					place1.getLon());
			float dist2 = DataUtils.distance(mUserLocation, place2.getLat(),
					place2.getLon());

			return Float.compare(dist1, dist2);
		}
	};

	/**
	 * Sorts by start time with the earliest first, and equal start times fall back to A–Z. For
	 * example, starts of 1000 and 2000 return -1, so the node starting at 1000 comes first.
	 */
	protected final Comparator<BarzDrupalNode> mComparatorDate = new Comparator<BarzDrupalNode>() {

		@Override
		public int compare(BarzDrupalNode p1, BarzDrupalNode p2) {
			int result;

			if (p1.getStartDateTime() == p2.getStartDateTime()) {
				result = mComparatorAZ.compare(p1, p2);
			} else if (p1.getStartDateTime() > p2.getStartDateTime()) {
				result = 1;
			} else {
				result = -1;
			}

			return result;
		}
	};

	/**
	 * Sorts by post date with the oldest first, and equal post dates fall back to A–Z.
	 */
	protected final Comparator<BarzDrupalNode> mComparatorPostDate = new Comparator<BarzDrupalNode>() {

		@Override
		public int compare(BarzDrupalNode p1, BarzDrupalNode p2) {
			int result;

			if (p1.getPostDate() == p2.getPostDate()) {
				result = mComparatorAZ.compare(p1, p2);
			} else if (p1.getPostDate() > p2.getPostDate()) {
				result = 1;
			} else {
				result = -1;
			}

			return result;
		}
	};

	/**
	 * Orders timestamps by how far they are from the current time. A null counts as 0, which puts
	 * it very far from now. For example, with now = 10000, the values 9000 and 12000 are 1000 and
	 * 2000 away, so 9000 sorts first.
	 */
	protected final Comparator<Long> mComparatorClosestGameDate = new Comparator<Long>() {
		@Override
		public int compare(Long p1, Long p2) {
			Long l1 = p1 == null ? 0L : p1;
			Long l2 = p2 == null ? 0L : p2;

			long now = System.currentTimeMillis();

			Long first = Math.abs(l1 - now);
			Long second = Math.abs(l2 - now);

			return first.compareTo(second);
		}
	};

	/**
	 * Sets mPaused so that Handler messages no longer refresh the list. mPaused is also passed to
	 * AdapterUtils.getBitmap, and the downloader is paused as well.
	 */
	public void onPause() {
		mPaused = true;

		if (mDownloader != null) {
			mDownloader.onPause();
		}
	}

	/**
	 * Clears the pause flag and resumes the downloader, then refreshes so that rows skipped while
	 * paused are bound again.
	 */
	public void onResume() {
		mPaused = false;

		if (mDownloader != null) {
			mDownloader.onResume();
		}

		notifyDataSetChanged();
	}

	/**
	 * Read by the Handler and passed to AdapterUtils.getBitmap when thumbnails are requested.
	 */
	public boolean mPaused;
	
	/**
	 * Turns the follow button and its click listener on or off for followable nodes. The new value
	 * takes effect at the next bind.
	 */
	private boolean mShowCanFollow = false;

	/**
	 * Starts as AZ and is set by each sort method. setupNode reads it to choose between distance
	 * text and date text, and setUserLocation reads it to decide whether to sort again.
	 */
	private BarzDB.SortType mSortType = BarzDB.SortType.AZ;

	/**
	 * Stays null until setUserLocation gets a non-null value. No method shown here resets it to
	 * null.
	 */
	private Location mUserLocation;

	/**
	 * Any message refreshes the list unless the adapter is paused. This Handler is given to the
	 * ImageDownloader. The no-argument constructor binds it to the Looper of the thread that
	 * creates the adapter.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!mPaused) {
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * The grouping currently on screen. Every position lookup walks this list in order.
	 */
	private List<Section> mSections = J.newArrayList();

	/**
	 * Holds every node ever passed to add() since the last clear(). Sort methods work on copies of
	 * it, so re-sorting never loses nodes.
	 */
	private List<BarzDrupalNode> mBackup = J.newArrayList();

	private final Context mContext;
	private ImageDownloader mDownloader;
	/**
	 * Background colour for rows whose node the Triggerer reports as triggering. Other rows are
	 * reset to white.
	 */
	private int mTriggerColor;
	/**
	 * Held weakly, so the adapter does not keep the triggerer alive. isTriggering returns false
	 * once the referent has been collected.
	 */
	private WeakReference<BestOfTriggerDaemon.Triggerer> mTriggerer;

	public void setShowCanFollows(boolean showCanFollow) {
		mShowCanFollow = showCanFollow;
	}

	public void setTriggerer(BestOfTriggerDaemon.Triggerer triggerer) {
		mTriggerer = new WeakReference<BestOfTriggerDaemon.Triggerer>(triggerer);
	}

	/**
	 * Returns false when no triggerer was set or the weak reference has been cleared.
	 */
	private boolean isTriggering(BarzDrupalNode node) {
		return mTriggerer != null && mTriggerer.get() != null && mTriggerer.get().isTriggering(node);
	}

	public BarzDB.SortType getSortType() {
		return mSortType;
	}

	/**
	 * add() puts the nodes in one untitled section, so the list shows them in the given order
	 * until a sort method runs. The downloader is tagged with this class's name.
	 */
	public NodesAdapter(Context context, List<BarzDrupalNode> nodes) {
		mContext = context;
		mTriggerColor = context.getResources().getColor(R.color.old_world_style_triggering_highlight_color);
		add(nodes);

		mDownloader = new ImageDownloader(mHandler, getClass().getName());
	}

	/**
	 * Empties both lists without notifying the list view. Callers usually follow with add() or a
	 * sort method.
	 */
	public void clear() {
		mSections.clear();
		mBackup.clear();
	}

	/**
	 * Appends to the master list, then adds a new untitled section that holds the whole master
	 * list. Existing sections are kept, and each sort method clears mSections before it rebuilds.
	 */
	public void add(List<BarzDrupalNode> nodes) {
		if (nodes != null) {
			mBackup.addAll(nodes);
		}

		Section section = new Section();
		section.places.addAll(mBackup);

		mSections.add(section);
	}

	/**
	 * Returns the position itself, so an id only names a row and does not follow a node across
	 * re-sorts.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returned by getItemViewType and stored in Holder.type. A recycled view is reused only when
	 * its stored type matches the position's type.
	 */
	protected static final int TYPE_ITEM = 0;
	protected static final int TYPE_SEPARATOR = 1;
	protected static final int TYPE_NO_LISTINGS = 2;

	public View getView(int position, View convertView, ViewGroup parent) {

		// The view type and the section index both come from the same walk over the sections. For
		// a header row, getItem returns null.
		int type = getItemViewType(position);

		int sectionIndex = getSectionIndex(position);

		final BarzDrupalNode place = getItem(position);

		// Game rows and other node rows share TYPE_ITEM but use different layouts. A recycled item
		// view that lacks the wrapper for the current node kind is dropped, which forces a fresh
		// inflate below.
		if (convertView != null) {
			Holder testHolder = (Holder) convertView.getTag();

			if (testHolder != null && testHolder.type == TYPE_ITEM) {
				if (place.getType() == RestStatic.BarzDataType.GAME) {
					View testForGame = A.fromId(convertView, R.id.item_game_wrapper);

					if (testForGame == null) {
						convertView = null;
					}
				} else {
					View testForOther = A.fromId(convertView, R.id.item_place_wrapper);

					if (testForOther == null) {
						convertView = null;
					}
				}
			}
		}

		// A holder is created on every call and is replaced by the view's tag when the view is
		// reused.
		Holder holder = new Holder();

		// A new view is inflated when there is none, it has no holder, or its holder belongs to
		// another row type.
		if (convertView == null || convertView.getTag() == null
				|| ((Holder) convertView.getTag()).type != type) {
			holder.type = type;

			// If this is a type header or type SEPARATOR
			if (type == TYPE_NO_LISTINGS) {
				// A titled section with no nodes gets a separate header layout. The method returns
				// early because header rows have nothing else to bind.
				convertView = View.inflate(mContext, R.layout.section_label_no_listings, null);
				holder.root = A.fromId(convertView, R.id.root);
				holder.sectionHeader = (TextView) convertView.findViewById(R.id.section_header);
				holder.sectionHeader.setText(mSections.get(sectionIndex).title);
				convertView.setTag(holder);
				return convertView;
			} else if (type == TYPE_SEPARATOR) {
				convertView = View.inflate(mContext, R.layout.section_label, null);
				holder.sectionHeader = (TextView) convertView.findViewById(R.id.section_header);
				holder.sectionHeader.setText(mSections.get(sectionIndex).title);
				convertView.setTag(holder);
				return convertView;
			} else if (place.getType() == RestStatic.BarzDataType.GAME) {
				convertView = View.inflate(mContext, R.layout.item_game, null);
				holder.root = A.fromId(convertView, R.id.item_game_wrapper);
			} else {
				convertView = View.inflate(mContext, R.layout.item_node, null);
				holder.root = A.fromId(convertView, R.id.item_place_wrapper);
			}

			// item_game and item_node share these ids. The code treats an id missing from a layout
			// as null, which is why the fields are null-checked later.
			holder.photoWrapper = A.fromId(convertView, R.id.item_place_picture);
			holder.photo = A.fromId(convertView, R.id.item_place_photo);
			holder.name = A.fromId(convertView, R.id.item_place_name);
			// timeDate and additional are both looked up with item_place_distance, so they refer
			// to the same TextView.
			holder.timeDate = A.fromId(convertView, R.id.item_place_distance);
			if (holder.timeDate != null) {
				holder.timeDate.setTextSize(12);
				holder.timeDate.setSingleLine(false);
			}
			holder.additional = A.fromId(convertView, R.id.item_place_distance);
			holder.subName = A.fromId(convertView, R.id.item_place_subname);
			holder.rewardDescription = A.fromId(convertView, R.id.item_rewarddescription);

			holder.passportBadge = A.fromId(convertView, R.id.passport_badge);
			holder.couponBadge = A.fromId(convertView, R.id.coupon_badge);
			holder.gameHr = A.fromId(convertView, R.id.game_time_hr);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		if (convertView != null && place != null) {
			// The follow button is looked up again on every bind. The listener captures this
			// bind's node, so a recycled row always toggles the node it currently shows.
			holder.follow = A.fromId(convertView, R.id.view_place_follow);

			if (place.canFollow() && mShowCanFollow) {
				holder.follow.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips the follow state. Social.handleFollow gets the new state, the
						// node's flag becomes 1 or 0, the button is restyled, and a toast shows
						// the title with the following or unfollowing text.
						Button button = (Button) v;
						boolean following = place.isFollowing();
						Social.INSTANCE.handleFollow(mContext, place, !following);
						place.setFollow(!following ? 1 : 0);
						Social.INSTANCE.followUnfollow(!following, place.canFollow(), button);
						Toast.makeText(
								mContext, 
								String.format(
										"%s %s",
										place.getTitle(),
										!following ? mContext.getString(R.string.following) : mContext.getString(R.string.unfollowing)), 
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		// Put the data into the holder that we've got
		if (holder.type == TYPE_ITEM) {
			// Text and badges are reset before binding, so a recycled row shows nothing from the
			// node it showed before.
			clearFields(holder);
			setupListItem(place, holder);

			// White is set explicitly in the else branch so that a recycled row does not keep an
			// earlier trigger highlight.
			if (isTriggering(place)) {
				holder.root.setBackgroundColor(mTriggerColor);
			} else {
				holder.root.setBackgroundColor(Color.WHITE);
			}
		} else {
			// A reused header view of the matching type still needs the title of its own section.
			holder.sectionHeader.setText(mSections.get(sectionIndex).title);
		}

		return convertView;
	}

	/**
	 * Binds a news row, inflating item_news when the recycled view lacks its wrapper. It returns
	 * null for a null node. Date, subtitle and picture are hidden when their values are null or
	 * empty.
	 */
	private View handleNewsSortItem(int position, View convertView,
			ViewGroup parent) {
		BarzDrupalNode node = getItem(position);

		if (node == null) {
			L.p("Node is null in handleNewsSortItem");
			return null;
		}

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_news, null);
		} else {
			View newsWrapper = convertView
					.findViewById(R.id.item_news_wrapper);
			if (newsWrapper == null) {
				convertView = View.inflate(mContext, R.layout.item_news, null);
			}
		}

		TextView title = (TextView) convertView.findViewById(R.id.news_title);
		TextView date = (TextView) convertView.findViewById(R.id.news_date);
		TextView subtitle = (TextView) convertView
				.findViewById(R.id.news_subtitle);
		RemoteImage pic = (RemoteImage) convertView
				.findViewById(R.id.news_pic);
		pic.setKeepRatio(true);

		String tempString = node.getTitle();
		title.setText(tempString);

		tempString = node.getRawTime();
		if (tempString == null || tempString.isEmpty()) {
			date.setVisibility(View.GONE);
		} else {
			date.setText(tempString);
			date.setVisibility(View.VISIBLE);
		}

		tempString = node.getSubtitle();
		if (tempString == null || tempString.isEmpty()) {
			subtitle.setVisibility(View.GONE);
		} else {
			subtitle.setText(tempString);
			subtitle.setVisibility(View.VISIBLE);
		}

		tempString = node.getImage();
		if (tempString == null || tempString.isEmpty()) {
			pic.setVisibility(View.GONE);
		} else {
			pic.setVisibility(View.VISIBLE);
			// The image view is registered with BitmapManager before its URL is set, then the same
			// URL is passed to RestHelper to be downloaded.
			BitmapManager.INSTANCE.registerImageListener(pic);
			String imageUrl = BestOfUtils.getGenericImageUrl(tempString);
			pic.setBitmapUrl(DB.StateType.DUMP, imageUrl);
			RestHelper.INSTANCE.downloadImage(mContext, imageUrl);
		}

		return convertView;
	}

	/**
	 * Blanks the text fields and hides the coupon badge and the follow button. setupListItem and
	 * setupNode show them again when the node calls for it.
	 */
	private void clearFields(Holder holder) {
		if (holder.name != null) {
			holder.name.setText("");
		}
		if (holder.additional != null) {
			holder.additional.setText("");
		}
		if (holder.timeDate != null) {
			holder.timeDate.setText("");
		}
		if (holder.couponBadge != null) {
			holder.couponBadge.setVisibility(View.GONE);
		}
		if (holder.follow != null){
			holder.follow.setVisibility(View.GONE);
		}
	}

	/**
	 * Binding order matters here. The subname is reset, setupNode fills the fields shared by all
	 * kinds, then game and non-game nodes each get their own extras. Follow visibility is set last
	 * so it overrides clearFields.
	 */
	private void setupListItem(BarzDrupalNode place, Holder holder) {
		if (place != null) {
			if (holder.subName != null) {
				holder.subName.setText("");
				holder.subName.setVisibility(View.GONE);
			}

			setupNode(place, holder);

			if (place.isGame()) {
				holder.gameHr.setVisibility(View.GONE);
				// For a game, ViewNodeDetailsGame fills the summary straight into the row's root
				// view, and the game separator is hidden.
				ViewNodeDetailsGame.setupGameSummaryUI(mContext, null, holder.root, place);
			} else {
				// Non-game nodes get the subname, plus the passport badge, coupon badge and reward
				// description, each shown only when the node qualifies.
				AdapterUtils.setSubname(place, holder.subName, holder.name);

				if (holder.passportBadge != null) {
					//Set visibility of passport badge
					int visibility = place.canDoPassport() ?
							View.VISIBLE : View.GONE;
					holder.passportBadge.setVisibility(visibility);
				}

				if (holder.couponBadge != null) {
					int visibility = BarzDataUtils.isCoupon(place) ?
							View.VISIBLE : View.GONE;
					holder.couponBadge.setVisibility(visibility);
				}

				if (holder.rewardDescription != null) {
					holder.rewardDescription.setVisibility(place.isLoyaltyCard() ? View.VISIBLE : View.GONE);
				}
			}

			// The follow button is shown only when the node can be followed and the adapter was
			// told to show follows.
			if (place.canFollow() && mShowCanFollow) {
				holder.follow.setVisibility(View.VISIBLE);
			} else {
				holder.follow.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills name, reward description, badges and follow styling, then the secondary line, then the
	 * thumbnail area.
	 */
	private void setupNode(BarzDrupalNode node, Holder viewHolder) {

		if (viewHolder.name != null) {
			viewHolder.name.setText(node.getName());
		}

		if (viewHolder.rewardDescription != null) {
			viewHolder.rewardDescription.setText(
					DataUtils.handleDecodings(node.getRewardDescription())
					);
		}

		if (viewHolder.passportBadge != null) {
			//Set visibility of passport badge
			int visibility = node.canDoPassport() ?
					View.VISIBLE : View.GONE;
			viewHolder.passportBadge.setVisibility(visibility);
		}

		if (viewHolder.couponBadge != null) {
			int visibility = BarzDataUtils.isCoupon(node) ?
					View.VISIBLE : View.GONE;
			viewHolder.couponBadge.setVisibility(visibility);
		}

		if (viewHolder.follow != null) {
			Social.INSTANCE.followUnfollow(node.isFollowing(), node.canFollow(), viewHolder.follow);
			L.p(String.valueOf(node.getFollow()));
		}

		// The secondary line shows a distance only under NEAREST or PASSPORT sorting, with a known
		// user location and a node that has coordinates. Units are formatted by DataUtils from the
		// default shared preferences. Timed nodes otherwise show their start and end range, and
		// other nodes keep the blank text set by clearFields.
		if ((mSortType == BarzDB.SortType.NEAREST || mSortType == BarzDB.SortType.PASSPORT)
				&& mUserLocation != null && node.hasLocation()) {
			float range = DataUtils.distance(mUserLocation, node.getLat(), node.getLon());
			viewHolder.additional.setText(DataUtils.getDistanceString(
					mContext, range,
					PreferenceManager.getDefaultSharedPreferences(mContext)));
		} else {

			if (node.isTimed()) {
				viewHolder.additional.setText(
						DataUtils.parseTimedNodeDate(
								mContext, node.getStartDateTime(), node.getEndDateTime()
								));
			} else {
				L.p("thumbs_display: " + mContext.getString(R.string.thumbs_display));
			}
		}

		// There are three thumbnail modes. hideAllThumbs hides the area without loading anything.
		// hideEmptyThumbs loads the image, then hides the area if no bitmap is set when the row is
		// bound. The default mode always loads the image.
		if (BarzSettings.INSTANCE.hideAllThumbs()) {
			viewHolder.photoWrapper.setVisibility(View.GONE);
		} else if (BarzSettings.INSTANCE.hideEmptyThumbs()) {
			getPicture(viewHolder, node);
			if (viewHolder.photoWrapper != null) {
				// Decides only from the bitmap present at bind time. A later refresh from the
				// Handler binds the row again and checks once more.
				if (viewHolder.photo.getDrawable() == null ||
						((BitmapDrawable) viewHolder.photo.getDrawable()).getBitmap() == null) {
					viewHolder.photoWrapper.setVisibility(View.GONE);
				} else {
					viewHolder.photoWrapper.setVisibility(View.VISIBLE);
				}
			}
		} else {
			getPicture(viewHolder, node);
		}
	}

	/**
	 * A node without a splash image gets a null bitmap, so a recycled row does not show the
	 * previous node's thumbnail. Otherwise the thumbnail URL, node type, id and pause flag go to
	 * AdapterUtils.getBitmap along with mDownloader.
	 */
	private void getPicture(Holder viewHolder, Interfaces.BarzPlace place) {
		BarzImage splash = place.getSplashImage();

		if (viewHolder.photo != null) {
			if (splash == null) {
				viewHolder.photo.setImageBitmap(null);
			} else {
				AdapterUtils.getBitmap(
						mDownloader,
						viewHolder.photo,
						splash.thumbnailUrl,
						place.getType(),
						DB.StateType.DUMP,
						place.getId(),
						mPaused,
						true);
			}
		}
	}

	/**
	 * Walks the sections and adds up their row counts (nodes plus one for a title) until position
	 * lands on a title row. For example, with a titled section of 2 nodes (3 rows) followed by an
	 * empty titled section, position 3 hits the second title and returns TYPE_NO_LISTINGS, while
	 * position 1 breaks out as TYPE_ITEM.
	 */
	@Override
	public int getItemViewType(int position) {
		int itemType = TYPE_ITEM;
		boolean needsTitle = false;
		boolean hasEmptyList = false;
		int sectionIndex = 0;

		int accumulater = 0;
		int localIndex;

		for (Section section : mSections) {
			hasEmptyList = false;
			if (section.hasEmptyList) {
				hasEmptyList = true;
			}
			int n = section.places.size() + (section.needsTitle ? 1 : 0);
			localIndex = position;
			if (accumulater > 0) {
				localIndex = position - accumulater; 
			}
			if (section.needsTitle && localIndex == 0) {
				needsTitle = true;
				break;
			}

			// Once position lies before the rows counted so far, it belongs to an earlier
			// section's nodes, so it is an item row.
			if (position < accumulater) {
				break;
			}

			accumulater += n;
			sectionIndex++;
		}

		if (needsTitle) {
			// hasEmptyList holds the flag of the section where the walk stopped, and it matters
			// only when that stop is a title row.
			itemType = hasEmptyList ? TYPE_NO_LISTINGS : TYPE_SEPARATOR;
		}

		return itemType;
	}

	/**
	 * Uses the same walk as getItemViewType and returns the index of the section whose title sits
	 * at position. Item rows get 0. In the example above, position 3 gives 1.
	 */
	public int getSectionIndex(int position) {
		boolean needsTitle = false;
		int sectionIndex = 0;

		int accumulater = 0;
		int localIndex;

		for (Section section : mSections) {
			int n = section.places.size() + (section.needsTitle ? 1 : 0);
			localIndex = position;
			if (accumulater > 0) {
				localIndex = position - accumulater; 
			}
			if (section.needsTitle && localIndex == 0) {
				needsTitle = true;
				break;
			}

			if (position < accumulater) {
				break;
			}

			accumulater += n;
			sectionIndex++;
		}

		if (!needsTitle) {
			sectionIndex = 0;
		}

		return sectionIndex;
	}

	/**
	 * Must be larger than every value getItemViewType returns, which are 0 to 2.
	 */
	@Override
	public int getViewTypeCount() {
		return 300;
	}

	/**
	 * Counts each section's nodes plus one header row for each titled section. The example above
	 * gives 3 + 1 = 4.
	 */
	public int getCount() {
		int count = 0;
		for (Section s : mSections) {
			count += s.needsTitle ? 1 : 0;
			count += s.places.size();
		}
		return count;
	}

	/**
	 * Pauses first so Handler messages stop refreshing the list. Then it destroys the downloader,
	 * drops pending messages and clears the lists. mSections is null afterwards, and getCount and
	 * getItem both iterate it.
	 */
	@Override
	public void close() {
		onPause();

		if (mDownloader != null) {
			mDownloader.onDestroy();
		}

		mDownloader = null;
		
		if (mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		if (mBackup != null) {
			mBackup.clear();
			mBackup = null;
		}

		if (mSections != null) {
			mSections.clear();
			mSections = null;
		}
	}

	/**
	 * Finds the section that holds position and subtracts that section's header row. Position 0 of
	 * a titled section gives -1 and returns null, and position 1 gives its first node.
	 */
	public BarzDrupalNode getItem(int position) {
		boolean needsTitle = false;
		int sectionIndex = 0;
		int localIndex = 0;

		int accumulater = 0;
		for (Section section : mSections) {
			needsTitle = section.needsTitle;
			int n = section.places.size() + (needsTitle ? 1 : 0);

			if (position < accumulater + n) {
				localIndex = position - accumulater - (needsTitle ? 1 : 0);
				break;
			}

			accumulater += n;
			sectionIndex++;
		}

		return localIndex >= 0 ? mSections.get(sectionIndex).places
				.get(localIndex) : null;
	}

	public ListAdapter getAdapter() {
		return this;
	}

	/**
	 * Reads the bitmap from a row's holder photo. It returns null for a null view, a view without
	 * a Holder tag, or a photo with no drawable.
	 */
	@Override
	public Bitmap getBitmapFromView(View v) {
		Bitmap b = null;
		
		if (v != null){
			
			if (v.getTag() != null){
				if (v.getTag() instanceof Holder) {
					Holder h = (Holder) v.getTag();
					Drawable d = h.photo.getDrawable();
					if (d != null) {
						b = ((BitmapDrawable) d).getBitmap();
					}
				}
			}
		}
		return b;
	}

	/**
	 * Caches a row's views. Fields whose id is missing from the inflated layout stay null, and
	 * type records the row type that getView matches on reuse.
	 */
	public static class Holder {
		public View root;
		public View photoWrapper;
		public ImageView photo;
		public TextView name;
		public TextView timeDate;
		public TextView additional;
		public TextView sepNearest;
		public TextView sectionHeader;
		public TextView subName;
		public TextView rewardDescription;
		public ImageView couponBadge;
		public ImageView passportBadge;
		public int type;
		public LinearLayout gameHr;
		public Button follow;
	}

	/**
	 * One group of rows. When needsTitle is set it adds a header row before places, and
	 * hasEmptyList switches that header to the no-listings layout.
	 */
	public static class Section {
		public String title;
		public boolean needsTitle;
		public List<BarzDrupalNode> places = J.newArrayList();
		public boolean hasEmptyList = false;

		/**
		 * Copies the nodes into the section's own list and marks the section as titled.
		 */
		public static Section titled(List<BarzDrupalNode> nodes, String title) {
			Section sec = new Section();
			sec.needsTitle = true;
			sec.title = title;
			sec.places.addAll(nodes);
			return sec;
		}
	}

	/**
	 * A null location is ignored and the last known one is kept. Only NEAREST and PASSPORT depend
	 * on distance, so only those sorts run again.
	 */
	public void setUserLocation(Location userLocation) {
		if (userLocation != null) {
			mUserLocation = userLocation;

			if (mSortType == BarzDB.SortType.NEAREST) {
				setNearest();
			} else if (mSortType == BarzDB.SortType.PASSPORT) {
				setPassport();
			}
		}
	}

	/**
	 * Gathers the sticky nodes from every non-empty list, removes duplicates with filterRepeating,
	 * and wraps them in a titled sticky section. It returns null when lists is null or no sticky
	 * node is found.
	 */
	private Section getStickySectionFromLists(
			List<BarzDrupalNode>... lists
			) {
		Section section = null;

		if (lists != null) {
			List<BarzDrupalNode> stickyItems = J.newArrayList();

			for (List<BarzDrupalNode> nodesList : lists) {
				if (nodesList != null && !nodesList.isEmpty()) {
					for (BarzDrupalNode node : nodesList) {
						if (node.isSticky()) {
							stickyItems.add(node);
						}
					}
				}
			}

			stickyItems = filterRepeating(stickyItems);

			if (!stickyItems.isEmpty()) {
				section = Section.titled(stickyItems, mContext.getString(R.string.sticky_items_title));
			}

			return section;
		}

		return section;
	}

	/**
	 * Collects sticky nodes, optionally removes them from nodes, removes duplicates, and returns a
	 * titled section or null. Every caller in this adapter passes false, so sticky nodes also stay
	 * in their regular section.
	 */
	private Section getStickySection(List<BarzDrupalNode> nodes, boolean removeFromCollection) {
		List<BarzDrupalNode> stickyItems = J.newArrayList();

		for (BarzDrupalNode node : nodes) {
			if (node.isSticky()) {
				stickyItems.add(node);
			}
		}

		if (removeFromCollection) {
			for (BarzDrupalNode stickyNode : stickyItems) {
				// remove() matches with equals and removes one occurrence for each sticky entry.
				nodes.remove(stickyNode);
			}
		}

		stickyItems = filterRepeating(stickyItems);

		return stickyItems.isEmpty() ? null
				: Section.titled(stickyItems, mContext.getString(R.string.sticky_items_title));
	}

	public void setAz() {
		setAz(true);
	}

	/**
	 * Sorts a copy of the master list A–Z. When sticky nodes exist, the sticky section comes first
	 * and the full list follows under the "other" title. Otherwise the list is one untitled
	 * section. Passing false rebuilds the sections without changing mSortType.
	 */
	public void setAz(boolean changeSorting) {
		if (changeSorting) {
			mSortType = BarzDB.SortType.AZ;
		}

		List<BarzDrupalNode> places = J.newArrayList();
		places.addAll(mBackup);

		Collections.sort(places, mComparatorAZ);

		Section sticky = getStickySection(places, false);
		Section single = new Section();
		single.places.addAll(places);

		mSections.clear();

		if (sticky != null) {
			single.needsTitle = true;
			single.hasEmptyList = false;
			single.title = mContext.getString(R.string.occurable_other);

			mSections.add(sticky);
		}

		mSections.add(single);

		notifyDataSetChanged();
	}

	/**
	 * A null category returns false and changes nothing. Otherwise nodes are ordered by the
	 * category's contents list under a suggested title, with a sticky section taken from the
	 * unsorted copy when one exists.
	 */
	public boolean setCategoryOrder(BarzDrupalNode category) {
		if (category == null) {
			if (L.debug) L.p("Tried sorting by category, but category is null.");
			return false;
		}

		mSortType = BarzDB.SortType.SUGGESTED;

		rebuildCategoryComparator(category);

		List<BarzDrupalNode> places = J.newArrayList();
		places.addAll(mBackup);

		Collections.sort(places, mComparatorCategory);

		List<BarzDrupalNode> stickyPlaces = J.newArrayList();
		stickyPlaces.addAll(mBackup);

		Section sticky = getStickySection(stickyPlaces, false);
		Section single = Section.titled(places, mContext.getString(R.string.sorting_type_suggested));

		mSections.clear();

		if (sticky != null) {
			mSections.add(sticky);
		}

		mSections.add(single);

		notifyDataSetChanged();
		return true;
	}

	/**
	 * Puts link nodes in one section and all other nodes in another, both sorted A–Z. The sticky
	 * section is built only from non-link nodes.
	 */
	public void setLinks() {
		mSortType = BarzDB.SortType.LINKS;

		List<BarzDrupalNode> all = J.newArrayList();
		List<BarzDrupalNode> links = J.newArrayList();

		for (BarzDrupalNode thisNode : mBackup) {
			if (thisNode.isLink()) {
				links.add(thisNode);
			} else {
				all.add(thisNode);
			}
		}

		Section sticky = getStickySection(all, false);

		Collections.sort(links, mComparatorAZ);
		Collections.sort(all, mComparatorAZ);

		mSections.clear();

		if (sticky != null) {
			mSections.add(sticky);
		}

		if (!links.isEmpty()) {
			Section linksSection = new Section();
			linksSection.needsTitle = true;
			linksSection.title = mContext.getString(R.string.adapter_links_label);
			linksSection.places.addAll(links);
			mSections.add(linksSection);
		}

		if (!all.isEmpty()) {
			Section allSection = new Section();
			allSection.needsTitle = true;
			allSection.title = mContext.getString(R.string.adapter_others_label);
			allSection.places.addAll(all);
			mSections.add(allSection);
		}

		// With fewer than two sections a header adds nothing, so titles are dropped. For example,
		// a list of only links becomes one untitled section.
		if (mSections.size() < 2) {
			for (Section s : mSections) {
				s.needsTitle = false;
			}
		}

		notifyDataSetChanged();

	}

	/**
	 * Builds one titled section for each followed node, in A–Z order. Each section holds the
	 * master-list nodes whose home or visiting team id matches that node's nid. A node matching
	 * two followed teams appears in both sections, and a section with no matches gets the
	 * no-listings header.
	 */
	public void setNews() {
		mSortType = BarzDB.SortType.NEWS;

		List<BarzDrupalNode> all = J.newArrayList();

		List<BarzDrupalNode> following = BestOfDB.INSTANCE.getFollowingNodes();

		all.addAll(mBackup);

		// Sorts the list returned by BestOfDB in place.
		Collections.sort(following, mComparatorAZ);

		mSections.clear();

		for (BarzDrupalNode follow : following) {
			Section newsSection = new Section();
			newsSection.needsTitle = true;
			newsSection.title = follow.getName();

			for (BarzDrupalNode node : all) {
				if (node.getVisitingTeamId() == follow.getNid() || node.getHomeTeamId() == follow.getNid()) {
					newsSection.places.add(node);
				}
			}

			if (newsSection.places.isEmpty()) {
				newsSection.hasEmptyList = true;
			}

			// Sorting by start date and then reversing puts the latest start first.
			Collections.sort(newsSection.places, mComparatorDate);
			Collections.reverse(newsSection.places);

			mSections.add(newsSection);
		}

		notifyDataSetChanged();
	}

	/**
	 * Keeps loyalty cards, plus locations for which BestOfDB returns at least one related loyalty
	 * card. BestOfDB is queried once for each location. All other nodes are left out of this view.
	 */
	public void setPassport() {
		mSortType = BarzDB.SortType.PASSPORT;

		List<BarzDrupalNode> all = J.newArrayList();
		List<BarzDrupalNode> isLoyaltyCard = J.newArrayList();
		List<BarzDrupalNode> isParticipatingLocation = J.newArrayList();

		for (BarzDrupalNode thisNode : mBackup) {
			if (thisNode.isLoyaltyCard()) {
				all.add(thisNode);
			} else if (thisNode.isLocation()) {
				List<BarzDrupalNode> loyaltyCards = BestOfDB.INSTANCE.getRelatedLoyaltyCardsById(thisNode.getNid());
				if (loyaltyCards.size() > 0) {
					all.add(thisNode);
				}
			}
		}

		Section sticky = getStickySection(all, false);

		for (BarzDrupalNode thisNode : all) {
			if (thisNode.isLoyaltyCard()) {
				isLoyaltyCard.add(thisNode);
			} else {
				isParticipatingLocation.add(thisNode);
			}
		}

		// Cards are sorted A–Z and locations by distance. Without a user location the distance
		// comparator keeps master-list order.
		Collections.sort(isLoyaltyCard, mComparatorAZ);
		Collections.sort(isParticipatingLocation, mComparatorNearest);

		mSections.clear();

		if (sticky != null) {
			mSections.add(sticky);
		}

		if (!isLoyaltyCard.isEmpty()) {
			Section loyaltyCardSection = new Section();
			loyaltyCardSection.needsTitle = true;
			loyaltyCardSection.title = mContext.getString(R.string.adapter_loyaltycards_label);
			loyaltyCardSection.places.addAll(isLoyaltyCard);
			mSections.add(loyaltyCardSection);
		}

		if (!isParticipatingLocation.isEmpty()) {
			Section partLocationSection = new Section();
			partLocationSection.needsTitle = true;
			partLocationSection.title = mContext.getString(R.string.adapter_participatinglocations_label);
			partLocationSection.places.addAll(isParticipatingLocation);
			mSections.add(partLocationSection);
		}

		if (mSections.size() < 2) {
			for (Section s : mSections) {
				s.needsTitle = false;
			}
		}

		notifyDataSetChanged();

	}

	/**
	 * Only records the sort type. Sections and the list view are left as they are.
	 */
	public void setMap() {
		mSortType = BarzDB.SortType.MAP;
	}

	/**
	 * Without a user location this falls back to setAz(true). After such a fallback mSortType is
	 * AZ, so later setUserLocation calls no longer sort by distance.
	 */
	public void setNearest() {
		mSortType = BarzDB.SortType.NEAREST;

		if (mUserLocation != null) {

			List<BarzDrupalNode> geoPlaces = J.newArrayList();
			List<BarzDrupalNode> other = J.newArrayList();
			List<BarzDrupalNode> all = J.newArrayList();

			all.addAll(mBackup);

			Section sticky = getStickySection(all, false);

			for (BarzDrupalNode place : all) {
				if (place.hasLocation()) {
					geoPlaces.add(place);
				} else {
					other.add(place);
				}
			}

			// When no node has coordinates but some nodes exist, a distance sort means nothing, so
			// A–Z is used instead.
			if (geoPlaces.isEmpty() && !other.isEmpty()) {
				setAz(true);
				mSortType = BarzDB.SortType.AZ;

				return;
			}

			// Nodes with coordinates are sorted nearest first. Nodes without them keep master-list
			// order under "Other". Both titles are literal strings.
			Collections.sort(geoPlaces, mComparatorNearest);

			mSections.clear();

			if (sticky != null) {
				mSections.add(sticky);
			}

			if (!geoPlaces.isEmpty()) {
				Section ongoingSection = new Section();
				ongoingSection.needsTitle = true;
				ongoingSection.title = "Nearest";
				ongoingSection.places.addAll(geoPlaces);
				mSections.add(ongoingSection);
			}

			if (!other.isEmpty()) {
				Section othersSection = new Section();
				othersSection.places.addAll(other);
				othersSection.needsTitle = true;
				othersSection.title = "Other";
				mSections.add(othersSection);
			}

			if (mSections.size() < 2) {
				for (Section s : mSections) {
					s.needsTitle = false;
				}
			}

			notifyDataSetChanged();

		} else {
			setAz(true);
		}
	}

	/**
	 * Removes duplicates using equals (through indexOf) and keeps the first instance of each. When
	 * a later duplicate starts closer to now, its raw time is copied into the kept instance. The
	 * kept node object is changed in place. For example, with now = 100, a kept start of 10 and a
	 * duplicate start of 90, the duplicate is 10 away against 90, so the kept node takes the
	 * duplicate's time.
	 */
	private List<BarzDrupalNode> filterRepeating(List<BarzDrupalNode> src) {

		if (src == null) {
			return J.newArrayList();
		}

		List<BarzDrupalNode> filtered = J.newArrayList();

		int index;

		for (BarzDrupalNode node : src) {
			index = filtered.indexOf(node);

			if (index == -1) {
				filtered.add(node);
			} else {
				long deltaOther, deltaNew;
				BarzDrupalNode other = filtered.get(index);
				long now = System.currentTimeMillis();

				deltaOther = Math.abs(now - other.getStartDateTime());
				deltaNew = Math.abs(now - node.getStartDateTime());

				// Keep the occurrence closest to now
				if (deltaNew < deltaOther) {
					other.setTime(node.getRawTime());
				}
			}
		}

		return filtered;
	}

	/**
	 * Groups the nodes by occurrence (now, today, upcoming, past, other and sticky).
	 */
	public void setDate() {
		mSortType = BarzDB.SortType.DATE;

		List<BarzDrupalNode> temp = J.newArrayList();
		temp.addAll(mBackup);

		// Grouper splits the nodes into occurrence groups, and the sections follow Grouper's
		// order. Groups are sorted by start time, the past group is reversed to put the newest
		// first, and the sticky group has duplicates removed first. A group type with no case here
		// keeps titleId 0 and is skipped.
		List<Grouper.BarzGroup> groups = Grouper.INSTANCE.createOccurableGroups(temp);

		mSections.clear();

		int titleId;

		for (Grouper.BarzGroup group : groups) {
			titleId = 0;

			switch (group.type) {
			case NOW:
				Collections.sort(group.nodes, mComparatorDate);
				titleId = R.string.occurable_now;

				break;
			case TODAY:
				Collections.sort(group.nodes, mComparatorDate);
				titleId = R.string.occurable_today;

				break;
			case UPCOMING:
				Collections.sort(group.nodes, mComparatorDate);
				titleId = R.string.occurable_upcoming;

				break;
			case PAST:
				Collections.sort(group.nodes, mComparatorDate);
				Collections.reverse(group.nodes);
				titleId = R.string.occurable_past;

				break;
			case OTHER:
				Collections.sort(group.nodes, mComparatorDate);
				titleId = R.string.occurable_other;

				break;
			case STICKY:
				group.nodes = filterRepeating(group.nodes);
				Collections.sort(group.nodes, mComparatorDate);
				titleId = R.string.sticky_items_title;

				break;
			}

			if (titleId != 0) {
				mSections.add(Section.titled(group.nodes, mContext.getString(titleId)));
			}
		}

		notifyDataSetChanged();
	}

	public void setPostDate() {
		mSortType = BarzDB.SortType.POST;

		List<BarzDrupalNode> temp = J.newArrayList();
		temp.addAll(mBackup);

		// Only STICKY and POST groups become sections, both sorted by post date with the oldest
		// first. Any other group type is skipped.
		List<Grouper.BarzGroup> groups = Grouper.INSTANCE.createPostDatesGroups(temp);

		mSections.clear();

		int titleId;

		for (Grouper.BarzGroup group : groups) {
			titleId = 0;

			switch (group.type) {
			case STICKY:
				group.nodes = filterRepeating(group.nodes);
				Collections.sort(group.nodes, mComparatorPostDate);
				titleId = R.string.sticky_items_title;

				break;
			case POST:
				Collections.sort(group.nodes, mComparatorPostDate);
				titleId = R.string.sorting_type_post_date;

				break;
			}

			if (titleId != 0) {
				mSections.add(Section.titled(group.nodes, mContext.getString(titleId)));
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Games always count as timed. Other nodes count as timed only when both start and end are
	 * positive, and the rest go to "Other" sorted A–Z.
	 */
	public void setDateOld() {
		mSortType = BarzDB.SortType.DATE;

		List<BarzDrupalNode> timedPlaces = J.newArrayList();
		List<BarzDrupalNode> other = J.newArrayList();

		for (BarzDrupalNode place : mBackup) {

			if (place.isGame()) {
				timedPlaces.add(place);
			} else if (place.getStartDateTime() > 0 && place.getEndDateTime() > 0) {
				timedPlaces.add(place);
			} else {
				other.add(place);
			}
		}

		L.p("Backup: " + mBackup.size());
		L.p("Timed Places: " + timedPlaces.size());
		L.p("Other places: " + other.size());

		Collections.sort(timedPlaces, mComparatorDate);
		Collections.sort(other, mComparatorAZ);

		List<BarzDrupalNode> ongoing = J.newArrayList();
		List<BarzDrupalNode> upcoming = J.newArrayList();
		List<BarzDrupalNode> past = J.newArrayList();

		long now = Calendar.getInstance().getTimeInMillis();

		for (BarzDrupalNode place : timedPlaces) {
			long start = place.getStartDateTime();
			long end = place.getEndDateTime();

			// Games use their own ongoing and past flags. Other nodes are compared with now. For
			// example, with now = 500, start 100 and end 400 is past, start 100 and end 900 is
			// ongoing, and start 600 is upcoming. Past stays oldest first here, while setDate
			// reverses it.
			if (place.isGame()) {
				if (place.isOngoingGame()) {
					ongoing.add(place);
				} else if (place.isPastGame()) {
					past.add(place);
				} else {
					upcoming.add(place);
				}
			} else if (end <= now) {
				past.add(place);
			} else if (start <= now) {
				ongoing.add(place);
			} else {
				upcoming.add(place);
			}
		}

		Collections.sort(ongoing, mComparatorDate);
		Collections.sort(upcoming, mComparatorDate);
		Collections.sort(past, mComparatorDate);

		L.p("Ongoing: " + ongoing.size());
		L.p("Upcoming: " + upcoming.size());

		mSections.clear();

		if (!ongoing.isEmpty()) {
			Section ongoingSection = new Section();
			ongoingSection.needsTitle = true;
			ongoingSection.title = "Ongoing";
			ongoingSection.places.addAll(ongoing);

			mSections.add(ongoingSection);
		}

		if (!upcoming.isEmpty()) {
			Section upcomingSection = new Section();
			upcomingSection.needsTitle = true;
			upcomingSection.title = "Upcoming";
			upcomingSection.places.addAll(upcoming);

			mSections.add(upcomingSection);
		}

		if (!past.isEmpty()) {
			Section pastSection = new Section();
			pastSection.needsTitle = true;
			pastSection.title = "Past";
			pastSection.places.addAll(past);

			mSections.add(pastSection);
		}

		if (!other.isEmpty()) {
			Section othersSection = new Section();
			othersSection.places.addAll(other);
			othersSection.needsTitle = true;
			othersSection.title = "Other";

			mSections.add(othersSection);
		}

		if (mSections.size() < 2) {
			for (Section s : mSections) {
				s.needsTitle = false;
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Static, so all adapter instances share it, and each rebuildCategoryComparator call replaces
	 * it for every instance.
	 */
	public static Comparator<BarzDrupalNode> mComparatorCategory;

	/**
	 * Reads the category's contents as comma-separated nids, with ", " normalised to ",". If the
	 * first entry is empty the method returns and leaves the current comparator in place.
	 * Integer.parseInt throws NumberFormatException on a non-numeric entry.
	 */
	public void rebuildCategoryComparator(final BarzDrupalNode node) {
		List<Integer> nodeIds = J.newArrayList();

		String[] splitContents = node.getContents().replace(", ", ",").split(",");

		if (splitContents == null || DataUtils.isEmpty(splitContents[0])) {
			return;
		}

		for (String strNid : splitContents) {
			nodeIds.add(Integer.parseInt(strNid));
		}

		mComparatorCategory = new Comparator<BarzDrupalNode>() {
			public int compare(BarzDrupalNode node1, BarzDrupalNode node2) {

				// A node's rank is indexOf of its nid, or -1 when indexOf finds none, so unlisted
				// nodes sort before listed ones. For example, with contents "12, 7", nid 12 gets
				// 0, nid 7 gets 1, and an unlisted node gets -1. Equal ranks fall back to A–Z.
				int node1Index = nodeIds.indexOf(node1.getNid());
				int node2Index = nodeIds.indexOf(node2.getNid());

				return node1Index == node2Index ? mComparatorAZ.compare(node1, node2)
						: node1Index - node2Index;
			}
		};
	}


	/**
	 * Sorts games into a sticky section, today's games, upcoming games and
	 * sections of past games grouped by day.
	 */
	public void setGame() {
		mSortType = BarzDB.SortType.GAME;

		final List<BarzDrupalNode> all = J.newArrayList();
		all.addAll(mBackup);

		final List<BarzDrupalNode> today = J.newArrayList();
		final List<BarzDrupalNode> upcoming = J.newArrayList();
		final Map<Long, List<BarzDrupalNode>> days = J.newLinkedHashMap();
		final List<Long> daysOrder = J.newArrayList();

		// Today's window runs from 00:00:01 to 23:59:59. Calendar.set leaves milliseconds at their
		// current value, and a game in the first second of the day lands before todayStart.
		Calendar cal = Calendar.getInstance(); // Today
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 1);

		long todayStart = cal.getTimeInMillis();

		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);

		long todayEnd = cal.getTimeInMillis();

		int upcomingDaysCount = mContext.getResources().getInteger(
				R.integer.games_upcoming_days_count);

		// A value of -1 moves the window end forward to the next Sunday's 23:59:59. On a Sunday
		// the window end stays today, so the upcoming range is empty. Otherwise N days are added,
		// so 3 gives today plus three days at 23:59:59.
		if (upcomingDaysCount == -1) {
			while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
				cal.add(Calendar.DATE, 1);
			}
		} else {
			cal.add(Calendar.DATE, upcomingDaysCount);
		}

		// A value of -1 means past games have no limit. Otherwise the limit is 00:00:01 N days
		// back, so 2 means two days ago at 00:00:01.
		int pastDaysCount = mContext.getResources().getInteger(R.integer.games_past_days_count);
		long pastDaysUpTo = System.currentTimeMillis();
		if (pastDaysCount > -1) {
			Calendar cald = Calendar.getInstance();
			cald.set(Calendar.HOUR_OF_DAY, 0);
			cald.set(Calendar.MINUTE, 0);
			cald.set(Calendar.SECOND, 1);
			cald.add(Calendar.DATE, -pastDaysCount);

			pastDaysUpTo = cald.getTimeInMillis();
		}

		long weeksEnd = cal.getTimeInMillis();

		for (BarzDrupalNode place : all) {
			// Buckets nodes by one-time start. Games after the upcoming window, or before the past
			// limit, appear in no section.
			long start = place.getOnetimeStart();

			if (start >= todayStart && start <= todayEnd) { // Today
				today.add(place);
			} else if (start > todayEnd && start <= weeksEnd) { // Upcoming
				upcoming.add(place);
			} else if (start <= weeksEnd && start < todayStart
					&& (pastDaysCount <= -1 || pastDaysUpTo <= start)) {
				// Past games, limited to the configured number of past days
				cal.setTimeInMillis(start);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 1);

				long gameDay = cal.getTimeInMillis();

				List<BarzDrupalNode> gamesInDay = days.get(gameDay);

				if (gamesInDay == null) {
					// Create new list
					gamesInDay = J.newArrayList();
					gamesInDay.add(place);

					days.put(gameDay, gamesInDay);
					daysOrder.add(gameDay);

				} else {
					gamesInDay.add(place);
				}
			}
		}

		Collections.sort(today, mComparatorDate);
		Collections.sort(upcoming, mComparatorDate);

		mSections.clear();

		// Create a list with all lists to use on the sticky

		List<List<BarzDrupalNode>> allLists = J.newArrayList();
		// The sticky section is built only from nodes that fell into a bucket. Array.newInstance
		// creates the generic array needed for the varargs call.
		allLists.add(today);
		allLists.add(upcoming);
		allLists.addAll(days.values());

		List<BarzDrupalNode> empty = J.newArrayList();

		List<BarzDrupalNode>[] arr = (List<BarzDrupalNode>[]) Array.newInstance(
				empty.getClass(), allLists.size());

		Section stickySection = getStickySectionFromLists(allLists
				.toArray(arr));

		if (stickySection != null) {
			mSections.add(stickySection);
		}

		// Today and upcoming sections are always added and get the no-listings header when empty,
		// so both headings always show.
		Section ongoingSection = new Section();
		ongoingSection.needsTitle = true;
		ongoingSection.title = mContext.getString(R.string.today_s_games);

		if (!today.isEmpty()) {
			ongoingSection.places.addAll(today);
		} else {
			ongoingSection.hasEmptyList = true;
		}

		mSections.add(ongoingSection);

		Section upcomingSection = new Section();
		upcomingSection.needsTitle = true;
		upcomingSection.title = mContext.getString(R.string.games_upcoming_section_title);

		if (!upcoming.isEmpty()) {
			upcomingSection.places.addAll(upcoming);
		} else {
			upcomingSection.hasEmptyList = true;
		}

		mSections.add(upcomingSection);

		if (!days.isEmpty()) {
			// Every bucketed day is before today, so sorting by distance from now puts the most
			// recent past day first.
			Collections.sort(daysOrder, mComparatorClosestGameDate);

			for (Long dayDate : daysOrder) {
				List<BarzDrupalNode> gamesInDay = days.get(dayDate);

				if (gamesInDay != null && !gamesInDay.isEmpty()) {

					Section gamesInDaySection = new Section();
					gamesInDaySection.needsTitle = true;
					gamesInDaySection.title = DataUtils.formatGamesSortingDate(dayDate);

					gamesInDaySection.places.addAll(gamesInDay);

					mSections.add(gamesInDaySection);
				}
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Groups the master list by node type into titled sections in a fixed order: locations, teams,
	 * games, events, deals, features, categories, loyalty cards, webforms and links.
	 */
	public void setType() {

		mSortType = BarzDB.SortType.TYPE;

		List<BarzDrupalNode> locations = J.newArrayList();
		List<BarzDrupalNode> games = J.newArrayList();
		List<BarzDrupalNode> teams = J.newArrayList();
		List<BarzDrupalNode> events = J.newArrayList();
		List<BarzDrupalNode> deals = J.newArrayList();
		List<BarzDrupalNode> features = J.newArrayList();
		List<BarzDrupalNode> categories = J.newArrayList();
		List<BarzDrupalNode> loyaltycards = J.newArrayList();
		List<BarzDrupalNode> webforms = J.newArrayList();
		List<BarzDrupalNode> links = J.newArrayList();

		// Add sticky section
		Section stickySection = getStickySectionFromLists(locations, games,
				events, teams, deals, features, categories, loyaltycards,
				webforms, links);

		if (stickySection != null) {
			mSections.add(stickySection);
		}

		// Node types with no case below are not put into any of these lists.
		for (BarzDrupalNode place : mBackup) {
			switch (place.getType()) {
			case LOCATION:
				locations.add(place);
				break;
			case GAME:
				games.add(place);
				break;
			case TEAM:
				teams.add(place);
				break;
			case EVENT:
				events.add(place);
				break;
			case DEAL:
				deals.add(place);
				break;
			case FEATURE:
				features.add(place);
				break;
			case CATEGORY:
				categories.add(place);
				break;
			case LOYALTYCARD:
				loyaltycards.add(place);
				break;
			case WEBFORM:
				webforms.add(place);
				break;
			case LINK:
				links.add(place);
				break;
			}
		}

		// Locations are sorted by distance, events and deals by start time, and features,
		// categories and links A–Z. Games, teams, loyalty cards and webforms keep master-list
		// order.
		Collections.sort(locations, mComparatorNearest);
		Collections.sort(events, mComparatorDate);
		Collections.sort(deals, mComparatorDate);
		Collections.sort(features, mComparatorAZ);
		Collections.sort(categories, mComparatorAZ);
		Collections.sort(links, mComparatorAZ);

		// Titles are kept here even when only one type section exists, which differs from setLinks
		// and setPassport.
		mSections.clear();

		List<BarzDrupalNode> all = mBackup;
		Section sticky = getStickySection(all, false);
		Section single = new Section();
		single.places.addAll(all);

		if (sticky != null) {
			single.needsTitle = true;
			single.title = mContext.getString(R.string.occurable_other);

			mSections.add(sticky);
		}

		if (!locations.isEmpty()) {
			Section l = new Section();
			l.needsTitle = true;
			l.title = mContext.getString(R.string.adapter_locations_label);
			l.places.addAll(locations);
			mSections.add(l);
		}

		if (!teams.isEmpty()) {
			Section p = new Section();
			p.needsTitle = true;
			p.title = mContext.getString(R.string.adapter_teams_label);
			p.places.addAll(teams);
			mSections.add(p);
		}

		if (!games.isEmpty()) {
			Section p = new Section();
			p.needsTitle = true;
			p.title = mContext.getString(R.string.adapter_games_label);
			p.places.addAll(games);
			mSections.add(p);
		}

		if (!events.isEmpty()) {
			Section e = new Section();
			e.needsTitle = true;
			e.title = mContext.getString(R.string.adapter_events_label);
			e.places.addAll(events);
			mSections.add(e);
		}

		if (!deals.isEmpty()) {
			Section d = new Section();
			d.needsTitle = true;
			d.title = mContext.getString(R.string.adapter_deals_label);
			d.places.addAll(deals);
			mSections.add(d);
		}

		if (!features.isEmpty()) {
			Section f = new Section();
			f.needsTitle = true;
			f.title = mContext.getString(R.string.adapter_features_label);
			f.places.addAll(features);
			mSections.add(f);
		}

		if (!categories.isEmpty()) {
			Section p = new Section();
			p.needsTitle = true;
			p.title = mContext.getString(R.string.adapter_packages_label);
			p.places.addAll(categories);
			mSections.add(p);
		}

		if (!loyaltycards.isEmpty()) {
			Section p = new Section();
			p.needsTitle = true;
			p.title = mContext.getString(R.string.adapter_loyaltycards_label);
			p.places.addAll(loyaltycards);
			mSections.add(p);
		}

		if (!webforms.isEmpty()) {
			Section p = new Section();
			p.needsTitle = true;
			p.title = mContext.getString(R.string.adapter_webforms_label);
			p.places.addAll(webforms);
			mSections.add(p);
		}

		if (!links.isEmpty()) {
			Section p = new Section();
			p.needsTitle = true;
			p.title = mContext.getString(R.string.adapter_links_label);
			p.places.addAll(links);
			mSections.add(p);
		}

		notifyDataSetChanged();

	}

	/**
	 * Returns a copy of the master list, or an empty list after close(), so callers cannot change
	 * the adapter's data through it.
	 */
	public List<BarzDrupalNode> getItems() {
		List<BarzDrupalNode> result = J.newArrayList();

		if (mBackup != null) {
			result.addAll(mBackup);
		}

		return result;
	}

	/**
	 * Shuffles a copy of the master list into one untitled section, with no sticky section.
	 */
	public void setRandom() {
		mSortType = BarzDB.SortType.RANDOM;

		List<BarzDrupalNode> places = J.newArrayList();
		places.addAll(mBackup);

		Collections.shuffle(places);

		Section single = new Section();
		single.places.addAll(places);

		mSections.clear();
		mSections.add(single);

		notifyDataSetChanged();
	}

	/**
	 * A null sort type is ignored. Types with no case here, such as LINKS, NEWS, POST, MAP and
	 * SUGGESTED, leave the adapter unchanged and are reached through their own methods.
	 */
	public void setSorting(BarzDB.SortType sorting) {
		if (sorting != null) {
			switch (sorting) {
			case AZ:
				setAz();
				break;
			case NEAREST:
				setNearest();
				break;
			case DATE:
				setDate();
				break;
			case RANDOM:
				setRandom();
				break;
			case PASSPORT:
				setPassport();
				break;
			case GAME:
				setGame();
				break;
			case TYPE:
				setType();
				break;
			}
		}
	}


}

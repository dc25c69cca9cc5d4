/*
 * Holds the views of a contest list screen: header title, sort button, nomination button,
 * list-or-map switcher and ad area. An ordered list of sort types is trimmed by setSortingButtons
 * and setupHeader according to the campaign and its entries, and showSortingOptions shows it as an
 * icon list dialog, passing the picked type to the registered listener. setupHeader inflates the
 * list header once and adds it to the ListView.
 */
package com.alnenor.droid.holder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alnenor.droid.R;
import com.alnenor.droid.data.BarzDB.SortType;
import com.alnenor.droid.data.BarzDataUtils;
import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.ContestResult;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.rest.RestStatic.BarzDataType;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;

import java.util.List;

public class ContestHolder  {
	
	private View header;
	private View adWrapper;
	private OnSortingSelectedListener listener;
	/**
	 * Order here is the dialog order, and a clicked row's position is read back as an index into
	 * this list, so it must not change while a dialog is open.
	 */
	private List<SortType> mSortingTypes = J.newArrayList();
	public TextView headerTitle;
	public View sortingButtons;
	public Button makeNomination;
	public ImageButton sorter;
	public ViewSwitcher switcher;

	
	public interface OnSportFilterListener {
		public void onSportFilter(BarzDrupalNode node);
	}
	public interface OnSortingSelectedListener {
		public void onSortingSelected(SortType type);
	}
	
	public void setOnSortingSelectedListener(OnSortingSelectedListener listener) {
		this.listener = listener;
	}

	private ContestHolder(Activity root) {
		
		headerTitle = A.fromId(root, R.id.header_title);
		makeNomination = A.fromId(root, R.id.make_nomination);
		sorter = A.fromId(root, R.id.sorter);
		switcher = A.fromId(root, R.id.listmapwrapper);
		sortingButtons = A.fromId(root, R.id.sortingButtons);
		adWrapper = A.fromId(root, R.id.adwhirlwrapper);
		
		// Default order is A-Z, type, nearest, map, random, winner; later calls only remove from
		// it or append SUGGESTED.
		mSortingTypes.add(SortType.AZ);
		mSortingTypes.add(SortType.TYPE);
		mSortingTypes.add(SortType.NEAREST);
		mSortingTypes.add(SortType.MAP);
		mSortingTypes.add(SortType.RANDOM);
		mSortingTypes.add(SortType.WINNER);
		
		
	}
	
	/**
	 * Does nothing for a null type or when the layout had no sorter button; each listed type sets
	 * its own drawable, and any other type leaves the current icon.
	 */
	public void setIconFromSortType(Context context, SortType type) {
		
		if (type == null || sorter == null) return;
		
		switch (type) {
			case AZ:
				sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.alphabetical));
				break;
			case NEAREST:
				sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.signpost));
				break;
			case DATE:
				sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.date));
				break;
			case RANDOM:
				sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.random));
				break;
			case WINNER:
				sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.bofwinners));
				break;
			case MAP:
				sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.globe));
				break;
			case NEWS:
				sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.news_sorter));
				break;
			case TYPE:
				sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.type_sorter));
				break;
			case SUGGESTED:
				sorter.setImageBitmap(A.loadBitmapWithInvertedColors(context, R.drawable.suggested));
				break;
		}
	}
	
	public void showSortingOptions(Context context) {
		showSortingOptions(context, false);
	}

	public void showSortingOptions(Context context, boolean includeSuggestedSorting) {
		
		List<String> items = J.newArrayList();
		List<Integer> icons = J.newArrayList();
		
		// SUGGESTED is appended at most once and stays for later calls, even ones that pass false.
		if (includeSuggestedSorting && !mSortingTypes.contains(SortType.SUGGESTED)) {
			mSortingTypes.add(SortType.SUGGESTED);
		}

		for (SortType type : mSortingTypes) {
			items.add(type.getTitle(context));
			icons.add(type.getIconId());
		}
		
		ListAdapter adapter = new ArrayAdapterWithIcon(context, items, icons);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setTitle(R.string.sort_dialog_title)
			.setAdapter(adapter,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Row positions match list indexes because items and icons were built from
					// this list in order; with the default list, the fourth row gives MAP.
					SortType selected = mSortingTypes.get(item);
					
					if (listener != null) {
						listener.onSortingSelected(selected);
					}
				}
			})
			;
		builder.show();
	}
	
	public static ContestHolder fromActivity(Activity root) {
		return new ContestHolder(root);
	}
	
	
	/**
	 * Shows each title with an icon as its left drawable; images must hold one id per title, at
	 * the same positions.
	 */
	private static class ArrayAdapterWithIcon extends ArrayAdapter<String> {
		
		private List<Integer> images;

		public ArrayAdapterWithIcon(Context context, List<String> items, List<Integer> images) {
			super(context, R.layout.item_dialog_list_white, items);
			this.images = images;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			Drawable left = new BitmapDrawable(this.getContext().getResources(), A.loadBitmapWithInvertedColors(this.getContext(), images.get(position)));
			textView.setCompoundDrawablesWithIntrinsicBounds( left, null, null, null);
			// 12dp is converted to pixels by screen density; at density 2.0 that is 24 pixels.
			textView.setCompoundDrawablePadding(
			    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, this.getContext().getResources().getDisplayMetrics())
			);
			return view;
		}
	}
	
	public void onPause() {
		
	}
	
	public void onResume() {
		
	}
	
	public void onDestroy() {
		
	}

	public void hideBanner() {
		adWrapper.setVisibility(View.GONE);
	}
	
	public void showBanner() {
		adWrapper.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Removals here persist for this holder and are not undone by later calls.
	 */
	public void setSortingButtons(BarzDrupalNode campaign, List<BarzDrupalNode> list) {
		
		if (!BarzDataUtils.hasReportingStarted(campaign)) {
			mSortingTypes.remove(SortType.WINNER);
		}
		
		// MAP and NEAREST need at least one entry with a location, so an empty list removes both.
		boolean hasMappable = false;
		for (BarzDrupalNode node : list) {
			if (node.hasLocation()) {
				hasMappable = true;
				break;
			}
		}

		if (!hasMappable) {
			mSortingTypes.remove(SortType.MAP);
			mSortingTypes.remove(SortType.NEAREST);
		}
		
		// Only remove the "Type" sorter if the list is all of the same single type
		BarzDataType lastType = null;
		boolean hasOneTypeOnly = true;
		// An empty list or a list of a single type leaves hasOneTypeOnly true and removes TYPE;
		// two entries of the same type remove it, while one of another type keeps it.
		for (BarzDrupalNode node: list) {
			if (lastType == null) {
				lastType = node.getType();
			}
			else if (node.getType() != lastType) {
				hasOneTypeOnly = false;
				break;
			}
		}
		if (hasOneTypeOnly) {
			mSortingTypes.remove(SortType.TYPE);
		}
		
		
	}
	
	/**
	 * Builds the header only on the first call; later calls return null because mRootHeader is set
	 * only inside the block. Before reporting starts it also removes WINNER, as setSortingButtons
	 * does.
	 */
	public ViewGroup setupHeader(Context context, BarzDrupalNode contest, BarzDrupalNode campaign, ContestResult result, ListView listView, String ruleLabelText) {
		RelativeLayout mRootHeader = null;
		
		if (header == null) {

			header = View.inflate(context, R.layout.___show_contests_list_header, null);
			
			headerTitle.setText(contest.getTitle());
				
			if (!BarzDataUtils.hasReportingStarted(campaign)) {
				mSortingTypes.remove(SortType.WINNER);
			}
			
			TextView listLabel = A.fromId(header, R.id.list_label);
			// The contestants label is shown only before reporting starts.
			if (BarzDataUtils.hasReportingStarted(campaign)) {
				listLabel.setVisibility(View.GONE);
			}
			else {
				listLabel.setText(context.getString(R.string.contestants_label));
			}

			ImageView img = A.fromId(header, R.id.campaign_image);
			img.setImageBitmap(result.campaignImage);

			TextView desc = A.fromId(header, R.id.description);
			desc.setText(DataUtils.stripHtml(contest.getBody()));

			// Passing false makes the header row unselectable; since header is kept, it is added
			// only once.
			listView.addHeaderView(header, null, false);
			
			mRootHeader = A.fromId(header, R.id.header);
		}
		
		return mRootHeader;
	}
	

}

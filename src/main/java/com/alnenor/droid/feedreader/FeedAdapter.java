/*
 * Binds feed items to list rows, each showing a title, a formatted publication date and a
 * thumbnail loaded through the inherited loadImage. Rows are reused through a Holder kept in each
 * view's tag. A parsed date is cached on its item with setDate, so FeedFetcher.dateFromString
 * parses a given pubDate once, unless parsing fails.
 */
package com.alnenor.droid.feedreader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnenor.droid.R;
import com.alnenor.droid.adapter.PhotoDownloaderAdapter;
import com.alnenor.droid.data.BarzSettings;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.util.A;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedAdapter extends PhotoDownloaderAdapter {
  /**
   * Abbreviated month, day, year, then 12-hour time with an AM/PM marker; Locale.US keeps month
   * names and the marker in English whatever the device language.
   */
  private static SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy, hh:mm aaa", Locale.US);
  private List<SimpleFeedItem> mItems = J.newArrayList();
  private final Context mContext;

  /**
   * Copies the list, so later changes to the caller's list do not reach the adapter; a null list
   * gives an empty adapter.
   */
  public FeedAdapter(Context context, List<SimpleRss.Channel.RssItem> items) {
    super(DB.StateType.DUMP);
    mContext = context;
    if (items != null) {
      mItems.addAll(items);
    }
  }

  /**
   * Ids follow position, not item identity.
   */
  @Override public long getItemId(int position) {
    return position;
  }

  /**
   * getView casts the tag set here back to Holder on every recycled row, so each row must come
   * from this method.
   */
  private View getItemView() {
    View v = View.inflate(mContext, R.layout._item_rss, null);

    Holder holder = new Holder();
    holder.itemTitle = A.fromId(v, R.id.title);
    holder.pubDate = A.fromId(v, R.id.pubDate);
    holder.image = A.fromId(v, R.id.image);

    v.setTag(holder);
    return v;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;

    // A recycled row already carries its Holder, so inflation happens only when no view is
    // offered.
    if (v == null) {
      v = getItemView();
    }

    final SimpleFeedItem item = getItem(position);

    if (item != null) {
      if (L.debug) {
        L.p("Enclosure: %s. ", item.getPictureUrl());
      }

      Holder holder = (Holder) v.getTag();

      // hideAllThumbs overrides hideEmptyThumbs. When neither is set, the image stays visible (and
      // empty) for items without a picture URL.
      if (BarzSettings.INSTANCE.hideAllThumbs()) {
        holder.image.setVisibility(View.GONE);
      } else if (BarzSettings.INSTANCE.hideEmptyThumbs()) {
        if (DataUtils.notEmpty(item.getPictureUrl())) {
          loadImage(holder.image, item.getPictureUrl());
          holder.image.setVisibility(View.VISIBLE);
        } else {
          holder.image.setVisibility(View.GONE);
        }
      } else {
        loadImage(holder.image, item.getPictureUrl());
        holder.image.setVisibility(View.VISIBLE);
      }

      // If pubDate has text but matches no pattern, getDate stays null, the date is hidden below,
      // and parsing is tried again at the next bind.
      if (item.getDate() == null) {
        String pubDate = item.getPubDate();
        if (DataUtils.notEmpty(pubDate)) {
          // See if we can format the publication date in a pretty way
          Date d = FeedFetcher.dateFromString(pubDate);
          item.setDate(d);
        } else {
          holder.pubDate.setVisibility(View.GONE);
        }
      }

      holder.itemTitle.setText(item.getTitle());
      if (item.getDate() != null) {
        holder.pubDate.setText(sdf.format(item.getDate()));
        // A recycled row may have had its date hidden
        holder.pubDate.setVisibility(View.VISIBLE);
      } else {
        holder.pubDate.setVisibility(View.GONE);
      }
    }

    return v;
  }

  @Override public int getCount() {
    return mItems.size();
  }

  /**
   * Positions outside 0 to getCount() - 1 throw IndexOutOfBoundsException, as List.get does.
   */
  @Override public SimpleFeedItem getItem(int position) {
    return mItems.get(position);
  }

  /**
   * Child views are looked up once per inflated row rather than on every bind.
   */
  private static class Holder {
    public ImageView image;
    public TextView parentTitle;
    public TextView itemTitle;
    public TextView pubDate;
  }
}

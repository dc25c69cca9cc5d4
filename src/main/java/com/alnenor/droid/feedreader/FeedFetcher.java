/*
 * Downloads feeds and delivers one list of their items, newest first, through a HandlerMessenger.
 * run handles the URLs in order, reading each response as UTF-8 text. It picks SimpleAtom,
 * SimpleMrss or SimpleRss from how the text starts, falling back to SimpleMrss and then
 * ManualParser, and keeps items that have a link, event link or description. While sorting, the
 * comparator stores parsed dates on the items, which FeedAdapter reuses instead of parsing again.
 */
package com.alnenor.droid.feedreader;

import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.data.HandlerMessenger;
import com.alnenor.droid.rest.RestMethod;
import com.alnenor.droid.util.J;
import com.alnenor.droid.util.L;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class FeedFetcher extends RestMethod {
  private String mFeedContent;
  private List<String> mRssUrls = J.newArrayList();
  private HandlerMessenger mMessenger;
  /**
   * Tried in array order, and the first that parses wins. DateFormat.parse(String) succeeds once a
   * prefix of the text matches and ignores the rest, so longer patterns must stay ahead of shorter
   * ones with the same start; placing "yyyy-MM-dd" above the full timestamps would drop the time
   * of day.
   */
  private static SimpleDateFormat[] formats = new SimpleDateFormat[] {
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US),
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz", Locale.US),
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss zzz", Locale.US),
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US),
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US),
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US),
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US),
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
      new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US),
      new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US),
      new SimpleDateFormat("MM/dd/yyyy'T'HH:mm:ss.SSS'Z'", Locale.US),
      new SimpleDateFormat("MM/dd/yyyy'T'HH:mm:ss.SSSZ", Locale.US),
      new SimpleDateFormat("MM/dd/yyyy'T'HH:mm:ss.SSS", Locale.US),
      new SimpleDateFormat("MM/dd/yyyy'T'HH:mm:ssZ", Locale.US),
      new SimpleDateFormat("MM/dd/yyyy'T'HH:mm:ss", Locale.US),
      new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US),
      new SimpleDateFormat("yyyy-MM-dd", Locale.US),
      new SimpleDateFormat("yyyyMMdd", Locale.US),
      new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz", Locale.US),
      new SimpleDateFormat("EEE, d MMM yyyy HH:mm zzz", Locale.US),
      new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US),
      new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.US),
      new SimpleDateFormat("EEE, d-MMM-yyyy HH:mm:ss zzz", Locale.US),
      new SimpleDateFormat("EEE, d-MMM-yyyy HH:mm zzz", Locale.US),
      new SimpleDateFormat("EEE, d-MMM-yyyy HH:mm:ss", Locale.US),
      new SimpleDateFormat("EEE, d-MMM-yyyy HH:mm:SS", Locale.US),
      new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US),
      new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm zzz", Locale.US),
      new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss", Locale.US),
      new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:SS", Locale.US),
      new SimpleDateFormat("EEE, d-MMM-yyyy HH:mm:ss z", Locale.US),
      new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US),
      new SimpleDateFormat("d MMM yyyy HH:mm:ss zzz", Locale.US),
      new SimpleDateFormat("d MMM yyyy HH:mm zzz", Locale.US),
      new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.US),
      new SimpleDateFormat("d MMM yyyy HH:mm", Locale.US),
      new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ssZ", Locale.US),
      new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss'Z'", Locale.US),
      new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss zzz", Locale.US),
      new SimpleDateFormat("EEE, dd-MMM-yy HH:mm:ss zzz", Locale.US),
      new SimpleDateFormat("EEEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US),
      new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US),

      new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US), };

  /**
   * A null URL list means run fetches nothing and sends an empty result.
   */
  public FeedFetcher(List<String> urls, String feedContent, HandlerMessenger messenger) {
    if (urls != null) {
      mRssUrls.addAll(urls);
    }

    mFeedContent = feedContent;

    mMessenger = messenger;
  }

  /**
   * Empty text gives the current time rather than null; text that no pattern matches gives null.
   * Each format is set to UTC first, so a value with no zone field, such as one matched by
   * "yyyy-MM-dd HH:mm:ss", is read as UTC rather than device-local time.
   */
  public static Date dateFromString(String str) {
    Date result = null;

    if (DataUtils.isEmpty(str)) {
      result = Calendar.getInstance().getTime();
    } else {
      // Every Z in the text, not just the last character, becomes "-00:00", turning the UTC marker
      // into an explicit zero offset before matching.
      if (str.endsWith("Z")) {
        str = str.replace("Z", "-00:00");
      }

      for (SimpleDateFormat sdf : formats) {
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
          result = sdf.parse(str);
          break;
        } catch (ParseException e) {
          result = null;
        }
      }
    }

    return result;
  }

  @Override public void run() {
    List<SimpleFeedItem> result = J.newArrayList();

    L.p("Fetching from " + mRssUrls.size() + " RSS feeds");
    for (String rssUrl : mRssUrls) {
      String url = rssUrl;
      // Drops the six-character "rss:::" prefix; the stripped URL is both fetched and recorded on
      // each item as its feed URL.
      if (url.startsWith("rss:::")) {
        url = url.substring(6);
      }

      L.p("Fetching url: " + url + "(raw: " + rssUrl + ")");
      InputStream is = getIsFromUrl(url);
      FeedRoot feed = null;

      if (is != null) {
        Serializer serializer = new Persister();
        String feedStr = "";
        try {
          // If reading fails, the text stays empty, which the class choice below sends to
          // SimpleAtom and then to the fallbacks.
          feedStr = IOUtils.toString(is, "UTF-8");
        } catch (IOException e1) {
          e1.printStackTrace();
        }

        // Line breaks go first because "." does not match them; once they are removed, the regex
        // can span from the XML declaration across any prologue up to "<rss", so the text starts
        // with "<rss" for the class check. The greedy ".*" runs to the last "<rss" in the text.
        feedStr =
            feedStr.replace("\n", "").replace("\r", "").replaceFirst("^<\\?xml.*\\?>.*<rss", "<rss");

        InputStream isFeed = null;

        // Anything not starting with "<rss", including empty text, is tried as Atom first. RSS using
        // the Media RSS namespace is read as SimpleMrss, which takes media:thumbnail and media:content.
        Class<? extends FeedRoot> clazz =
            (DataUtils.isEmpty(feedStr) || !feedStr.startsWith("<rss")) ? SimpleAtom.class
                : feedStr.contains("<media:") ? SimpleMrss.class : SimpleRss.class;

        try {
          isFeed = new ByteArrayInputStream(feedStr.getBytes("UTF-8"));
          // Passing false turns off Simple XML's strict mode, so unmapped elements and attributes
          // are ignored rather than failing the read.
          feed = serializer.read(clazz, isFeed, false);
        } catch (Exception e) {
          e.printStackTrace();

          // Whichever class failed, the second attempt uses SimpleMrss; if that also throws,
          // ManualParser gets the same text.
          try {
            isFeed = new ByteArrayInputStream(feedStr.getBytes("UTF-8"));
            feed = serializer.read(SimpleMrss.class, isFeed, false);
          } catch (Exception e2) {
            e2.printStackTrace();
            feed = ManualParser.parse(feedStr);
          }
        }
      }

      if (feed != null) {
        List<SimpleFeedItem> items = feed.getItems();
        for (SimpleFeedItem item : items) {
          item.setFeedUrl(url);

          if (DataUtils.isNotEmpty(item.getLink()) || DataUtils.isNotEmpty(item.getEventLink())
              || DataUtils.isNotEmpty(item.getDescription())) {
            result.add(item);
          }
        }
      }
      // Any exception here is swallowed, so one feed cannot stop the loop.
      try {
        is.close();
      } catch (Exception e) {
      }
    }

    // Newest-first ordering by publication date
    Comparator<SimpleFeedItem> comparator = new Comparator<SimpleFeedItem>() {

      // An empty pubDate sorts ahead of a dated item, and a date that fails to parse sorts ahead
      // of a parsed one; two such items compare equal. The sign is negated for newest first: if
      // item1 is later, compareTo gives 1, ret is -1, and item1 comes first.
      @Override public int compare(SimpleFeedItem item1, SimpleFeedItem item2) {
        int ret = 0;

        String date1 = item1.getPubDate();
        String date2 = item2.getPubDate();

        if (!DataUtils.isEmpty(date1) || !DataUtils.isEmpty(date2)) {
          if (DataUtils.isEmpty(date1)) {
            ret = -1;
          } else if (DataUtils.isEmpty(date2)) {
            ret = 1;
          } else {
            Date date = Calendar.getInstance().getTime();
            Date date1date = null;
            Date date2date = null;

            if (item1.getDate() != null) {
              date1date = item1.getDate();
            } else if (DataUtils.notEmpty(date1)) {
              date1date = dateFromString(date1);
              if (date1date != null) {
                item1.setDate(date1date);
              }
            }

            if (item2.getDate() != null) {
              date2date = item2.getDate();
            } else if (DataUtils.notEmpty(date2)) {
              date2date = dateFromString(date2);
              if (date2date != null) {
                item2.setDate(date2date);
              }
            }

            if (date1date != null || date2date != null) {
              ret = (date1date == null) ? -1 : ((date2date == null ? 1 : -date1date.compareTo(date2date)));
            }
          }
        }

        return ret;
      }
    };

    // Collections.sort is stable, so equal items, such as two without dates, keep fetch order:
    // feeds in URL order, items in feed order.
    Collections.sort(result, comparator);
    L.p("Just sorted the Feed collection.");

    // Sent once all URLs are tried, even when the list is empty.
    mMessenger.sendResult(result, 100);
  }
}

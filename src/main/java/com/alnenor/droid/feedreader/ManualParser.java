package com.alnenor.droid.feedreader;

import com.alnenor.droid.util.J;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Last-resort hand parser of a feed the XML classes could not read (e.g. one with a bare '&'):
 * reads each RSS item or Atom entry by its tags.
 */
public final class ManualParser {
    private static final Pattern ITEM = Pattern.compile("<(item|entry)[\\s>].*?</\\1>", Pattern.DOTALL);

    private ManualParser() {
    }

    /** Null when no item is found. */
    public static FeedRoot parse(String xml) {
        final List<SimpleFeedItem> items = J.newArrayList();
        Matcher m = ITEM.matcher(xml == null ? "" : xml);
        while (m.find()) {
            String s = m.group();
            SimpleRss.Channel.RssItem item = new SimpleRss.Channel.RssItem();
            item.title = text(s, "title");
            item.link = J.firstNonEmpty(text(s, "link"), attr(s, "link", "href"));
            item.eventLink = text(s, "eventLink");
            item.description = J.firstNonEmpty(text(s, "description"), J.firstNonEmpty(text(s, "summary"), text(s, "content")));
            item.pubDate = J.firstNonEmpty(text(s, "pubDate"), J.firstNonEmpty(text(s, "published"), text(s, "updated")));
            item.enclosure = new SimpleRss.Enclosure();
            item.enclosure.url = J.firstNonEmpty(attr(s, "enclosure", "url"), J.firstNonEmpty(attr(s, "media:thumbnail", "url"), attr(s, "media:content", "url")));
            items.add(item);
        }
        return items.isEmpty() ? null : new FeedRoot() {
            @Override
            public List<SimpleFeedItem> getItems() {
                return items;
            }
        };
    }

    /** The text of the first element with this tag, CDATA unwrapped and basic entities decoded. */
    private static String text(String s, String tag) {
        Matcher m = Pattern.compile("<" + tag + "(\\s[^>]*)?>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(s);
        if (!m.find()) {
            return null;
        }
        String t = m.group(2).trim();
        if (t.startsWith("<![CDATA[") && t.endsWith("]]>")) {
            return t.substring(9, t.length() - 3);
        }
        return t.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** The attribute of the first element with this tag. */
    private static String attr(String s, String tag, String name) {
        Matcher m = Pattern.compile("<" + tag + "\\s[^>]*?\\b" + name + "=[\"']([^\"']*)[\"']").matcher(s);
        return m.find() ? m.group(1).replace("&amp;", "&") : null;
    }
}

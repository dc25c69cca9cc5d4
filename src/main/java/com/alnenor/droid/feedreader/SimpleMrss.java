/*
 * Maps an RSS document carrying Media RSS elements onto Simple XML classes and hands its items out
 * as SimpleFeedItem values. Title, link and description can appear both plain and namespaced under
 * the same local name, so each is kept as a list, and the first helper picks the first non-blank
 * one for the getters. The picture comes from the first thumbnail's url, or from the first media
 * content when there are no thumbnails. Channel only carries the inline item list, and getItems
 * copies it into a new list.
 */
package com.alnenor.droid.feedreader;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * RSS with the Media RSS namespace. Elements are matched by local name, so media:title and
 * title (or atom:link and link) are read as lists and the first non-empty one is used.
 */
@Root(name = "rss", strict = false)
public class SimpleMrss implements FeedRoot {
    @Element(required = false)
    public Channel channel;

    @Override
    public List<SimpleFeedItem> getItems() {
        List<SimpleFeedItem> items = new ArrayList<SimpleFeedItem>();
        // Either level may be absent in the document; the result is then an empty list, never
        // null.
        if (channel != null && channel.items != null) {
            items.addAll(channel.items);
        }
        return items;
    }

    /**
     * Returns the value untrimmed but skips null and whitespace-only entries: [" ", "News"] gives
     * "News"; a null, empty or all-blank list gives null.
     */
    private static String first(List<String> values) {
        if (values != null) {
            for (String v : values) {
                if (v != null && v.trim().length() > 0) {
                    return v;
                }
            }
        }
        return null;
    }

    @Root(strict = false)
    public static class Channel {
        /**
         * Inline: item elements sit directly under channel without a wrapper.
         */
        @ElementList(entry = "item", inline = true, required = false)
        public List<Item> items;
    }

    @Root(name = "item", strict = false)
    public static class Item extends SimpleFeedItem {
        @ElementList(entry = "title", inline = true, required = false)
        public List<String> titles;
        @ElementList(entry = "link", inline = true, required = false)
        public List<String> links;
        @Element(required = false)
        public String eventLink;
        @ElementList(entry = "description", inline = true, required = false)
        public List<String> descriptions;
        @Element(required = false)
        public String pubDate;
        @ElementList(entry = "content", inline = true, required = false)
        public List<Media> contents;
        @ElementList(entry = "thumbnail", inline = true, required = false)
        public List<Media> thumbnails;

        @Override
        public String getTitle() {
            return first(titles);
        }

        @Override
        public String getLink() {
            return first(links);
        }

        @Override
        public String getEventLink() {
            return eventLink;
        }

        @Override
        public String getDescription() {
            return first(descriptions);
        }

        @Override
        public String getPubDate() {
            return pubDate;
        }

        @Override
        public String getPictureUrl() {
            // An empty thumbnails list counts as absent, so contents are tried: no thumbnails and
            // two media:content elements give the first content's url.
            List<Media> media = thumbnails != null && !thumbnails.isEmpty() ? thumbnails : contents;
            // The url attribute is optional, so the first element may still give null.
            return media != null && !media.isEmpty() ? media.get(0).url : null;
        }
    }

    @Root(strict = false)
    public static class Media {
        @Attribute(required = false)
        public String url;
    }
}

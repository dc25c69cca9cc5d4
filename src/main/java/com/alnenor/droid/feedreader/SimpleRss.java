/*
 * Maps an RSS 2.0 document onto Simple XML classes: rss holds one channel, the channel an inline
 * list of items, and each RssItem reads its fields from plain child elements. getItems copies the
 * items into a fresh SimpleFeedItem list. The picture getter accepts the enclosure only when it is
 * typed as an image or has no type.
 */
package com.alnenor.droid.feedreader;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/** RSS 2.0: rss/channel/item. */
@Root(name = "rss", strict = false)
public class SimpleRss implements FeedRoot {
    @Element(required = false)
    public Channel channel;

    @Override
    public List<SimpleFeedItem> getItems() {
        List<SimpleFeedItem> items = new ArrayList<SimpleFeedItem>();
        // A missing channel or a channel without items yields an empty list, never null.
        if (channel != null && channel.items != null) {
            items.addAll(channel.items);
        }
        return items;
    }

    @Root(strict = false)
    public static class Channel {
        /**
         * Inline: item elements sit directly under channel with no wrapping element.
         */
        @ElementList(entry = "item", inline = true, required = false)
        public List<RssItem> items;

        @Root(name = "item", strict = false)
        public static class RssItem extends SimpleFeedItem {
            @Element(required = false)
            public String title;
            @Element(required = false)
            public String link;
            @Element(required = false)
            public String eventLink;
            @Element(required = false)
            public String description;
            @Element(required = false)
            public String pubDate;
            @Element(required = false)
            public Enclosure enclosure;

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public String getLink() {
                return link;
            }

            @Override
            public String getEventLink() {
                return eventLink;
            }

            @Override
            public String getDescription() {
                return description;
            }

            @Override
            public String getPubDate() {
                return pubDate;
            }

            /** The enclosure's URL when it is an image (or has no type). */
            @Override
            public String getPictureUrl() {
                // Example: type "audio/mpeg" gives null; "image/jpeg" or a missing type gives the
                // url, which may itself be null since the attribute is optional.
                if (enclosure == null || (enclosure.type != null && !enclosure.type.startsWith("image"))) {
                    return null;
                }
                return enclosure.url;
            }
        }
    }

    @Root(strict = false)
    public static class Enclosure {
        @Attribute(required = false)
        public String url;
        @Attribute(required = false)
        public String type;
    }
}

/*
 * Maps an Atom feed document onto Simple XML-annotated classes and hands its entries out through
 * FeedRoot.getItems as SimpleFeedItem values. Each Entry answers the feed-item getters from its
 * own elements and picks a fallback where Atom offers more than one source. For the link it uses
 * the alternate link, else the first link. For the description it uses summary, else content, and
 * for the date published, else updated. The picture is the href of an enclosure link, and Link
 * holds the href and rel attributes that the private href lookup searches.
 */
package com.alnenor.droid.feedreader;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/** Atom: feed/entry. */
@Root(name = "feed", strict = false)
public class SimpleAtom implements FeedRoot {
    /**
     * Inline: entry elements sit directly under feed with no wrapper element; a feed without
     * entries leaves this null, which getItems allows for.
     */
    @ElementList(entry = "entry", inline = true, required = false)
    public List<Entry> entries;

    @Override
    public List<SimpleFeedItem> getItems() {
        // A fresh list on each call, so a caller that changes it leaves entries untouched; it is
        // empty rather than null when there are no entries.
        List<SimpleFeedItem> items = new ArrayList<SimpleFeedItem>();
        if (entries != null) {
            items.addAll(entries);
        }
        return items;
    }

    @Root(name = "entry", strict = false)
    public static class Entry extends SimpleFeedItem {
        @Element(required = false)
        public String title;
        @ElementList(entry = "link", inline = true, required = false)
        public List<Link> links;
        @Element(required = false)
        public String eventLink;
        @Element(required = false)
        public String summary;
        @Element(required = false)
        public String content;
        @Element(required = false)
        public String published;
        @Element(required = false)
        public String updated;

        /** The href of the first link whose rel is one of rels (null rel counts as "alternate"). */
        private String href(String... rels) {
            if (links != null) {
                // Rels are the outer loop, so the order of the arguments sets priority over the
                // order of the links in the document.
                for (String rel : rels) {
                    for (Link l : links) {
                        if (rel.equals(l.rel == null ? "alternate" : l.rel)) {
                            return l.href;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getLink() {
            String href = href("alternate");
            // With no alternate (or rel-less) link, the first link is used whatever its rel: links
            // rel="self" then rel="related" give the self href; with no links at all the null from
            // href is returned.
            return href != null || links == null || links.isEmpty() ? href : links.get(0).href;
        }

        @Override
        public String getEventLink() {
            return eventLink;
        }

        @Override
        public String getDescription() {
            return summary != null ? summary : content;
        }

        @Override
        public String getPubDate() {
            return published != null ? published : updated;
        }

        @Override
        public String getPictureUrl() {
            return href("enclosure");
        }
    }

    @Root(strict = false)
    public static class Link {
        @Attribute(required = false)
        public String href;
        @Attribute(required = false)
        public String rel;
    }
}

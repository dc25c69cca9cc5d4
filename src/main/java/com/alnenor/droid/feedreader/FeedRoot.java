package com.alnenor.droid.feedreader;

import java.util.List;

/** A parsed feed: RSS, Atom, Media RSS or the hand parser's result. */
public interface FeedRoot {

    List<SimpleFeedItem> getItems();
}

package com.alnenor.droid.feedreader;

/** Last-resort hand parser of a feed the XML classes could not read. */
public final class ManualParser {

    /** May return null. */
    public static FeedRoot parse(String xml) {
        throw new UnsupportedOperationException("not yet");
    }
}

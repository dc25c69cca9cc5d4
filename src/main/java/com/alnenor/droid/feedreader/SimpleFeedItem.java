package com.alnenor.droid.feedreader;

import java.util.Date;

/** One item of a feed; the date parsed from getPubDate() is cached with setDate. */
public abstract class SimpleFeedItem {
    private String feedUrl;
    private Date date;

    public abstract String getTitle();

    public abstract String getLink();

    public abstract String getEventLink();

    public abstract String getDescription();

    public abstract String getPubDate();

    public abstract String getPictureUrl();

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}

package com.alnenor.droid.data;

/** One vote of the current user: the voted nid, when (seconds) and, when set, in which category. */
public class BarzUserVote {
    public int entityId;
    public long timeStamp;
    /** 0 when the vote has no category. */
    public int categoryId;

    public boolean hasCategory() {
        return categoryId > 0;
    }

    public int getCategoryId() {
        return categoryId;
    }
}

package com.alnenor.droid.data;

/** A voting result: the votes (value) a nomination (entityId) has. */
public class BarzVote {
    public int entityId;
    public int value;
}

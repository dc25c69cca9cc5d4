package com.alnenor.droid.data;

/** A record of the best-of (voting) data. */
public interface BestOfData {
}

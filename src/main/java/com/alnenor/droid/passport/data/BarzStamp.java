package com.alnenor.droid.passport.data;

/** A stamp of a passport location. */
public class BarzStamp {
}

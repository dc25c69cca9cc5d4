package com.alnenor.droid.data;

/** Where a nominee comes from; INTERNAL is a node of the app's own data. */
public enum NomineeableType { INTERNAL }

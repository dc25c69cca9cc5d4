package com.alnenor.droid.data;

/** Data handed to a screen's onData callback. */
public class BarzData {
}

/*
 * Loads one font from the app assets once and keeps it in a map shared by all callers, all work
 * done under the map's lock. If loading throws, the error is logged, null is returned and nothing
 * is cached, so the next call tries again.
 */
package com.alnenor.droid.ui;

import android.content.Context;
import android.graphics.Typeface;

import com.alnenor.droid.util.L;

import java.util.Hashtable;

public class SafeTypefaces {
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
	
	public static Typeface get(Context c) {
	synchronized(cache) {
		if (!cache.containsKey("fonts/highschoolusaserif.ttf")) {
			try {
				Typeface t = Typeface.createFromAsset(c.getAssets(), "fonts/highschoolusaserif.ttf");
				cache.put("fonts/highschoolusaserif.ttf", t);
			} catch (Exception e) {
				L.p("Could not get typeface 'fonts/highschoolusaserif.ttf' because " + e.getMessage());				
				return null;
			}
		}
		return cache.get("fonts/highschoolusaserif.ttf");
	}	
}
}

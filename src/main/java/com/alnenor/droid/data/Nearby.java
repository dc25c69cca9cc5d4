/*
 * Holds nearby places split into four lists by type; each list field is final, so callers fill the
 * lists rather than replace them.
 */
package com.alnenor.droid.data;

import com.alnenor.droid.data.Interfaces.BarzPlace;
import com.alnenor.droid.util.J;

import java.util.List;

/** Places near the user, by type. */
public class Nearby {
    public final List<BarzPlace> locations = J.newArrayList();
    public final List<BarzPlace> events = J.newArrayList();
    public final List<BarzPlace> deals = J.newArrayList();
    public final List<BarzPlace> features = J.newArrayList();
}

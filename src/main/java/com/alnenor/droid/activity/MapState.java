package com.alnenor.droid.activity;

import android.support.v4.app.FragmentActivity;

import com.alnenor.droid.data.BarzDrupalNode;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.PlaceItemizedOverlay;

import java.util.List;

/** Map side of a list/map screen: the pins of the shown places. */
public class MapState {
    public DB.StateType state;
    public ViewMap.MapType mapType;
    private final FragmentActivity mActivity;
    private final PlaceItemizedOverlay.ItemClicked mListener;
    private final long mCategoryId;
    private boolean mNeedsSetup = true;

    public MapState(FragmentActivity activity, PlaceItemizedOverlay.ItemClicked listener, long categoryId) {
        mActivity = activity;
        mListener = listener;
        mCategoryId = categoryId;
    }

    public void init() {
        throw new UnsupportedOperationException("not yet");
    }

    public boolean needsSetup() {
        return mNeedsSetup;
    }

    public void setNeedsSetup(boolean needsSetup) {
        mNeedsSetup = needsSetup;
    }

    public void setupV2(List<BarzDrupalNode> places) {
        throw new UnsupportedOperationException("not yet");
    }

    public void destroy() {
        throw new UnsupportedOperationException("not yet");
    }
}

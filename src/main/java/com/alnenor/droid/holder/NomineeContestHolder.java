package com.alnenor.droid.holder;

import android.view.View;

import com.alnenor.droid.data.NomineeData;

/** Views of layout __item_nominee_contest: one contest of a nominee with its vote control. */
public class NomineeContestHolder {
    public View vote;

    public static NomineeContestHolder fromView(View root) {
        throw new UnsupportedOperationException("not yet");
    }

    public void setValues(NomineeData data) {
        throw new UnsupportedOperationException("not yet");
    }
}

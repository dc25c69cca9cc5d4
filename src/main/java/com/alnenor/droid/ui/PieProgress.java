package com.alnenor.droid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Download button of the list screens, inflated from XML. */
public class PieProgress extends View {

    public PieProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

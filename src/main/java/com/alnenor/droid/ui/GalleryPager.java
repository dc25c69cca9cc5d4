/*
 * Draws page-indicator dots for a Gallery. setGallery sets the page count and listens for
 * selection, and each selection stores the page index and redraws. onDraw centres one dot per page
 * and paints the selected one dark.
 */
package com.alnenor.droid.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/** Row of page dots under a Gallery; the dot of the selected page is lit. */
public class GalleryPager extends View implements AdapterView.OnItemSelectedListener {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;
    private int mSelected;

    public GalleryPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGallery(Gallery gallery, int pageCount) {
        mCount = pageCount;
        mSelected = 0;
        gallery.setOnItemSelectedListener(this);
        invalidate();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The modulo maps a position past the page count back to a page, so with 3 pages position
        // 7 lights dot 1; the zero check avoids dividing by zero.
        mSelected = mCount > 0 ? position % mCount : 0;
        invalidate();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is a quarter of the height and dot centres are 4r apart. With width 200,
        // height 20 and 3 pages, r is 5 and the step is 20, so the first x is (200-40)/2 = 80 and
        // the dots sit at 80, 100 and 120.
        float r = getHeight() / 4f;
        float step = r * 4;
        float x = (getWidth() - step * (mCount - 1)) / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelected ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + i * step, getHeight() / 2f, r, mPaint);
        }
    }
}

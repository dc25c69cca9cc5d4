// Stand-in for Google Mobile Ads: a banner view from a service that never fills; it takes no space.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private final InterstitialAd ad;

    public AdView(Context context) {
        super(context);
        ad = new InterstitialAd(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
        ad.setAdUnitId(adUnitId);
    }

    /** Test hook: the ad unit id given. */
    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    public void setAdListener(AdListener listener) {
        ad.setAdListener(listener);
    }

    /** Reports "no fill" to the listener on the main thread. */
    public void loadAd(AdRequest request) {
        ad.loadAd(request);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}

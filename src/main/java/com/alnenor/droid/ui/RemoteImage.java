package com.alnenor.droid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.alnenor.droid.app.BitmapManager;
import com.alnenor.droid.data.DB;
import com.alnenor.droid.data.DataUtils;
import com.alnenor.droid.data.HandlerMessenger;
import com.alnenor.droid.data.HandlerResult;
import com.alnenor.droid.data.ImageResult;
import com.alnenor.droid.data.Messages;
import com.alnenor.droid.data.StaticHandler;

/**
 * Image view that shows a bitmap fetched for a URL, swapping it in with a fade once BitmapManager
 * delivers a matching result.
 */
public class RemoteImage extends ImageView implements BitmapManager.ImageResultListener {

	/**
	 * Shared by every instance, so each result carries its target view in result.caller and is
	 * dispatched back to that view.
	 */
	private static StaticHandler   handler = new StaticHandler() {
		@Override
		public void onResult(int what, HandlerResult result) {
			if (result != null) {
				if (result.caller != null) {
					RemoteImage caller = (RemoteImage)result.caller;
					caller.onResult(what, result.result);
				}
			}
		}};
	
	private String					mUrl;
	private boolean					mIsSet;
	private boolean					keepRatio = false;
	private OnBitmapChangedListener mListener;
	
	public static interface OnBitmapChangedListener {
		public void onBitmapChanged(Bitmap bmp);
	}
	
	public RemoteImage(Context context) {
		super(context);
		init();
	}

	public RemoteImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RemoteImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setKeepRatio(boolean b) {
		keepRatio = b;
	}

	public void setOnBitmapChangedListener(OnBitmapChangedListener listener) {
		mListener = listener;
	}

	private void notifyListener(Bitmap bmp) {
		if (mListener != null) {
			mListener.onBitmapChanged(bmp);
		}
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
		if (!keepRatio) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// We have asked for the image to be at specific width/height on the screen
			
			int width, height;
			
			Drawable d = getDrawable();
			if (d != null) {
				// The drawable (Caution : d.getIntrinsicWidth() returns -1 for a solid color)
				if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
					// ok, let's use the height to compute the width, keeping the intrinsic ratio.
					height = MeasureSpec.getSize(heightMeasureSpec);
					// Example: exact height 300 and an intrinsic size of 400x200 give width
					// ceil(300*400/200) = 600.
					width = (int) Math.ceil((float) height * (float) d.getIntrinsicWidth() /(float) d.getIntrinsicHeight());
				} else {
					// ok we stick to the width
					width = MeasureSpec.getSize(widthMeasureSpec);
					// Example: width 320 and an intrinsic size of 400x200 give height
					// ceil(320*200/400) = 160.
					height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
				}
				setMeasuredDimension(width,height);
			} else {
				// No drawable, we are invisible, but let's make sure to call setMeasuredDimension.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}
	
	private void init() {
	}
	
	private void onResult(int what, Object result) {
		// MSG_GENERIC_FAILURE clears the image; any other code, such as the MSG_BITMAP sent from
		// onBitmap, is treated as a new bitmap.
		if (what == Messages.MSG_GENERIC_FAILURE) {
			// .. clean up some
			setImageBitmap(null);
		} else {
			// fade out, swap the bitmap, then fade back in
			final String url = mUrl;
			AlphaAnimation alpha1 = new AlphaAnimation(1.0f, 0.3f);
			alpha1.setDuration(200);
			alpha1.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { }
				@Override
				public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationEnd(Animation animation) {
					// The bitmap is replaced only after the 200 ms dim to 0.3 ends, then fades
					// back in over 400 ms, unless the view was bound to another URL or destroyed
					// meanwhile.
					if (url == null || !url.equals(mUrl)) {
						return;
					}
					setImageBitmap((Bitmap) result);
					AlphaAnimation alpha2 = new AlphaAnimation(0.3f, 1.0f);
					alpha2.setDuration(400);
					startAnimation(alpha2);
				}});
			// Set before the animation finishes, so further deliveries for the same URL are
			// ignored from here on.
			mIsSet = true;
			notifyListener((Bitmap) result);
			
			setVisibility(View.VISIBLE);			
			startAnimation(alpha1);
		}
	}
	
	public void setBitmapUrl(DB.StateType state, String url) {
		// The cache is checked only once a URL was already set; the first call just records it.
		// The key is the decimal hashCode, so -42 becomes "-42".
		if (mUrl != null && DataUtils.notEmpty(url)) {
			String hash = String.valueOf(url.hashCode());
			Bitmap bmp = BitmapManager.INSTANCE.getFromMemoryCache(hash);
			if (bmp != null) {
				mUrl = url;
				setImageBitmap(bmp);
				notifyListener(bmp);
				setVisibility(View.VISIBLE);
				mIsSet = true;
				return;
			}
		}
		
		if (mUrl == null) {
			mUrl = url;
		} else if (!mUrl.equalsIgnoreCase(url)) {
			mUrl = url;
			mIsSet = false;
			setImageBitmap(null);
			notifyListener(null);
		}
	}
	
	@Override
	public void onBitmap(ImageResult result) {
		// Forwards only a result for the current non-empty URL that is not yet shown.
		if (DataUtils.notEmpty(mUrl) && result != null && result.hasUrl() && result.isFor(mUrl) && !mIsSet) {
			HandlerMessenger.make(getContext(), this, handler).sendResult(result.bitmap, Messages.MSG_BITMAP);
		}
	}
	
	public void destroy() {
		mUrl = null;
		this.clearAnimation();
		// The handler is shared, so results still queued for this view are left to arrive; with
		// mUrl null they no longer change its bitmap.
	}
}

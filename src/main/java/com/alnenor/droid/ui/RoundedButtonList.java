/*
 * Builds a vertical list of tappable rows, each either inflated from the row layout with an
 * optional label, text, left icon and caret, or supplied by the caller as a view or view group.
 * Every add method puts a divider before the new row unless the list is still empty, so rows and
 * dividers alternate and n rows give 2n-1 children. Rows made by the inflating addButton report
 * clicks to this list, which passes them to the one listener stored by setOnClickListener, with
 * the row view, whose id is buttonId, as the argument.
 */
package com.alnenor.droid.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnenor.droid.R;
import com.alnenor.droid.data.DataUtils;

public class RoundedButtonList extends LinearLayout implements View.OnClickListener {
	private static final int TEXT_PADDING = 4;
	
	/**
	 * These layout params are static, so every list and every divider made here shares the same
	 * objects.
	 */
	private static final LayoutParams paramsWrapper = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	private static final LayoutParams paramsText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private static final LayoutParams paramsDivider = new LayoutParams(LayoutParams.FILL_PARENT, 1);
	
	private Context mContext;
	private OnClickListener mOnClickListener;
	
	public RoundedButtonList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mOnClickListener = null;
		
		// Because paramsDivider is shared, each constructor call writes the same margins onto the
		// object used by getDividerView and all other lists.
		paramsDivider.topMargin = TEXT_PADDING;
		paramsDivider.bottomMargin = TEXT_PADDING;
	}
	
	public void destroy(){
		// Only empties the child groups; the rows and dividers themselves stay attached to this
		// list.
		int count = getChildCount();
		for(int i = 0 ; i < count ; i++){
			View v = this.getChildAt(i);
			if(v != null && v instanceof ViewGroup){
				((ViewGroup)v).removeAllViews();
			}
		}
	}
	
	public static View getDividerView(Context context){
		View divider = new View(context);
		divider.setLayoutParams(paramsDivider);
		divider.setBackgroundResource(R.drawable.divider);
		return divider;
	}
	
	/**
	 * Overridden so the listener is stored for forwarding in onClick rather than set on the list
	 * view itself.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}
	
	public View addButton(int buttonId, String buttonText, Drawable drawable) {
		// Empty label text with useLabel false, so only the text and the icon show.
		return addButton(buttonId, "", buttonText, false, drawable, false);
	}
	public View addButton(int buttonId, int resLabelText, String buttonText, boolean useLabel) {
		return addButton(buttonId, mContext.getString(resLabelText), buttonText, useLabel, null, false);
	}
	public View addButton(int buttonId, int resLabelText, String buttonText, boolean useLabel, boolean useCaret) {
		return addButton(buttonId, mContext.getString(resLabelText), buttonText, useLabel, null, useCaret);
	}
	public View addButton(int buttonId, int resLabelText, String buttonText) {
		return addButton(buttonId, mContext.getString(resLabelText), buttonText);
	}
	public View addButton(int buttonId, int resLabelText, int resButtonText) {
		return addButton(buttonId, mContext.getString(resLabelText), mContext.getString(resButtonText));
	}
	public View addButton(int buttonId, String labelText, String buttonText) {
		// The label is shown only when labelText is not empty, so "" or null gives a row with just
		// the button text.
		return addButton(buttonId, labelText, buttonText, DataUtils.notEmpty(labelText), null, false);
	}
	
	public void addButton(ViewGroup viewGroup) {
		final View divider = new View(mContext);
		divider.setLayoutParams(paramsDivider);
		divider.setBackgroundResource(R.drawable.divider);
		
		// Skipped for the first row so no divider sits above the top of the list.
		if (getChildCount() != 0) {
			this.addView(divider);
		}
		this.addView(viewGroup);
	}
	
	public void addButtonView(String labelText, View view, boolean useLabel) {
		RelativeLayout wrapper = new RelativeLayout(mContext);
		TextView label = new TextView(mContext);
		View divider = new View(mContext);
		
		wrapper.setLayoutParams(paramsWrapper);
		label.setLayoutParams(paramsText);
		divider.setLayoutParams(paramsDivider);
		
		if (useLabel) {
			label.setClickable(false);
			label.setFocusable(false);
			label.setSingleLine();
			label.setPadding(TEXT_PADDING, TEXT_PADDING, TEXT_PADDING, TEXT_PADDING);
			label.setText(labelText);
			label.setTextSize(12.0f);
			label.setTextColor(Color.BLACK);
		} else {
			// GONE rather than INVISIBLE, so the hidden label takes no space in the row.
			label.setVisibility(View.GONE);
		}
		
		divider.setBackgroundResource(R.drawable.divider);
		
		wrapper.addView(label);
		wrapper.addView(view);
		
		if (this.getChildCount() != 0) {
			addView(divider);
		}
		addView(wrapper);	
	}
	
	/**
	 * Central overload that the other addButton overloads (except the ViewGroup one) call,
	 * directly or through one another.
	 */
	public View addButton(	int buttonId, 
							String labelText, 
							String buttonText, 
							boolean useLabel, 
							Drawable drawable, 
							boolean useCaret) {
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the row gets its params from the layout file and is
		// attached only by addView below.
		View wrapper = inflater.inflate(R.layout.rounded_button_list_item, null);
		TextView label = (TextView) wrapper.findViewById(R.id.label);
		ImageView caret = (ImageView)wrapper.findViewById(R.id.caret);
		TextView button = (TextView) wrapper.findViewById(R.id.button);
		
		wrapper.setBackgroundResource(R.drawable.statecolor);
		wrapper.setClickable(true);
		wrapper.setFocusable(true);
		wrapper.setId(buttonId);
		// All rows share this list as click handler; the child views are made non-clickable below
		// so taps reach the row.
		wrapper.setOnClickListener(this);
	
		if (useLabel) {
			label.setClickable(false);
			label.setFocusable(false);
			label.setSingleLine();
			label.setPadding(TEXT_PADDING, TEXT_PADDING, TEXT_PADDING, TEXT_PADDING);
			label.setText(labelText);
			label.setTextSize(12.0f);
			label.setTextColor(Color.BLACK);
		} else {
			label.setVisibility(View.GONE);
		}

		button.setClickable(false);
		button.setFocusable(false);
		button.setSingleLine(false);
		button.setPadding(TEXT_PADDING, 0, TEXT_PADDING, 0);
		// The text is prefixed with a space before the optional icon is put on its left.
		button.setText(" " + buttonText);
		button.setTextColor(Color.BLACK);
		button.setGravity(Gravity.CENTER_VERTICAL);
		
		if (drawable != null) {
			button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
		
		if(!useCaret){
			caret.setVisibility(View.GONE);
		}
		
		if (getChildCount() != 0) {
			this.addView(getDividerView(mContext));
		}
		
		this.addView(wrapper);
		
		return wrapper;
	}
	
	/**
	 * Stops at the first child with that id; INVISIBLE hides the row's first child but keeps its
	 * space, so row height does not change.
	 */
	public void hideLabel(int buttonId) {
		final int childrenCount = getChildCount();
		for (int i = 0; i < childrenCount; ++i) {
			final View child = getChildAt(i);
			if (child.getId() == buttonId) {
				((LinearLayout)child).getChildAt(0).setVisibility(View.INVISIBLE);
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (mOnClickListener != null) {
			mOnClickListener.onClick(v);
		}
	}

	/**
	 * Counts every child, dividers included, so a list of three rows returns 5.
	 */
	public int getButtonsCount() {
		return getChildCount();
	}
}

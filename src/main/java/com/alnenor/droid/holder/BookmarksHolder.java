/*
 * Holds a bookmarks screen's search field and two sort radio buttons; the constructor assigns none
 * of them, so they start null.
 */
package com.alnenor.droid.holder;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

public class BookmarksHolder {

	public EditText search;
	public RadioButton sortAlpha;
	public RadioButton sortType;
	
	
	public static BookmarksHolder fromActivity(Activity root) {
		return new BookmarksHolder(root);
	}

	private BookmarksHolder(Activity root) {
	}
}

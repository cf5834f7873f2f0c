/*
 * Caches the icon and text views of one drawer menu row, filled in by MenuDrawerAdapter.
 */
package com.miverex.utter.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MenuDrawerViewHolder {
	ImageView icon;
	TextView text;

	final MenuDrawerAdapter adapter;

	MenuDrawerViewHolder(MenuDrawerAdapter adapter) {
		this.adapter = adapter;
	}
}

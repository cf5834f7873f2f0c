/*
 * Renders DrawerMenuItem entries in a drawer list, showing each item's title and icon resource.
 * Rows are reused: a new row is inflated and styled only when no convertView is given, and its
 * holder is stored in the view tag for later calls.
 */
package com.miverex.utter.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.miverex.utter.R;
import com.miverex.utter.model.DrawerMenuItem;
import com.miverex.utter.util.Fonts;

import java.util.List;

public class MenuDrawerAdapter extends ArrayAdapter {

	public MenuDrawerAdapter(Context context, List items) {
		super(context, R.layout.item_drawer_menu, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//If view is not exist
		if (convertView == null) {
			//Create view
			convertView = View.inflate(getContext(), R.layout.item_drawer_menu, null);

			//Create holder
			MenuDrawerViewHolder holder = new MenuDrawerViewHolder(this);

			//Find views
			holder.icon = convertView.findViewById(R.id.i_drawer_menu_icon);
			holder.text = convertView.findViewById(R.id.i_drawer_menu_text);

			//Set style
			holder.text.setTextColor(0xFF000000);
			holder.text.setTypeface(Fonts.text);
			holder.text.setTextSize(15);

			//Set holder
			convertView.setTag(holder);
		}

		//Get item
		DrawerMenuItem menuItem = (DrawerMenuItem) getItem(position);
		// A reused row carries the holder it got when it was first inflated, so its views are not
		// looked up again.
		MenuDrawerViewHolder holder = (MenuDrawerViewHolder) convertView.getTag();

		//Set data to views
		holder.text.setText(menuItem.title);
		holder.icon.setImageResource(menuItem.iconRes);

		//Return view
		return convertView;
	}
}

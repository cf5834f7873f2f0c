/*
 * Holds one country row and turns a tap on it into the picker's answer. The tapped Country is read
 * from the adapter's list and put in a result Intent under "data" with RESULT_OK. The adapter's
 * activity is then finished with a slide transition. The text views get their fonts, colours and
 * sizes once, when the holder is built, so binding only changes their text.
 */
package com.miverex.utter.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miverex.utter.R;
import com.miverex.utter.model.Country;
import com.miverex.utter.util.Fonts;

class CountryViewHolder extends RecyclerView.ViewHolder {
	public View view;
	public TextView titleView, codeView, nameView;

	CountryViewHolder selfHolder;

	final CountryAdapter adapter;

	public CountryViewHolder(CountryAdapter adapter, View view) {
		super(view);

		this.adapter = adapter;
		this.view = view;

		selfHolder = this;

		//Find views
		titleView = view.findViewById(R.id.i_county_title);
		codeView = view.findViewById(R.id.i_county_code);
		nameView = view.findViewById(R.id.i_country_name);

		//Set click
		view.setBackgroundResource(R.drawable.item_click_transparent);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when the click happens, not when the holder is built, so a
				// recycled holder returns the country it shows now.
				Country country = (Country) adapter.items.get(selfHolder.getPosition());
				//Create result Intent
				Intent intent = new Intent();
				//Put country
				intent.putExtra("data", country);
				//Set result
				adapter.activity.setResult(Activity.RESULT_OK, intent);
				//Finish
				adapter.activity.supportFinishAfterTransition();
				adapter.activity.overridePendingTransition(R.anim.slide_up_no,
						R.anim.slide_up_out);
			}
		});

		//Set fonts
		codeView.setTypeface(Fonts.text);
		codeView.setTextColor(0xFF2F8CC9);
		codeView.setTextSize(17);
		nameView.setTypeface(Fonts.text);
		nameView.setTextColor(0xFF212121);
		nameView.setTextSize(17);
		titleView.setTypeface(Fonts.title);
		titleView.setTextColor(0xFF808080);
		titleView.setTextSize(22);
	}
}

/*
 * Shows a list of Country entries in a RecyclerView, inflating one item_country row per entry and
 * filling in its code, name and title. The hosting activity is kept so that the row holder can
 * hand back the tapped country as the activity result and close the screen.
 */
package com.miverex.utter.ui.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miverex.utter.R;
import com.miverex.utter.model.Country;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter {

	List items;


	AppCompatActivity activity;


	public CountryAdapter(List items, Context context) {
		this.items = items;
		// The context must be an AppCompatActivity, or this cast throws ClassCastException; the
		// holder later uses it to set the result and finish.
		this.activity = (AppCompatActivity) context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	public CountryViewHolder inflateHolder(ViewGroup parent, int viewType) {
		//Create view
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false);

		//Create holder
		CountryViewHolder holder = new CountryViewHolder(this, view);

		//Return holder
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((CountryViewHolder) holder, position);
	}

	public void bindHolder(CountryViewHolder holder, int position) {
		Country country = (Country) items.get(position);

		holder.codeView.setText("+" + country.code);

		holder.nameView.setText(country.name);

		holder.titleView.setText(country.title);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}

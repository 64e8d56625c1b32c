/*
 * Shows the user's favorite anime as cards, read from the app database. Tapping a card opens a
 * detail fragment for that product in the main content frame. The list is loaded at construction
 * and reloaded on every notifyDataSetChanged call. That refresh also switches the favorites
 * screen's static no-data, loading and list views, so those views must already be set when it
 * runs.
 */
package com.ralvano.app.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvano.app.R;
import com.ralvano.app.bean.AnimeProduct;
import com.ralvano.app.db.AppDatabase;
import com.ralvano.app.fragments.AnimeDetailFragment;
import com.ralvano.app.fragments.AnimeListFragment;
import com.ralvano.app.fragments.home.MyFavoriteFragment;
import com.ralvano.app.fragments.item.AnimeCardItem;
import com.ralvano.app.common.AppState;

import java.util.ArrayList;

public class AnimeListAdapter2 extends BaseAdapter {

	/**
	 * Replaced as a whole by each load; while it is null, getCount reports zero rows.
	 */
	ArrayList<AnimeProduct> products;

	public AnimeListAdapter2() {

		loadProducts();

	}

	/**
	 * Opens a database on the main activity, takes the stored favorites and closes the database,
	 * so each call reflects what is stored at that moment.
	 */
	private void loadProducts() {
		AppDatabase mDatabase = new AppDatabase(AppState.getMainActivity());
		products = mDatabase.getFavorites();
		mDatabase.close();
	}

	@Override
	public int getCount() {
		if (products == null)
			return 0;
		else
			return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) AppState.getMainActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// A new card view is built on every call and the passed convertView is ignored, so row
		// views are never reused.
		convertView = new AnimeCardItem(products.get(position))
				.createView(mInflater, parent, null);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				final AnimeProduct pdt = products.get(position);
				args.putParcelable("singleProduct", pdt);
				// The tapped row is stored in the favorites fragment's static field before the
				// detail fragment replaces the list.
				MyFavoriteFragment.selectedPosition = position;

				AnimeDetailFragment animeDetailFragment = new AnimeDetailFragment(
						pdt.getLocation());
				animeDetailFragment.setArguments(args);

				FragmentTransaction mFragmentTransaction = AppState
						.getMainActivity().getSupportFragmentManager()
						.beginTransaction();
				mFragmentTransaction.replace(R.id.content_frame,
						animeDetailFragment, "AnimeDetails");
				// Putting the transaction on the back stack lets the back button return to the
				// list.
				mFragmentTransaction
						.addToBackStack(AnimeListFragment.listTag);
				mFragmentTransaction.commit();

			}
		});

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {

		// Reloading before super's notification makes the list read fresh data when it redraws.
		loadProducts();

		super.notifyDataSetChanged();
		// With zero favorites the no-data view is shown; otherwise the list is shown, and the
		// loading view is hidden in both cases.
		if (products.size() <= 0) {
			MyFavoriteFragment.noDataView.setVisibility(View.VISIBLE);
			MyFavoriteFragment.loadingView.setVisibility(View.GONE);
			MyFavoriteFragment.listView.setVisibility(View.GONE);

		} else {
			MyFavoriteFragment.noDataView.setVisibility(View.GONE);
			MyFavoriteFragment.loadingView.setVisibility(View.GONE);
			MyFavoriteFragment.listView.setVisibility(View.VISIBLE);
		}
	}

}

/*
 * Shows AnimeProduct cards for a home tab. A click stores the row position in the static
 * selectedPosition of the owning tab type, then opens the detail page. openDetail is static and
 * package-visible so AnimeListAdapter can reuse it.
 */
package com.ralvano.app.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvano.app.R;
import com.ralvano.app.bean.AnimeProduct;
import com.ralvano.app.fragments.AnimeDetailFragment;
import com.ralvano.app.fragments.AnimeListFragment;
import com.ralvano.app.fragments.home.HomeLatestUpdateFragment;
import com.ralvano.app.fragments.home.HomeMostViewedFragment;
import com.ralvano.app.fragments.item.AnimeCardItem;
import com.ralvano.app.common.AppState;

import java.util.ArrayList;

/**
 * Anime cards of a home tab; the owner is the tab whose selectedPosition remembers the row opened.
 */
public class AnimeCardAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getCount reports zero rows.
	 */
	ArrayList<AnimeProduct> products;
	Fragment owner;

	public AnimeCardAdapter(ArrayList<AnimeProduct> products, Fragment owner) {
		this.products = products;
		this.owner = owner;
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

		convertView = new AnimeCardItem(products.get(position))
				.createView(mInflater, parent, null);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the two home tab types record the position; any other owner just opens the
				// detail page.
				if (owner instanceof HomeLatestUpdateFragment)
					HomeLatestUpdateFragment.selectedPosition = position;
				else if (owner instanceof HomeMostViewedFragment)
					HomeMostViewedFragment.selectedPosition = position;
				openDetail(products.get(position));
			}
		});

		return convertView;
	}

	/**
	 * Opens the anime's detail page in the content frame, as AnimeListAdapter2 does.
	 */
	static void openDetail(AnimeProduct pdt) {
		// The product travels as the parcelable "singleProduct", and its location also goes to the
		// fragment's constructor.
		Bundle args = new Bundle();
		args.putParcelable("singleProduct", pdt);

		AnimeDetailFragment animeDetailFragment = new AnimeDetailFragment(
				pdt.getLocation());
		animeDetailFragment.setArguments(args);

		FragmentTransaction mFragmentTransaction = AppState
				.getMainActivity().getSupportFragmentManager()
				.beginTransaction();
		mFragmentTransaction.replace(R.id.content_frame,
				animeDetailFragment, "AnimeDetails");
		// Added to the back stack under AnimeListFragment.listTag, so Back returns to the screen
		// that opened the detail page.
		mFragmentTransaction
				.addToBackStack(AnimeListFragment.listTag);
		mFragmentTransaction.commit();
	}

}

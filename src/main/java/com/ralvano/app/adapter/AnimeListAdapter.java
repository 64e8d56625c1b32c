/*
 * Starts by showing AppState.catalogueAnimes and narrows it through getFilter. A product survives
 * only if it has every checked genre location. Name matches then come back with prefix matches
 * first and substring matches after. publishResults replaces products with the result. With an
 * empty query every name starts with "", so all products that pass the genre check are returned in
 * catalogue order.
 */
package com.ralvano.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralvano.app.bean.AnimeProduct;
import com.ralvano.app.fragments.AnimeListFragment;
import com.ralvano.app.fragments.item.AnimeCardItem;
import com.ralvano.app.common.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The whole catalogue (AppState.catalogueAnimes), filtered by name and by the checked genres.
 */
public class AnimeListAdapter extends BaseAdapter implements Filterable {

	/**
	 * At first this is the same list object as the catalogue; after filtering, it is the filtered
	 * result.
	 */
	ArrayList<AnimeProduct> products;
	/**
	 * Empty by default, so hasGenres passes every product until setFilters is called.
	 */
	private HashMap<String, String> filters = new HashMap<String, String>();

	public AnimeListAdapter() {
		products = AppState.catalogueAnimes;
	}

	/**
	 * Checked genre name -> location; a product is kept only when it has every checked location.
	 */
	public void setFilters(HashMap<String, String> filters) {
		this.filters = filters;
	}

	/**
	 * With filters {Action→a, Drama→d}, a product whose locations are [a] fails at d. An empty map
	 * passes any product.
	 */
	private boolean hasGenres(AnimeProduct product) {
		for (String location : filters.values()) {
			if (!product.getGenreLocations().contains(location))
				return false;
		}
		return true;
	}

	@Override
	public int getCount() {
		if (products == null)
			return 0;
		else
			return products.size();
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Both the query and the names are lower-cased, so matching ignores case. The
				// constraint must be non-null.
				String query = constraint.toString().toLowerCase();
				FilterResults results = new FilterResults();
				// The second pass scans only notPrefixed, so no product is added twice. For the
				// query "one", "One Shot" matches in the first pass and "Bone" in the second.
				List<AnimeProduct> notPrefixed = new ArrayList<AnimeProduct>();
				List<AnimeProduct> matches = new ArrayList<AnimeProduct>();

				// prefix matches first, then matches anywhere in the name
				for (AnimeProduct product : AppState.catalogueAnimes) {
					if (!hasGenres(product))
						continue;
					if (product.getName().toLowerCase().startsWith(query)) {
						matches.add(product);
					} else {
						notPrefixed.add(product);
					}
				}

				for (AnimeProduct product : notPrefixed) {
					if (product.getName().toLowerCase().contains(query)) {
						matches.add(product);
					}
				}

				results.values = matches;
				results.count = matches.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// The adapter switches to the filtered list and redraws.
				products = (ArrayList<AnimeProduct>) results.values;
				notifyDataSetChanged();

			}
		};

		return filter;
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
				// Records the position within the list as currently filtered.
				AnimeListFragment.selectedPosition = position;
				AnimeCardAdapter.openDetail(products.get(position));
			}
		});

		return convertView;
	}

}

package com.ralvano.app.adapter;

import java.util.HashMap;

/**
 * Told when the checked genre filters change; the map holds checked genre name -> location.
 */
public interface FilterListener {

	/**
	 * The map passed is the adapter's own, which keeps changing after the call.
	 */
	void onFiltersChanged(HashMap<String, String> filters);

}

package com.ralvano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

/** The anime list shows the catalogue, searches it by name and filters it by genre. */
public class AnimeListTest extends AppTestBase {
    @Before
    public void openAnimeList() {
        navigate("Anime List");
        // The id is checked so that another list in the content frame does not satisfy the wait.
        host.until(() -> visibleList() != null && visibleList().getId() == R.id.anime_list
                && visibleList().getCount() > 0);
    }

    @Test
    public void animeListShowsTheCatalogueAndSearchesByNamePrefixMatchesFirst() {
        assertEquals("Anime List", activity.getActionBar().getTitle());
        assertEquals("Sky Lantern Academy · Comedy / School / Fantasy\nIron Tide · Action / Mecha / Drama\n"
                + "Moonlit Bakery · Comedy / Slice of Life\nCrimson Ronin · Action / Historical / Drama\n"
                + "Starfall Pilots · Action / Sci-Fi / Mecha\n", rows(visibleList()));

        // "s" begins two names and is inside a third, which comes before one of them in the catalogue
        search("s");
        expectNames("Sky Lantern Academy|Starfall Pilots|Crimson Ronin");
    }

    @Test
    public void checkedGenresKeepOnlyAnimeHavingEveryOne() {
        TextView toggle = activity.findViewById(R.id.advanced_searchToggle);
        toggle.performClick();
        assertTrue(activity.findViewById(R.id.advanced_options).isShown());
        assertEquals(activity.getString(R.string.hide_advanced), toggle.getText().toString());

        // Genres combine with AND: Mecha plus Drama leaves only the anime that has both.
        clickGenre("Mecha");
        expectNames("Iron Tide|Starfall Pilots");
        clickGenre("Drama");
        expectNames("Iron Tide");
        // Leaves Drama alone, so every Drama anime shows in catalogue order.
        clickGenre("Mecha"); // unchecked again
        expectNames("Iron Tide|Crimson Ronin");
    }

    private void search(String query) {
        ((SearchView) activity.findViewById(R.id.search_toolbar)).setQuery(query, true);
    }

    /** Clicks the checkbox of the genre row with the given name (checks or unchecks it). */
    private void clickGenre(String genre) {
        ListView options = activity.findViewById(R.id.advanced_options);
        for (int i = 0; i < options.getCount(); i++) {
            // Each row is built fresh from the adapter, so rows out of view are found too.
            View row = options.getAdapter().getView(i, null, options);
            if (genre.equals(AppLauncher.texts(row))) {
                row.findViewById(R.id.genre_checkbox).performClick();
                return;
            }
        }
        throw new AssertionError("no genre " + genre);
    }

    /** Waits for the list to show the anime named, in this order. */
    private void expectNames(String names) {
        try {
            host.until(() -> names.equals(names()));
        } catch (AssertionError e) {
            assertEquals(names, names());
        }
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (String row : rows(activity.findViewById(R.id.anime_list)).split("\n")) {
            // The name is the text before the first " · ".
            names.append(names.length() > 0 ? "|" : "").append(row.split(" · ")[0]);
        }
        return names.toString();
    }
}

/*
 * Calls the filters of AnimeListAdapter and EpisodeAdapter2 directly, as the search box does, and
 * waits for each result to be published before reading the items. names joins the filtered names
 * with "|", so each expected string fixes both the members and their order. The anime test needs
 * the five-anime catalogue loaded first. The episode test stores watch records for this anime and
 * for another.
 */
package com.ralvano.app;

import static org.junit.Assert.assertEquals;

import android.widget.BaseAdapter;
import android.widget.Filterable;

import com.ralvano.app.adapter.AnimeListAdapter;
import com.ralvano.app.adapter.EpisodeAdapter2;
import com.ralvano.app.bean.AnimeProduct;
import com.ralvano.app.bean.EpisodeProduct;
import com.ralvano.app.common.AppState;
import com.ralvano.app.db.AppDatabase;
import com.ralvano.app.fragments.AnimeDetailFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/** The rules the anime and episode searches rest on: prefix matches first, genres, watched episodes. */
public class FilterRulesTest extends AppTestBase {
    @Test
    public void animeFilterPutsPrefixMatchesFirstAndKeepsOnlyAnimeWithEveryCheckedGenre() {
        navigate("Anime List");
        // The adapter is built only after all five catalogue anime are present.
        host.until(() -> AppState.catalogueAnimes.size() == 5);
        AnimeListAdapter adapter = new AnimeListAdapter();

        filter(adapter, "C");
        // "C" matches Crimson Ronin at its start and Sky Lantern Academy inside its name; the
        // prefix match comes first.
        assertEquals("Crimson Ronin|Sky Lantern Academy", names(adapter));

        HashMap<String, String> genres = new HashMap<>();
        genres.put("Action", "action");
        genres.put("Mecha", "mecha");
        // With Action and Mecha both checked, only anime having both genres remain, as the empty
        // query shows.
        adapter.setFilters(genres);
        filter(adapter, "");
        assertEquals("Iron Tide|Starfall Pilots", names(adapter));
        filter(adapter, "s");
        // Matching ignores case, and Iron Tide drops out because its name has no "s".
        assertEquals("Starfall Pilots", names(adapter));
    }

    @Test
    public void episodeFilterPutsPrefixMatchesFirstAndHidesWatchedEpisodesOfThisAnimeOnRequest() {
        // The watched filter works per anime, so the current anime key is set to Iron Tide's hash
        // before the records are stored.
        AnimeDetailFragment.animeKey = AppState.md5Hex("iron-tide");
        AppDatabase database = new AppDatabase(activity);
        database.recordWatch(AnimeDetailFragment.animeKey, "Water Gate");
        // A watch of Undertow stored under another anime must not hide Undertow here.
        database.recordWatch(AppState.md5Hex("crimson-ronin"), "Undertow");
        EpisodeAdapter2 adapter = new EpisodeAdapter2(episodes("Deep Water", "Undertow", "Water Gate"));

        filter(adapter, "WA");
        // "WA" matches Water Gate at its start and Deep Water inside it, so Water Gate is listed
        // first.
        assertEquals("Water Gate|Deep Water", names(adapter));

        adapter.setIncludeWatched(false);
        filter(adapter, "WA");
        assertEquals("Deep Water", names(adapter));
        filter(adapter, "");
        // With watched episodes hidden, only Water Gate goes, and the rest keep their order.
        assertEquals("Deep Water|Undertow", names(adapter));

        adapter.setIncludeWatched(true);
        filter(adapter, "");
        assertEquals("Deep Water|Undertow|Water Gate", names(adapter));
    }

    /** Filters as the search box does and plays the host until the results are published. */
    private void filter(Filterable adapter, String query) {
        boolean[] published = {false};
        // The listener runs when results are published. The one-element array lets the lambda set
        // a flag that the wait can read.
        adapter.getFilter().filter(query, count -> published[0] = true);
        host.until(() -> published[0]);
    }

    private static ArrayList<EpisodeProduct> episodes(String... names) {
        ArrayList<EpisodeProduct> episodes = new ArrayList<>();
        for (String name : names) {
            EpisodeProduct episode = new EpisodeProduct();
            episode.setName(name);
            episode.setLocation("");
            episode.setDefaultVideoUrl("http://google.com/" + name);
            episodes.add(episode);
        }
        return episodes;
    }

    private static String names(BaseAdapter adapter) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Both adapters share this helper; any item that is not an AnimeProduct is cast to
            // EpisodeProduct.
            String name = item instanceof AnimeProduct ? ((AnimeProduct) item).getName() : ((EpisodeProduct) item).getName();
            text.append(text.length() > 0 ? "|" : "").append(name);
        }
        return text.toString();
    }
}

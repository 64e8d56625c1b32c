/*
 * Checks the data layer without any screen. ProductParser is fed the backend's JSON files read
 * straight from disk, and its beans and the AppState caches it fills are asserted. AppDatabase
 * favourites depend on those caches, and its watch records count repeated watches.
 * OfflineVideoStore takes a bought episode from pending to downloaded once its local file and
 * status are recorded against the download receipt.
 */
package com.ralvano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralvano.app.bean.AnimeProduct;
import com.ralvano.app.bean.EpisodeInfo;
import com.ralvano.app.bean.EpisodeProduct;
import com.ralvano.app.bean.OfflineVideo;
import com.ralvano.app.common.AppState;
import com.ralvano.app.db.AppDatabase;
import com.ralvano.app.fragments.offline.OfflineVideoStore;
import com.ralvano.app.network.ProductParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/** The rules the screens' data rests on: the parser's mapping onto the beans, favourites, watch counts, the offline store. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    /**
     * One database on the application context, used by the favourites and watch-count cases.
     */
    private final AppDatabase database = new AppDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void animeListsMapOntoProductsAndFillTheGenreAndLocationCaches() throws Exception {
        // The list parsers take the file's "data" object. Index 0 is the first entry of the
        // latest-update list.
        AnimeProduct latest = ProductParser.parseAnimeProducts(served("list/latest_update.json").getJSONObject("data")).get(0);
        assertEquals("Starfall Pilots", latest.getName());
        assertEquals("Episode 3", latest.getEpisode());
        assertEquals("http://files.appmaker.example/detail/starfall-pilots.json", latest.getPath());
        assertEquals(Arrays.asList("Action", "Sci-Fi", "Mecha"), latest.getGenreNames());
        // Each genre has a display name and a lower-case location. Parsing records the pair in
        // AppState.genreLocations, for example "Sci-Fi" to "sci-fi".
        assertEquals(Arrays.asList("action", "sci-fi", "mecha"), latest.getGenreLocations());
        assertEquals("Ongoing", latest.getAnimeStatus());
        assertEquals("sci-fi", AppState.genreLocations.get("Sci-Fi"));
        // assertSame shows that the cache holds the very bean returned, keyed by md5Hex of the
        // anime's location as it appears in its detail path.
        assertSame(latest, AppState.animeByLocation.get(AppState.md5Hex("starfall-pilots")));

        // The list parser that also reads descriptions fills the summary as well. Index 2 is the
        // third catalogue entry.
        AnimeProduct listed = ProductParser.parseAnimeProductsWithDesc(served("list/anime_list.json").getJSONObject("data")).get(2);
        assertEquals("Moonlit Bakery", listed.getName());
        assertEquals("A bakery that opens only after midnight and the regulars who keep it running.", listed.getSummary());
        assertEquals("http://files.appmaker.example/detail/moonlit-bakery.json", listed.getPath());
        assertEquals(Arrays.asList("comedy", "slice-of-life"), listed.getGenreLocations());
        // A multi-word genre maps to a hyphenated location, so "Slice of Life" becomes
        // "slice-of-life".
        assertEquals("slice-of-life", AppState.genreLocations.get("Slice of Life"));
        assertSame(listed, AppState.animeByLocation.get(AppState.md5Hex("moonlit-bakery")));
    }

    @Test
    public void episodesCoinPacksAndAdFreeOffersMapOntoTheirBeans() throws Exception {
        List<EpisodeProduct> episodes = ProductParser.parseEpisodeProducts(served("detail/iron-tide.json").getJSONObject("data"));
        // The first episode in the detail file is the coming-soon one. It has an empty path and
        // url and a comingSoon of 1, while the aired episode after it has both values and 0.
        EpisodeProduct comingSoon = episodes.get(0);
        assertEquals("Episode 5: Undertow", comingSoon.getName());
        assertEquals("", comingSoon.getPath());
        assertEquals(1, comingSoon.getComingSoon());
        assertEquals("", comingSoon.getUrl());
        EpisodeProduct aired = episodes.get(1);
        assertEquals("http://files.appmaker.example/video/iron-tide-04", aired.getPath());
        assertEquals(0, aired.getComingSoon());
        assertEquals("iron-tide/ep04", aired.getUrl());

        // The market parsers take the whole JSON object, not its "data" member. Index 1 is the
        // second offer in each file.
        EpisodeInfo pack = ProductParser.parseSkuProducts(served("list/market.json")).get(1);
        assertEquals("500", pack.getValue());
        assertEquals("Save 20%", pack.getOffer());
        assertEquals("coins_500", pack.getSku());
        assertTrue(pack.isShow());

        OfflineVideo offer = ProductParser.parseAdFreeOffers(served("list/adfree_market.json")).get(1);
        assertEquals("adfree_90", offer.getSku());
        assertEquals("90", offer.getValue());
        assertEquals("120", offer.getCoins());
        assertEquals("Best value", offer.getOffer());
        assertTrue(offer.isShow());
    }

    @Test
    public void favouritesListNewestFirstDropUnknownOnesAndRemoveAllDuplicates() throws Exception {
        // The catalogue is parsed first, because getFavorites resolves each stored key through the
        // parser's cache. A key with no parsed anime, like the third one added, is left out.
        ProductParser.parseAnimeProductsWithDesc(served("list/anime_list.json").getJSONObject("data"));
        String ironTide = AppState.md5Hex("iron-tide");
        String starfall = AppState.md5Hex("starfall-pilots");
        database.addFavorite(ironTide);
        database.addFavorite(starfall);
        database.addFavorite(AppState.md5Hex("no-such-anime"));
        assertTrue(database.isFavorite(ironTide));
        // Starfall was added after Iron Tide and comes first, so favourites list newest first.
        assertEquals("Starfall Pilots|Iron Tide", names(database.getFavorites()));

        // After Iron Tide is added a second time, one remove still clears it, so every stored copy
        // of the key is deleted.
        database.addFavorite(ironTide);
        database.removeFavorite(ironTide);
        assertFalse(database.isFavorite(ironTide));
        assertEquals("Starfall Pilots", names(database.getFavorites()));
    }

    @Test
    public void watchingAnEpisodeAgainCountsUp() {
        String anime = AppState.md5Hex("iron-tide");
        // findWatched returns null until the first watch. After that the count is a string that
        // rises by one per recordWatch.
        assertNull(database.findWatched(anime, "Episode 1: Launch"));
        database.recordWatch(anime, "Episode 1: Launch");
        assertEquals("1", database.findWatched(anime, "Episode 1: Launch").getWatchCount());
        database.recordWatch(anime, "Episode 1: Launch");
        assertEquals("2", database.findWatched(anime, "Episode 1: Launch").getWatchCount());
        // Watches are keyed by anime as well as episode, so the same episode name under another
        // anime finds nothing.
        assertNull(database.findWatched(AppState.md5Hex("crimson-ronin"), "Episode 1: Launch"));
    }

    @Test
    public void aBoughtEpisodeIsPendingUntilItsDownloadIsRecorded() {
        OfflineVideoStore store = new OfflineVideoStore(RuntimeEnvironment.getApplication());
        String receipt = "http://files.appmaker.example/download/k1.mp4";
        store.insertRecord("iron-tide/ep04", "Episode 4: The Harbor Siege", "5", "ann@example.com", receipt, "1000");
        // A second record for the same video does not replace the first. The access file stays the
        // first receipt, and only one pending episode is listed.
        store.insertRecord("iron-tide/ep04", "Episode 4 again", "5", "ann@example.com", "other-receipt", "2000");
        assertEquals(receipt, store.getAccessFile("iron-tide/ep04"));
        assertEquals("Episode 4: The Harbor Siege", store.getPendingEpisodes().get(0).getName());
        assertEquals(1, store.getPendingEpisodes().size());
        assertNull(store.getDownloadedEpisodes());
        assertFalse(store.isDownloaded("iron-tide/ep04"));

        store.updateLocalLocation(receipt, "/files/ep04.mp4");
        // Status "1", set by receipt, is what moves the episode from pending to downloaded.
        store.updateDownloadStatus(receipt, "1");
        assertEquals("/files/ep04.mp4", store.getLocalLocation(receipt));
        assertNull(store.getPendingEpisodes());
        EpisodeProduct downloaded = store.getDownloadedEpisodes().get(0);
        assertEquals("Episode 4: The Harbor Siege", downloaded.getName());
        assertEquals("/files/ep04.mp4", downloaded.getPath());
        // In the downloaded bean, the path is the local file and the url is the receipt.
        assertEquals(receipt, downloaded.getUrl());
        assertTrue(store.isDownloaded("iron-tide/ep04"));
    }

    private static JSONObject served(String file) throws Exception {
        // Reads the file under stubs/server/data relative to the working directory, decoded as
        // UTF-8.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data", file)), "UTF-8"));
    }

    private static String names(List<AnimeProduct> products) {
        StringBuilder text = new StringBuilder();
        for (AnimeProduct product : products) {
            text.append(text.length() > 0 ? "|" : "").append(product.getName());
        }
        return text.toString();
    }
}

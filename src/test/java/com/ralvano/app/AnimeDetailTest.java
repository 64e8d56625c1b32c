/*
 * Opens an anime from the first Home row and checks its detail screen: the title, the cover, the
 * tab strip, and the Info and About panes. It then narrows the episode list by search and by the
 * include-watched checkbox, reading the list through rows() after host.until(...) waits for the
 * expected count. The last case serves failing responses for one visit and expects the next visit
 * to load the episodes again.
 */
package com.ralvano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralvano.app.common.AppState;
import com.ralvano.app.db.AppDatabase;
import com.ralvano.app.fragments.AnimeDetailFragment;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The anime detail with its cover and tabs; episode search and the include-watched filter. */
public class AnimeDetailTest extends AppTestBase {
    /**
     * One line per episode row, newest first, as rows() renders them. Episode 4 also carries a
     * coming-soon label, joined by " · " because it is a separate visible TextView.
     */
    private static final String EPISODES = "Episode 4: Starfall · Coming soon\nEpisode 3: Silent Comet\n"
            + "Episode 2: Meteor Drill\nEpisode 1: Orbit\n";

    @Test
    public void cardOnHomeOpensTheDetailWithTitleCoverAndEpisodesInfoAboutTabs() {
        // getView with a null convertView builds the first Home row afresh, and clicking it opens
        // that anime's detail.
        visibleList().getAdapter().getView(0, null, visibleList()).performClick();
        // Waiting for four episodes also waits for the detail's data, because episodesShown checks
        // the list id as well as the count.
        host.until(() -> episodesShown(4));

        assertEquals("Anime Details", activity.getActionBar().getTitle());
        assertEquals("Starfall Pilots", text(R.id.anime_details_title));
        ImageView cover = activity.findViewById(R.id.anime_detail_thumbanil);
        // the backend's covers are 32 px wide; the launcher placeholder is 48
        host.until(() -> cover.getDrawable().getIntrinsicWidth() == 32);
        // texts joins the visible tab titles in child order with " · ".
        assertEquals("Episodes · Info · About", AppLauncher.texts(activity.findViewById(R.id.anime_detail_tabs)));
        assertEquals(EPISODES, rows(visibleList()));

        // The Info and About panes are visible only after their tab is clicked, so each check
        // waits for isShown.
        tab("Info");
        host.until(() -> activity.findViewById(R.id.more_info_container).isShown());
        assertEquals("Aired: · Apr 2017 · Status: · Ongoing · Episodes: · 4 · Genres: · Action / Sci-Fi / Mecha",
                AppLauncher.texts(activity.findViewById(R.id.more_info_container)));

        tab("About");
        host.until(() -> activity.findViewById(R.id.anime_desc).isShown());
        assertTrue(text(R.id.anime_desc).startsWith(
                "Cadets fly mining craft through a meteor belt that is slowly falling onto their home world."));
    }

    @Test
    public void episodeSearchAndUncheckedIncludeWatchedNarrowTheEpisodes() {
        // the catalogue (the anime list) did not load; the episode filter does not need it
        AppState.catalogueAnimes = new ArrayList<>();
        visibleList().getAdapter().getView(0, null, visibleList()).performClick();
        host.until(() -> episodesShown(4));
        assertEquals("Starfall Pilots", text(R.id.anime_details_title));

        SearchView search = activity.findViewById(R.id.episode_search_toolbar);
        // Submitting "comet" keeps only Silent Comet, so the match ignores case. An empty query
        // restores all four.
        search.setQuery("comet", true);
        host.until(() -> episodesShown(1));
        assertEquals("Episode 3: Silent Comet\n", rows(visibleList()));
        search.setQuery("", true);
        host.until(() -> episodesShown(4));

        // The watch is recorded under the anime key the fragment holds, so it counts against this
        // anime's episodes.
        new AppDatabase(activity).recordWatch(AnimeDetailFragment.animeKey, "Episode 2: Meteor Drill");
        CheckBox includeWatched = activity.findViewById(R.id.include_watched);
        // The checkbox starts checked. One click unchecks it, which hides the one watched episode
        // and leaves 3 rows.
        includeWatched.performClick();
        assertFalse(includeWatched.isChecked());
        host.until(() -> episodesShown(3));
        assertEquals(EPISODES.replace("Episode 2: Meteor Drill\n", ""), rows(visibleList()));
    }

    @Test
    public void anEpisodeListThatFailedToLoadLoadsAgainOnTheNextVisit() throws Exception {
        // no anime detail in memory, as after a restart
        AppState.animeDetails.clear();
        // For the length of this call, every app URL answers with a false status, so the episode
        // load fails and the no-data view appears.
        whileServed("{\"status\": false}".getBytes(StandardCharsets.UTF_8), false, () -> {
            visibleList().getAdapter().getView(0, null, visibleList()).performClick();
            // The view is checked for null first because it may not exist until the failed load
            // has been handled.
            host.until(() -> activity.findViewById(R.id.episode_list_no_data_view) != null
                    && activity.findViewById(R.id.episode_list_no_data_view).isShown());
            return null;
        });

        activity.onBackPressed();
        // Back on Home, the latest-update list must be visible again before its first row is
        // clicked.
        host.until(() -> visibleList() != null && visibleList().getId() == R.id.latest_update_list);
        visibleList().getAdapter().getView(0, null, visibleList()).performClick();
        // With the normal backend serving again, four episodes appear only if the failed result
        // was not kept from the earlier visit.
        host.until(() -> episodesShown(4));
    }

    private boolean episodesShown(int count) {
        ListView list = visibleList();
        // The id check stops a four-row list on another screen from counting as the episode list.
        return list != null && list.getId() == R.id.episode_list && list.getCount() == count;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tab(String title) {
        ViewGroup tabs = activity.findViewById(R.id.anime_detail_tabs);
        // The tab strip's children must be TextViews. The first one whose text equals the title is
        // clicked, and no match ends in an AssertionError.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }
}

package com.ralvano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.exoplayer2.o;
import com.ralvano.app.bean.WatchedEpisode;
import com.ralvano.app.db.AppDatabase;
import com.ralvano.app.fragments.AnimeDetailFragment;
import com.ralvano.app.fragments.VideoPlayerFragment;

import org.junit.Test;

/** Job 9: an episode row opens the player; playing shows its name and records it watched; leaving releases it. */
public class PlayerTest extends AppTestBase {
    @Test
    public void playingAnEpisodeShowsItsNameRecordsItWatchedAndLeavingReleasesThePlayer() {
        openStarfallPilots();
        clickEpisode(1);
        assertFalse(activity.getActionBar().isShowing());

        o player = play();
        host.until(() -> "Episode 3: Silent Comet".equals(toast()));
        assertNotNull(watched("Episode 3: Silent Comet"));

        activity.onBackPressed();
        host.until(() -> episodesShown(4));
        assertTrue(player.isReleased());
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(View.VISIBLE, watchedMark(1));
        assertEquals(View.GONE, watchedMark(2));
    }

    @Test
    public void afterAnEpisodeSearchTheRowClickedIsTheEpisodePlayed() {
        // the Anime List loads the catalogue, which the episode search waits for
        navigate("Anime List");
        host.until(() -> visibleList() != null && visibleList().getCount() == 5);
        visibleList().getAdapter().getView(4, null, visibleList()).performClick();
        host.until(() -> episodesShown(4));
        ((SearchView) activity.findViewById(R.id.episode_search_toolbar)).setQuery("meteor", true);
        host.until(() -> episodesShown(1));

        clickEpisode(0);
        play();
        host.until(() -> "Episode 2: Meteor Drill".equals(toast()));
        assertNotNull(watched("Episode 2: Meteor Drill"));
    }

    private void openStarfallPilots() {
        visibleList().getAdapter().getView(0, null, visibleList()).performClick();
        host.until(() -> episodesShown(4));
    }

    private void clickEpisode(int row) {
        visibleList().getAdapter().getView(row, null, visibleList()).performClick();
        host.until(() -> activity.findViewById(R.id.video_player) != null);
    }

    /** Presses the player's Play button. */
    private o play() {
        ((ViewGroup) activity.findViewById(R.id.video_player)).getChildAt(0).performClick();
        return VideoPlayerFragment.player;
    }

    private boolean episodesShown(int count) {
        ListView list = visibleList();
        return list != null && list.getId() == R.id.episode_list && list.getCount() == count;
    }

    private WatchedEpisode watched(String episode) {
        return new AppDatabase(activity).findWatched(AnimeDetailFragment.animeKey, episode);
    }

    private int watchedMark(int row) {
        return visibleList().getAdapter().getView(row, null, visibleList()).findViewById(R.id.watched_icon).getVisibility();
    }
}

/*
 * Opens episodes from the anime lists, presses the player's first child button and reads the
 * effects from toasts, the watch records in AppDatabase under AnimeDetailFragment.animeKey, and
 * the watched icons on the episode rows. The static VideoPlayerFragment.player gives access to the
 * current player. The first test keeps a reference to it so that it can check the player is
 * released after back is pressed.
 */
package com.ralvano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.ralvano.app.bean.WatchedEpisode;
import com.ralvano.app.db.AppDatabase;
import com.ralvano.app.fragments.AnimeDetailFragment;
import com.ralvano.app.fragments.VideoPlayerFragment;

import org.junit.Test;

import java.lang.reflect.Field;

/** An episode row opens the player; playing shows its name and records it watched; leaving releases it. */
public class PlayerTest extends AppTestBase {
    @Test
    public void playingAnEpisodeShowsItsNameRecordsItWatchedAndLeavingReleasesThePlayer() {
        openStarfallPilots();
        clickEpisode(1);
        // The action bar is hidden while the player is open.
        assertFalse(activity.getActionBar().isShowing());

        SimpleExoPlayer player = play();
        // A toast with the episode's name marks that playback began.
        host.until(() -> "Episode 3: Silent Comet".equals(toast()));
        assertNotNull(watched("Episode 3: Silent Comet"));
        // pausing and playing again makes the player ready once more: still one watch
        play();
        play();
        // The count stays at "1" after pausing and playing again, so a repeat ready state records
        // no second watch.
        assertEquals("1", watched("Episode 3: Silent Comet").getWatchCount());

        activity.onBackPressed();
        // Back returns to the four-episode list.
        host.until(() -> episodesShown(4));
        assertTrue(player.isReleased());
        assertTrue(activity.getActionBar().isShowing());
        // Row 1, the played episode, shows the watched icon; row 2 does not.
        assertEquals(View.VISIBLE, watchedMark(1));
        assertEquals(View.GONE, watchedMark(2));
    }

    @Test
    public void afterAnEpisodeSearchTheRowClickedIsTheEpisodePlayed() {
        openStarfallPilots();
        ((SearchView) activity.findViewById(R.id.episode_search_toolbar)).setQuery("meteor", true);
        host.until(() -> episodesShown(1));

        // After filtering, row 0 is episode 2, so the played name shows that the click went
        // through the filtered list.
        clickEpisode(0);
        play();
        host.until(() -> "Episode 2: Meteor Drill".equals(toast()));
        assertNotNull(watched("Episode 2: Meteor Drill"));
    }

    @Test
    public void anOnlineEpisodePlaysFromItsOwnAddress() throws Exception {
        // Home row 1 opens an anime with six episodes, and the last one plays from its own
        // address.
        visibleList().getAdapter().getView(1, null, visibleList()).performClick();
        host.until(() -> episodesShown(6));
        clickEpisode(5);
        host.until(() -> VideoPlayerFragment.player.getMediaSource() != null);
        assertEquals(Uri.parse("https://drive.google.com/file/d/iron-tide-trailer/preview"), playingUri());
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
    private SimpleExoPlayer play() {
        ((ViewGroup) activity.findViewById(R.id.video_player)).getChildAt(0).performClick();
        return VideoPlayerFragment.player;
    }

    /** The address of the playlist window the player is on. */
    private static Uri playingUri() throws Exception {
        // The playlist's entries are read from the private mediaSources field by reflection.
        Field sources = ConcatenatingMediaSource.class.getDeclaredField("mediaSources");
        sources.setAccessible(true);
        MediaSource[] windows = (MediaSource[]) sources.get(VideoPlayerFragment.player.getMediaSource());
        // The entry at the player's current window index must be an ExtractorMediaSource.
        return ((ExtractorMediaSource) windows[VideoPlayerFragment.player.getCurrentWindowIndex()]).getUri();
    }

    private boolean episodesShown(int count) {
        ListView list = visibleList();
        // Checking the list id keeps the anime list from satisfying the wait.
        return list != null && list.getId() == R.id.episode_list && list.getCount() == count;
    }

    private WatchedEpisode watched(String episode) {
        // Watch records are looked up under the anime key set by the detail screen.
        return new AppDatabase(activity).findWatched(AnimeDetailFragment.animeKey, episode);
    }

    private int watchedMark(int row) {
        return visibleList().getAdapter().getView(row, null, visibleList()).findViewById(R.id.watched_icon).getVisibility();
    }
}

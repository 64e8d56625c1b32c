/*
 * Runs the paid download flow through the screens. offerDownload opens the price dialog for an
 * aired episode, and buy confirms it. Results are read from the coin balance the backend holds,
 * the pending and downloaded lists of OfflineVideoStore, toasts and the My Device screen. The
 * price shown is 5 coins, so a balance of 0 is refused, 10 leaves 5 after one purchase, and 5 pays
 * for exactly one.
 */
package com.ralvano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.ralvano.app.bean.EpisodeProduct;
import com.ralvano.app.common.AppState;
import com.ralvano.app.fragments.VideoPlayerFragment;
import com.ralvano.app.fragments.offline.OfflineVideoStore;
import com.ralvano.app.services.DownloadService;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/** Buy an episode's download with coins, download it on My Device, play it offline. */
@Config(shadows = DownloadTest.HandlerResultReceiver.class)
public class DownloadTest extends AppTestBase {
    /**
     * These titles must match row text exactly, because row() and the waits find rows by the text
     * they contain.
     */
    private static final String EPISODE = "Episode 3: Silent Comet";
    private static final String EPISODE_2 = "Episode 2: Meteor Drill";

    /** Android's ResultReceiver delivers on its handler; Robolectric's shadow calls it on the sender's thread. */
    @Implements(ResultReceiver.class)
    public static class HandlerResultReceiver {
    }

    @Test
    public void downloadAtZeroCoinsIsRefusedAndNothingIsStored() {
        signIn("Tester", "zero@example.com");
        offerDownload(EPISODE);
        // The dialog states the price of 5 before any purchase is tried.
        assertEquals(activity.getString(R.string.buy_download_message, "5"), dialogMessage());

        buy();
        assertEquals(activity.getString(R.string.download_failed), toast());
        // When nothing was ever bought, the store returns null rather than an empty list.
        assertNull(OfflineVideoStore.getInstance().getPendingEpisodes());
        assertEquals(0, backend.coins("zero@example.com"));
    }

    @Test
    public void downloadBoughtWithCoinsIsRecordedAsPending() {
        signIn("Tester", "buyer@example.com");
        backend.creditCoins("buyer@example.com", 10);
        offerDownload(EPISODE);
        buy();

        assertEquals(activity.getString(R.string.purchase_success), toast());
        List<EpisodeProduct> pending = OfflineVideoStore.getInstance().getPendingEpisodes();
        assertEquals(1, pending.size());
        assertEquals(EPISODE, pending.get(0).getName());
        // 10 coins minus the price of 5 leaves 5.
        assertEquals(5, backend.coins("buyer@example.com"));
    }

    @Test
    public void myDeviceDownloadsTheBoughtEpisodeAndPlaysItOffline() {
        signIn("Tester", "device@example.com");
        backend.creditCoins("device@example.com", 5);
        offerDownload(EPISODE);
        buy();

        navigate("My Device");
        host.until(() -> rows(visibleList()).contains(EPISODE));
        assertEquals(activity.getString(R.string.text_ad_available), text(R.id.ad_free_text));
        View row = row(EPISODE);
        row.findViewById(R.id.offline_episode_thumbnail).performClick();
        // The test waits for the bar to reach 100, then settles so the last percentage update is
        // applied before the label is read.
        host.until(() -> ((ProgressBar) row.findViewById(R.id.offline_download_progress)).getProgress() == 100);
        host.settle();
        assertEquals("100%", ((TextView) row.findViewById(R.id.download_percentage)).getText().toString());
        // The downloaded check uses the anime and episode key, not the display name.
        assertTrue(OfflineVideoStore.getInstance().isDownloaded("starfall-pilots/ep03"));

        // Going to Home and back rebuilds My Device, so the tab below is read from a freshly built
        // screen.
        navigate("Home");
        navigate("My Device");
        tab(1).performClick();
        host.until(() -> visibleList() != null);
        row(EPISODE).performClick();
        // The Play button is pressed only once the offline source is ready.
        host.until(() -> VideoPlayerFragment.player.getPlaybackState() == ExoPlayer.STATE_READY);
        ((ViewGroup) activity.findViewById(R.id.video_player)).getChildAt(0).performClick();
        assertTrue(VideoPlayerFragment.player.getPlayWhenReady());
        // A toast with the episode's name appears once playback begins.
        assertEquals(EPISODE, toast());
        String path = OfflineVideoStore.getInstance().getDownloadedEpisodes().get(0).getPath();
        // The stored file has the full length the server sends, so the offline play used a
        // complete download.
        assertEquals(65536, new File(path).length());
    }

    @Test
    public void whileOneRowDownloadsRebuiltRowsStartNoSecondDownload() {
        signIn("Tester", "two@example.com");
        backend.creditCoins("two@example.com", 10);
        offerDownload(EPISODE);
        buy();
        offerDownload(EPISODE_2);
        buy();

        navigate("My Device");
        host.until(() -> rows(visibleList()).contains(EPISODE) && rows(visibleList()).contains(EPISODE_2));
        // row() builds each row it passes again, so episode 2's row is rebuilt while 3 downloads
        row(EPISODE).findViewById(R.id.offline_episode_thumbnail).performClick();
        row(EPISODE_2).findViewById(R.id.offline_episode_thumbnail).performClick();
        int downloads = 0;
        // Drains every service start Robolectric recorded for the application and counts only
        // those aimed at DownloadService. The loop ends when getNextStartedService returns null.
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            downloads += DownloadService.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, downloads);
        // tapping the downloading row stops it and frees the selection
        row(EPISODE).findViewById(R.id.offline_episode_thumbnail).performClick();
        // -1 marks that no row is downloading.
        assertEquals(-1, AppState.downloadingPosition);
    }

    /** Opens Home's first anime and taps the download icon of the given aired episode: the price dialog. */
    private void offerDownload(String episode) {
        navigate("Home");
        // Home's list must be filled before its first row is built and clicked.
        host.until(() -> visibleList() != null && visibleList().getCount() > 0);
        visibleList().getAdapter().getView(0, null, visibleList()).performClick();
        host.until(() -> visibleList() != null && rows(visibleList()).contains(episode));
        // On an aired episode's row, the thumbnail is the download icon that raises the price
        // dialog.
        row(episode).findViewById(R.id.episode_thumbnail).performClick();
        host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    private void buy() {
        // The price dialog must be the latest dialog shown, because its positive button is the one
        // clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the click reaches the dialog's handler on the main looper, then starts the purchase
        shadowOf(Looper.getMainLooper()).idle();
        host.settle();
    }

    /** The row of the visible list that shows the given text. */
    private View row(String text) {
        // Passing null as convertView makes the adapter build a new view for each position. The
        // row returned is therefore not the one on screen.
        for (int i = 0; i < visibleList().getCount(); i++) {
            View row = visibleList().getAdapter().getView(i, null, visibleList());
            if (AppLauncher.texts(row).contains(text)) {
                return row;
            }
        }
        // On failure, the rows that were visible are listed in the message.
        throw new AssertionError("no row " + text + " in " + rows(visibleList()));
    }

    private View tab(int index) {
        return ((ViewGroup) activity.findViewById(R.id.tabs_my_device)).getChildAt(index);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

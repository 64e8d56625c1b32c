/*
 * Starts two services the way an outside caller would, with an Intent on the test activity, then
 * settles the host. The checks look only at shared app state, the open player and the visible
 * screen. The video test first opens an episode and presses play, so that a player exists for the
 * service to reload.
 */
package com.ralvano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.exoplayer2.ExoPlayer;
import com.ralvano.app.common.AppState;
import com.ralvano.app.fragments.VideoPlayerFragment;
import com.ralvano.app.services.HomeTitleBarService;
import com.ralvano.app.services.VideoPlayerService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The services a caller starts directly, VideoPlayerService and HomeTitleBarService. */
public class DirectServicesTest extends AppTestBase {
    @Test
    public void videoPlayerServiceFollowsTheRedirectsAndReloadsTheOpenPlayer() {
        ListView home = visibleList();
        // A fresh Home row 0 is built through the adapter and clicked, which opens that anime's
        // episode list.
        home.getAdapter().getView(0, null, home).performClick();
        host.until(() -> episodes() != null && episodes().getCount() > 1);
        // Row 1 is used, so the wait above must see more than one episode first.
        episodes().getAdapter().getView(1, null, episodes()).performClick();
        host.settle();
        Button playPause = (Button) ((ViewGroup) activity.findViewById(R.id.video_player)).getChildAt(0);
        // Starting playback first lets the later "Play" label show that the reload reset the play
        // state.
        playPause.performClick();
        assertEquals("Pause", playPause.getText().toString());

        activity.startService(new Intent(activity, VideoPlayerService.class)
                .putExtra("url", "http://files.appmaker.example/download/ep3.mp4"));
        host.settle();
        // The address given to the service and the one stored differ in their path, so the stored
        // value is the address after the redirects.
        assertEquals("http://files.appmaker.example/video/ep3.mp4", AppState.resolvedVideoUrl);
        // the open player is loaded again, with the autoplay setting (off)
        assertSame(AppState.playlist, VideoPlayerFragment.player.getMediaSource());
        assertEquals(ExoPlayer.STATE_READY, VideoPlayerFragment.player.getPlaybackState());
        assertEquals("Play", playPause.getText().toString());
    }

    @Test
    public void homeTitleBarServiceFetchesTheEntryAndShowsNothing() {
        String homeRows = rows(visibleList());
        // Counting toasts before and after keeps toasts shown during setup from failing the test.
        int toasts = ShadowToast.shownToastCount();
        activity.startService(new Intent(activity, HomeTitleBarService.class).putExtra("tag", "latest_update"));
        host.settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(homeRows, rows(visibleList()));
        // The service must no longer be running once the work is done.
        assertFalse(AppState.isRunning(HomeTitleBarService.class.getName()));
    }

    private ListView episodes() {
        return (ListView) activity.findViewById(R.id.episode_list);
    }
}

/*
 * Plays an episode playlist full screen in landscape with ExoPlayer, and restores the activity's
 * normal chrome when the fragment goes away. onCreateView builds the player and the loading
 * animation in findViews, creates the main-looper handler and hides the system bars, then reads
 * the start index from the arguments. Because preparePlayer only posts a message, the handler's
 * prepare and seek run after onCreateView returns. Player callbacks then drive the loading
 * animation, the failure messages, a one-time toast with the episode name, a watch record and ad
 * visibility. The player, the loading view and the fragment itself sit in static fields, and
 * playback reads the playlist, indices and flags held in AppState.
 */
package com.ralvano.app.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.ralvano.app.MainActivity;
import com.ralvano.app.R;
import com.ralvano.app.bean.EpisodeProduct;
import com.ralvano.app.common.AppState;
import com.ralvano.app.db.AppDatabase;
import com.ralvano.app.utils.AnimatedGifImageView;
import com.ralvano.app.utils.AppUtils;
import com.ralvano.app.utils.MessageUtils;

import java.io.IOException;

public class VideoPlayerFragment extends Fragment implements ExoPlayer.EventListener, ExtractorMediaSource.EventListener {
    /**
     * Points to the fragment whose onCreateView ran last.
     */
    public static VideoPlayerFragment instance = null;
    /**
     * Static, so each new fragment's findViews replaces it, and onDestroy releases whichever
     * player it holds at that moment.
     */
    public static SimpleExoPlayer player;
    /**
     * Also static. The player callbacks use it without a null check, so they depend on findViews
     * having found the view.
     */
    public static AnimatedGifImageView loadingGif;
    SimpleExoPlayerView playerView;
    Handler handler;
    EpisodeProduct product;
    View rootView;
    TrackSelection.Factory trackSelectionFactory;
    TrackSelector trackSelector;
    DefaultBandwidthMeter bandwidthMeter;
    LoadControl loadControl;
    DataSource.Factory dataSourceFactory;
    ExtractorsFactory extractorsFactory;
    final String loadFailedMessage = "Video Loading failed. Report this incident to get this fixed in next 24 hours";
    /**
     * True from onCreate until onDestroy. The delayed re-hide of the system bars checks it, so
     * that re-hide does nothing once the fragment is destroyed.
     */
    boolean active = false;
    /**
     * Written by the decor view's visibility listener. While it is true, hideSystemUi does
     * nothing.
     */
    boolean systemBarsVisible = false;
    /**
     * The playlist position the player seeks to. onTimelineChanged also compares it with
     * AppState.playlistIndex to detect a change of episode.
     */
    private int currentIndex;
    private Handler uiHandler;
    /**
     * Reset in onCreate and set after the first name toast, so each fragment instance shows at
     * most one toast.
     */
    private boolean toastShown = false;
    private long startTimeMillis;
    private boolean skipToast = false;

    public VideoPlayerFragment() {
    }

    /**
     * Builds the whole playback chain on the main activity's context rather than the fragment's,
     * and binds it to the view. It must run before preparePlayer's handler or any player callback,
     * since all of them use player.
     */
    private void findViews(View view) {
        loadingGif = view.findViewById(R.id.video_loading_gif);

        this.playerView = view.findViewById(R.id.video_player);
        this.handler = new Handler();
        this.bandwidthMeter = new DefaultBandwidthMeter();
        // The same bandwidth meter goes to the adaptive track selection and to the data source
        // factory, so transfers made through that factory feed the estimates the selection uses.
        this.trackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(this.bandwidthMeter);
        this.trackSelector = new DefaultTrackSelector(this.handler, this.trackSelectionFactory);
        this.loadControl = new DefaultLoadControl();
        this.player = ExoPlayerFactory.newSimpleInstance(AppState.getMainActivity(), this.trackSelector, this.loadControl);
        // Registers this fragment for the ExoPlayer.EventListener callbacks below.
        this.player.addListener(this);
        this.playerView.setPlayer(this.player);
        this.dataSourceFactory = new DefaultDataSourceFactory(AppState.getMainActivity(), Util.getUserAgent(AppState.getMainActivity(), "Anime"), this.bandwidthMeter);
        this.extractorsFactory = new DefaultExtractorsFactory();

        // Paired with getSupportActionBar().show() in onDestroy; both calls must stay balanced across
        // the fragment's life.
        AppState.getMainActivity().getSupportActionBar().hide();

        // The loading animation starts here and stays until the player first reports STATE_READY
        // or an error.
        if (null != loadingGif) {
            loadingGif.setVisibility(View.VISIBLE);
            loadingGif.setAnimatedGif(R.raw.loading,
                    AnimatedGifImageView.GifScaleType.FIT_CENTER);
        }
    }

    /**
     * The product argument is not read; loading only posts the prepare message.
     */
    private void loadProduct(EpisodeProduct product) {
        preparePlayer();
    }

    // Hides the system bars and keeps the screen on while the video plays.
    private void hideSystemUi() {
        // The call is skipped while the visibility listener reports the bars as shown. The delayed
        // runnable clears systemBarsVisible first, so its own call goes through.
        if (!this.systemBarsVisible) {
            AppState.getMainActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            AppState.getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            AppState.getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            AppState.getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            AppState.getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            AppState.getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            AppState.getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The handler is bound to the main looper, so prepare and seek run on the main thread
     * whichever thread calls preparePlayer.
     */
    private void initHandler() {
        this.uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Prepares AppState.playlist and moves to the window at currentIndex. For example,
                // with currentIndex 3, playback begins at the start of the fourth window.
                VideoPlayerFragment.this.player.prepare(AppState.playlist);
                VideoPlayerFragment.this.player.seekToDefaultPosition(VideoPlayerFragment.this.currentIndex);

                // AppState.autoPlay decides whether playback starts by itself once ready or waits
                // until playWhenReady is set later.
                if (AppState.autoPlay) {
                    VideoPlayerFragment.this.player.setPlayWhenReady(true);
                } else {
                    VideoPlayerFragment.this.player.setPlayWhenReady(false);
                }

                // Starts the chosen item from its default position, with the chosen autoplay
                // setting already in place.
                VideoPlayerFragment.this.player.seekToDefaultPosition();
                VideoPlayerFragment.this.player.sendMessages(new ExoPlayer.ExoPlayerMessage[0]);
            }
        };
    }

    /**
     * Any jump in position, such as a move to the next item, shows the loading animation again
     * until STATE_READY hides it.
     */
    @Override
    public void onPositionDiscontinuity() {
        loadingGif.setVisibility(View.VISIBLE);
    }

    /**
     * Playback errors hide the loading animation and show the fixed failure message.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        loadingGif.setVisibility(View.GONE);
        MessageUtils.showMessage(AppState.getMainActivity(), loadFailedMessage, false, true);
    }

    /**
     * Calls AppUtils.onEpisodeStart only when AppState.playlistIndex no longer matches the stored
     * index, then stores it. Each change seen here therefore triggers exactly one call.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        if (this.currentIndex != AppState.playlistIndex) {
            AppUtils.onEpisodeStart();
        }
        this.currentIndex = AppState.playlistIndex;
    }

    /**
     * Source load errors show the same message but, unlike onPlayerError, leave the loading
     * animation as it is.
     */
    @Override
    public void onLoadError(IOException error) {
        MessageUtils.showMessage(AppState.getMainActivity(), loadFailedMessage, false, true);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * The first branch runs on the first STATE_READY that has playWhenReady set, while toastShown
     * and skipToast are false. The else branch shows a loaded interstitial whenever the player is
     * ready but paused.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The loading view hides once the first frame can play.
        if (playbackState == ExoPlayer.STATE_READY) {
            loadingGif.setVisibility(View.GONE);
        }
        if (playbackState == ExoPlayer.STATE_READY && !this.toastShown && playWhenReady && !this.skipToast) {
            // The list is indexed from its end. For example, with size 10 and playlistIndex 2, this
            // reads item 7. A playlistIndex of size or more gives a negative index and throws.
            Toast.makeText(AppState.getMainActivity(),
                    AppState.episodeList.get(
                            -1 + (AppState.episodeList.size() - AppState.playlistIndex)).getName(),
                    Toast.LENGTH_SHORT).show();
            this.toastShown = true;
            // localFileFlags is indexed by currentIndex, not by the item used for the name, so both
            // indexes must point to the same episode.
            if (AppState.localFileFlags.get(this.currentIndex).booleanValue()) {
                // A fresh database is opened for this one write and closed right after the banner
                // step.
                AppDatabase database = new AppDatabase(AppState.getMainActivity());
                database.recordWatch(AnimeDetailFragment.animeKey, AppState.episodeList.get(-1 + (AppState.episodeList.size() - AppState.playlistIndex)).getName());
                if (MainActivity.bannerAdView != null)
                    MainActivity.bannerAdView.setVisibility(View.GONE);
                database.close();
            }
        } else if (playbackState == ExoPlayer.STATE_READY && !playWhenReady && MainActivity.interstitialAd.isLoaded()) {
            MainActivity.interstitialAd.show();
        }
    }

    /**
     * Posts one empty message to uiHandler, which must already exist. The prepare itself happens
     * later on the main looper.
     */
    public void preparePlayer() {
        this.uiHandler.obtainMessage().sendToTarget();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * onCreate counts as an episode start before any view exists, and resets toastShown so the
     * name toast can show for this instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.active = true;
        this.toastShown = false;
        AppUtils.onEpisodeStart();
        this.startTimeMillis = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.video_player, parent, false);

        // Landscape is only requested when it is not already requested, which avoids an extra
        // configuration change.
        if (AppState.getMainActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            AppState.getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        findViews(this.rootView);
        // instance is set before the handler exists, so any outside caller reaching it this early
        // cannot yet use preparePlayer.
        instance = this;
        // This must run before loadProduct, since preparePlayer posts to uiHandler and would
        // throw on null.
        initHandler();
        hideSystemUi();
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.product = arguments.getParcelable("singleProduct");
            // loadProduct only posts the prepare message, so currentIndex and
            // AppState.playlistIndex, set on the next lines, are already in place when the handler
            // seeks.
            loadProduct(this.product);
            this.currentIndex = arguments.getInt("index");
            // Keeps AppState.playlistIndex equal to currentIndex, so the first onTimelineChanged
            // does not count a new episode.
            AppState.playlistIndex = this.currentIndex;
        }
        ((InputMethodManager) AppState.getMainActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.rootView.getWindowToken(), 0);

        // The banner is hidden while the player is on screen, and onDestroy decides whether to
        // bring it back.
        if (MainActivity.bannerAdView != null) {
            MainActivity.bannerAdView.setVisibility(View.GONE);
        }

        if (AppState.getMainActivity() != null) {
            AppState.getMainActivity().getWindow().getDecorView()
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Set only while the system bars show, until the delayed re-hide below.
                            VideoPlayerFragment.this.systemBarsVisible =
                                    (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
                            // Go back to fullscreen two seconds after the system bars show up.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        VideoPlayerFragment.this.systemBarsVisible = false;
                                        if (VideoPlayerFragment.this.active)
                                            hideSystemUi();
                                    }
                                }, 2000L);
                            }
                        }
                    });
        }

        // With no arguments, nothing has posted the prepare message yet. It is posted here with
        // whatever currentIndex holds, which is 0 on a fresh instance.
        if (arguments == null) {
            preparePlayer();
        }

        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.active = false;
        // Marks the app as not in the foreground, the reverse of the call in onResume.
        AppState.setInForeground(false);
        AppState.getMainActivity().getSupportActionBar().show();

        // The banner comes back only when autoplay is off; with autoplay on it stays hidden.
        if (MainActivity.bannerAdView != null) {
            if (AppState.autoPlay) {
                MainActivity.bannerAdView.setVisibility(View.GONE);
            } else {
                MainActivity.bannerAdView.setVisibility(View.VISIBLE);
            }
        }

        // The screen is returned to portrait on exit only when it is not already portrait.
        if (AppState.getMainActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            AppState.getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Releases whatever player the static field holds, which is the one created by the latest
        // findViews call.
        if (player != null)
            player.release();
        // This undoes every window flag that hideSystemUi set, so the next screen is not left full
        // screen or kept awake, and drops this fragment's listener on the decor view.
        AppState.getMainActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        AppState.getMainActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        AppState.getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppState.getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppState.getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        AppState.getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        AppState.getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        AppState.getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Stops playback without releasing the player. onResume does not set playWhenReady back to
     * true.
     */
    @Override
    public void onPause() {
        this.player.setPlayWhenReady(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Repeats the foreground, banner, keyboard, landscape and full-screen steps of
        // onCreateView, so they hold again each time the fragment returns to the front.
        AppState.setInForeground(true);
        super.onResume();
        if (MainActivity.bannerAdView != null) {
            MainActivity.bannerAdView.setVisibility(View.GONE);
        }
        ((InputMethodManager) AppState.getMainActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.rootView.getWindowToken(), 0);
        if (AppState.getMainActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            AppState.getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        hideSystemUi();
        // An interstitial that has finished loading is shown on every resume.
        if (MainActivity.interstitialAd.isLoaded()) {
            MainActivity.interstitialAd.show();
        }

    }

}

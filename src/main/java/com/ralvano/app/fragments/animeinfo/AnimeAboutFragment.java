/*
 * Shows the stored summary of one anime, followed by a clickable video search link, with a loading
 * animation until the data arrives. A main-looper handler reads AppState.animeDetails under a key
 * hashed from the location and fills the text view. refresh posts to that handler, and
 * onCreateView and onResume call refresh only once AnimeDetailFragment.dataReady is set. The
 * static instance points at the fragment whose view was created last.
 */
package com.ralvano.app.fragments.animeinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralvano.app.R;
import com.ralvano.app.common.AppState;
import com.ralvano.app.fragments.AnimeDetailFragment;
import com.ralvano.app.utils.AnimatedGifImageView;

import java.net.URLEncoder;

@SuppressLint("ValidFragment")
public class AnimeAboutFragment extends Fragment {
    public static AnimeAboutFragment instance = null;
    View rootView;
    String description = "";
    TextView descriptionView;
    private String animeKey = "";
    private String searchTitle = "";
    private Handler handler;
    private AnimatedGifImageView loadingGif;

    public AnimeAboutFragment() {
    }

    public AnimeAboutFragment(String location, String searchTitle) {
        // The key is a hash of the location, so it matches the key the detail loader stores.
        this.animeKey = AppState.md5Hex(location);
        this.searchTitle = searchTitle;
    }

    private void bindViews(View view) {
        this.descriptionView = view.findViewById(R.id.anime_desc);
        this.loadingGif = view.findViewById(R.id.about_anime_loading_gif_view);
    }

    private void showLoading() {
        this.loadingGif.setVisibility(View.VISIBLE);
        this.loadingGif.setAnimatedGif(R.raw.loading,
                AnimatedGifImageView.GifScaleType.FIT_CENTER);
    }

    /**
     * Runs on the main looper, so the view updates happen on the UI thread whichever thread calls
     * refresh.
     */
    private void createHandler() {
        this.handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // A summary equal to the literal text "null" counts as missing and leaves
                // description unchanged.
                if (AppState.animeDetails.get(AnimeAboutFragment.this.animeKey) != null) {
                    if (!AppState.animeDetails.get(AnimeAboutFragment.this.animeKey).getSummary().equals("null"))
                        AnimeAboutFragment.this.description = AppState.animeDetails.get(AnimeAboutFragment.this.animeKey).getSummary();

                }
                // For example, the searchTitle "Foo Bar" encodes "Foo Bar Anime" as Foo+Bar+Anime,
                // giving a query part of q=Foo+Bar+Anime&tbm=vid after two blank lines.
                AnimeAboutFragment.this.description = AnimeAboutFragment.this.description + "\n\nhttp://www.google.com/#q="
                        + URLEncoder.encode(AnimeAboutFragment.this.searchTitle + " Anime")
                        + "&tbm=vid" + "\n\n\n";
                AnimeAboutFragment.this.descriptionView.setText(AnimeAboutFragment.this.description);
                // Linkify.ALL covers web, email, phone and map links, so the appended URL becomes
                // clickable.
                Linkify.addLinks(AnimeAboutFragment.this.descriptionView, Linkify.ALL);
                AnimeAboutFragment.this.rootView.invalidate();
                // The text is set and the loading animation hidden even with no stored detail. On
                // a first run with no detail, only the link shows.
                AnimeAboutFragment.this.descriptionView.setVisibility(View.VISIBLE);
                AnimeAboutFragment.this.loadingGif.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Does nothing before createHandler has run, so calls made before onCreateView are dropped.
     */
    public void refresh() {
        if (this.handler != null) {
            this.handler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.anime_about_view, parent, false);
        instance = this;
        bindViews(this.rootView);
        showLoading();
        createHandler();

        // When the data is not ready, the loading animation stays until a later refresh or resume.
        if (AnimeDetailFragment.dataReady) {
            refresh();
        }

        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AnimeDetailFragment.dataReady) {
            refresh();
        }
        ((InputMethodManager) AppState.getMainActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.rootView.getWindowToken(), 0);
    }
}

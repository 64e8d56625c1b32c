/*
 * Shows the aired value, status, episode count and genres of one anime, with a loading animation
 * until the data arrives. A main-looper handler looks up the anime in AppState.animeDetails under
 * a key hashed from the location and fills the four text views. refresh posts to that handler, and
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvano.app.R;
import com.ralvano.app.bean.AnimeDetail;
import com.ralvano.app.common.AppState;
import com.ralvano.app.fragments.AnimeDetailFragment;
import com.ralvano.app.utils.AnimatedGifImageView;

@SuppressLint("ValidFragment")
public class AnimeMoreInfoFragment extends Fragment {
    public static AnimeMoreInfoFragment instance = null;
    View rootView;
    ScrollView scrollView;
    TextView airedView;
    TextView statusView;
    TextView availableCountView;
    TextView genreView;
    private String animeKey = "";
    private String searchTitle = "";
    private Handler handler;
    private AnimatedGifImageView loadingGif;

    public AnimeMoreInfoFragment() {
    }

    /**
     * Lookups succeed only when AppState.animeDetails holds an entry under this same md5Hex of the
     * location.
     */
    public AnimeMoreInfoFragment(String location, String searchTitle) {
        this.animeKey = AppState.md5Hex(location);
        this.searchTitle = searchTitle;
    }

    private void bindViews(View view) {
        this.scrollView = view.findViewById(R.id.more_info_container);
        this.loadingGif = view.findViewById(R.id.more_info_loading_gif_view);

        this.airedView = view.findViewById(R.id.anime_aired_value);
        this.availableCountView = view.findViewById(R.id.anime_available_count_value);
        this.genreView = view.findViewById(R.id.anime_genre_value);
        this.statusView = view.findViewById(R.id.anime_status_value);
    }

    private void showLoading() {
        this.loadingGif.setVisibility(View.VISIBLE);
        this.loadingGif.setAnimatedGif(R.raw.loading,
                AnimatedGifImageView.GifScaleType.FIT_CENTER);
    }

    private void createHandler() {
        // Bound to the main looper, so the text views are set on the UI thread.
        this.handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // With no stored detail, the four values keep whatever the layout gives them, but
                // the content is still shown and the loading animation hidden.
                if (AppState.animeDetails.get(AnimeMoreInfoFragment.this.animeKey) != null) {
                    AnimeDetail detail = AppState.animeDetails.get(AnimeMoreInfoFragment.this.animeKey);
                    // The aired field shows getAired and the status field shows getStatus,
                    // so these getters stand for whatever the loader put there.
                    AnimeMoreInfoFragment.this.airedView.setText(detail.getAired());

                    AnimeMoreInfoFragment.this.statusView.setText(detail.getStatus());
                    // The count is the size of the stored episode list, for example 12 for twelve
                    // stored episodes.
                    AnimeMoreInfoFragment.this.availableCountView.setText(String.valueOf(detail.getEpisodes().size()));

                    // Genres joined with " / "
                    String genreText = "";
                    // The separator goes before every item except the first. ["Action", "Drama"]
                    // gives "Action / Drama", one item gives just that item, and an empty list
                    // gives an empty string.
                    boolean needsSeparator = false;
                    for (String item : detail.getGenres()) {
                        if (needsSeparator) {
                            genreText = genreText + " / ";
                        } else {
                            needsSeparator = true;
                        }
                        genreText = genreText + item;
                    }
                    AnimeMoreInfoFragment.this.genreView.setText(genreText);

                }
                AnimeMoreInfoFragment.this.scrollView.setVisibility(View.VISIBLE);
                AnimeMoreInfoFragment.this.loadingGif.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Posts only after createHandler has run; earlier calls do nothing.
     */
    public void refresh() {
        if (this.handler != null) {
            this.handler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.anime_more_info_fragment, parent, false);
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
        // Each resume rebuilds the views from the detail stored at that moment.
        if (AnimeDetailFragment.dataReady) {
            refresh();
        }
        ((InputMethodManager) AppState.getMainActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.rootView.getWindowToken(), 0);
    }
}

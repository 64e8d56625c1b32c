/*
 * Builds one episode row in the episode_item layout from an EpisodeProduct. The row shows a
 * thumbnail icon that reflects offline storage and settings, the title, a watched marker and a
 * coming-soon label. The watched marker is looked up in AppDatabase for the anime in
 * AnimeDetailFragment.animeKey. onCreateView computes episodeKey, sets the image options, binds
 * the views, which opens the database, and then binds the episode, which closes it. A thumbnail
 * click is either passed on to the row, or it stores the episode in AppState.currentEpisode and
 * asks the main activity for a download prompt or a no-link notice.
 */
package com.ralvano.app.fragments.item;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralvano.app.R;
import com.ralvano.app.common.AppState;
import com.ralvano.app.bean.EpisodeProduct;
import com.ralvano.app.db.AppDatabase;
import com.ralvano.app.fragments.AnimeDetailFragment;
import com.ralvano.app.fragments.offline.OfflineVideoStore;
import com.ralvano.app.utils.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class EpisodeItem extends Fragment implements View.OnClickListener {

    View rootView;

    private ImageView thumbnailView;
    private TextView titleView;
    private ImageView watchedIcon;
    private TextView comingSoonView;
    private AppDatabase database;
    private EpisodeProduct episode;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String episodeKey;

    public EpisodeItem(EpisodeProduct episode) {
        this.episode = episode;
    }

    private void setupDefaults(){

    }

    private void bindViews(View rootView){
        thumbnailView = rootView.findViewById(R.id.episode_thumbnail);
        titleView = rootView.findViewById(R.id.anime_title);
        watchedIcon = rootView.findViewById(R.id.watched_icon);
        comingSoonView = rootView.findViewById(R.id.coming_soon_highlight);
        // This connection stays open until the end of bindEpisode, which closes it.
        database = new AppDatabase(AppState.getMainActivity());
        imageLoader.init(ImageLoaderConfiguration.createDefault(AppState.getMainActivity()));
    }

    private void bindEpisode(EpisodeProduct product){

        if(thumbnailView != null) {
            // The offline-support check comes last and sets the launcher image whenever offline
            // support is off, overriding the download icon.
            if( OfflineVideoStore.getInstance().getAccessFile(product.getUrl()) != null ){
                thumbnailView.setImageResource(R.drawable.launcher);
            }else if( AppState.broadcast == 1 ){
                thumbnailView.setImageResource(R.drawable.ic_download);
            }
            if( !AppPrefs.isOfflineEnabled() ){
                thumbnailView.setImageResource(R.drawable.launcher);
            }
            thumbnailView.setOnClickListener(this);
        }

        if(titleView != null){
            titleView.setText(product.getTitle());
        }

        if(watchedIcon != null){
            if( database == null )
                database = new AppDatabase(AppState.getMainActivity());
            // The lookup uses the anime key and the episode title. Two episodes with the same
            // title in one anime therefore share the marker.
            if( database.findWatched(AnimeDetailFragment.animeKey, product.getTitle()) != null){
                watchedIcon.setVisibility(View.VISIBLE);
            }else {
                watchedIcon.setVisibility(View.GONE);
            }
        }

        if(comingSoonView != null){
            // The coming-soon label shows only when broadcast is 1, the episode is marked
            // coming soon and it has no location yet.
            if( AppState.broadcast == 1 && product.getComingSoon() == 1 ){
                String loc = product.getLocation();
                if( loc != null && loc.length() != 0  ){
                    comingSoonView.setVisibility(View.GONE);
                }else {
                    comingSoonView.setVisibility(View.VISIBLE);
                }

            }else {
                comingSoonView.setVisibility(View.GONE);
            }
        }

        // Closes the connection that bindViews opened, or the one reopened for the watched lookup.
        if(database != null ){
            database.close();
        }

    }

    public View createView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ){
        return onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // A fresh connection for each click. The breaks inside the switch still reach the close
        // below.
        database = new AppDatabase(AppState.getMainActivity());
        switch (v.getId()){
            case R.id.episode_thumbnail:
                // With offline support off, the thumbnail acts like a click on the whole row.
                if( ! AppPrefs.isOfflineEnabled() ) {
                    rootView.performClick();
                }else {
                    //offer a download when not stored offline, else open
                    if( AppState.broadcast == 1 &&
                            OfflineVideoStore.getInstance().getAccessFile(episode.getUrl()) == null ){
                        JSONObject tracker = new JSONObject();
                        // Stores the chosen episode in shared state before the main activity shows
                        // either the no-link notice or the download prompt.
                        AppState.currentEpisode = episode;
                        // An empty location, or one containing "google.com", shows the
                        // no-download-link notice and leaves the switch without a prompt.
                        // getLocation must be non-null here.
                        if( episode.getLocation().length() == 0 ||
                                episode.getLocation().contains("google.com")  ){
                            AppState.getMainActivity().showNoDownloadLink();
                            break;
                        }else {
                            try {
                                tracker.put("email", AppState.accountEmail);
                                tracker.put("location", episode.getLocation());
                                tracker.put("key", System.currentTimeMillis());
                                tracker.put("device_id", AppState.getAndroidId());
                                tracker.put("id", "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        AppState.getMainActivity().showDownloadPrompt();
                        break;
                    }else {
                        // Reached when a stored copy exists or broadcast is not 1. The click is
                        // then passed on to the row.
                        rootView.performClick();
                    }
                }
                break;
        }
        if(database != null){
            database.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){

        episodeKey = AppState.md5Hex(episode.getLocation());

        rootView = inflater.inflate(R.layout.episode_item, container, false);

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.launcher)
                .showImageForEmptyUri(R.drawable.launcher)
                .showImageOnFail(R.drawable.launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();

        // bindViews must come before bindEpisode, because binding needs the found views and the
        // open database.
        bindViews(rootView);
        setupDefaults();
        bindEpisode(episode);
        return rootView;
    }
}

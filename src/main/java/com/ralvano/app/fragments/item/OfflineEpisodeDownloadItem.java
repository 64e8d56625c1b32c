/*
 * Shows one pending offline episode with a play or stop thumbnail, a title, a progress bar and a
 * percentage, and drives its download through DownloadService. AppState.downloadingPosition is
 * shared by every row as a single-download lock, where -1 means that no row holds it. A click
 * starts or stops the service only when no row holds the lock or this row does, and the row's
 * downloading flag chooses between start and stop. Progress returns through a DownloadReceiver. At
 * 100 it records the file in OfflineVideoStore, reloads the downloaded and pending lists through
 * their fragments' static adapter and instance fields, and releases the lock.
 */
package com.ralvano.app.fragments.item;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvano.app.R;
import com.ralvano.app.common.AppState;
import com.ralvano.app.bean.EpisodeProduct;
import com.ralvano.app.db.AppDatabase;
import com.ralvano.app.fragments.offline.DownloadedEpisodeFragment;
import com.ralvano.app.fragments.offline.OfflineVideoStore;
import com.ralvano.app.fragments.offline.UndownloadedEpisodeFragment;
import com.ralvano.app.services.DownloadService;
import com.ralvano.app.utils.NetworkUtils;

@SuppressLint("ValidFragment")
public class OfflineEpisodeDownloadItem extends Fragment implements View.OnClickListener {

    View rootView;

    private ImageView thumbnailView;
    private TextView titleView;
    /**
     * Visible only while this row's download runs. The thumbnail shows at all other times.
     */
    public TextView percentageView;
    private ProgressBar progressBar;
    private AppDatabase database;
    private EpisodeProduct episode;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Handler handler;
    private Intent serviceIntent;
    /**
     * The position given at construction. It is compared with AppState.downloadingPosition to tell
     * whether this row holds the lock.
     */
    private int position;
    /**
     * Starts false, so a new row shows the play icon and a first click starts a download.
     */
    private boolean downloading = false;

    public OfflineEpisodeDownloadItem(EpisodeProduct episode, int position) {
        this.episode = episode;
        this.position = position;
        // Built once and reused for both startService and stopService, so a stop names the same
        // service. The main activity must be available when the row is constructed.
        serviceIntent = new Intent(AppState.getMainActivity(), DownloadService.class);
    }

    private void showThumbnail(){
        thumbnailView.setVisibility(View.VISIBLE);
        percentageView.setVisibility(View.GONE);
    }

    private void bindViews(View rootView){
        thumbnailView = rootView.findViewById(R.id.offline_episode_thumbnail);
        titleView = rootView.findViewById(R.id.offline_episode_title_progress);
        progressBar = rootView.findViewById(R.id.offline_download_progress);
        percentageView = rootView.findViewById(R.id.download_percentage);
        // This connection is closed at the end of bindEpisode.
        database = new AppDatabase(AppState.getMainActivity());
    }

    /**
     * Thumbnail and percentage views are shown one at a time: the percentage only while a download
     * runs, the play icon otherwise. A row that holds the global selection with no download
     * running gives it up; another row's running download keeps it.
     */
    private void bindEpisode(EpisodeProduct episode){
        if(thumbnailView != null) {
            // Releases the lock only when this row holds it and is not downloading. A lock held by
            // another row is left as it is.
            if(!downloading && AppState.downloadingPosition == position)
                AppState.downloadingPosition = -1;
            if(downloading) {
                thumbnailView.setVisibility(View.GONE);
                percentageView.setVisibility(View.VISIBLE);
            }
            else {
                thumbnailView.setVisibility(View.VISIBLE);
                percentageView.setVisibility(View.GONE);
                thumbnailView.setImageResource(R.drawable.ic_play);
            }
            thumbnailView.setOnClickListener(this);
        }

        if(titleView != null){
            // Any exception while reading or setting the title shows "UNKNOWN" instead.
            try {
                titleView.setText(episode.getTitle());
            }catch (Exception e) {
                e.printStackTrace();
                titleView.setText("UNKNOWN");
            }
        }

        if(database != null){
            database.close();
        }

    }

    private void initHandler(){
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                if( AppState.downloadUrl != null &&
                        AppState.downloadUrl.length() != 0  ){

                }
            }
        };
    }

    /**
     * An inner class, so each result updates this row's progress views and uses this row's
     * episode. Results run on the Handler passed to it.
     */
    private class DownloadReceiver extends ResultReceiver {

        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // progress update sent by DownloadService
            if (resultCode == 8344) {
                // The bundle carries an int "progress" and a "location" path. A progress of 42,
                // for example, shows as "42%".
                int progress = resultData.getInt("progress");
                String path = resultData.getString("location");
                progressBar.setProgress(progress);
                percentageView.setText(progress+"%");
                if (progress == 100) {
                    try {
                        // At 100 the local location is recorded first, then status "1", then the
                        // downloaded list is reloaded. If any step throws, the status is set back
                        // to "0" and the location to the string "null".
                        OfflineVideoStore.getInstance().updateLocalLocation(episode.getUrl(), path);
                        OfflineVideoStore.getInstance().updateDownloadStatus(episode.getUrl(), "1");
                        DownloadedEpisodeFragment.adapter.episodes = OfflineVideoStore.getInstance().getDownloadedEpisodes();
                        DownloadedEpisodeFragment.adapter.notifyDataSetChanged();
                        DownloadedEpisodeFragment.instance.refreshList();
                    }catch (Exception e){
                        try {
                            OfflineVideoStore.getInstance().updateDownloadStatus(episode.getUrl(), "0");
                            OfflineVideoStore.getInstance().updateLocalLocation(episode.getUrl(), "null");
                        }catch (Exception ec){

                            ec.printStackTrace();
                        }
                        e.printStackTrace();
                    }

                    // The lock is released and the bar hidden whether or not the bookkeeping above
                    // succeeded. The pending list is then reloaded.
                    AppState.downloadingPosition = -1;
                    progressBar.setVisibility(View.GONE);
                    UndownloadedEpisodeFragment.adapter.allEpisodes = OfflineVideoStore.getInstance().getPendingEpisodes();
                    UndownloadedEpisodeFragment.adapter.notifyDataSetChanged();
                    UndownloadedEpisodeFragment.instance.refreshList();
                }
            }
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
        database = new AppDatabase(AppState.getMainActivity());
        // Set before any check, so it changes even when there is no connection.
        AppState.currentEpisode = episode;
        switch (v.getId()){
            case R.id.offline_episode_thumbnail:
                // With no connection the row shows a notice and returns before it touches the lock
                // or the service.
                if( ! NetworkUtils.isConnected() ){
                    AppState.getMainActivity().showNoConnection();
                    return;
                }
                // Only one download runs at a time. When another row holds downloadingPosition,
                // this click does nothing, and that includes stopping.
                if(AppState.downloadingPosition < 0 || AppState.downloadingPosition == position) {
                    //if nothing is selected
                    AppState.downloadingPosition = position;
                    if (downloading == false){
                        thumbnailView.setImageResource(R.drawable.ic_stop);
                        downloading = true;
                        //show stop button and start
                        AppState.downloadingPosition = position;
                        // The service receives the episode URL, a name made by AppState.md5Hex
                        // from that URL, and a receiver whose Handler is bound to the looper of
                        // the thread that handles the click.
                        serviceIntent.putExtra("url", episode.getUrl());
                        serviceIntent.putExtra("name", AppState.md5Hex(episode.getUrl()));
                        serviceIntent.putExtra("receiver", new DownloadReceiver(new Handler()));
                        AppState.getMainActivity().startService(serviceIntent);
                        thumbnailView.setVisibility(View.GONE);
                        percentageView.setVisibility(View.VISIBLE);
                    }else {
                        // The stop branch clears the flag and the lock, restores the play icon and
                        // stops the service through the same intent.
                        downloading = false;
                        AppState.downloadingPosition = -1;
                        //show play button and stop
                        thumbnailView.setImageResource(R.drawable.ic_play);
                        thumbnailView.setVisibility(View.VISIBLE);
                        percentageView.setVisibility(View.GONE);
                        AppState.getMainActivity().stopService(serviceIntent);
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

        rootView = inflater.inflate(R.layout.episode_download_item, container, false);

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.launcher)
                .showImageForEmptyUri(R.drawable.launcher)
                .showImageOnFail(R.drawable.launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();

        bindViews(rootView);
        // showThumbnail needs the views from bindViews. bindEpisode then sets the final visibility
        // from the downloading flag.
        initHandler();
        showThumbnail();
        bindEpisode(episode);
        return rootView;
    }
}

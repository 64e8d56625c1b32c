/*
 * Builds one anime card from an AnimeProduct: it inflates card_latest_item, binds its views, makes
 * sure the shared favorite bitmaps exist in AppState, then fills the thumbnail, title, a subtitle
 * line and the favorite icon. Favorites are keyed by animeKey, which is derived from the product's
 * location through AppState.md5Hex. Each binding pass and each click opens an AppDatabase and
 * closes it before returning. Toggling a favorite notifies every list adapter held in static
 * fields of the home, favorite and anime list fragments, so each of those lists redraws with the
 * new state.
 */
package com.ralvano.app.fragments.item;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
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
import com.ralvano.app.bean.AnimeProduct;
import com.ralvano.app.db.AppDatabase;
import com.ralvano.app.fragments.AnimeListFragment;
import com.ralvano.app.fragments.home.HomeLatestUpdateFragment;
import com.ralvano.app.fragments.home.HomeMostViewedFragment;
import com.ralvano.app.fragments.home.MyFavoriteFragment;
import com.ralvano.app.utils.BitmapUtils;

@SuppressLint("ValidFragment")
public class AnimeCardItem extends Fragment implements View.OnClickListener {


    private ImageView thumbnailView;
    private ImageView favoriteIcon;
    private TextView titleView;
    private TextView latestEpisodeView;
    private AnimeProduct product;
    private DisplayImageOptions imageOptions;
    private AppDatabase database;
    /**
     * The library's shared instance. bindViews calls init on it each time a card's views are
     * bound.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set in onCreateView before any binding, because bindProduct and onClick both look favorites
     * up by it.
     */
    private String animeKey;

    /**
     * Kept so that a thumbnail click can be passed on to the whole card through performClick.
     */
    View rootView;


    /**
     * The product must be non-null, because onCreateView reads its location before anything is
     * bound.
     */
    public AnimeCardItem(AnimeProduct product) {
        this.product = product;
    }

    /**
     * The two favorite bitmaps are made once from the layout's default icon and shared in
     * AppState. favoriteBitmap is the plain icon and roundedFavoriteBitmap is the rounded-corner
     * copy. This needs favoriteIcon to be bound and to hold a BitmapDrawable.
     */
    private void cacheFavoriteBitmaps(){
        if( AppState.roundedFavoriteBitmap == null){
            AppState.favoriteBitmap = ((BitmapDrawable)favoriteIcon.getDrawable()).getBitmap();
            AppState.roundedFavoriteBitmap = BitmapUtils.roundCorners(AppState.favoriteBitmap);
        }
    }

    private void bindViews(View rootView){
        thumbnailView = rootView.findViewById(R.id.thumbnail);
        titleView = rootView.findViewById(R.id.card_latest_item_title);
        latestEpisodeView = rootView.findViewById(R.id.latest_episode);
        favoriteIcon = rootView.findViewById(R.id.card_item_favorite_icon);
        // This connection stays open through bindProduct, which closes it at its end.
        database = new AppDatabase(AppState.getMainActivity());
        imageLoader.init(ImageLoaderConfiguration.createDefault(AppState.getMainActivity()));
    }

    private void bindProduct(AnimeProduct product){
        // Each view is null-checked, so a view the layout lacks is skipped and the rest still
        // bind.
        if(thumbnailView != null) {
            // The remote thumbnail loads only when broadcast is 1. Otherwise the layout's
            // default image stays.
            if( AppState.broadcast == 1 ){
                imageLoader.displayImage(product.getImageUrl(), thumbnailView, imageOptions, AppState.getImageLoadingListener());
            }
            thumbnailView.setOnClickListener(this);
        }

        if(titleView != null){
            titleView.setText(product.getName());
        }

        if(latestEpisodeView != null){
            // The subtitle uses the first source that has content: the episode text if it is
            // non-empty, otherwise the genres joined, otherwise the anime status. For example, an
            // empty episode with genres ["Action", "Drama"] shows "Action / Drama".
            if( product.getEpisode() != null &&
                 product.getEpisode().length() != 0  ) {
                latestEpisodeView.setText(product.getEpisode());
            }else if( product.getGenreNames() != null && product.getGenreNames().size() > 0 ){
                String  genreText = "";
                // Starts false so that " / " goes only between names. A single genre shows with no
                // separator.
                boolean needsSeparator = false;
                for( String genre: product.getGenreNames() ){
                    if(needsSeparator) genreText += " / ";
                    else needsSeparator = true;
                    genreText += genre;
                }
                latestEpisodeView.setText(genreText);
            }else {
                latestEpisodeView.setText(product.getAnimeStatus());
            }
        }

        if(favoriteIcon != null){
            if( database == null )
                database = new AppDatabase(AppState.getMainActivity());
            // A favorite shows the plain bitmap and a non-favorite shows the rounded copy.
            // cacheFavoriteBitmaps has already filled both by the time this runs.
            if(database.isFavorite(animeKey)){
                favoriteIcon.setImageBitmap(AppState.favoriteBitmap);
            }else {
                favoriteIcon.setImageBitmap(AppState.roundedFavoriteBitmap);
            }
            favoriteIcon.setOnClickListener(this);
        }

        // Closes the connection that bindViews opened, or the one reopened just above.
        if(database != null ){
            database.close();
        }

    }

    /**
     * Public entry point that only delegates to onCreateView, so a caller can build the card's
     * view with its own inflater and container.
     */
    public View createView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ){
        return onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // A fresh connection for each click. It is closed after the switch, whichever branch ran.
        database = new AppDatabase(AppState.getMainActivity());
        switch (v.getId()){
            case R.id.thumbnail:
                // Passes the thumbnail click to the root view, so the click counts as a click on
                // the whole card.
                rootView.performClick();
                break;
            case R.id.card_item_favorite_icon:
                // Toggles the favorite: an existing favorite is removed, any other key is added.
                if( database.isFavorite(animeKey) ){
                    database.removeFavorite(animeKey);
                }else {
                    database.addFavorite(animeKey);
                }
                // Each adapter is notified only if its static field is set.
                if( HomeMostViewedFragment.adapter != null )
                   HomeMostViewedFragment.adapter.notifyDataSetChanged();
                if( HomeLatestUpdateFragment.adapter != null )
                   HomeLatestUpdateFragment.adapter.notifyDataSetChanged();
                if( MyFavoriteFragment.adapter != null )
                   MyFavoriteFragment.adapter.notifyDataSetChanged();
                if( AnimeListFragment.listAdapter != null )
                    AnimeListFragment.listAdapter.notifyDataSetChanged();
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

        // Computed first, because bindProduct needs the key to choose the favorite icon.
        animeKey = AppState.md5Hex(product.getLocation());

        rootView = inflater.inflate(R.layout.card_latest_item, container, false);

        // The launcher image is shown while the thumbnail loads, for an empty URI and on failure.
        // Loaded images are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.launcher)
                .showImageForEmptyUri(R.drawable.launcher)
                .showImageOnFail(R.drawable.launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();

        // Order matters: bindViews finds favoriteIcon, cacheFavoriteBitmaps needs it, and
        // bindProduct needs both the bitmaps and the open database.
        bindViews(rootView);
        cacheFavoriteBitmaps();
        bindProduct(product);
        return rootView;
    }
}

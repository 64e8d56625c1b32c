package com.ralvano.app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ralvano.app.MainActivity;
import com.ralvano.app.R;
import com.ralvano.app.common.AppState;
import com.ralvano.app.bean.AnimeProduct;
import com.ralvano.app.fragments.animeinfo.AnimeAboutFragment;
import com.ralvano.app.fragments.animeinfo.AnimeMoreInfoFragment;
import com.ralvano.app.fragments.animeinfo.EpisodeListFragment;
import com.ralvano.app.services.EpisodeListService;
import com.ralvano.app.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * SHOWS THE DETAILS OF A SELECTED ANIME: ITS TITLE, ITS THUMBNAIL AND TABS FOR THE EPISODES,
 * THE INFO AND THE ABOUT PAGE.
 **/

@SuppressLint("ValidFragment")
public class AnimeDetailFragment extends Fragment {


    /**
     * Holds the last created view's fragment; it is set in onCreateView and never cleared here.
     */
    public static AnimeDetailFragment instance;
    /**
     * Shared across instances, so the last constructed fragment decides which anime every later
     * onCreateView looks up.
     */
    public static String animeKey = "";
    public static boolean dataReady = false;
    public View rootView;
    DisplayImageOptions imageOptions;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView titleView;
    private ImageView thumbnailView;
    private ImageLoadingListener loadingListener;
    private EpisodeListFragment episodeFragment;
    private AnimeAboutFragment aboutFragment;
    private AnimeMoreInfoFragment infoFragment;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout headerLayout;
    private Handler refreshHandler;
    private AnimeProduct product;


    public AnimeDetailFragment() {
    }


    /**
     * STORES THE KEY OF THE ANIME AT THE GIVEN LOCATION. THE ANIME IS LOOKED UP BY THIS KEY
     * ONCE THE VIEW IS CREATED
     *
     * @param location
     */
    public AnimeDetailFragment(String location) {

        // The raw location is not kept; only its hash is stored, and it is the key used against
        // AppState.animeByLocation.
        animeKey = AppState.md5Hex(location);

    }


    /**
     * PAGE ADAPTER FOR THE MAIN VIEW COMPONENT FOR THE ANIME DETAIL INFORMATION FRAGMENT. HERE A EPISODE LIST,
     * ANIME INFO AND ANIME ABOUT PAGE WILL BE DISPLAYED.
     *
     * @param viewPager
     */
    private void setupViewPager(ViewPager viewPager) {
        // New page fragments are built on every call, so each setupViewPager, including the one in
        // onResume, replaces the ones the refresh handler talks to.
        aboutFragment = new AnimeAboutFragment(product.getLocation(), product.getName());
        infoFragment = new AnimeMoreInfoFragment(product.getLocation(), product.getName());
        episodeFragment = new EpisodeListFragment(product.getLocation());

        // The adapter is given the activity's fragment manager rather than this fragment's child
        // manager.
        DetailPagerAdapter adapter = new DetailPagerAdapter(AppState.getMainActivity().getSupportFragmentManager());
        adapter.addFragment(episodeFragment, getResources().getString(R.string.episodes));
        adapter.addFragment(infoFragment, getResources().getString(R.string.info));
        adapter.addFragment(aboutFragment, getResources().getString(R.string.about_anime));

        viewPager.setAdapter(adapter);

    }


    /**
     * THE ACTUAL ADAPTER USED TO HOLD EACH PAGE OF FRAGMENTS. THIS USES A SIMPLE APPROACH OF JUST HOLDING
     * A LIST OF FRAGMENTS AND THEIR TITLES.
     */
    class DetailPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public DetailPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


    /**
     * BIND THE RESOURCE BASED UI COMPONENTS TO THE JAVA CODE
     *
     * @param view
     */
    private void bindViews(View view) {
        titleView = view.findViewById(R.id.anime_details_title);
        thumbnailView = view.findViewById(R.id.anime_detail_thumbanil);
        viewPager = view.findViewById(R.id.anime_detail_view_pager);
        tabLayout = view.findViewById(R.id.anime_detail_tabs);
        headerLayout = view.findViewById(R.id.anime_detail_header);

    }


    /**
     * BIND INFORMATION RELATED TO THIS ANIME ITEM TO THEIR UI ELEMENTS
     *
     * @param product
     */
    private void showAnime(AnimeProduct product) {

        titleView.setText("" + product.getName());

        // The thumbnail is requested only when AppState.broadcast is exactly 1; any other value
        // leaves the image view as it was.
        if (AppState.broadcast == 1) {
            imageLoader.displayImage(product.getImageUrl(), thumbnailView, imageOptions, loadingListener);
        }


        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);


    }

    /**
     * UNCHECKS ALL NAVIGATION MENU ITEMS WHILE THIS FRAGMENT IS DISPLAYED
     */
    private void uncheckMenuItems() {
        for (int i = 0; i < MainActivity.navigationView.getMenu().size(); i++)
            MainActivity.navigationView.getMenu().getItem(i).setChecked(false);
    }


    private void setActionBarTitle() {
        AppState.getMainActivity().getSupportActionBar().setTitle(
                AppState.getMainActivity().getResources().getString(R.string.anime_title));
    }


    private void resetNavigation() {
        uncheckMenuItems();
        setActionBarTitle();
    }


    private void loadEpisodes() {
        // Cleared before the request and set true again only by the refresh handler, so it stays
        // false when no request is sent.
        dataReady = false;

        // Without a network or a product no service is started and dataReady remains false.
        if (NetworkUtils.isNetworkAvailable() && product != null) {
            Intent intent = new Intent(getActivity(), EpisodeListService.class);
            // The "url" extra carries the detail URL, which the product holds in its path field;
            // the service reads it under that key.
            intent.putExtra("url", product.getPath());
            intent.putExtra("location", product.getLocation());
            getActivity().startService(intent);
        }

    }


    /**
     * INITALIZE THE HANDLER TO ALLOW ASYNCHRONOUS COMMUNICATION FOR UPDATING THE UI ON THE MAIN THREAD
     */
    private void initUpdateHandler() {

        /**
         * HANDLER THAT REFRESHES THE DISPLAY OF THE TAB FRAGMENTS PART OF THIS ANIME DETAIL FRAGMENT:
         * ANIME ABOUT, INFORMATION AND EPISODES
         */
        refreshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {

                // These fields are set only in setupViewPager, which runs only when a product was
                // found, so a message with no product would hit null fragments.
                aboutFragment.refresh();
                infoFragment.refresh();
                episodeFragment.refresh();

                dataReady = true;

            }
        };

    }


    public void hideHeader() {
        if (headerLayout != null)
            headerLayout.setVisibility(View.GONE);
    }

    public void showHeader() {
        if (headerLayout != null)
            headerLayout.setVisibility(View.VISIBLE);
    }


    public void requestRefresh() {
        // A call before onCreateView has built the handler is silently dropped.
        if (refreshHandler != null)
            refreshHandler.obtainMessage().sendToTarget();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.anime_details, container, false);
        instance = this;

        resetNavigation();
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.launcher)
                .showImageForEmptyUri(R.drawable.launcher)
                .showImageOnFail(R.drawable.launcher)
                .cacheInMemory(true).cacheOnDisk(true).build();
        loadingListener = new ImageFadeListener();

        bindViews(rootView);
        dataReady = false;

        // A product already held from an earlier view is kept; the shared key is consulted only
        // when none is held.
        if (product == null)
            product = AppState.animeByLocation.get(animeKey);

        if (product != null) {
            showAnime(product);
        }

        // The handler is created after showAnime so the page fragments exist before any refresh
        // message can arrive.
        initUpdateHandler();
        loadEpisodes();
        return rootView;

    }


    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the pages on every resume, dropping the fragments made in onCreateView; with no
        // product found there are no pages to build.
        if (viewPager != null && product != null)
            setupViewPager(viewPager);

        resetNavigation();


    }


    /**
     * Fades in each image the first time it is displayed.
     */
    private static class ImageFadeListener extends SimpleImageLoadingListener {

        /**
         * Static, synchronized list.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The shared list grows by one entry per distinct URL and is never trimmed, so an
                // image fades only on its first load in the process.
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    // The fade runs over 500 milliseconds.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }

    }


}

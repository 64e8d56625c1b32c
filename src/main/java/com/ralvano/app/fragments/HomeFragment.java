/*
 * Shows the home page as three swipeable tabs (recent updates, favourites, most viewed) in a view
 * pager and marks its entry in the main activity's navigation. The pager is built in onCreateView
 * and rebuilt with fresh tab fragments on every onResume. The static selectedTab outlives the
 * fragment, so the last tab the user picked is reselected after each rebuild, while tabChangeCount
 * filters out the selections the rebuild itself fires.
 */
package com.ralvano.app.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvano.app.MainActivity;
import com.ralvano.app.R;
import com.ralvano.app.common.AppState;
import com.ralvano.app.fragments.animeinfo.EpisodeListFragment;
import com.ralvano.app.fragments.home.HomeLatestUpdateFragment;
import com.ralvano.app.fragments.home.HomeMostViewedFragment;
import com.ralvano.app.fragments.home.MyFavoriteFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    public static String defaultTab = "home";
    /**
     * Position of the last tab the user chose, kept static so it survives new instances of this
     * fragment; -1 means none is recorded.
     */
    public static int selectedTab = -1;
    /**
     * Counts tab selections since the last setupViewPager; only the third and later are taken as
     * the user's.
     */
    public static int tabChangeCount = 0;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View rootView;
    private HomeLatestUpdateFragment recentFragment;
    private HomeMostViewedFragment mostViewedFragment;
    private MyFavoriteFragment favesFragment;


    /**
     * Index of this page in the navigation menu and in MainActivity.navItemTitles.
     */
    private int menuIndex = 1;



    /**
     * METHOD USED TO UPDATE THE SELECTED MENU ITEM, THE PAGE TITLE AND THE OPTIONS MENU
     */
    private void refreshState() {
        selectMenuItem();
        setTitle();
        AppState.getMainActivity().invalidateOptionsMenu();
    }


    /**
     * ADAPTER USED TO HOLD HOME TAB OPTIONS
     *
     * @param viewPager
     */
    private void setupViewPager(ViewPager viewPager) {
        // Resetting here makes the listener ignore the first two selections after the rebuild,
        // such as those from setting the adapter and restoring the tab.
        tabChangeCount = 0;

        recentFragment = new HomeLatestUpdateFragment();
        mostViewedFragment = new HomeMostViewedFragment();
        favesFragment = new MyFavoriteFragment();

        HomePagerAdapter adapter = new HomePagerAdapter(AppState.getMainActivity().getSupportFragmentManager());
        adapter.addFragment(recentFragment, getResources().getString(R.string.title_home_tab_recent_updates));
        adapter.addFragment(favesFragment, getResources().getString(R.string.title_home_tab_my_faves));
        // Tab order is recent, favourites, most viewed; selectedTab is a position in this order.
        adapter.addFragment(mostViewedFragment, getResources().getString(R.string.title_home_tab_most_viewed));

        //REMEMBERS THE SELECTED TAB, SKIPPING THE FIRST TWO SELECTIONS AFTER THE SETUP
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Trace: counts 0 and 1 are skipped and become 1 and 2; at 2 the tab is recorded
                // and the count becomes 3; after that it is set back to 2 and raised to 3, so it
                // never grows past 3.
                if (tabChangeCount >= 2) {
                    selectedTab = tab.getPosition();
                    tabChangeCount = 2;
                }
                tabChangeCount++;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A reselection is counted and recorded the same way as a selection.
                if (tabChangeCount >= 2) {
                    selectedTab = tab.getPosition();
                    tabChangeCount = 2;
                }
                tabChangeCount++;

            }
        });


        viewPager.setAdapter(adapter);


        if (selectedTab != -1) {
            // getTabAt returns null when the saved position is past the last tab, so the restore
            // is skipped then.
            if (tabLayout != null && tabLayout.getTabAt(selectedTab) != null)
                tabLayout.getTabAt(selectedTab).select();
        }

    }


    class HomePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public HomePagerAdapter(FragmentManager manager) {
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

        /**
         * Titles form a list parallel to the fragments, so getPageTitle(i) names getItem(i).
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);
        // Linked before any adapter exists; the tabs are filled once setupViewPager sets the
        // adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void selectMenuItem() {
        MainActivity.navigationView.getMenu().getItem(menuIndex).setChecked(true);
    }

    private void setTitle() {
        AppState.getMainActivity().getSupportActionBar().setTitle(
                MainActivity.navItemTitles[menuIndex]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null && container == null) {
            // Restored with no container to show in: no layout is inflated and rootView, viewPager
            // and tabLayout stay null; onResume's null check on viewPager covers this.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_home, container, false);
        bindViews(rootView);
        refreshState();
        setupViewPager(viewPager);
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();

        if (viewPager != null)
            setupViewPager(viewPager);
        // Clears the episode list's remembered position whenever the home page comes back.
        EpisodeListFragment.selectedPosition = -1;
        refreshState();
    }


}

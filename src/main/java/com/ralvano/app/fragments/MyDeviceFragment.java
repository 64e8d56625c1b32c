/*
 * Shows the device's ad-free status and, when offline viewing is enabled in AppPrefs, a two-tab
 * pager of in-progress and downloaded episodes. onCreateView binds the views, marks this screen in
 * the drawer and title, and colours the ad-free text from AppState.adFree. onResume repeats that,
 * adds the expiry date, and rebuilds the pager with new tab fragments. The tab listener writes the
 * chosen tab to HomeFragment.selectedTab once the first selection events have passed. The renew
 * button opens a terms dialog leading to MainActivity.showAdFree, but onCreateView hides it.
 */
package com.ralvano.app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvano.app.MainActivity;
import com.ralvano.app.R;
import com.ralvano.app.common.AppState;
import com.ralvano.app.fragments.offline.DownloadedEpisodeFragment;
import com.ralvano.app.fragments.offline.UndownloadedEpisodeFragment;
import com.ralvano.app.utils.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyDeviceFragment extends Fragment implements OnClickListener {

	private static final String TAG = MyAccountFragment.class.getSimpleName();

	private View rootView;

	/**
	 * Index of this screen in the drawer menu and in MainActivity.navItemTitles, so 3 means the
	 * fourth entry.
	 */
	private int menuIndex = 3;

	public static MyDeviceFragment instance;

	private TextView adFreeText;
	
	private TextView adFreeExpiry;

	private FrameLayout adFreeContainer;
	
	private ImageView renewButton;

	private TabLayout tabLayout;

	private ViewPager viewPager;

	private DownloadedEpisodeFragment offlineFragment;
	
	private UndownloadedEpisodeFragment inProgressFragment;
	
	/**
	 * Counts tab selection callbacks since the last setupViewPager; the listener uses it to decide
	 * when to store the tab.
	 */
	private int tabChangeCount;

	public MyDeviceFragment() {
		// Empty constructor required for fragment subclasses
	}

	/***********************************************************************************
	 * IMPLEMENT VIEWPAGER ADAPTER TO CREATE SEGMENT VIEW
	 */

	class TabPagerAdapter extends FragmentPagerAdapter {
		/**
		 * addFragment keeps the two lists parallel, so one position gives both a page and its
		 * title; getCount uses the fragment list.
		 */
		private final List<Fragment> fragments = new ArrayList<Fragment>();
		private final List<String> titles = new ArrayList<String>();

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	/**
	 * Each call builds fresh tab fragments and a fresh adapter and resets tabChangeCount to 0.
	 * In-progress is position 0 and offline is position 1, the values written to
	 * HomeFragment.selectedTab.
	 */
	private void setupViewPager(ViewPager viewPager) {
		tabChangeCount = 0;
		inProgressFragment = new UndownloadedEpisodeFragment();
		offlineFragment = new DownloadedEpisodeFragment();

		TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(AppState
				.getMainActivity().getSupportFragmentManager());

		tabPagerAdapter.addFragment(inProgressFragment, getResources()
				.getString(R.string.title_in_progress));
		tabPagerAdapter.addFragment(offlineFragment, getResources()
				.getString(R.string.title_offline_videos));
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				// Both selection callbacks raise tabChangeCount, and it is capped back to 2 once
				// reached. So the first two selection events after setupViewPager (which resets it
				// to 0) don't write HomeFragment.selectedTab, and later ones do.
				if(tabChangeCount >= 2) {
					HomeFragment.selectedTab = tab.getPosition();
					tabChangeCount = 2;
				}
				tabChangeCount++;
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Same gating as onTabReselected. For example, events one and two see counts 0 and
				// 1 and only increment; from the third on the count reads 2 or 3, so the position
				// is stored and the count ends at 3.
				if(tabChangeCount >= 2) {
					HomeFragment.selectedTab = tab.getPosition();
					tabChangeCount = 2;
				}
				tabChangeCount++;
			}
		});
		viewPager.setAdapter(tabPagerAdapter);
	}

	/***********************************************************************************/

	private void bindViews(View rootView) {
		adFreeText = rootView.findViewById(R.id.ad_free_text);
		adFreeContainer = rootView.findViewById(R.id.ad_free_container);
		adFreeExpiry = rootView.findViewById(R.id.ad_free_expiry);
		tabLayout = rootView.findViewById(R.id.tabs_my_device);
		viewPager = rootView.findViewById(R.id.viewpager_my_device);
		renewButton = rootView.findViewById(R.id.renew_adfree);
		// Links the tabs to the pager, so tab titles come from the adapter's getPageTitle once
		// setupViewPager sets the adapter.
		tabLayout.setupWithViewPager(viewPager);
	}

	/**
	 * Needs MainActivity.navigationView and the support action bar to already exist.
	 */
	private void refreshMenu() {
		selectMenuItem();
		updateTitle();
		AppState.getMainActivity().invalidateOptionsMenu();
	}

	private void selectMenuItem() {
		MenuItem menuItem = MainActivity.navigationView.getMenu().getItem(
				menuIndex);
		menuItem.setChecked(true);
	}

	private void updateTitle() {
		AppState
				.getMainActivity()
				.getSupportActionBar()
				.setTitle(
						MainActivity.navItemTitles[menuIndex]);
	}

	/**
	 * Also attaches the renew click listener that onClick handles; the text turns green when
	 * ad-free and red otherwise.
	 */
	private void updateAdFreeStatus() {
		renewButton.setOnClickListener(this);
		if (AppState.adFree) {
			adFreeText.setTextColor(getResources().getColor(R.color.green));
			adFreeText.setText(getResources().getString(
					R.string.text_ad_free));
		} else {
			adFreeText.setTextColor(getResources().getColor(
					R.color.red));
			adFreeText.setText(getResources().getString(
					R.string.text_ad_available));
		}
	}

	/**
	 * Public, to be called through instance; it needs bindViews to have run, or adFreeContainer is
	 * null.
	 */
	public void hideAdFreeContainer() {
		adFreeContainer.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		// Restored with no container to show in, no views are bound. onResume then uses
		// adFreeText unguarded, which assumes the normal path ran.
		if (savedInstanceState != null && container == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		rootView = inflater.inflate(R.layout.my_device_layout,
				container, false);
		bindViews(rootView);
		refreshMenu();
		updateAdFreeStatus();
		// Hidden right after updateAdFreeStatus gave it a listener, so the renew dialog can't be
		// opened from this screen as laid out here.
		renewButton.setVisibility(View.GONE);
		// With offline viewing off, the pager and tabs are hidden and no adapter is set here.
		if(AppPrefs.isOfflineEnabled()) {
			viewPager.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.VISIBLE);
			setupViewPager(viewPager);
		}
		else {
			viewPager.setVisibility(View.GONE);
			tabLayout.setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshMenu();
		// Same colour and text logic as updateAdFreeStatus. The expiry date is shown only while
		// AppState.adFree is true.
		if (AppState.adFree) {
			adFreeText.setTextColor(getResources().getColor(R.color.green));
			adFreeText.setText(getResources().getString(
					R.string.text_ad_free));
			// adFreeExpiryMillis is read as epoch milliseconds. The pattern "yyy" still prints the
			// full year, e.g. 05-Mar-2024.
			Date date = new Date(AppState.adFreeExpiryMillis);
			SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyy");
			String dateText = format.format(date);
			adFreeExpiry.setVisibility(View.VISIBLE);
			adFreeExpiry.setText("Exp: "+dateText);
		} else {
			adFreeText.setTextColor(getResources().getColor(
					R.color.red));
			adFreeText.setText(getResources().getString(
					R.string.text_ad_available));
			adFreeExpiry.setVisibility(View.GONE);
		}
		// viewPager is bound on any normal onCreateView, so the pager is rebuilt on each resume
		// even when offline viewing is off and it is hidden.
		if(viewPager!=null) {
			setupViewPager(viewPager);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the renew button reaches this listener, attached in updateAdFreeStatus.
		switch (v.getId()) {
		case R.id.renew_adfree: {

			final AlertDialog dialog = new AlertDialog.Builder(AppState
					.getMainActivity()).create();
			final TextView tv = new TextView(AppState.getMainActivity());
			tv.setGravity(Gravity.CENTER);
			final SpannableString termsText =
					new SpannableString("By clicking \"BUY ADFREE\" you are agreeing to the Terms and Conditions( http://legal.example/TOC.html ).");
			Linkify.addLinks(termsText, Linkify.WEB_URLS);
			tv.setText(termsText);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			dialog.setTitle("Buy Ad free for this device?");
			dialog.setView(tv);
			// Not cancelable, so it closes only through Buy ADFREE, which calls
			// MainActivity.showAdFree, or through Cancel.
			dialog.setCancelable(false);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE,
					"Buy ADFREE", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AppState.getMainActivity().showAdFree();
						}
					});

			dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					"Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}

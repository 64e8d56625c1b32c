// Stand-in for the support library's FragmentPagerAdapter: each page is a fragment that the
// ViewPager has added into itself through the given FragmentManager.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public abstract CharSequence getPageTitle(int position);

    /** Adds the page's fragment into the container (the ViewPager, by its id). */
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        fragmentManager.fragmentManager.beginTransaction()
                .add(container.getId(), fragment).commitAllowingStateLoss();
        return fragment;
    }

    /** Removes a page's fragment that instantiateItem added. */
    public void destroyItem(ViewGroup container, int position, Fragment fragment) {
        // Removes, where the real adapter only detaches the fragment.
        fragmentManager.fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}

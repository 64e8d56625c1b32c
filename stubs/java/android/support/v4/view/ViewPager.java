// Stand-in for the support library's ViewPager: a FrameLayout that adds each page's fragment into
// itself (by its id) the first time the page or its neighbour is shown (one page each side, as the
// real pager keeps), keeps every page it created for the current adapter and shows only the current
// one. No swiping; pages change through setCurrentItem (the
// TabLayout's tabs).
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public interface OnAdapterChangeListener {
        void onAdapterChanged(ViewPager viewPager, FragmentPagerAdapter oldAdapter, FragmentPagerAdapter newAdapter);
    }

    private final SparseArray<Fragment> pages = new SparseArray<>();
    private final List<OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private final List<OnAdapterChangeListener> adapterChangeListeners = new ArrayList<>();
    private FragmentPagerAdapter adapter;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pages are fragments added into this view by its id.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        FragmentPagerAdapter oldAdapter = this.adapter;
        destroyPages();
        this.adapter = adapter;
        currentItem = 0;
        showCurrentPage();
        for (OnAdapterChangeListener listener : adapterChangeListeners) {
            listener.onAdapterChanged(this, oldAdapter, adapter);
        }
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        // The item is not range-checked here; the real pager clamps it to 0..count-1.
        if (adapter == null || item == currentItem) {
            return;
        }
        currentItem = item;
        showCurrentPage();
        for (OnPageChangeListener listener : pageChangeListeners) {
            listener.onPageSelected(item);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    public void addOnAdapterChangeListener(OnAdapterChangeListener listener) {
        adapterChangeListeners.add(listener);
    }

    private void showCurrentPage() {
        for (int item = currentItem - 1; adapter != null && item <= currentItem + 1; item++) {
            if (item >= 0 && item < adapter.getCount() && pages.get(item) == null) {
                pages.put(item, adapter.instantiateItem(this, item));
            }
        }
        updatePageVisibility();
    }

    private void updatePageVisibility() {
        Fragment page = pages.get(currentItem);
        View pageView = page == null ? null : page.getView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == pageView ? View.VISIBLE : View.GONE);
        }
    }

    private void destroyPages() {
        for (int i = 0; i < pages.size(); i++) {
            adapter.destroyItem(this, pages.keyAt(i), pages.valueAt(i));
        }
        pages.clear();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A page's view arrives when its fragment transaction runs.
        updatePageVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pages' fragments live in the activity's fragment manager: once this view leaves the
        // screen (its fragment was replaced) they go with it, so no orphaned pages stay added.
        destroyPages();
        super.onDetachedFromWindow();
    }
}

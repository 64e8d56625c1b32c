// Stand-in for the design library's TabLayout: a horizontal LinearLayout of tab TextViews built
// from the ViewPager adapter's page titles. Obfuscated members: a(OnTabSelectedListener) adds a
// listener, a(int) is the tab at an index; OnTabSelectedListener.a/b/c = selected / unselected /
// reselected; Tab.c() is its position, Tab.e() selects it.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.app.s;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        /** onTabSelected */
        void a(Tab tab);

        /** onTabUnselected */
        void b(Tab tab);

        /** onTabReselected */
        void c(Tab tab);
    }

    public final class Tab {
        private final int position;
        private final TextView view;

        Tab(int position, TextView view) {
            this.position = position;
            this.view = view;
        }

        /** getPosition */
        public int c() {
            return position;
        }

        /** select */
        public void e() {
            selectTab(this);
        }
    }

    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selectedTab;
    private ViewPager viewPager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** addOnTabSelectedListener */
    public void a(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    /** getTabAt */
    public Tab a(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        if (this.viewPager != viewPager) {
            this.viewPager = viewPager;
            viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
                @Override
                public void onAdapterChanged(ViewPager pager, s oldAdapter, s newAdapter) {
                    populateFromPagerAdapter();
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    Tab tab = a(position);
                    if (tab != null && tab != selectedTab) {
                        selectTab(tab);
                    }
                }
            });
        }
        populateFromPagerAdapter();
    }

    private void populateFromPagerAdapter() {
        removeAllViews();
        tabs.clear();
        selectedTab = null;
        s adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView view = new TextView(getContext());
            view.setText(adapter.getPageTitle(i));
            view.setGravity(Gravity.CENTER);
            final Tab tab = new Tab(i, view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tab.e();
                }
            });
            tabs.add(tab);
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (!tabs.isEmpty()) {
            selectTab(tabs.get(viewPager.getCurrentItem()));
        }
    }

    private void selectTab(Tab tab) {
        if (tab == selectedTab) {
            for (OnTabSelectedListener listener : listeners) {
                listener.c(tab);
            }
            return;
        }
        Tab previous = selectedTab;
        selectedTab = tab;
        if (previous != null) {
            previous.view.setSelected(false);
            for (OnTabSelectedListener listener : listeners) {
                listener.b(previous);
            }
        }
        tab.view.setSelected(true);
        for (OnTabSelectedListener listener : listeners) {
            listener.a(tab);
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(tab.c());
        }
    }
}

// Stand-in for the design library's NavigationView: a vertical LinearLayout with one clickable
// TextView row (the item's title) per item of its menu; a row click calls the listener.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationView extends LinearLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A framework menu (the kind a popup menu holds), so items check and hide as menus do.
        menu = new PopupMenu(context, this).getMenu();
    }

    public void inflateMenu(int resId) {
        new MenuInflater(getContext()).inflate(resId, menu);
        removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener's result is ignored here; the real view checks a checkable
                        // item when the listener returns true.
                        listener.onNavigationItemSelected(item);
                    }
                }
            });
            addView(row);
        }
        syncRows();
    }

    /**
     * Callers change items through the menu they get here, so the rows follow the items' visible
     * and checked states once that change is done.
     */
    public Menu getMenu() {
        post(new Runnable() {
            @Override
            public void run() {
                syncRows();
            }
        });
        return menu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    private void syncRows() {
        for (int i = 0; i < getChildCount() && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            getChildAt(i).setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
            getChildAt(i).setSelected(item.isChecked());
        }
    }
}

/*
 * Clicks Home's tabs by their titles and reads the shown list as text rows such as "Iron Tide ·
 * Episode 4", so each expected string fixes both membership and order. The Most viewed test also
 * reads the saved copy in the files folder, named by the md5 of "most_viewed", and compares it
 * with the stub server's file. It then edits that copy, which shows that a later load is served
 * from disk. The favourite tests flip the state through a card's icon and check both AppDatabase
 * and the icon's bitmap.
 */
package com.ralvano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvano.app.common.AppState;
import com.ralvano.app.db.AppDatabase;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** Home's Recent updates, Most viewed and My favourites tabs, and the favourite toggle on a card. */
public class HomeTest extends AppTestBase {
    @Test
    public void recentUpdatesTabShowsTheLatestEpisodeOfEachAnime() {
        tab("Recent Updates");
        // Waiting for the expected first row keeps the full comparison from running on a list that
        // is still empty.
        host.until(() -> shown().startsWith("Starfall Pilots"));
        assertEquals("Starfall Pilots · Episode 3\nIron Tide · Episode 4\nSky Lantern Academy · Episode 3\n"
                + "Moonlit Bakery · Episode 3\n", shown());
    }

    @Test
    public void mostViewedTabShowsItsListAndKeepsTheFileWhileTheMd5IsUnchanged() throws Exception {
        openMostViewedAsAfterARestart();
        host.until(() -> shown().startsWith("Crimson Ronin"));
        assertEquals("Crimson Ronin · Episode 3\nSky Lantern Academy · Episode 3\nIron Tide · Episode 4\n"
                + "Starfall Pilots · Episode 3\n", shown());
        // The cache file is named by the md5 hex of the list key, not by the key itself.
        File saved = new File(activity.getFilesDir(), AppState.md5Hex("most_viewed"));
        String served = new String(Files.readAllBytes(new File("stubs/server/data/list/most_viewed.json").toPath()),
                StandardCharsets.UTF_8);
        // The saved copy must match the served file exactly.
        assertEquals(served, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // the md5 is unchanged, so the next load shows the saved file, not the server's
        Files.write(saved.toPath(), served.replace("Crimson Ronin", "Saved Ronin").getBytes(StandardCharsets.UTF_8));
        openMostViewedAsAfterARestart();
        // Only the saved file holds "Saved Ronin", so seeing that name proves the list came from
        // disk.
        host.until(() -> shown().startsWith("Saved Ronin · Episode 3\n"));
    }

    @Test
    public void myFavouritesTabIsEmptyUntilAnAnimeIsMadeAFavourite() {
        tab("My Favorites");
        View noData = activity.findViewById(R.id.my_fav_no_data_view);
        // With no favourites, the empty-state view is shown and the list is hidden.
        host.until(noData::isShown);
        assertEquals(activity.getString(R.string.no_data), AppLauncher.texts(noData));
        assertFalse(activity.findViewById(R.id.my_favorite_list).isShown());

        tab("Recent Updates");
        // Marking Iron Tide on a Recent updates card is enough for it to appear under My
        // favourites.
        favouriteIcon("Iron Tide").performClick();
        tab("My Favorites");
        host.until(() -> shown().startsWith("Iron Tide · "));
        assertEquals(1, visibleList().getCount());
        assertFalse(noData.isShown());
    }

    @Test
    public void myFavouritesWithNoCatalogueAndNoNetworkShowTheEmptyText() {
        // An empty catalogue and no active network leave the tab nothing to build favourites from.
        AppState.catalogueAnimes = new ArrayList<>();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        navigate("Home");
        tab("My Favorites");
        host.until(activity.findViewById(R.id.my_fav_no_data_view)::isShown);
    }

    @Test
    public void favouriteIconOnACardTogglesTheFavouriteAndItsLook() {
        tab("Recent Updates");
        host.until(() -> shown().contains("Iron Tide"));
        AppDatabase database = new AppDatabase(activity);
        String ironTide = AppState.md5Hex("iron-tide");
        // The plain icon's bitmap is kept so that identity checks can tell the two looks apart.
        Bitmap plain = bitmap(favouriteIcon("Iron Tide"));

        favouriteIcon("Iron Tide").performClick();
        host.settle();
        assertTrue(database.isFavorite(ironTide));
        assertNotSame(plain, bitmap(favouriteIcon("Iron Tide")));

        favouriteIcon("Iron Tide").performClick();
        host.settle();
        assertFalse(database.isFavorite(ironTide));
        // A second toggle brings back the very same bitmap object.
        assertSame(plain, bitmap(favouriteIcon("Iron Tide")));
    }

    /** The rows of the list shown, or "" while none is. */
    private String shown() {
        ListView list = visibleList();
        // Returns "" rather than null, so the waits can call startsWith and contains before any
        // list is shown.
        return list == null ? "" : rows(list);
    }

    /** Opens Home's Most viewed tab with no list in memory, as a restarted app does. */
    private void openMostViewedAsAfterARestart() {
        // Emptying the in-memory list makes the tab load the list again.
        AppState.popularAnimes = new ArrayList<>();
        navigate("Home");
        tab("Most Viewed");
    }

    /** Clicks the Home tab with the given title. */
    private void tab(String title) {
        ViewGroup tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // A tab matches only when its whole text equals the title.
            if (title.equals(AppLauncher.texts(tabs.getChildAt(i)))) {
                tabs.getChildAt(i).performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The favourite icon of the shown row of the given anime. */
    private ImageView favouriteIcon(String name) {
        ListView list = visibleList();
        // Only child views that are laid out are searched, so the icon clicked is the one on
        // screen, not one built from the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            // The " · " suffix keeps a name from matching a longer name that begins with it.
            if (AppLauncher.texts(list.getChildAt(i)).startsWith(name + " · ")) {
                return list.getChildAt(i).findViewById(R.id.card_item_favorite_icon);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static Bitmap bitmap(ImageView icon) {
        // The icon must hold a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) icon.getDrawable()).getBitmap();
    }
}

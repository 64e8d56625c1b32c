/*
 * Tests on the fields and helpers inherited from AppTestBase (activity, backend, host, rows,
 * visibleList, navigate, recreate, dialogMessage) that check the Home screen after start, the
 * dialogs that follow a reloaded config, and which screen a recreated activity brings back.
 */
package com.ralvano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralvano.app.network.ConfigLoader;

import org.junit.Test;

/** The start loads the config and shows Home; the config can hold the app or retire the version. */
public class StartTest extends AppTestBase {
    @Test
    public void startShowsHomeWithItsTitleNavigationAndRecentUpdates() {
        assertEquals("Home", activity.getActionBar().getTitle());
        assertEquals("My Account|Home|Anime List|My Device", String.join("|", MainActivity.navItemTitles));
        // Item 1 is Home in the order checked on the line above, so Home is the checked entry.
        assertTrue(MainActivity.navigationView.getMenu().getItem(1).isChecked());
        assertTrue(rows(visibleList()).startsWith("Starfall Pilots · Episode 3\nIron Tide · Episode 4\n"));
    }

    @Test
    public void heldConfigShowsTheHoldNoticeAndUnsupportedVersionTheUpdateNotice() throws Exception {
        backend.configOverrides.put("hold", true);
        ConfigLoader.loadConfig();
        // host.settle steps started services and the main looper until no service runs, so
        // whatever loadConfig set going has finished before the dialog is read.
        host.settle();
        assertEquals(activity.getString(R.string.hold_message), dialogMessage());

        // Hold goes back to false so the second load can show the version notice rather than the
        // hold notice again.
        backend.configOverrides.put("hold", false);
        backend.configOverrides.put("version", 2);
        ConfigLoader.loadConfig();
        host.settle();
        assertEquals(activity.getString(R.string.update_message), dialogMessage());
    }

    @Test
    public void aRecreatedActivityShowsHomeMyDeviceAndMyAccountAgain() {
        recreate();
        assertTrue(rows(visibleList()).startsWith("Starfall Pilots · Episode 3\n"));

        // Each navigate and recreate pair checks that the screen chosen last is the one the
        // rebuilt activity shows.
        navigate("My Device");
        recreate();
        assertEquals(activity.getString(R.string.text_ad_available),
                ((TextView) activity.findViewById(R.id.ad_free_text)).getText().toString());

        navigate("My Account");
        recreate();
        assertTrue(activity.findViewById(R.id.btn_sign_in).isShown());
    }
}

/*
 * Tests that drive the Market and the ad-free store through the activity and its options menu,
 * then wait on the host until the store lists have rows. Each purchase is followed by host.settle
 * before the toast, the backend's premium flag and coin balance, and AppState.adFree are checked.
 */
package com.ralvano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.ralvano.app.common.AppState;

import org.junit.Test;

/**
 * The Market sells coin packs through the billing stand-in, which answers unpaid;
 * the ad-free store sells ad-free days for coins and refreshes the device's status.
 */
public class StoreTest extends AppTestBase {
    @Test
    public void marketShowsTheCoinPacksAndAnUnpaidStorePurchaseShowsTheFailure() {
        ListView packs = open(activity::showBuyCoins);
        assertEquals(activity.getString(R.string.buy_coins_title), activity.getActionBar().getTitle());
        assertEquals("100*\n500* · Save 20%\n", rows(packs));

        // Row 1 is the 500* pack; the billing stub's buy returns RESULT_USER_CANCELED, which is 1,
        // and that code appears in the toast's "(response: 1)".
        row(packs, 1).performClick();
        host.settle();
        assertEquals(activity.getString(R.string.purchase_failed, "IabResult: User canceled. (response: 1)"), toast());
    }

    @Test
    public void theStoresShowTheirOffersAgainOnALaterVisit() {
        open(activity::showBuyCoins);
        open(activity::showAdFree);
        // Both stores are opened a second time after leaving them, to check that their lists fill
        // again; the ad-free list then holds its two offers.
        assertEquals("100*\n500* · Save 20%\n", rows(open(activity::showBuyCoins)));
        assertEquals(2, open(activity::showAdFree).getCount());
    }

    @Test
    public void adFreeOffersAreRefusedWithoutCoinsAndMakeTheDeviceAdFreeWithThem() {
        signIn("Eve", "eve@mail.example");
        ListView offers = open(() -> shadowOf(activity).clickMenuItem(R.id.action_ad_free));
        assertEquals(activity.getString(R.string.buy_adfree_title), activity.getActionBar().getTitle());
        assertEquals("30 Days\nAdFree · 50\nCoins\n90 Days\nAdFree · 120\nCoins · Best value\n", rows(offers));

        // Eve has no coins yet, so the 50-coin offer fails with download_failed and neither the
        // backend nor AppState marks the device ad-free.
        row(offers, 0).performClick();
        host.settle();
        assertEquals(activity.getString(R.string.download_failed), toast());
        assertFalse(backend.premium(DEVICE));
        assertFalse(AppState.adFree);

        // Exactly the 50 coins the first offer costs, so the balance after the purchase is 0.
        backend.creditCoins("eve@mail.example", 50);
        row(offers, 0).performClick();
        host.settle();
        assertEquals(activity.getString(R.string.purchase_success), toast());
        assertTrue(backend.premium(DEVICE));
        assertEquals(0, backend.coins("eve@mail.example"));
        assertTrue(AppState.adFree);
        navigate("My Device");
        assertEquals(activity.getString(R.string.text_ad_free),
                ((TextView) activity.findViewById(R.id.ad_free_text)).getText().toString());
    }

    /** Opens a store screen and waits for its list. */
    private ListView open(Runnable opening) {
        opening.run();
        // host.until steps the services and the main looper until the visible list has at least
        // one row, and it fails after ten seconds.
        host.until(() -> visibleList() != null && visibleList().getCount() > 0);
        return visibleList();
    }

    /** The row the list shows at a position, with the app's click on it. */
    private static android.view.View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row that is not attached to the list,
        // so performClick reaches only listeners that the adapter set on the row itself.
        return list.getAdapter().getView(position, null, list);
    }

}

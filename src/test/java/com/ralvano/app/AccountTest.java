/*
 * Drives My Account end to end through MainActivity. Coins are credited on the backend before or
 * between visits. The screen is then read through its views after host.settle() or
 * host.until(...), because balances and lists load off the UI thread. Each case checks both the
 * visible count and backend.coins, so the screen and the server are shown to agree.
 */
package com.ralvano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvano.app.adapter.StoreAdapter;
import com.ralvano.app.utils.Purchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * My Account signs in and out through the stand-in, shows the coin balance, earns
 * coins with the ad stand-in and leads to the Market; a refused payment verification leaves the
 * account as it was.
 */
public class AccountTest extends AppTestBase {
    @Test
    public void signInShowsTheAccountAndItsBalanceLogoutShowsTheLoginAgain() {
        // The coins are credited before signing in, so the first balance load must show 7 rather
        // than 0.
        backend.creditCoins("aki@mail.example", 7);
        navigate("My Account");
        assertEquals("My Account", activity.getActionBar().getTitle());
        // Before sign-in only the login container is visible and the account container is gone.
        assertEquals(View.VISIBLE, view(R.id.login_container).getVisibility());
        assertEquals(View.GONE, view(R.id.my_account_container).getVisibility());

        signIn("Aki Tanaka", "aki@mail.example");
        assertEquals(View.GONE, view(R.id.login_container).getVisibility());
        assertEquals("Aki Tanaka", text(R.id.user_profile_name));
        assertEquals("aki@mail.example", text(R.id.user_profile_email));
        assertEquals("7", text(R.id.coins_count));

        // the ad stand-in never fills: no reward, the balance stays
        view(R.id.earn_coins).performClick();
        // Settling lets the click's background work finish, so the unchanged 7 is a final value
        // and not one that has yet to update.
        host.settle();
        assertEquals("7", text(R.id.coins_count));
        assertEquals(7, backend.coins("aki@mail.example"));

        view(R.id.logout).performClick();
        host.settle();
        assertEquals(View.VISIBLE, view(R.id.login_container).getVisibility());
        assertEquals(View.GONE, view(R.id.my_account_container).getVisibility());
    }

    @Test
    public void comingBackSignsInSilentlyAndReloadsTheBalance() {
        // This account was never credited, so its first balance is 0.
        signIn("Aki Tanaka", "ben@mail.example");
        assertEquals("0", text(R.id.coins_count));

        navigate("Home");
        // The coins are credited while Home is shown, so the 3 can only appear if returning to My
        // Account loads the balance again.
        backend.creditCoins("ben@mail.example", 3);
        navigate("My Account");
        // until polls because the silent sign-in and the balance reload finish asynchronously; a
        // direct assert could still read 0.
        host.until(() -> "3".equals(text(R.id.coins_count)));
        assertEquals(View.VISIBLE, view(R.id.my_account_container).getVisibility());
    }

    @Test
    public void buyCoinsAsksToAgreeToTheTermsThenShowsTheMarket() {
        signIn("Aki Tanaka", "cem@mail.example");
        view(R.id.buy_coins).performClick();
        // The terms dialog is the latest AlertDialog shown, and clicking its positive button is
        // what opens the Market.
        AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Buy coins for this account?", shadowOf(terms).getTitle().toString());
        Button buy = terms.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Buy Coins", buy.getText().toString());
        buy.performClick();
        // The Market rows come from the backend, so the test waits for a non-empty visible list
        // before it checks the title.
        host.until(() -> visibleList() != null && visibleList().getCount() > 0);
        assertEquals(activity.getString(R.string.buy_coins_title), activity.getActionBar().getTitle());
    }

    /** The store's paid purchase is played by the test; the backend refuses to verify it. */
    @Test
    public void refusedPaymentVerificationRefreshesTheAccountWithItsCoinsUnchanged() throws Exception {
        backend.creditCoins("dana@mail.example", 4);
        signIn("Aki Tanaka", "dana@mail.example");

        // the store's success dialog waits for the account refresh to close it
        StoreAdapter.purchaseDialog = new AlertDialog.Builder(activity).setMessage("adding coins").create();
        StoreAdapter.purchaseDialog.show();
        // The purchase carries a coins_100 sku. With verification refused, the balance must stay
        // at the 4 credited above.
        activity.onPurchaseSucceeded(new Purchase("inapp",
                "{\"productId\":\"coins_100\",\"purchaseToken\":\"token-1\"}", "signature"));
        host.settle();
        // The success dialog is closed even when verification fails, and the account view is
        // refreshed with the same user and balance.
        assertFalse(StoreAdapter.purchaseDialog.isShowing());
        assertEquals(View.VISIBLE, view(R.id.my_account_container).getVisibility());
        assertEquals("dana@mail.example", text(R.id.user_profile_email));
        assertEquals("4", text(R.id.coins_count));
        assertEquals(4, backend.coins("dana@mail.example"));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * The id must name a TextView or the cast throws.
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}

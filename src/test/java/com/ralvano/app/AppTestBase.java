package com.ralvano.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingStore;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ralvano.app.fragments.HomeFragment;
import com.ralvano.app.fragments.offline.OfflineVideoStore;
import com.ralvano.app.network.ConfigLoader;
import com.ralvano.app.server.BackendStandIn;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/**
 * Runs the app as its host does: the backend stand-in in-process, MainActivity launched, the
 * services played by {@link ServiceHost}. Each test class runs in its own JVM (see the pom), so the
 * app's static state starts fresh per class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String DEVICE = "test-device";
    /**
     * One backend per test class, shared by its tests; tearDown clears only configOverrides, so
     * credited coins carry across tests, and each test uses its own email.
     */
    protected static BackendStandIn backend;
    protected final ServiceHost host = new ServiceHost();
    protected MainActivity activity;
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startBackend() {
        backend = BackendStandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void launch() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE);
        // the store keeps the database of the last test's activity
        OfflineVideoStore.instance = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waits for the first list's rows before any test begins.
        host.until(() -> visibleList() != null && visibleList().getCount() > 0);
        host.settle();
        // the config is loaded once per process, the settings it writes are per test
        try {
            ConfigLoader.loadConfig();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Settles again so the settings the config writes are in place.
        host.settle();
    }

    @After
    public void tearDown() {
        host.settle();
        // Resets shared static state so the next test starts signed out, with a fresh billing
        // store and no Home tab chosen.
        Auth.GoogleSignInApi.signOut(null);
        BillingStore.reset();
        backend.configOverrides.clear();
        HomeFragment.selectedTab = -1;
    }

    /** Recreates the activity from its saved state, as a rotation does. */
    protected void recreate() {
        controller.recreate();
        activity = controller.get();
        host.settle();
    }

    /** The first list shown in the content frame, or null. */
    protected ListView visibleList() {
        return AppLauncher.visibleList(activity.findViewById(R.id.content_frame));
    }

    /** Clicks the navigation row with the given title. */
    protected void navigate(String title) {
        // Rows are matched by their whole joined text, so the title must equal it exactly.
        ViewGroup rows = MainActivity.navigationView;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.equals(AppLauncher.texts(row))) {
                row.performClick();
                // Runs posted main-looper work so that the new screen is in place on return.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no navigation row " + title);
    }

    /** Signs in on My Account, playing the account picker, and waits for the coin balance. */
    protected void signIn(String name, String email) {
        navigate("My Account");
        activity.findViewById(R.id.btn_sign_in).performClick();
        // The sign-in click starts the account picker for a result; the test answers it with
        // RESULT_OK and the account.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, GoogleSignInAccount.toResultIntent(
                new GoogleSignInAccount(name, email, "42", "id-token", null)));
        // The balance reads "Unknown" until the backend's value arrives.
        host.until(() -> !"Unknown".equals(((TextView) activity.findViewById(R.id.coins_count)).getText().toString()));
        host.settle();
    }

    /** Makes the call while a bare server answers every app URL with the body, sent with no length when chunked. */
    protected static <T> T whileServed(byte[] body, boolean chunked, Callable<T> call) throws Exception {
        // Port 0 takes any free port on loopback.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", exchange -> {
            // A length of 0 makes HttpServer send the body chunked; otherwise it sends the exact
            // length.
            exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bare.start();
        String port = System.getProperty("http.proxyPort");
        // Points the proxy port at this server so the app's requests reach it; finally restores
        // the port even when the call throws.
        System.setProperty("http.proxyPort", String.valueOf(bare.getAddress().getPort()));
        try {
            return call.call();
        } finally {
            System.setProperty("http.proxyPort", port);
            // stop(0) closes at once, without waiting for open exchanges.
            bare.stop(0);
        }
    }

    /** The message of the last dialog shown. */
    protected static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The text of the last toast shown. */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of every row of a list, as the user sees it. */
    protected static String rows(ListView list) {
        // Every row ends with "\n", so an empty list gives "".
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            text.append(AppLauncher.texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return text.toString();
    }
}

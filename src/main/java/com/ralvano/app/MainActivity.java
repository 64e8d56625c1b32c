/*
 * Hosts the app's one content frame and swaps fragments into it from the navigation drawer and the
 * options menu. Services and other classes reach the activity through static fields and three
 * handlers. Each handler runs on the main looper, so a background thread can post an empty message
 * to trigger UI work there. Buying a download goes through three steps: showDownloadPrompt starts
 * VideoPriceService, downloadPromptHandler shows the price dialog that starts
 * VideoPurchaseService, and purchaseHandler records the result. Every service started here gets
 * its input as a JSON object turned into a URL parameter string under the "data" extra.
 */
package com.ralvano.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralvano.app.bean.SyncState;
import com.ralvano.app.common.AppState;
import com.ralvano.app.fragments.AdFreeFragment;
import com.ralvano.app.fragments.AnimeListFragment;
import com.ralvano.app.fragments.HomeFragment;
import com.ralvano.app.fragments.MarketFragment;
import com.ralvano.app.fragments.MyAccountFragment;
import com.ralvano.app.fragments.MyDeviceFragment;
import com.ralvano.app.fragments.offline.OfflineVideoStore;
import com.ralvano.app.network.ConfigLoader;
import com.ralvano.app.services.GetAccountInfoService;
import com.ralvano.app.services.GetDeviceInfoService;
import com.ralvano.app.services.VerifyPaymentService;
import com.ralvano.app.services.VideoPriceService;
import com.ralvano.app.services.VideoPurchaseService;
import com.ralvano.app.utils.AppPrefs;
import com.ralvano.app.utils.IabHelper;
import com.ralvano.app.utils.JsonUtils;
import com.ralvano.app.utils.MessageUtils;
import com.ralvano.app.utils.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: owns the navigation, the notices and dialogs, the billing helper and the handlers
 * that the services post to.
 */
public class MainActivity extends AppCompatActivity implements ImageLoadingListener {
    /**
     * Static so the handlers and other classes can reach the drawer; it is null until onCreate
     * runs.
     */
    public static NavigationView navigationView;
    /**
     * Filled from the drawer menu in onCreate, so index i holds the title of menu item i.
     */
    public static String[] navItemTitles;
    /**
     * Set in createHandlers on the main looper; it stays null until onCreate has run.
     */
    public static Handler maintenanceHandler;
    public static Handler downloadPromptHandler;
    public static Handler purchaseHandler;
    public static AdView bannerAdView;
    /**
     * Shared so AppUtils.onEpisodeStart can show it when it is loaded.
     */
    public static InterstitialAd interstitialAd;
    /**
     * The billing helper.
     */
    public IabHelper iabHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered first because the adapters and AppPrefs fetch the activity through
        // AppState.getMainActivity(). AppPrefs needs it even to read its preferences.
        AppState.setMainActivity(this);
        AppState.mainHandler = new Handler(Looper.getMainLooper());

        navigationView = findViewById(R.id.nav_view);
        navigationView.inflateMenu(R.menu.navigation);
        Menu menu = navigationView.getMenu();
        navItemTitles = new String[menu.size()];
        for (int i = 0; i < menu.size(); i++) {
            navItemTitles[i] = menu.getItem(i).getTitle().toString();
        }
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Fragment fragment;
                // Any item that matches none of these ids opens HomeFragment. The null tag keeps
                // drawer switches off the back stack.
                if (item.getItemId() == R.id.nav_my_account) {
                    fragment = new MyAccountFragment();
                } else if (item.getItemId() == R.id.nav_anime_list) {
                    fragment = new AnimeListFragment();
                } else if (item.getItemId() == R.id.nav_my_device) {
                    fragment = new MyDeviceFragment();
                } else {
                    fragment = new HomeFragment();
                }
                showFragment(fragment, null);
                return true;
            }
        });
        bannerAdView = findViewById(R.id.banner_ad);
        interstitialAd = new InterstitialAd(this);

        // The handlers are built before the worker thread below starts, so the static fields are
        // already set when its service is started.
        createHandlers();
        iabHelper = new IabHelper(this);

        // The config loads off the main thread. If loading throws, the error is only printed and
        // the device-info service still starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigLoader.getConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startDataService(GetDeviceInfoService.class, "device_id", AppState.getAndroidId());
            }
        }).start();

        // Only on a fresh start. After recreation the fragment manager restores the previous
        // fragment, and adding HomeFragment again would cover it.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment(), null);
        }
    }

    private void createHandlers() {
        maintenanceHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Shows or hides the first drawer item to follow the saved my-account flag.
                navigationView.getMenu().getItem(0).setVisible(AppPrefs.isMyAccountEnabled());
                // If getConfig throws, config stays null and falls into the same branch as a
                // discarded config, so the update notice appears.
                JSONObject config = null;
                try {
                    config = ConfigLoader.getConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // "hold" is read into AppState.onHold; a discarded config means its version is
                // not supported
                if (AppState.onHold) {
                    // The hold notice takes precedence, so the update notice shows only when the
                    // app is not on hold.
                    showNotice(R.string.hold_title, R.string.hold_message, AppState.facebookUrl);
                } else if (config == null) {
                    showNotice(R.string.update_title, R.string.update_message, AppState.websiteUrl);
                }
            }
        };

        downloadPromptHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The message formats AppState.videoPrice as it stands when the message is
                // handled.
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.buy_download_title)
                        .setMessage(getString(R.string.buy_download_message, AppState.videoPrice))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the same episodeData as the price query, built from
                                // AppState at the moment of the click.
                                startService(new Intent(MainActivity.this, VideoPurchaseService.class)
                                        .putExtra("data", episodeData()));
                            }
                        }).create();
                dialog.show();
            }
        };

        purchaseHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // A null or empty download URL counts as failure.
                if (AppState.downloadUrl != null && AppState.downloadUrl.length() > 0) {
                    // Stores the episode URL and name, price, account email, download URL and the
                    // current time in milliseconds as text. Account info is then re-fetched.
                    OfflineVideoStore.getInstance().insertRecord(AppState.currentEpisode.getUrl(),
                            AppState.currentEpisode.getName(), AppState.videoPrice, AppState.accountEmail,
                            AppState.downloadUrl, String.valueOf(System.currentTimeMillis()));
                    showPurchaseSuccess();
                    startDataService(GetAccountInfoService.class, "email", AppState.accountEmail);
                } else {
                    showDownloadFailed();
                }
            }
        };
    }

    /**
     * The dialog cannot be cancelled. Its only button opens the URL and finishes the activity, so
     * the app cannot be used past the notice.
     */
    private void showNotice(int title, int text, final String url) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(text).setCancelable(false)
                .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        finish();
                    }
                }).show();
    }

    /**
     * backStackTag is both the fragment tag and the back stack name. With null, the fragment is
     * not added to the back stack, so Back does not return to the previous one.
     */
    private void showFragment(Fragment fragment, String backStackTag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment, backStackTag);
        if (backStackTag != null) {
            transaction.addToBackStack(backStackTag);
        }
        transaction.commit();
    }

    /**
     * Builds a one-pair JSON object. A JSONException is only printed, and the object is sent as it
     * is.
     */
    private void startDataService(Class<?> service, String key, String value) {
        JSONObject data = new JSONObject();
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startService(new Intent(this, service).putExtra("data", JsonUtils.toUrlParam(data)));
    }

    /**
     * Needs AppState.currentEpisode to be non-null, because its URL becomes the "location" field.
     */
    private String episodeData() {
        JSONObject data = new JSONObject();
        try {
            data.put("email", AppState.accountEmail);
            data.put("location", AppState.currentEpisode.getUrl());
            data.put("device_id", AppState.getAndroidId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonUtils.toUrlParam(data);
    }

    private void showText(int text) {
        MessageUtils.showMessage(this, getString(text), true, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ad_free) {
            showAdFree();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPurchaseFailed(String result) {
        MessageUtils.showMessage(this, getString(R.string.purchase_failed, result), true, false);
    }

    /**
     * Forwards the purchase's original JSON and signature, along with the account email, to
     * VerifyPaymentService.
     */
    public void onPurchaseSucceeded(Purchase purchase) {
        JSONObject data = new JSONObject();
        try {
            data.put("email", AppState.accountEmail);
            data.put("purchase", purchase.getOriginalJson());
            data.put("signature", purchase.getSignature());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startService(new Intent(this, VerifyPaymentService.class).putExtra("data", JsonUtils.toUrlParam(data)));
    }

    public void showPurchaseSuccess() {
        showText(R.string.purchase_success);
    }

    public void showDownloadFailed() {
        showText(R.string.download_failed);
    }

    public void showPaymentError() {
        showText(R.string.payment_error);
    }

    public void showNoConnection() {
        showText(R.string.no_connection);
    }

    public void showNoDownloadLink() {
        showText(R.string.no_download_link);
    }

    /**
     * Tagged so it goes on the back stack and Back returns to the previous screen; showAdFree does
     * the same with "adfree".
     */
    public void showBuyCoins() {
        showFragment(new MarketFragment(), "market");
    }

    public void showAdFree() {
        showFragment(new AdFreeFragment(), "adfree");
    }

    /**
     * Only starts VideoPriceService; the dialog itself is built in downloadPromptHandler.
     */
    public void showDownloadPrompt() {
        startService(new Intent(this, VideoPriceService.class).putExtra("data", episodeData()));
    }

    /**
     * Pokes the open AdFreeFragment, if there is one, then re-fetches device info.
     */
    public void refreshAdFreeState() {
        if (AdFreeFragment.instance != null) {
            AdFreeFragment.instance.statusHandler.obtainMessage().sendToTarget();
        }
        startDataService(GetDeviceInfoService.class, "device_id", AppState.getAndroidId());
    }

    public void updateAccountInfo() {
        // Does nothing unless the fragment and its handler both exist.
        if (MyAccountFragment.instance != null && MyAccountFragment.instance.updateHandler != null) {
            MyAccountFragment.instance.updateHandler.obtainMessage().sendToTarget();
        }
    }

    public void refreshMyAccountView() {
        updateAccountInfo();
    }

    public void updateDeviceInfo() {
        // Copies the premium flag and premium date from SyncState into AppState.
        AppState.adFree = SyncState.getInstance().isPremium();
        AppState.adFreeExpiryMillis = SyncState.getInstance().getPremiumDate();
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}

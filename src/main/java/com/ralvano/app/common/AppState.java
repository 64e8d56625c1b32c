/*
 * Process-wide state shared through public static fields: catalogue lists and lookup maps,
 * purchase and account values, playback state and running-service flags. Several lazy getters
 * build an object on first use and reuse it afterwards. getDataSourceFactory and getAndroidId read
 * the MainActivity stored by setMainActivity, so that call must come first; before it they pass
 * null into the platform calls.
 */
package com.ralvano.app.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.Settings;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.vungle.publisher.VunglePub;
import com.ralvano.app.MainActivity;
import com.ralvano.app.bean.AnimeDetail;
import com.ralvano.app.bean.AnimeProduct;
import com.ralvano.app.bean.EpisodeInfo;
import com.ralvano.app.bean.EpisodeProduct;
import com.ralvano.app.bean.OfflineVideo;
import com.ralvano.app.db.AppDatabase;
import com.ralvano.app.fragments.item.EpisodeItem;
import com.ralvano.app.fragments.item.OfflineEpisodeDownloadItem;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppState {
    private static MainActivity mainActivity;
    /**
     * Fetched once when the class is initialised.
     */
    public static final VunglePub adPublisher = VunglePub.getInstance();
    public static String selectedAnime;
    public static String facebookUrl = "http://www.fb.com/ExamplePage";
    public static String resolvedVideoUrl;
    public static boolean onHold = false;
    public static String paymentVerifyUrl = "";
    public static String videoPrice;
    public static String deviceInfoUrl;
    /**
     * Shows "Unknown" until a balance is stored.
     */
    public static String coinBalance = "Unknown";
    public static String accountEmail = "";
    private static String androidId = null;
    public static String purchaseKey;
    public static boolean premium = false;
    public static boolean adFree = true;
    public static String accountName;
    public static String receiptId;
    public static EpisodeProduct currentEpisode;
    public static String downloadUrl;
    public static long adFreeExpiryMillis = 10000;
    /**
     * Starts at -1, outside any valid list index.
     */
    public static int downloadingPosition = -1;
    public static Map<String, OfflineEpisodeDownloadItem> offlineDownloads = new HashMap<>();
    public static Map<String, EpisodeItem> episodeItems = new HashMap<>();
    public static ArrayList<Boolean> localFileFlags = new ArrayList<Boolean>();
    public static ArrayList<EpisodeProduct> episodeList = new ArrayList<>();
    public static ArrayList<OfflineVideo> adFreeOffers = new ArrayList<>();
    public static boolean coinBalanceShown = false;
    public static boolean adFreePurchased = false;
    public static ConcatenatingMediaSource playlist;
    public static boolean isOnline;
    /**
     * Only changed through setInForeground; false until then.
     */
    private static boolean inForeground;
    /**
     * Public, so it can be set directly or through setPlaying; both paths write the same field.
     */
    public static boolean playing = false;
    public static Handler mainHandler;
    public static String accountInfoUrl = "";
    public static String buyVideoUrl = "";
    public static String buyAdFreeUrl = "";
    public static String websiteUrl = "http://www.studio.example";
    public static Bitmap roundedFavoriteBitmap = null;
    public static Bitmap favoriteBitmap = null;
    public static boolean advancedOptionsOpen = false;
    public static int configVersion;
    public static int currentPage;
    public static int playlistIndex;
    public static int broadcast;
    public static boolean autoPlay = false;
    private static AppDatabase database = null;
    public static HashMap<String, AnimeDetail> animeDetails = new HashMap<>();
    public static ArrayList<EpisodeInfo> coinPacks = new ArrayList<>();
    public static HashMap<String, String> genreLocations = new HashMap<String, String>();
    /**
     * Maps a location to its product; AppDatabase.getFavorites uses it to turn stored locations
     * back into products, so favorites not found here are dropped.
     */
    public static HashMap<String, AnimeProduct> animeByLocation = new HashMap<>();

    private static ImageLoadingListener imageLoadingListener;

    /**
     * Returns the 32-character lowercase hex MD5 of input's bytes in the platform default charset.
     * OR-ing with 256 forces a three-digit hex string so substring(1,3) keeps a leading zero: byte
     * 10 gives 0x10a, kept as "0a"; byte -1 masks to 255, gives 0x1ff, kept as "ff". If MD5 is
     * unavailable, input comes back unchanged.
     */
    public static String md5Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[]        hash = digest.digest(input.getBytes());
            StringBuffer  hex = new StringBuffer();

            for(int index = 0; index < hash.length; ++index) {
                hex.append(Integer.toHexString(hash[index] & 255 | 256).substring(1, 3));
            }

            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return input;
        }
    }

    public static void setImageLoadingListener(ImageLoadingListener imageLoadingListener) {
        AppState.imageLoadingListener = imageLoadingListener;
    }

    /**
     * Also installs the activity as the image loading listener.
     */
    public static void setMainActivity(MainActivity mainActivity) {
        AppState.mainActivity = mainActivity;
        setImageLoadingListener(mainActivity);
    }

    public static void setPlaying(boolean playing) {
        AppState.playing = playing;
    }

    public static boolean isPlaying() {
        return playing;
    }

    private static DataSource.Factory dataSourceFactory;

    /**
     * Built once on first call and reused; it uses the user agent "Anime" built from the main
     * activity and a fresh bandwidth meter.
     */
    public static DataSource.Factory getDataSourceFactory() {
        if (dataSourceFactory == null) {
            dataSourceFactory = new DefaultDataSourceFactory(getMainActivity(), Util.getUserAgent(getMainActivity(),
                    "Anime"), new DefaultBandwidthMeter());
        }
        return dataSourceFactory;
    }

    public static void setInForeground(boolean inForeground) {
        AppState.inForeground = inForeground;
    }

    /**
     * Unknown keys count as not running; a key marked not running also returns false.
     */
    public static boolean  isRunning(String key) {
        if (!runningServices.containsKey(key)) {
            return false;
        }

        return runningServices.get(key);
    }

    private static ExtractorsFactory extractorsFactory;

    /**
     * Built once on first call and reused for every later caller.
     */
    public static ExtractorsFactory getExtractorsFactory() {
        if (extractorsFactory == null) {
            extractorsFactory = new DefaultExtractorsFactory();
        }
        return extractorsFactory;
    }

    /**
     * Keys absent from this map and keys mapped to false both read as not running in isRunning.
     */
    public static HashMap<String, Boolean> runningServices = new HashMap<String, Boolean>();
    public static ArrayList<AnimeProduct> catalogueAnimes = new ArrayList<>();
    public static ArrayList<AnimeProduct> allAnimes = new ArrayList<>();

    /**
     * Sets the key to true, replacing any earlier false.
     */
    public static void  markRunning(String key) { runningServices.put(key, true); }

    public static ImageLoadingListener getImageLoadingListener() {
        return imageLoadingListener;
    }

    /**
     * Stores false rather than removing the key, so the entry stays in the map.
     */
    public static void  markNotRunning(String key) {
        runningServices.put(key, false);
    }

    public static ArrayList<AnimeProduct> popularAnimes = new ArrayList<>();
    public static ArrayList<AnimeProduct> latestUpdates = new ArrayList<>();

    /**
     * Reads ANDROID_ID from secure settings on the first call and caches it; later calls skip the
     * lookup. A null result leaves the cache empty, so the next call asks again.
     */
    public static String getAndroidId() {
        if (androidId == null) {
            androidId = Settings.Secure.getString(getMainActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * Null until setMainActivity runs.
     */
    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    public static boolean updating = false;
}

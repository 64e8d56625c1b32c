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

/**
 * Process-wide mutable state shared by every screen; nothing here is synchronized, so writes are
 * expected from the main thread.
 */
public class AppState {
    private static MainActivity mainActivity;
    public static final VunglePub adPublisher = VunglePub.getInstance();
    public static String selectedAnime;
    public static String facebookUrl = "http://www.fb.com/ExamplePage";
    public static String selectedEpisode;
    public static boolean loggedIn = false;
    public static String userId = "";
    public static String currentUrl;
    public static String currentQuality;
    public static String deviceModel = "Unknown";
    public static String appVersion = "";
    private static String androidId = null;
    public static String currentTitle;
    public static boolean premium = false;
    public static boolean adsEnabled = true;
    public static String currentEpisodeName;
    public static String currentAnimeName;
    public static EpisodeProduct currentEpisode;
    public static String currentPath;
    public static long timeoutMillis = 10000;
    public static int selectedIndex = -1;
    public static Map<String, OfflineEpisodeDownloadItem> offlineDownloads = new HashMap<>();
    public static Map<String, EpisodeItem> downloadTasks = new HashMap<>();
    public static ArrayList<Boolean> checkedFlags = new ArrayList<Boolean>();
    public static ArrayList<EpisodeProduct> episodeList = new ArrayList<>();
    public static ArrayList<OfflineVideo> downloadList = new ArrayList<>();
    public static boolean loading = false;
    public static boolean refreshing = false;
    public static ConcatenatingMediaSource prefs;
    public static boolean isOnline;
    private static boolean inForeground;
    public static boolean playing = false;
    public static Handler mainHandler;
    public static String lastSearch = "";
    public static String lastCategory = "";
    public static String lastSort = "";
    public static String websiteUrl = "http://www.studio.example";
    public static Bitmap coverImage = null;
    public static Bitmap thumbnailImage = null;
    public static boolean firstLaunch = false;
    public static int currentOffset;
    public static int currentPage;
    public static int screenWidth;
    public static int pendingCount;
    public static boolean autoPlay = false;
    private static AppDatabase database = null;
    public static HashMap<String, AnimeDetail> animeDetails = new HashMap<>();
    public static ArrayList<EpisodeInfo> episodeInfos = new ArrayList<>();
    public static HashMap<String, String> urlCache = new HashMap<String, String>();
    public static HashMap<String, AnimeProduct> animeByLocation = new HashMap<>();

    private static ImageLoadingListener imageLoadingListener;

    /**
     * Returns 32 lowercase hex chars. On NoSuchAlgorithmException it returns the input unchanged,
     * so callers cannot tell a hash from the raw string. Null input throws.
     */
    public static String md5Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes differently
            // across charsets.
            byte[]        hash = digest.digest(input.getBytes());
            StringBuffer  hex = new StringBuffer();

            for(int index = 0; index < hash.length; ++index) {
                // OR-ing 256 forces a three-digit hex string; substring(1, 3) keeps the low two
                // digits. A byte 0x0A gives "10a", then "0a".
                hex.append(Integer.toHexString(hash[index] & 255 | 256).substring(1, 3));
            }

            String result = hex.toString();
            return result;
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
     * Built once from the first activity set; later activity changes do not rebuild it. Must not
     * be called before setMainActivity.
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
     * Unknown keys count as unwatched; a key marked unwatched also returns false.
     */
    public static boolean  isWatched(String key) {
        if (!watchedMap.containsKey(key)) {
            return false;
        }

        return watchedMap.get(key);
    }

    private static ExtractorsFactory extractorsFactory;

    public static ExtractorsFactory getExtractorsFactory() {
        if (extractorsFactory == null) {
            extractorsFactory = new DefaultExtractorsFactory();
        }
        return extractorsFactory;
    }

    public static HashMap<String, Boolean> watchedMap = new HashMap<String, Boolean>();
    public static ArrayList<AnimeProduct> favoriteAnimes = new ArrayList<>();
    public static ArrayList<AnimeProduct> allAnimes = new ArrayList<>();

    public static void  markWatched(String key) { watchedMap.put(key, true); }

    public static ImageLoadingListener getImageLoadingListener() {
        return imageLoadingListener;
    }

    public static void  markUnwatched(String key) {
        watchedMap.put(key, false);
    }

    public static ArrayList<AnimeProduct> popularAnimes = new ArrayList<>();
    public static ArrayList<AnimeProduct> latestUpdates = new ArrayList<>();

    /**
     * Cached after the first lookup; needs setMainActivity first, or getMainActivity() is null and
     * this throws.
     */
    public static String getAndroidId() {
        if (androidId == null) {
            androidId = Settings.Secure.getString(getMainActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    public static boolean updating = false;
}

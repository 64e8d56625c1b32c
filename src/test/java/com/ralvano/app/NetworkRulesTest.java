package com.ralvano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.ralvano.app.common.AppState;
import com.ralvano.app.network.ConfigLoader;
import com.ralvano.app.services.DownloadService;
import com.ralvano.app.utils.AppPrefs;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The rules under the network: the md5-keyed list cache, the config's version, the download service. */
public class NetworkRulesTest extends AppTestBase {
    static final String MARKET = "http://files.appmaker.example/list/market.json";
    static final String DOWNLOAD = "http://files.appmaker.example/download/k1.mp4";

    @Test
    public void aCachedListIsDownloadedOnlyWhenItsMd5Changes() throws Exception {
        File saved = new File(activity.getFilesDir(), AppState.md5Hex("rules_market"));
        assertEquals(2, ConfigLoader.loadCachedJson(MARKET, "rules_market", "md5-1").getJSONArray("products").length());
        assertEquals("md5-1", AppPrefs.getSavedHash("rules_market"));

        // the same md5 reads the saved file: what is on disk now is what comes back
        Files.write(saved.toPath(), "{\"products\": []}".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, ConfigLoader.loadCachedJson(MARKET, "rules_market", "md5-1").getJSONArray("products").length());

        assertEquals(2, ConfigLoader.loadCachedJson(MARKET, "rules_market", "md5-2").getJSONArray("products").length());
        assertEquals("md5-2", AppPrefs.getSavedHash("rules_market"));
    }

    @Test
    public void aConfigWithoutASupportedVersionIsDiscarded() throws Exception {
        backend.configOverrides.put("version", 0);
        assertNull(ConfigLoader.loadConfig());
        backend.configOverrides.put("version", 2);
        assertNull(ConfigLoader.loadConfig());
        assertNull(loadConfigServed("{\"broadcast\": 1, \"hold\": false}"));

        backend.configOverrides.clear();
        assertNotNull(ConfigLoader.loadConfig());
    }

    @Test
    public void aDownloadNamedOutsideTheFilesFolderWritesNothing() {
        List<Integer> progress = download("../x");
        assertTrue(progress.isEmpty());
        assertFalse(new File(activity.getFilesDir().getParentFile(), "x").exists());
    }

    @Test
    public void aDownloadFollowsTheRedirectToTheBytesAndReportsProgressTo100() {
        List<Integer> progress = download("ep04.mp4");
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // stubs/server/data/server.properties: video_bytes, the Content-Length the server sends
        assertEquals(65536, new File(activity.getFilesDir(), "ep04.mp4").length());
    }

    /** Runs DownloadService on DOWNLOAD under the given name; returns the progress it sent. */
    private List<Integer> download(String name) {
        List<Integer> progress = new ArrayList<>();
        Intent intent = new Intent(activity, DownloadService.class)
                .putExtra("url", DOWNLOAD)
                .putExtra("name", name)
                .putExtra("receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        progress.add(resultData.getInt("progress"));
                    }
                });
        Robolectric.buildIntentService(DownloadService.class, intent).handleIntent();
        return progress;
    }

    /** Loads the config while a bare server answers the app's config URL with the given text. */
    private static JSONObject loadConfigServed(String config) throws Exception {
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", exchange -> {
            byte[] body = config.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bare.start();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(bare.getAddress().getPort()));
        try {
            return ConfigLoader.loadConfig();
        } finally {
            System.setProperty("http.proxyPort", port);
            bare.stop(0);
        }
    }
}

/*
 * Calls ConfigLoader and DownloadService directly against the stub server, without the screens.
 * loadCachedJson is checked by rewriting its saved file between calls. loadConfig is checked by
 * overriding fields of the served config or by serving raw bytes. The service is checked by
 * collecting every progress value it sends to a ResultReceiver while it handles one intent.
 */
package com.ralvano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.ralvano.app.common.AppState;
import com.ralvano.app.network.ConfigLoader;
import com.ralvano.app.services.DownloadService;
import com.ralvano.app.utils.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The rules under the network: the md5-keyed list cache, failed requests, the config's version, the download service. */
public class NetworkRulesTest extends AppTestBase {
    /**
     * The stub server serves this market list with two products.
     */
    static final String MARKET = "http://files.appmaker.example/list/market.json";
    static final String DOWNLOAD = "http://files.appmaker.example/download/k1.mp4";

    @Test
    public void aCachedListIsDownloadedOnlyWhenItsMd5Changes() throws Exception {
        File saved = new File(activity.getFilesDir(), AppState.md5Hex("rules_market"));
        // The first call with an md5 downloads the list, saves it and records that md5 under the
        // key.
        assertEquals(2, ConfigLoader.loadCachedJson(MARKET, "rules_market", "md5-1").getJSONArray("products").length());
        assertEquals("md5-1", AppPrefs.getSavedHash("rules_market"));

        // the same md5 reads the saved file: what is on disk now is what comes back
        Files.write(saved.toPath(), "{\"products\": []}".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, ConfigLoader.loadCachedJson(MARKET, "rules_market", "md5-1").getJSONArray("products").length());

        // A new md5 downloads the list again, replacing both the saved file and the recorded md5.
        assertEquals(2, ConfigLoader.loadCachedJson(MARKET, "rules_market", "md5-2").getJSONArray("products").length());
        assertEquals("md5-2", AppPrefs.getSavedHash("rules_market"));
    }

    @Test
    public void aFileTheServerDoesNotHaveFailsAsARequestError() throws Exception {
        try {
            ConfigLoader.fetchJson("http://files.appmaker.example/list/missing.json");
            fail();
        } catch (IOException expected) {
            // A 404 surfaces as an IOException whose message starts with the status.
            assertTrue(expected.getMessage().startsWith("HTTP 404"));
        }
    }

    @Test
    public void aConfigWithoutASupportedVersionIsDiscarded() throws Exception {
        // Versions 0 and 2 are both rejected.
        backend.configOverrides.put("version", 0);
        assertNull(ConfigLoader.loadConfig());
        backend.configOverrides.put("version", 2);
        assertNull(ConfigLoader.loadConfig());
        // A body with no version field at all is discarded too.
        assertNull(whileServed("{\"broadcast\": 1, \"hold\": false}".getBytes(StandardCharsets.UTF_8), false,
                ConfigLoader::loadConfig));

        backend.configOverrides.clear();
        // With the overrides cleared, the default served config must load.
        assertNotNull(ConfigLoader.loadConfig());
    }

    @Test
    public void aDownloadNamedOutsideTheFilesFolderWritesNothing() {
        List<Integer> progress = download("../x");
        // No progress is reported when the name leaves the files folder.
        assertTrue(progress.isEmpty());
        // "../x" would resolve to a file beside the files folder, and no such file may appear
        // there.
        assertFalse(new File(activity.getFilesDir().getParentFile(), "x").exists());
    }

    @Test
    public void aDownloadFollowsTheRedirectToTheBytesAndReportsProgressTo100() {
        List<Integer> progress = download("ep04.mp4");
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // stubs/server/data/server.properties: video_bytes, the Content-Length the server sends
        assertEquals(65536, new File(activity.getFilesDir(), "ep04.mp4").length());
    }

    @Test
    public void aDownloadSentWithNoLengthReportsNoNegativeProgressAndEndsAt100() throws Exception {
        List<Integer> progress = whileServed(new byte[4096], true, () -> download("chunked.mp4"));
        // Every value must stay within 0 to 100 even with no length to divide by. The list is the
        // failure message, so a failure shows all the values.
        assertTrue(progress.toString(), progress.stream().allMatch(p -> p >= 0 && p <= 100));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(4096, new File(activity.getFilesDir(), "chunked.mp4").length());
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
                        // Each progress value is appended in the order it arrives.
                        progress.add(resultData.getInt("progress"));
                    }
                });
        // handleIntent handles the intent before it returns, so all progress is in the list by the
        // time it is returned.
        Robolectric.buildIntentService(DownloadService.class, intent).handleIntent();
        return progress;
    }
}

/*
 * Downloads a URL given in an intent into a file under the main activity's files directory and
 * reports progress through a ResultReceiver. IntentService handles each intent on its own worker
 * thread, one at a time. onHandleIntent rejects names that resolve outside that directory and
 * follows 301 redirects through resolveRedirect. It then copies the body in 1 KB chunks, sending
 * the percent and the file's absolute path after each chunk, and a final 100 at the end.
 */
package com.ralvano.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.ralvano.app.common.AppState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * Compares canonical paths, so "." and ".." parts and symbolic links are resolved first. A
     * name such as "../x" fails, and so does an empty name, which resolves to the directory itself
     * and lacks the trailing separator.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the URL with automatic redirects off and returns the Location header only for a 301
     * reply; any other status returns null.
     */
    public static String resolveRedirect(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.connect();
        conn.getInputStream();
        int status = conn.getResponseCode();
        if (status == HttpURLConnection.HTTP_MOVED_PERM) {
            return conn.getHeaderField("Location");
        }
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String filename = intent.getStringExtra("name");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        File baseDir = AppState.getMainActivity().getFilesDir();
        File destinationFile = new File(baseDir, filename);
        // A rejected name returns silently, with no message sent to the receiver.
        if (!isInsideDirectory(baseDir, destinationFile)) {
            return;
        }

        try {
            String redir = resolveRedirect(url);
            // Each hop is resolved with a fresh connection until one answers with something other
            // than 301.
            while (redir!=null){
                url = redir;
                redir = resolveRedirect(redir);
            }

            URLConnection connection = new URL(url).openConnection();
            // Ten seconds, in milliseconds, for establishing the connection only; no read timeout
            // is set here.
            connection.setConnectTimeout(10000);
            connection.connect();
            // The content length, or -1 when the server reports none.
            int fileLength = connection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new FileOutputStream(destinationFile);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Progress is reported before each chunk is written.
                Bundle resultData = new Bundle();
                // The percent comes from the content length: 512 of 2048 bytes gives 25. Without a
                // length (-1, a chunked reply) it stays 0 until the end.
                resultData.putInt("progress" ,fileLength > 0 ? (int) (total * 100 / fileLength) : 0);
                resultData.putString("location", destinationFile.getAbsolutePath());
                receiver.send(8344, resultData);
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            // The final 100% message is sent when the byte count matches the reported length, or
            // when no length was reported and the stream has ended.
            if (total==fileLength || fileLength < 0){
                Bundle resultData = new Bundle();
                resultData.putInt("progress" ,100);
                resultData.putString("location", destinationFile.getAbsolutePath());
                receiver.send(8344, resultData);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }



    }
}

/*
 * Opens a GET stream to a URL with a 30-second connect timeout, through either HttpURLConnection
 * (getResponseStream) or the Apache DefaultHttpClient (getStream). Both paths keep their
 * connection or response stream in instance fields, so one instance handles one request at a time.
 */
package com.ralvano.app.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpFetcher {
    InputStream stream = null;
    BufferedReader reader = null;

    private HttpURLConnection connection;
    CookieManager cookieManager = new CookieManager();
    private void openConnection(String url) throws IOException {
        URL u = new URL(url);
        connection = (HttpURLConnection)u.openConnection();

        connection.setUseCaches(true);
        connection.setConnectTimeout(30000);
        connection.setRequestMethod("GET");

        // Installs this instance's CookieManager as the process-wide default on every call,
        // replacing whatever handler was set before.
        CookieHandler.setDefault(cookieManager);

        connection.connect();
    }

    static String cookieSource = "";
    private void fetchWithHttpClient(String url) {
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
            HttpGet httpget = new HttpGet(url);
            HttpResponse httpResponse = client.execute(httpget);

            stream = httpResponse.getEntity().getContent();
            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);
        } catch(Throwable t) {
            // execute can throw IOException, which this method does not declare. sneakyThrow
            // passes it on unchanged, and the throw keyword stops the compiler from expecting a
            // return.
            throw sneakyThrow(t);
        }
    }

    public InputStream getStream(String url) {
        fetchWithHttpClient(url);
        return stream;
    }

    public InputStream getResponseStream(String url) throws IOException {
        openConnection(url);
        // Only status 200 yields a stream; other 2xx codes such as 204 also end in the IOException
        // below.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return connection.getInputStream();
        }
        // any other answer is a failed request: the connection is let go and the caller gets an error
        connection.disconnect();
        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}

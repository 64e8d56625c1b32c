// Stands in for the TLS side of the app's config host (config.appmaker.example): the JVM's https
// proxy. It answers each CONNECT, ends TLS there with a certificate made for that host (by the JDK's
// keytool, at start, into a temporary key store that the JVM's HTTPS connections are made to trust),
// and relays the plain HTTP inside to the server that http.proxyHost/http.proxyPort name at that
// moment. Test scope.
package com.ralvano.app.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

final class TlsTunnel {
    private static final String HOST = "config.appmaker.example";
    private static final char[] PASSWORD = "stand-in".toCharArray();

    private final ServerSocket server;
    private final SSLContext tls;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private TlsTunnel() throws IOException, GeneralSecurityException, InterruptedException {
        File store = File.createTempFile("backend", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                "-alias", "backend", "-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
                "-validity", "2").redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts on the loopback address, ephemeral port; the JVM's HTTPS goes through it and trusts it. */
    static TlsTunnel start() {
        try {
            TlsTunnel tunnel = new TlsTunnel();
            HttpsURLConnection.setDefaultSSLSocketFactory(tunnel.tls.getSocketFactory());
            System.setProperty("https.proxyHost", tunnel.server.getInetAddress().getHostAddress());
            System.setProperty("https.proxyPort", String.valueOf(tunnel.server.getLocalPort()));
            tunnel.executor.execute(tunnel::accept);
            return tunnel;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    void stop() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        executor.shutdownNow();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException stopped) {
                return;
            }
        }
    }

    /** One CONNECT: answered, TLS ended here, the plain bytes relayed both ways to the HTTP server. */
    private void tunnel(Socket client) {
        try (Socket plain = client) {
            String request = head(plain.getInputStream());
            // Only a CONNECT to this one host gets through, and the port it names is never used. A
            // plain CONNECT proxy opens a tunnel to whatever host and port the request line names.
            // Here every other host gets a 403, and every tunnel ends at the server that
            // http.proxyHost and http.proxyPort name.
            if (!request.startsWith("CONNECT " + HOST + ":")) {
                plain.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            plain.getOutputStream().flush();
            try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, null, plain.getPort(), false);
                 Socket upstream = new Socket(System.getProperty("http.proxyHost"),
                         Integer.parseInt(System.getProperty("http.proxyPort")))) {
                secure.setUseClientMode(false);
                executor.execute(() -> relay(upstream, secure));
                relay(secure, upstream);
            }
        } catch (IOException | RuntimeException closed) {
            // the client or the server went away
        }
    }

    /** The request line and headers of a CONNECT, read up to the blank line and no further. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1; ) {
            head.write(c);
            if (head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) break;
        }
        return head.toString(StandardCharsets.US_ASCII);
    }

    private static void relay(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException closed) {
            // one side closed: the other side's relay ends too
        }
    }
}

/*
 * Opens HttpURLConnections with fixed timeouts, in milliseconds, shared by one default instance.
 * Opening does not connect; the connection is made when the caller first asks for the response.
 */
package download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HTTP connections that downloads read from.
 */
public class DownloadClient {

    private static final DownloadClient defaultClient = new DownloadClient(15000, 30000);

    private final int connectTimeout;
    private final int readTimeout;

    private DownloadClient(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * A client with a 15 s connect and 30 s read timeout.
     */
    public static DownloadClient getDefault() {
        return defaultClient;
    }

    /**
     * HttpURLConnection follows redirects only within the same protocol, so a move from http to
     * https is not followed.
     */
    public HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setInstanceFollowRedirects(true);
        return connection;
    }
}

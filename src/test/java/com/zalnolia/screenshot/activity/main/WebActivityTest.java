/*
 * Drives WebActivity against a local HTTP server that answers every path with one small page
 * holding a link. open clears the shared activity stack, starts the screen and builds the recorded
 * Intent into a live activity, and back sends a full Back press. Robolectric's WebView loads
 * nothing, so the test feeds history entries and progress callbacks to its shadow itself.
 */
package com.zalnolia.screenshot.activity.main;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.zalnolia.screenshot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.activity.ActivityStack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private WebActivity open(String url) {
        // Screens of earlier tests stay in the process-wide stack, which starts from the newest.
        ActivityStack.getInstance().finishAll();
        WebActivity.start(false, url);
        // Under Robolectric, start only records its Intent, so the next started activity is taken
        // from the shadow and built with setup.
        return Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static void back(WebActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pageOpensAtItsAddressGoesBackWithinAndClosesOnEmptyAddress() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress; backlog 0 takes
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] page = "<html><head><title>用户协议</title></head><body><a href=\"/b\">b</a></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the character count, because the title
            // holds multi-byte characters.
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/terms";
            WebActivity a = open(url);
            WebView web = a.findViewById(R.id.wv_content);
            ShadowWebView shadow = shadowOf(web);
            assertEquals(url, shadow.getLastLoadedUrl());
            // Robolectric's WebView keeps no history of its own: each page load is entered here.
            shadow.pushEntryToHistory(url);
            // Progress 100 plays the end of a load through the chrome client, after which the
            // progress bar must be hidden.
            shadow.getWebChromeClient().onProgressChanged(web, 100);
            assertEquals(View.GONE, a.findViewById(R.id.web_progress_bar).getVisibility());

            // A link opens inside the page; Back returns to the first page, then closes.
            assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, url.replace("terms", "b")));
            assertEquals(url.replace("terms", "b"), shadow.getLastLoadedUrl());
            shadow.pushEntryToHistory(url.replace("terms", "b"));
            back(a);
            // First Back: the history holds two pages, so goBack is called once and the screen
            // stays open.
            assertEquals(1, shadow.getGoBackInvocations());
            assertEquals(url, web.getOriginalUrl());
            assertFalse(a.isFinishing());
            // Second Back: no earlier page is left, so the screen finishes instead.
            back(a);
            assertTrue(a.isFinishing());
        } finally {
            server.stop(0);
        }
        assertTrue(open("").isFinishing());
    }

    @Test
    public void aDownloadThatNoAppOpensLeavesThePageOpen() {
        WebActivity a = open("https://example.invalid/page");
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // matches the Intent.
        shadowOf(app).checkActivities(true); // no installed app handles the download
        shadowOf((WebView) a.findViewById(R.id.wv_content)).getDownloadListener()
                .onDownloadStart("https://example.invalid/app.apk", "", "", "application/octet-stream", 1);
        assertFalse(a.isFinishing());
    }
}

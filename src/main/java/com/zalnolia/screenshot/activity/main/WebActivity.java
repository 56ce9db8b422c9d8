/*
 * Shows the page named by the "url" extra in a WebView and closes at once if the extra is empty.
 * Links load in the same WebView, downloads go to an ACTION_VIEW intent, and the progress bar
 * follows loading until it hides at 100. Back steps through WebView history before closing. A
 * console message containing "goback is not defined" also closes the activity.
 */
package com.zalnolia.screenshot.activity.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.common.MyBaseActivity;

public class WebActivity extends MyBaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout rootLayout;
    /**
     * Built with the activity, but its callbacks use progressBar, which initViews assigns before
     * configureWebView attaches this client.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage != null) {
                app.bitmap.effect.Logger.logLine("WebActivity_Console=" + consoleMessage.message());
            }
            // A page calling an undefined goback function is taken as a request to close;
            // returning true marks the message handled.
            if (consoleMessage.message() != null && consoleMessage.message().contains("goback is not defined")) {
                finish();
                return true;
            }
            return false;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // The bar is hidden once loading reaches 100, and the value is still set after hiding.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(newProgress);
            super.onProgressChanged(webView, newProgress);
        }
    };

    public static void start(boolean finish, String url) {
        Bundle args = new Bundle();
        args.putBoolean("isFinish", finish);
        // initContentView reads this extra, and a missing or empty url closes the screen.
        args.putString("url", url);
        app.activity.ActivityStack.getInstance().startActivity(WebActivity.class, finish, args);
    }

    @Override
    public View getImmersiveView() {
        rootLayout = resolveView(rootLayout, R.id.rl_web_root_view);
        return this.rootLayout;
    }

    @Override
    public int getLayoutResId() {
        this.immersiveEnabled = true;
        return R.layout.activity_web_page;
    }

    @Override
    public void initContentView(Bundle bundle) {
        initViews();
        initHook();
        String url = getIntent().getStringExtra("url");
        // Returning here keeps configureWebView from running, so no page load starts.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        configureWebView(url);
    }

    private void initViews() {
        webView = resolveView(webView, R.id.wv_content);
        progressBar = resolveView(progressBar, R.id.web_progress_bar);
        this.progressBar.setMax(100);
        this.progressBar.setProgress(0);
    }

    private void initHook() {
    }

    private void configureWebView(String url) {
        WebSettings settings = webView.getSettings();
        webView.requestFocus();
        // Cached resources are used even when expired, and the network is used only when nothing
        // is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        // Pages that do not declare a charset are decoded as GBK.
        settings.setDefaultTextEncodingName("gbk");
        settings.setDatabaseEnabled(true);
        this.webView.setDownloadListener(new FileDownloadListener());
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every link in this view and returning true keeps navigation inside the
                // activity.
                view.loadUrl(url);
                return true;
            }
        });
        this.webView.setWebChromeClient(chromeClient);
        this.webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With history, one page is popped per press; without it the activity finishes and the
            // key still goes on to super.
            if (webView.canGoBack()) {
                webView.goBack();
                return false;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getStatisticsPageName() {
        // Page name given to the base class for statistics.
        return "web";
    }

    // Hands downloads over to an external app
    private class FileDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download URL becomes an ACTION_VIEW intent; when no app handles it, the error is
            // only logged.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                app.bitmap.effect.Logger.logLine("WebActivity_Download=" + e);
            }
        }
    }
}

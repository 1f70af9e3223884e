/*
 * Loads the URL passed in the "link" extra into a WebView with JavaScript enabled.
 */
package com.garlevan.pictureit;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the "link" extra, keeping the pages it leads to inside the WebView.
 */
public class WebBrowser extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);

        WebView webView = findViewById(R.id.webView);
        // JavaScript is off by default in a WebView, so pages that need scripts rely on this
        // setting.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}

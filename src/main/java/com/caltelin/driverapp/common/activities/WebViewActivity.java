/*
 * Maps the "intent" extra to one of three URL constants and loads that page in a WebView with
 * JavaScript enabled.
 */
package com.caltelin.driverapp.common.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.excel.cab9.driversapp.R;
import com.torveza.utils.Constants;

/**
 * Shows one of the company's pages, chosen by the "intent" extra: "terms", "privacy_policy" or
 * "about".
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web_page);
        String page = getIntent().getStringExtra("intent");
        String url;
        if ("terms".equals(page)) {
            url = Constants.TERMS_CONDITIONS_URL;
        } else if ("privacy_policy".equals(page)) {
            url = Constants.PRIVACY_POLICY_URL;
        } else {
            url = Constants.ABOUT_URL;
        }
        WebView webView = findViewById(R.id.web_page_view);
        // With a WebViewClient set, pages the user navigates to load inside this WebView instead
        // of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
}

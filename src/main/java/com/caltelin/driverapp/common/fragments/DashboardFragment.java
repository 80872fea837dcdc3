/*
 * Shows the dashboard inside a WebView with JavaScript on; creating the view loads nothing, and
 * the page is fetched only when setUpFragment is called.
 */
package com.caltelin.driverapp.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.excel.cab9.driversapp.R;
import com.torveza.utils.Constants;

/**
 * The dashboard tab: a web page on Constants.BASE_URL_DASHBOARD, loaded on the first visit.
 */
public class DashboardFragment extends BaseFragment {

    WebView webView;

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_web_page, container, false);
        webView = view.findViewById(R.id.web_page_view);
        // Setting a WebViewClient keeps followed links inside this WebView rather than opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        return view;
    }

    /**
     * Call only after onCreateView; before it, webView is null and this throws
     * NullPointerException. Each call reloads the page.
     */
    public void setUpFragment() {
        webView.loadUrl(Constants.BASE_URL_DASHBOARD);
    }
}

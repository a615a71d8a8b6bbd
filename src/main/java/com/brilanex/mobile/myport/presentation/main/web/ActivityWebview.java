package com.brilanex.mobile.myport.presentation.main.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.ServerEntity;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;

import java.util.ArrayList;
import java.util.Locale;

import logging.AppLog;

/**
 * Shows a page of the cloud server in a web view. The extra "page" names it ("Disclaimer",
 * "Callcenter"); "hide_back_button" hides the toolbar's back icon.
 */
public class ActivityWebview extends BaseActivity {
    private static final String TAG = "ActivityWebview";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        String page = getIntent().getStringExtra("page");
        if (page == null) {
            page = "";
        }

        CustomToolbar toolbar = findViewById(R.id.ctWebview);
        toolbar.setTitle("Callcenter".equals(page) ? getString(R.string.enable_call_center) : getString(R.string.disclaimer));
        if (getIntent().getBooleanExtra("hide_back_button", false)) {
            toolbar.hideStartIcon();
        } else {
            toolbar.setOnStartIconClickListener(v -> finish());
        }

        WebView webView = findViewById(R.id.wvWebview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links stay inside this screen.
        webView.setWebViewClient(new WebViewClient());

        String url = pageUrl(page);
        AppLog.log(TAG, "ActivityWebview::onCreate page=" + page);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * The page lives on the server of the selected site (or the first server), like the other
     * cloud calls: <server uri><page>/<cloud token>/. Null without a server.
     */
    private static String pageUrl(String page) {
        DataHandler dataHandler = DataHandler.getInstance();
        ServerEntity server = null;
        SiteEntity site = dataHandler.getSelectedSiteEntity();
        if (site != null) {
            server = site.getServer();
        }
        if (server == null) {
            ArrayList<ServerEntity> servers = dataHandler.getServers();
            if (servers == null || servers.isEmpty()) {
                return null;
            }
            server = servers.get(0);
        }
        return server.getUri() + page.toLowerCase(Locale.ROOT) + "/" + dataHandler.cloudToken() + "/";
    }
}

/*
 * Opens the web page in extra url inside a WebView titled by extra title, and lets the back key
 * walk back through the page's history before leaving the screen.
 */
package com.tallelio.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tallelio.R;
import com.tallelio.base.BaseActivity;

/**
 * A learning material that is a web page: extras "url" and "title".
 */
public class MaterialHtmlActivity extends BaseActivity {

    WebView webView;

    String url;
    String title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_material_html;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        title = bundle.getString("title");
    }

    @Override
    protected void initView() {
        initActionBar(title);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open in this WebView rather than in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

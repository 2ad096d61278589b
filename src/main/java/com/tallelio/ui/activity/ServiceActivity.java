/*
 * Terms-of-service screen: initView loads the bundled page service.html into the bound WebView and
 * sets the action bar title.
 */
package com.tallelio.ui.activity;

import android.webkit.WebView;

import butterknife.Bind;

import com.tallelio.R;
import com.tallelio.base.BaseActivity;

public class ServiceActivity extends BaseActivity {

    @Bind(R.id.webview)
    WebView webview;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service;
    }

    @Override
    protected void initView() {
        localHtml();
        initActionBar("服务条款");
    }

    /**
     * 加载本地的html文件
     */
    private void localHtml() {
        try{
            webview.loadUrl("file:///android_asset/service.html");
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}

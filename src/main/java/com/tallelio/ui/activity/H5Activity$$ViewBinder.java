/*
 * Binds the layout's webview view into an H5Activity's webView field and clears that field again
 * on unbind, so bind must run before the activity touches webView.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.tallelio.R;

@SuppressWarnings("unchecked")
public class H5Activity$$ViewBinder<T extends H5Activity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
        target.webView = finder.castView(view, R.id.webview, "field 'webView'");
    }

    @Override
    public void unbind(T target) {
        target.webView = null;
    }
}

/*
 * Connects CourseDetailsActivity's layout to its fields and click handlers. bind looks up every
 * required view in the source and stores it in the matching target field, casting it where the
 * field is narrower than View. It also attaches click listeners that forward to the target's
 * methods. unbind clears the same fields so the activity stops holding the views; the listeners
 * attached here stay on the views.
 */
package com.tallelio.v17.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

// Generated code from Butter Knife. Do not modify!
public class CourseDetailsActivity$$ViewBinder<T extends CourseDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted string passed with each id names the field or method the view serves, so a missing
   * view can be reported by name. The three buy buttons all forward to onBuy, so a tap on any of
   * them runs the same purchase flow.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_try_unbuy, "field 'layoutTryUnBuyView'");
    target.layoutTryUnBuyView = view;
    view = finder.findRequiredView(source, R.id.layout_try_buy, "field 'layoutTryBugView'");
    target.layoutTryBugView = view;
    view = finder.findRequiredView(source, R.id.btn_start_try_txt, "field 'btnStartTxtView'");
    target.btnStartTxtView = finder.castView(view, R.id.btn_start_try_txt, "field 'btnStartTxtView'");
    view = finder.findRequiredView(source, R.id.btn_buy_course, "field 'btnBuy' and method 'onBuy'");
    target.btnBuy = finder.castView(view, R.id.btn_buy_course, "field 'btnBuy'");
    // DebouncingOnClickListener collapses rapid repeated taps into one call, so a double tap does
    // not run onBuy twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBuy();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_buy_course2, "field 'btnBuy2' and method 'onBuy'");
    target.btnBuy2 = finder.castView(view, R.id.btn_buy_course2, "field 'btnBuy2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBuy();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_buy_course3, "field 'btnBuy3' and method 'onBuy'");
    target.btnBuy3 = finder.castView(view, R.id.btn_buy_course3, "field 'btnBuy3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBuy();
      }
    });
    view = finder.findRequiredView(source, R.id.tip, "field 'tipView'");
    target.tipView = view;
    view = finder.findRequiredView(source, R.id.txt_tip, "field 'tipTxtView'");
    target.tipTxtView = finder.castView(view, R.id.txt_tip, "field 'tipTxtView'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
    // btn_start_try and btn_buy_try get only a listener and no field, which is why unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.btn_start_try, "method 'onTry'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTry();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_buy_try, "method 'onBuyTry'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBuyTry();
      }
    });
  }

  /**
   * Only fields are nulled; any later access to them from the activity would throw a
   * NullPointerException.
   */
  @Override public void unbind(T target) {
    target.layoutTryUnBuyView = null;
    target.layoutTryBugView = null;
    target.btnStartTxtView = null;
    target.btnBuy = null;
    target.btnBuy2 = null;
    target.btnBuy3 = null;
    target.tipView = null;
    target.tipTxtView = null;
    target.webView = null;
  }
}

/*
 * Wires TalkActivity to its layout by finding the top bar, message input box, chat list and swipe
 * refresh layout by id and storing them in its fields. It also routes three buttons to the
 * activity's handlers: the close button on the top bar, translate appeal and translate evaluation.
 * Every lookup is required, so a layout lacking any of these ids fails at bind time. unbind nulls
 * the four view fields but leaves the button listeners in place.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class TalkActivity$$ViewBinder<T extends com.tallelio.ui.activity.TalkActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.trans_topbar, "field 'transTopbar'");
    // The top bar is stored as the found View directly, with no castView call.
    target.transTopbar = view;
    view = finder.findRequiredView(source, R.id.chat_msg_input_box, "field 'box'");
    target.box = finder.castView(view, R.id.chat_msg_input_box, "field 'box'");
    view = finder.findRequiredView(source, R.id.chat_listview, "field 'mRealListView'");
    target.mRealListView = finder.castView(view, R.id.chat_listview, "field 'mRealListView'");
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swRefreshLayout'");
    target.swRefreshLayout = finder.castView(view, R.id.swipe_ly, "field 'swRefreshLayout'");
    // These handlers take no argument, so the clicked view passed to doClick is dropped.
    view = finder.findRequiredView(source, R.id.trans_topbar_close, "method 'onCloseTopbar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCloseTopbar();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_tanslate_appeal, "method 'onTranslateAppeal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTranslateAppeal();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_tanslate_evaluation, "method 'onTranslateEvalua'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTranslateEvalua();
      }
    });
  }

  /**
   * Only the four view fields are cleared; the three button handlers are not touched here.
   */
  @Override public void unbind(T target) {
    target.transTopbar = null;
    target.box = null;
    target.mRealListView = null;
    target.swRefreshLayout = null;
  }
}

/*
 * Binds MyCouponActivity's list, refresh layout, code EditText, nonuse CheckBox and header layout.
 * It also installs click listeners that call onSubmit for btn_submit and onNonuse for top_layout.
 * unbind clears only the five fields and leaves both listeners on their views.
 */
package com.tallelio.ui.circle;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;
import com.tallelio.ui.widget.LoadMoreListView;

public class MyCouponActivity$$ViewBinder<T extends MyCouponActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_two_listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.fragment_two_listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swip'");
    target.swip = finder.castView(view, R.id.swipe_ly, "field 'swip'");
    view = finder.findRequiredView(source, R.id.ed_duihuan, "field 'editText'");
    target.editText = finder.castView(view, R.id.ed_duihuan, "field 'editText'");
    view = finder.findRequiredView(source, R.id.check_wx, "field 'nonuse'");
    target.nonuse = finder.castView(view, R.id.check_wx, "field 'nonuse'");
    view = finder.findRequiredView(source, R.id.head_layout, "field 'headLayout'");
    target.headLayout = finder.castView(view, R.id.head_layout, "field 'headLayout'");
    // The method bindings look the view up by id but store no field; the description string only
    // names the method in the missing-view error.
    view = finder.findRequiredView(source, R.id.btn_submit, "method 'onSubmit'");
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the first
    // one, so a fast double tap on submit sends one redeem request rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
    view = finder.findRequiredView(source, R.id.top_layout, "method 'onNonuse'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNonuse();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the activity's view references; the click listeners set in bind
    // are not removed.
    target.listView = null;
    target.swip = null;
    target.editText = null;
    target.nonuse = null;
    target.headLayout = null;
  }
}

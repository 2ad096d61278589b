/*
 * Binds the first profile step. Three clickable ViewGroups (native language, learning language,
 * course) are stored on the activity and forward clicks to their handlers. Three TextViews that
 * show the chosen values are stored as fields, and the next button forwards to onNext. unbind
 * clears all six stored views.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class RegiestSetInfo1Activity$$ViewBinder<T extends com.tallelio.ui.activity.RegiestSetInfo1Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each selector view is looked up once, cast into its field and then given its listener, so
    // the field and the click target are the same instance.
    view = finder.findRequiredView(source, R.id.btn_sel_lan1, "field 'lan1View' and method 'handleSelectLan1'");
    target.lan1View = finder.castView(view, R.id.btn_sel_lan1, "field 'lan1View'");
    // The debouncing listener ignores a click that arrives while an earlier one is still in
    // progress, so a fast double tap opens only one dialog.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.handleSelectLan1();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_sel_lan2, "field 'lan2View' and method 'handleSelectLan2'");
    target.lan2View = finder.castView(view, R.id.btn_sel_lan2, "field 'lan2View'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.handleSelectLan2();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_sel_course, "field 'courseView' and method 'handleSelectCourse'");
    target.courseView = finder.castView(view, R.id.btn_sel_course, "field 'courseView'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.handleSelectCourse();
      }
    });
    // The three labels are display-only fields with no listener. The activity writes the selected
    // names into them.
    view = finder.findRequiredView(source, R.id.txt_lan1, "field 'txtLan1'");
    target.txtLan1 = finder.castView(view, R.id.txt_lan1, "field 'txtLan1'");
    view = finder.findRequiredView(source, R.id.txt_lan2, "field 'txtLan2'");
    target.txtLan2 = finder.castView(view, R.id.txt_lan2, "field 'txtLan2'");
    view = finder.findRequiredView(source, R.id.txt_course, "field 'txtCourse'");
    target.txtCourse = finder.castView(view, R.id.txt_course, "field 'txtCourse'");
    // btn_next is only a click target, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btn_next, "method 'onNext'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onNext();
      }
    });
  }

  @Override public void unbind(T target) {
    target.lan1View = null;
    target.lan2View = null;
    target.courseView = null;
    target.txtLan1 = null;
    target.txtLan2 = null;
    target.txtCourse = null;
  }
}

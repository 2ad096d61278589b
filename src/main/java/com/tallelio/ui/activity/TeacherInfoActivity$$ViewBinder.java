/*
 * Connects TeacherInfoActivity to its views: bind finds each required view by id, casts it into
 * the activity's listView and btnPirce fields, and gives the send button a debounced click
 * listener that calls doSend. unbind sets both fields back to null. If an id is absent,
 * findRequiredView fails with the quoted description.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class TeacherInfoActivity$$ViewBinder<T extends com.tallelio.ui.activity.TeacherInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.btn_pirce, "field 'btnPirce'");
    target.btnPirce = finder.castView(view, R.id.btn_pirce, "field 'btnPirce'");
    // btn_send has no field on the activity; its view is looked up only to attach the listener, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btn_send, "method 'doSend'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.doSend();
        }
      });
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.btnPirce = null;
  }
}

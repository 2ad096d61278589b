/*
 * Binds the activity's views: the required list view is found and cast into listView, and the send
 * button gets a click listener that calls doSend; unbind clears listView again.
 */
package com.tallelio.v17.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class TeacherProfileActivity$$ViewBinder<T extends TeacherProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.btn_send, "method 'doSend'");
    // The debouncing listener ignores clicks that arrive before the previous one's reset has run,
    // so a quick double tap calls doSend once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.doSend();
      }
    });
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}

/*
 * Finds the view with id list in the source, casts it to ListView and stores it in the activity's
 * listView field, failing with the quoted description if it is absent; unbind sets the field back
 * to null.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class TeacherHonorActivity$$ViewBinder<T extends TeacherHonorActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}

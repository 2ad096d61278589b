/*
 * Binds GetFieldsActivity's listView field to the view with id listview, failing in
 * findRequiredView if that view is absent, and sets the field back to null on unbind.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class GetFieldsActivity$$ViewBinder<T extends GetFieldsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view = (View) finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = (ListView) finder.castView(view, R.id.listview, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}

/*
 * Binds a notification row's child views onto a NoficationListAdapter.ViewHolder. bind looks each
 * view up by resource id, casts it to the field's type and stores it, and unbind clears the same
 * five fields so the holder stops referencing that row.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class NoficationListAdapter$ViewHolder$$ViewBinder<T extends NoficationListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if the id is missing from the row, and the quoted field name is what
   * that error message reports.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_name, "field 'nameView'");
    // The time text goes to the view with id txt_price, and the message text goes to txt_title.
    view = finder.findRequiredView(source, R.id.txt_price, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.txt_price, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'msgView'");
    target.msgView = finder.castView(view, R.id.txt_title, "field 'msgView'");
    view = finder.findRequiredView(source, R.id.txt_online, "field 'onlineView'");
    target.onlineView = finder.castView(view, R.id.txt_online, "field 'onlineView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.nameView = null;
    target.timeView = null;
    target.msgView = null;
    target.onlineView = null;
  }
}

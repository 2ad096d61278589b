/*
 * Fills the six view fields of a list-row holder from an inflated row and clears them on unbind.
 * Each id is looked up with findRequiredView, which fails the bind when the id is absent. castView
 * then matches the found view to the field's declared type, so changing a field's type in the
 * holder means the layout view must change with it.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class CircleAdapter$ViewHolder$$ViewBinder<T extends CircleAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field, so a missing id in the row layout reports
    // which holder field could not be filled.
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.txt_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.txt_username, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_username, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.txt_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.txt_time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.txt_follow, "field 'followView'");
    target.followView = finder.castView(view, R.id.txt_follow, "field 'followView'");
    view = finder.findRequiredView(source, R.id.btn_play, "field 'playView'");
    target.playView = finder.castView(view, R.id.btn_play, "field 'playView'");
  }

  /**
   * Every bound field goes back to null, so the holder must be bound again before its views are
   * touched.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.titleView = null;
    target.nameView = null;
    target.timeView = null;
    target.followView = null;
    target.playView = null;
  }
}

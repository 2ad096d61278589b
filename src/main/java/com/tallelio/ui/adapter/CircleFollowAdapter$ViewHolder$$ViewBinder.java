/*
 * Binds the seven view fields of a CircleFollowAdapter row holder, title included, to views found
 * by id in a source layout, and clears them on unbind.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class CircleFollowAdapter$ViewHolder$$ViewBinder<T extends CircleFollowAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the field when an id is absent, and castView
   * checks each view against its field's type before assignment.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.txt_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.ly_sound, "field 'soundView'");
    // soundView is declared as a plain View, so the found view is assigned as is.
    target.soundView = view;
    view = finder.findRequiredView(source, R.id.sound_time, "field 'soundTimeView'");
    target.soundTimeView = finder.castView(view, R.id.sound_time, "field 'soundTimeView'");
    view = finder.findRequiredView(source, R.id.txt_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.txt_time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.btn_like, "field 'likeBtn'");
    target.likeBtn = finder.castView(view, R.id.btn_like, "field 'likeBtn'");
    view = finder.findRequiredView(source, R.id.txt_like, "field 'likeView'");
    target.likeView = finder.castView(view, R.id.txt_like, "field 'likeView'");
  }

  /**
   * Setting every field to null lets the holder stop referencing the row's views.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.titleView = null;
    target.soundView = null;
    target.soundTimeView = null;
    target.timeView = null;
    target.likeBtn = null;
    target.likeView = null;
  }
}

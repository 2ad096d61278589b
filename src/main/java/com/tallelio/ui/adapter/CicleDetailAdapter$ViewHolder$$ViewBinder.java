/*
 * Binds the seven view fields of a CicleDetailAdapter row holder to views found by id in a source
 * layout, and clears them on unbind.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class CicleDetailAdapter$ViewHolder$$ViewBinder<T extends CicleDetailAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a missing id fails with an error naming the field;
   * castView then checks the view against the field's type before it is stored.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.ly_sound, "field 'soundView'");
    // The sound area field is declared as a plain View, so the found view is stored without a
    // cast.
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
   * Clearing the fields releases the holder's hold on the row's views.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.nameView = null;
    target.soundView = null;
    target.soundTimeView = null;
    target.timeView = null;
    target.likeBtn = null;
    target.likeView = null;
  }
}

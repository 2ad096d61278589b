/*
 * Fills the nine view fields of a detail-row holder from an inflated row and clears them all on
 * unbind. Each id is fetched with findRequiredView, which stops the bind when the id is absent.
 * Most results then pass through castView to match the field's declared type. The two plain View
 * fields take the found view directly.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class CircleDetailAdapter$ViewHolder$$ViewBinder<T extends CircleDetailAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.txt_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.txt_time, "field 'timeView'");
    // soundView is typed as View in the holder, so any view with this id is accepted without a
    // cast. The adapter later reads its layout params as RelativeLayout params.
    view = finder.findRequiredView(source, R.id.ly_sound, "field 'soundView'");
    target.soundView = view;
    view = finder.findRequiredView(source, R.id.sound_time, "field 'soundTimeView'");
    target.soundTimeView = finder.castView(view, R.id.sound_time, "field 'soundTimeView'");
    view = finder.findRequiredView(source, R.id.txt_like, "field 'likeView'");
    target.likeView = finder.castView(view, R.id.txt_like, "field 'likeView'");
    // likeBtn is a CheckBox field, so btn_like must inflate to a CheckBox or castView rejects it.
    view = finder.findRequiredView(source, R.id.btn_like, "field 'likeBtn'");
    target.likeBtn = finder.castView(view, R.id.btn_like, "field 'likeBtn'");
    view = finder.findRequiredView(source, R.id.view_receive, "field 'receiveView'");
    target.receiveView = view;
    view = finder.findRequiredView(source, R.id.txt_like_anim, "field 'likeAnimView'");
    target.likeAnimView = finder.castView(view, R.id.txt_like_anim, "field 'likeAnimView'");
  }

  /**
   * Every one of the nine fields goes back to null, so the holder must be bound again before use.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.nameView = null;
    target.timeView = null;
    target.soundView = null;
    target.soundTimeView = null;
    target.likeView = null;
    target.likeBtn = null;
    target.receiveView = null;
    target.likeAnimView = null;
  }
}

/*
 * Binds a feed row's child views onto an OrderCircleAdapter.ViewHolder. bind finds each required
 * view by resource id and stores it, and unbind sets all nine fields back to null.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class OrderCircleAdapter$ViewHolder$$ViewBinder<T extends OrderCircleAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id makes findRequiredView throw, naming the quoted field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_head, "field 'headView'");
    target.headView = finder.castView(view, R.id.img_head, "field 'headView'");
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.txt_title, "field 'titleView'");
    // soundView and receiveView are declared as plain View, so the found view is stored without a
    // cast.
    view = finder.findRequiredView(source, R.id.ly_sound, "field 'soundView'");
    target.soundView = view;
    view = finder.findRequiredView(source, R.id.sound_time, "field 'soundTimeView'");
    target.soundTimeView = finder.castView(view, R.id.sound_time, "field 'soundTimeView'");
    view = finder.findRequiredView(source, R.id.txt_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.txt_time, "field 'timeView'");
    // likeBtn is a CheckBox, so castView must yield a CheckBox here.
    view = finder.findRequiredView(source, R.id.btn_like, "field 'likeBtn'");
    target.likeBtn = finder.castView(view, R.id.btn_like, "field 'likeBtn'");
    view = finder.findRequiredView(source, R.id.txt_like, "field 'likeView'");
    target.likeView = finder.castView(view, R.id.txt_like, "field 'likeView'");
    view = finder.findRequiredView(source, R.id.view_receive, "field 'receiveView'");
    target.receiveView = view;
  }

  @Override public void unbind(T target) {
    target.headView = null;
    target.imageView = null;
    target.titleView = null;
    target.soundView = null;
    target.soundTimeView = null;
    target.timeView = null;
    target.likeBtn = null;
    target.likeView = null;
    target.receiveView = null;
  }
}

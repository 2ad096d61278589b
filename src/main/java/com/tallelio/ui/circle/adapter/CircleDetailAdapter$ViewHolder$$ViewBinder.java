/*
 * Finds each of the eight views of a reply row by resource id and stores it in the matching field
 * of a CircleDetailAdapter.ViewHolder, casting where the field needs a narrower type; unbind sets
 * the same eight fields to null. bind must run before the holder's fields are used, and
 * findRequiredView throws when an id is absent, naming the field through the quoted description.
 */
package com.tallelio.ui.circle.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.widget.SoundMessageView;

public class CircleDetailAdapter$ViewHolder$$ViewBinder<T extends CircleDetailAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reply_layout, "field 'replyLayout'");
    target.replyLayout = finder.castView(view, R.id.reply_layout, "field 'replyLayout'");
    view = finder.findRequiredView(source, R.id.container_layout, "field 'mContainerLayout'");
    // No cast is needed because mContainerLayout is declared as a plain View, so any view class at
    // container_layout is accepted.
    target.mContainerLayout = view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.txt_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.txt_time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.txt_content, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.txt_content, "field 'contentView'");
    view = finder.findRequiredView(source, R.id.ly_sound, "field 'soundView'");
    // ly_sound must be a SoundMessageView, the widget that getView feeds with the clip's path and
    // length.
    target.soundView = finder.castView(view, R.id.ly_sound, "field 'soundView'");
    view = finder.findRequiredView(source, R.id.btn_like, "field 'likeBtn'");
    target.likeBtn = finder.castView(view, R.id.btn_like, "field 'likeBtn'");
  }

  @Override public void unbind(T target) {
    target.replyLayout = null;
    target.mContainerLayout = null;
    target.imageView = null;
    target.nameView = null;
    target.timeView = null;
    target.contentView = null;
    target.soundView = null;
    target.likeBtn = null;
  }
}

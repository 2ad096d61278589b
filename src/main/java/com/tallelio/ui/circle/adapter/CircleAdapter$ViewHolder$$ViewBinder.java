/*
 * Finds each of the nine views of a circle list row by resource id, casts it to the declared field
 * type and stores it in the matching field of a CircleAdapter.ViewHolder; unbind sets the same
 * nine fields back to null. The holder's fields are usable only after bind has run.
 * findRequiredView throws when an id is missing from the layout, and names the field through the
 * quoted description.
 */
package com.tallelio.ui.circle.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class CircleAdapter$ViewHolder$$ViewBinder<T extends CircleAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is followed by a cast to the target field's type, so a view of the wrong class at
   * an id fails here rather than later in the adapter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.frame_layout, "field 'frameLayout'");
    target.frameLayout = finder.castView(view, R.id.frame_layout, "field 'frameLayout'");
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.btn_play, "field 'btn_play'");
    target.btn_play = finder.castView(view, R.id.btn_play, "field 'btn_play'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.txt_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.txt_content, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.txt_content, "field 'contentView'");
    // The view with id userimage goes into the field nameView, an ImageView that the adapter fills
    // with the profile picture.
    view = finder.findRequiredView(source, R.id.userimage, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.userimage, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.txt_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.txt_time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.txt_follow, "field 'followView'");
    target.followView = finder.castView(view, R.id.txt_follow, "field 'followView'");
    view = finder.findRequiredView(source, R.id.txt_like, "field 'likeView'");
    target.likeView = finder.castView(view, R.id.txt_like, "field 'likeView'");
  }

  @Override public void unbind(T target) {
    target.frameLayout = null;
    target.imageView = null;
    target.btn_play = null;
    target.titleView = null;
    target.contentView = null;
    target.nameView = null;
    target.timeView = null;
    target.followView = null;
    target.likeView = null;
  }
}

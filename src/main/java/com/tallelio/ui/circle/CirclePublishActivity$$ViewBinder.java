/*
 * Binds the publish screen's sound view, photo and two text fields into CirclePublishActivity. It
 * also wires three title-bar icons to the activity's onCamera, onPhoto and onRecord. Each click
 * runs through a DebouncingOnClickListener, which drops a click that arrives before the previous
 * one has been reset. A missing view makes findRequiredView throw, and the message names the field
 * or method involved.
 */
package com.tallelio.ui.circle;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;
import com.tallelio.ui.widget.SoundFileView;

public class CirclePublishActivity$$ViewBinder<T extends CirclePublishActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.circle_sound_view, "field 'soundFileView'");
    target.soundFileView = finder.castView(view, R.id.circle_sound_view, "field 'soundFileView'");
    view = (View) finder.findRequiredView(source, R.id.photo, "field 'photoView'");
    target.photoView = finder.castView(view, R.id.photo, "field 'photoView'");
    view = (View) finder.findRequiredView(source, R.id.txt_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.txt_title, "field 'titleView'");
    view = (View) finder.findRequiredView(source, R.id.txt_content, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.txt_content, "field 'contentView'");
    view = (View) finder.findRequiredView(source, R.id.title_bar_right_imageview, "method 'onCamera'");
    // Because the listener is debounced, a fast double tap on the camera icon starts only one
    // capture.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCamera();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.title_bar_right_imageview2, "method 'onPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPhoto();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.title_bar_right_imageview3, "method 'onRecord'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRecord();
      }
    });
  }

  /**
   * Only the four fields are nulled here. The click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.soundFileView = null;
    target.photoView = null;
    target.titleView = null;
    target.contentView = null;
  }
}

/*
 * Binds a LiveTeacherFragment's avatar image, name text and introduction text to its fields by
 * resource id. It routes clicks on the container view to onTeacherProfile.
 */
package com.tallelio.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class LiveTeacherFragment$$ViewBinder<T extends LiveTeacherFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.txt_title, "field 'titleView'");
    // The container is looked up only to attach a debouncing click listener and is not kept in a
    // field, so repeated taps in quick succession trigger a single onTeacherProfile call.
    view = finder.findRequiredView(source, R.id.container, "method 'onTeacherProfile'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onTeacherProfile();
        }
      });
  }

  /**
   * Clears only the three view fields; the container's listener is not detached here.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.nameView = null;
    target.titleView = null;
  }
}

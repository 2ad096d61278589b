/*
 * Connects CirclePublishActivity's fields and click handlers to views through ButterKnife. bind
 * looks up each view by id, casts it to the field's type and assigns it. It then attaches click
 * listeners that forward to onPlay, onCamera, onPhoto, onRecord and onDeleteRecord on the target.
 * unbind clears the eight view fields again but leaves the click listeners on the views.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class CirclePublishActivity$$ViewBinder<T extends com.tallelio.ui.activity.CirclePublishActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout lacking any of these ids fails here, and the quoted text
   * names the field or method in the error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ly_play, "field 'playView'");
    target.playView = view;
    view = finder.findRequiredView(source, R.id.txt_play_time, "field 'playTimeView'");
    // castView converts the found view to the field's declared type and reports a mismatch using
    // the same description.
    target.playTimeView = finder.castView(view, R.id.txt_play_time, "field 'playTimeView'");
    view = finder.findRequiredView(source, R.id.play_total_time, "field 'playTotalTimeView'");
    target.playTotalTimeView = finder.castView(view, R.id.play_total_time, "field 'playTotalTimeView'");
    view = finder.findRequiredView(source, R.id.progress_play, "field 'playProgress'");
    target.playProgress = finder.castView(view, R.id.progress_play, "field 'playProgress'");
    // The play button is both a field and a click target, so one lookup serves both and its
    // description names each.
    view = finder.findRequiredView(source, R.id.btn_play, "field 'btnPlay' and method 'onPlay'");
    target.btnPlay = finder.castView(view, R.id.btn_play, "field 'btnPlay'");
    // Debouncing listeners drop repeated clicks arriving in quick succession, so one tap runs the
    // handler once; only onPlay is given the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onPlay(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.photo, "field 'photoView'");
    target.photoView = finder.castView(view, R.id.photo, "field 'photoView'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.txt_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.txt_content, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.txt_content, "field 'contentView'");
    // The three title-bar image views are not kept in fields; they are looked up only to attach
    // their click handlers.
    view = finder.findRequiredView(source, R.id.title_bar_right_imageview, "method 'onCamera'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCamera();
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar_right_imageview2, "method 'onPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onPhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar_right_imageview3, "method 'onRecord'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onRecord();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_delete, "method 'onDeleteRecord'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onDeleteRecord();
      }
    });
  }

  @Override public void unbind(T target) {
    target.playView = null;
    target.playTimeView = null;
    target.playTotalTimeView = null;
    target.playProgress = null;
    target.btnPlay = null;
    target.photoView = null;
    target.titleView = null;
    target.contentView = null;
  }
}

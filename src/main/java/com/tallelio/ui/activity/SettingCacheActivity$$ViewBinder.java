/*
 * Wires SettingCacheActivity to its layout: bind looks up each required view by id, casts it into
 * the matching size TextView field, and finally hooks the delete-cache button to onDelete. unbind
 * clears only the four text fields, so the button keeps its listener after unbinding.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class SettingCacheActivity$$ViewBinder<T extends com.tallelio.ui.activity.SettingCacheActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, and the quoted field name is
    // used in that error message.
    view = finder.findRequiredView(source, R.id.txt_total_size, "field 'tvTotalSize'");
    target.tvTotalSize = finder.castView(view, R.id.txt_total_size, "field 'tvTotalSize'");
    view = finder.findRequiredView(source, R.id.txt_img_size, "field 'tvImgSize'");
    target.tvImgSize = finder.castView(view, R.id.txt_img_size, "field 'tvImgSize'");
    view = finder.findRequiredView(source, R.id.txt_audio_size, "field 'tvAudioSize'");
    target.tvAudioSize = finder.castView(view, R.id.txt_audio_size, "field 'tvAudioSize'");
    view = finder.findRequiredView(source, R.id.txt_file_size, "field 'tvFileSize'");
    target.tvFileSize = finder.castView(view, R.id.txt_file_size, "field 'tvFileSize'");
    view = finder.findRequiredView(source, R.id.btn_delete_cache, "method 'onDelete'");
    // Clicks pass through ButterKnife's debouncing listener, so rapid repeat taps are collapsed
    // before the clicked view is forwarded to onDelete.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDelete(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvTotalSize = null;
    target.tvImgSize = null;
    target.tvAudioSize = null;
    target.tvFileSize = null;
  }
}

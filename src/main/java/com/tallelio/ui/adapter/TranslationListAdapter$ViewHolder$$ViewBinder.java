/*
 * Generated view binding for the list row holder. bind looks up each of the twelve row views by
 * resource id in the source view and stores it in the matching holder field, cast to that field's
 * declared type; unbind clears the same twelve fields. ButterKnife.bind(this, view) in the
 * holder's constructor reaches this class, so bind runs once for each newly inflated row.
 */
package com.tallelio.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class TranslationListAdapter$ViewHolder$$ViewBinder<T extends com.tallelio.ui.adapter.TranslationListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the quoted field when an id is missing from the
   * row layout, so every id here must exist in the layout that getView inflates. castView then
   * casts the view to whatever type the target field declares.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.txt_price, "field 'priceView'");
    target.priceView = finder.castView(view, R.id.txt_price, "field 'priceView'");
    view = finder.findRequiredView(source, R.id.txt_create_time, "field 'createTimeView'");
    target.createTimeView = finder.castView(view, R.id.txt_create_time, "field 'createTimeView'");
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'deleteBtn'");
    target.deleteBtn = finder.castView(view, R.id.btn_delete, "field 'deleteBtn'");
    view = finder.findRequiredView(source, R.id.photo_image, "field 'photo_image'");
    target.photo_image = finder.castView(view, R.id.photo_image, "field 'photo_image'");
    view = finder.findRequiredView(source, R.id.content_txt, "field 'content_txt'");
    target.content_txt = finder.castView(view, R.id.content_txt, "field 'content_txt'");
    view = finder.findRequiredView(source, R.id.content_sound, "field 'content_sound'");
    target.content_sound = finder.castView(view, R.id.content_sound, "field 'content_sound'");
    view = finder.findRequiredView(source, R.id.btn_evalua, "field 'evaluaBtn'");
    target.evaluaBtn = finder.castView(view, R.id.btn_evalua, "field 'evaluaBtn'");
    view = finder.findRequiredView(source, R.id.btn_evalua2, "field 'evaluaBtn2'");
    target.evaluaBtn2 = finder.castView(view, R.id.btn_evalua2, "field 'evaluaBtn2'");
    view = finder.findRequiredView(source, R.id.btn_appeal, "field 'appealBtn'");
    target.appealBtn = finder.castView(view, R.id.btn_appeal, "field 'appealBtn'");
    // The sound_time view goes into the field chatTime, and the description string names the field
    // rather than the id.
    view = finder.findRequiredView(source, R.id.sound_time, "field 'chatTime'");
    target.chatTime = finder.castView(view, R.id.sound_time, "field 'chatTime'");
  }

  /**
   * Nulls each field that bind set, so the holder stops referring to the row's views; this list
   * must stay in step with the assignments in bind.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.nameView = null;
    target.priceView = null;
    target.createTimeView = null;
    target.deleteBtn = null;
    target.photo_image = null;
    target.content_txt = null;
    target.content_sound = null;
    target.evaluaBtn = null;
    target.evaluaBtn2 = null;
    target.appealBtn = null;
    target.chatTime = null;
  }
}

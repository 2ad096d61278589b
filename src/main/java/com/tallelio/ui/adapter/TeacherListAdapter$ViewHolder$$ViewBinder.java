/*
 * Binds the twelve views of a teacher list row to the matching fields of the adapter's ViewHolder,
 * and clears them again. bind looks up each id in the source row, casts it to the field's declared
 * type and stores it. unbind sets the same fields back to null, so the two methods must stay in
 * step whenever a field is added or removed.
 */
package com.tallelio.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class TeacherListAdapter$ViewHolder$$ViewBinder<T extends TeacherListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls first finds the view by id, then casts it to the field's type. The find
   * step fails with a message naming the field when the row layout lacks that id, so a mismatch
   * between layout and holder shows up when the row is first bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.txt_tag, "field 'tagsView'");
    target.tagsView = finder.castView(view, R.id.txt_tag, "field 'tagsView'");
    view = finder.findRequiredView(source, R.id.txt_introduce, "field 'intrView'");
    target.intrView = finder.castView(view, R.id.txt_introduce, "field 'intrView'");
    view = finder.findRequiredView(source, R.id.fy_tags_three, "field 'tagViews'");
    target.tagViews = finder.castView(view, R.id.fy_tags_three, "field 'tagViews'");
    view = finder.findRequiredView(source, R.id.txt_price, "field 'priceView'");
    target.priceView = finder.castView(view, R.id.txt_price, "field 'priceView'");
    view = finder.findRequiredView(source, R.id.ico_kid, "field 'kidView'");
    target.kidView = finder.castView(view, R.id.ico_kid, "field 'kidView'");
    view = finder.findRequiredView(source, R.id.ico_commonweal, "field 'commonwealView'");
    target.commonwealView = finder.castView(view, R.id.ico_commonweal, "field 'commonwealView'");
    view = finder.findRequiredView(source, R.id.txt_online, "field 'onlineView'");
    target.onlineView = finder.castView(view, R.id.txt_online, "field 'onlineView'");
    view = finder.findRequiredView(source, R.id.txt_teachingage, "field 'teachageView'");
    target.teachageView = finder.castView(view, R.id.txt_teachingage, "field 'teachageView'");
    view = finder.findRequiredView(source, R.id.ico_country, "field 'countryView'");
    target.countryView = finder.castView(view, R.id.ico_country, "field 'countryView'");
    view = finder.findRequiredView(source, R.id.sound_imageView, "field 'soundImage'");
    target.soundImage = finder.castView(view, R.id.sound_imageView, "field 'soundImage'");
  }

  /**
   * Drops every reference that bind set, so the row's views can be released along with the holder.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.nameView = null;
    target.tagsView = null;
    target.intrView = null;
    target.tagViews = null;
    target.priceView = null;
    target.kidView = null;
    target.commonwealView = null;
    target.onlineView = null;
    target.teachageView = null;
    target.countryView = null;
    target.soundImage = null;
  }
}

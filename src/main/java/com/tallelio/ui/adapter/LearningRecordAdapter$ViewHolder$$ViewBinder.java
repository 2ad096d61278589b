package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class LearningRecordAdapter$ViewHolder$$ViewBinder<T extends LearningRecordAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every id must exist in item_learning_record_list; the badge is not bound here because it is
   * created in code.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.txt_price, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.txt_price, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'msgView'");
    target.msgView = finder.castView(view, R.id.txt_title, "field 'msgView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.nameView = null;
    target.timeView = null;
    target.msgView = null;
  }
}

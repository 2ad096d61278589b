/*
 * Binds the four view fields of a CouponListAdapter row holder to views found by id in a source
 * layout, and clears them on unbind.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class CouponListAdapter$ViewHolder$$ViewBinder<T extends CouponListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id or a view of the wrong type stops binding with an error naming the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.txt_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.txt_info, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.txt_info, "field 'contentView'");
    view = finder.findRequiredView(source, R.id.txt_coupon, "field 'couponView'");
    target.couponView = finder.castView(view, R.id.txt_coupon, "field 'couponView'");
    view = finder.findRequiredView(source, R.id.btn_receive, "field 'receiveView'");
    target.receiveView = finder.castView(view, R.id.btn_receive, "field 'receiveView'");
  }

  /**
   * Nulling the fields releases the holder's view references.
   */
  @Override public void unbind(T target) {
    target.titleView = null;
    target.contentView = null;
    target.couponView = null;
    target.receiveView = null;
  }
}

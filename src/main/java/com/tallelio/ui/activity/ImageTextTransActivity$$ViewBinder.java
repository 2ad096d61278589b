/*
 * Connects an ImageTextTransActivity's annotated fields and click handlers to the views in its
 * layout. bind looks up each required view by id, casts it to the field's type and stores it on
 * the target. It also attaches debounced click listeners that call onSelectImage, selectOk and
 * onSelectField on the target, and unbind nulls the same seven view fields again.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;
import com.tallelio.ui.widget.PickerView;

public class ImageTextTransActivity$$ViewBinder<T extends ImageTextTransActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field or method
    // in that failure message; selectView is a plain View, so it needs no cast.
    view = finder.findRequiredView(source, R.id.ly_select_language, "field 'selectView'");
    target.selectView = view;
    view = finder.findRequiredView(source, R.id.pv1, "field 'pv1'");
    target.pv1 = finder.castView(view, R.id.pv1, "field 'pv1'");
    view = finder.findRequiredView(source, R.id.pv2, "field 'pv2'");
    target.pv2 = finder.castView(view, R.id.pv2, "field 'pv2'");
    view = finder.findRequiredView(source, R.id.ed_trans, "field 'transView'");
    target.transView = finder.castView(view, R.id.ed_trans, "field 'transView'");
    view = finder.findRequiredView(source, R.id.txt_field, "field 'fieldView'");
    target.fieldView = finder.castView(view, R.id.txt_field, "field 'fieldView'");
    // img_trans is both a bound field and a click target, so the one view is cast and also given a
    // listener.
    view = finder.findRequiredView(source, R.id.img_trans, "field 'imageView' and method 'onSelectImage'");
    target.imageView = finder.castView(view, R.id.img_trans, "field 'imageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // castParam turns the clicked View into an ImageView, so onSelectImage receives the typed
        // view.
        target.onSelectImage(
          finder.<ImageView>castParam(p0, "doClick", 0, "onSelectImage", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.ed_money, "field 'moneyView'");
    target.moneyView = finder.castView(view, R.id.ed_money, "field 'moneyView'");
    view = finder.findRequiredView(source, R.id.btn_select_ok, "method 'selectOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.selectOk();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_select_field, "method 'onSelectField'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSelectField();
      }
    });
  }

  /**
   * Clears the seven view references that bind stored on the target.
   */
  @Override public void unbind(T target) {
    target.selectView = null;
    target.pv1 = null;
    target.pv2 = null;
    target.transView = null;
    target.fieldView = null;
    target.imageView = null;
    target.moneyView = null;
  }
}

/*
 * Connects the views and click handlers of the SoundTransActivity layout to that activity's fields
 * and methods, and later drops those references. bind finds each required view by id in source
 * through the Finder and casts it to the field's type where needed. It also attaches debouncing
 * click listeners that forward taps to the activity's handler methods. unbind sets back to null
 * each field that bind filled, so bind must run before any bound field or handler is used.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

/**
 * The type parameter lets one binder serve SoundTransActivity or any subclass, with every
 * assignment going straight into the target's package-visible fields.
 */
public class SoundTransActivity$$ViewBinder<T extends com.tallelio.ui.activity.SoundTransActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in a fixed sequence, and each description string names the field or method the id
   * belongs to, so a failed lookup or cast reports which binding broke.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // selectView, recordView and playView are declared as plain View, so the found view is
    // assigned without a cast.
    view = finder.findRequiredView(source, R.id.ly_select_language, "field 'selectView'");
    target.selectView = view;
    view = finder.findRequiredView(source, R.id.pv1, "field 'pv1'");
    target.pv1 = finder.castView(view, R.id.pv1, "field 'pv1'");
    view = finder.findRequiredView(source, R.id.pv2, "field 'pv2'");
    target.pv2 = finder.castView(view, R.id.pv2, "field 'pv2'");
    view = finder.findRequiredView(source, R.id.ly_record, "field 'recordView'");
    target.recordView = view;
    view = finder.findRequiredView(source, R.id.txt_record_time, "field 'recordTimeView'");
    target.recordTimeView = finder.castView(view, R.id.txt_record_time, "field 'recordTimeView'");
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'recordProgress'");
    target.recordProgress = finder.castView(view, R.id.progressBar1, "field 'recordProgress'");
    view = finder.findRequiredView(source, R.id.ly_play, "field 'playView'");
    target.playView = view;
    view = finder.findRequiredView(source, R.id.txt_play_time, "field 'playTimeView'");
    target.playTimeView = finder.castView(view, R.id.txt_play_time, "field 'playTimeView'");
    // btn_play feeds both the btnPlay field and the onPlay handler, and onPlay takes a CheckBox,
    // so the listener casts the clicked view with castParam before calling it.
    view = finder.findRequiredView(source, R.id.btn_play, "field 'btnPlay' and method 'onPlay'");
    target.btnPlay = finder.castView(view, R.id.btn_play, "field 'btnPlay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onPlay(
          finder.<CheckBox>castParam(p0, "doClick", 0, "onPlay", 0)
        );
      }
    });
    // onRecordStart takes a plain View, so the clicked view is passed on uncast.
    view = finder.findRequiredView(source, R.id.btn_record, "field 'btnRecord' and method 'onRecordStart'");
    target.btnRecord = finder.castView(view, R.id.btn_record, "field 'btnRecord'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onRecordStart(
          p0
        );
      }
    });
    view = finder.findRequiredView(source, R.id.btn_record_confirm, "field 'btnRecordConfirm' and method 'onRecordConfirm'");
    target.btnRecordConfirm = finder.castView(view, R.id.btn_record_confirm, "field 'btnRecordConfirm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onRecordConfirm(
          );
      }
    });
    view = finder.findRequiredView(source, R.id.progress_play, "field 'playProgress'");
    target.playProgress = finder.castView(view, R.id.progress_play, "field 'playProgress'");
    view = finder.findRequiredView(source, R.id.ed_money, "field 'moneyView'");
    target.moneyView = finder.castView(view, R.id.ed_money, "field 'moneyView'");
    view = finder.findRequiredView(source, R.id.txt_field, "field 'fieldView'");
    target.fieldView = finder.castView(view, R.id.txt_field, "field 'fieldView'");
    // The last three ids are bound only to methods and have no field, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.btn_select_field, "method 'onSelectField'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSelectField();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_delete, "method 'onDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onDelete();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_select_ok, "method 'selectOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.selectOk();
      }
    });
  }

  /**
   * Clears exactly the fourteen fields that bind assigned; the click listeners stay on the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.selectView = null;
    target.pv1 = null;
    target.pv2 = null;
    target.recordView = null;
    target.recordTimeView = null;
    target.recordProgress = null;
    target.playView = null;
    target.playTimeView = null;
    target.btnPlay = null;
    target.btnRecord = null;
    target.btnRecordConfirm = null;
    target.playProgress = null;
    target.moneyView = null;
    target.fieldView = null;
  }
}

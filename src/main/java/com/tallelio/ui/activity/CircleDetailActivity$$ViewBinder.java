/*
 * Connects CircleDetailActivity's annotated fields and click handlers to the views of its inflated
 * layout. bind looks up each id in source through the Finder, casts the view to the field's
 * declared type and stores it on target. It then attaches click listeners that forward to the
 * activity's handler methods. unbind clears the same twelve field references and leaves the
 * listeners set in bind on the views.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class CircleDetailActivity$$ViewBinder<T extends com.tallelio.ui.activity.CircleDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required, so the layout must already hold each id. The quoted strings
   * only label the field or method in the error raised when an id is missing or has the wrong
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at once instead of returning null, so a layout without swipe_ly stops
    // binding here rather than leaving a null field for later code to hit.
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swRefreshLayout'");
    target.swRefreshLayout = finder.castView(view, R.id.swipe_ly, "field 'swRefreshLayout'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
    // recordView, followView and playView are declared as plain View, so the found view is
    // assigned without a cast.
    view = finder.findRequiredView(source, R.id.view_record, "field 'recordView'");
    target.recordView = view;
    view = finder.findRequiredView(source, R.id.view_follow, "field 'followView'");
    target.followView = view;
    view = finder.findRequiredView(source, R.id.view_play, "field 'playView'");
    target.playView = view;
    view = finder.findRequiredView(source, R.id.txt_record, "field 'txtRecord'");
    target.txtRecord = finder.castView(view, R.id.txt_record, "field 'txtRecord'");
    view = finder.findRequiredView(source, R.id.btn_close_record, "field 'btnCloseRecord'");
    target.btnCloseRecord = finder.castView(view, R.id.btn_close_record, "field 'btnCloseRecord'");
    view = finder.findRequiredView(source, R.id.txt_record_time, "field 'recordTimeView'");
    target.recordTimeView = finder.castView(view, R.id.txt_record_time, "field 'recordTimeView'");
    view = finder.findRequiredView(source, R.id.txt_follow_play, "field 'txtFollowPlay'");
    target.txtFollowPlay = finder.castView(view, R.id.txt_follow_play, "field 'txtFollowPlay'");
    view = finder.findRequiredView(source, R.id.txt_follow_play_time, "field 'txtFollowPlayTimeView'");
    target.txtFollowPlayTimeView = finder.castView(view, R.id.txt_follow_play_time, "field 'txtFollowPlayTimeView'");
    view = finder.findRequiredView(source, R.id.title_bar_right_imageview2, "field 'rightView2'");
    target.rightView2 = finder.castView(view, R.id.title_bar_right_imageview2, "field 'rightView2'");
    view = finder.findRequiredView(source, R.id.btn_record, "method 'onRecord'");
    // DebouncingOnClickListener ignores a click that arrives while an earlier debounced click is
    // still being handled, so a fast double tap reaches onRecord once.
    view.setOnClickListener(
    new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // castParam casts the clicked view to CheckBox to match onRecord's parameter. A btn_record
        // of another type fails here, at click time, not during bind.
        target.onRecord(
          finder.<CheckBox>castParam(p0, "doClick", 0, "onRecord", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.btn_delete_record, "method 'onDeleteRecord'");
    view.setOnClickListener(
    new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onDeleteRecord(
          p0
        );
      }
    });
    view = finder.findRequiredView(source, R.id.btn_send_record, "method 'onSendRecord'");
    view.setOnClickListener(
    new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSendRecord(
          p0
        );
      }
    });
    view = finder.findRequiredView(source, R.id.btn_follow_play, "method 'onFollowPlay'");
    view.setOnClickListener(
    new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // onFollowPlay receives the clicked button as an ImageView so that it can swap that same
        // button's image between play and pause.
        target.onFollowPlay(
          finder.<ImageView>castParam(p0, "doClick", 0, "onFollowPlay", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar_right_imageview1, "method 'onShare'");
    view.setOnClickListener(
    new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onShare(
          p0
        );
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar_left_imageview, "method 'onBack'");
    view.setOnClickListener(
    new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // onBack declares no parameter, so the clicked view is not passed on.
        target.onBack(
        );
      }
    });
  }

  /**
   * Only the bound fields are cleared. Fields the activity assigns itself, such as rightView1, are
   * left as they are.
   */
  @Override public void unbind(T target) {
    target.swRefreshLayout = null;
    target.listView = null;
    target.mErrorLayout = null;
    target.recordView = null;
    target.followView = null;
    target.playView = null;
    target.txtRecord = null;
    target.btnCloseRecord = null;
    target.recordTimeView = null;
    target.txtFollowPlay = null;
    target.txtFollowPlayTimeView = null;
    target.rightView2 = null;
  }
}

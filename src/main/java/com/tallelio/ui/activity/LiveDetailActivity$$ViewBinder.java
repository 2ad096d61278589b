/*
 * Connects the activity's view fields to the views in its layout and wires three buttons to its
 * click methods. bind looks up each view by resource id through the Finder, casts it to the
 * field's type and stores it on the target. unbind sets the same thirteen fields back to null.
 * bind must run before the target reads any of these fields.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.tallelio.R;

public class LiveDetailActivity$$ViewBinder<T extends com.tallelio.ui.activity.LiveDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, because each view is stored on the target right after
    // it is found.
    View view;
    // findRequiredView throws when the id is not found in source, and the quoted description goes
    // into that error so the missing field can be identified.
    view = finder.findRequiredView(source, R.id.convenientBanner, "field 'bannerView'");
    // castView casts to the type of the assigned field, here ConvenientBanner, and it reports a
    // wrong view type using the same description.
    target.bannerView = finder.castView(view, R.id.convenientBanner, "field 'bannerView'");
    view = finder.findRequiredView(source, R.id.txt_course_name, "field 'courseNameView'");
    target.courseNameView = finder.castView(view, R.id.txt_course_name, "field 'courseNameView'");
    view = finder.findRequiredView(source, R.id.txt_course_price1, "field 'txt_course_price1'");
    target.txt_course_price1 = finder.castView(view, R.id.txt_course_price1, "field 'txt_course_price1'");
    view = finder.findRequiredView(source, R.id.txt_course_price, "field 'txtCoursePrice'");
    target.txtCoursePrice = finder.castView(view, R.id.txt_course_price, "field 'txtCoursePrice'");
    view = finder.findRequiredView(source, R.id.teacher_head, "field 'teacherHead'");
    target.teacherHead = finder.castView(view, R.id.teacher_head, "field 'teacherHead'");
    view = finder.findRequiredView(source, R.id.txt_teacher_name, "field 'txtTeacherName'");
    target.txtTeacherName = finder.castView(view, R.id.txt_teacher_name, "field 'txtTeacherName'");
    view = finder.findRequiredView(source, R.id.txt_course_type, "field 'txtcourseIntroduction'");
    target.txtcourseIntroduction = finder.castView(view, R.id.txt_course_type, "field 'txtcourseIntroduction'");
    view = finder.findRequiredView(source, R.id.course_introduce, "field 'forPepoel'");
    target.forPepoel = finder.castView(view, R.id.course_introduce, "field 'forPepoel'");
    // The description names both the field and the method because this view also gets a click
    // listener.
    view = finder.findRequiredView(source, R.id.btn_buy_live, "field 'btnBuy' and method 'onBuyLive'");
    target.btnBuy = finder.castView(view, R.id.btn_buy_live, "field 'btnBuy'");
    // DebouncingOnClickListener ignores a click that arrives before its reset runs, so a quick
    // double tap calls onBuyLive only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onBuyLive();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_go_live, "field 'btnGo' and method 'onGo'");
    target.btnGo = finder.castView(view, R.id.btn_go_live, "field 'btnGo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onGo();
      }
    });
    // Both btn_go_live and btn_playback call onGo. The activity decides which of them is visible,
    // so the same handler serves live and replay.
    view = finder.findRequiredView(source, R.id.btn_playback, "field 'btnPlayback' and method 'onGo'");
    target.btnPlayback = finder.castView(view, R.id.btn_playback, "field 'btnPlayback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onGo();
      }
    });
    view = finder.findRequiredView(source, R.id.more_layout, "field 'moreLayout'");
    target.moreLayout = finder.castView(view, R.id.more_layout, "field 'moreLayout'");
    view = finder.findRequiredView(source, R.id.txt_teacher_info, "field 'txtTeacherInfo'");
    target.txtTeacherInfo = finder.castView(view, R.id.txt_teacher_info, "field 'txtTeacherInfo'");
  }

  @Override
  public void unbind(T target) {
    target.bannerView = null;
    target.courseNameView = null;
    target.txt_course_price1 = null;
    target.txtCoursePrice = null;
    target.teacherHead = null;
    target.txtTeacherName = null;
    target.txtcourseIntroduction = null;
    target.forPepoel = null;
    target.btnBuy = null;
    target.btnGo = null;
    target.btnPlayback = null;
    target.moreLayout = null;
    target.txtTeacherInfo = null;
  }
}

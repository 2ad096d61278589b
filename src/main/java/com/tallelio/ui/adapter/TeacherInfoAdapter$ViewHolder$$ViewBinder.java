/*
 * Connects the sixteen view fields of TeacherInfoAdapter.ViewHolder to views found by id inside
 * the given source, the inflated row. Each lookup is required, so a missing id fails with a
 * message naming the field; typed fields are cast to their declared type, while resumesView,
 * lyTagsView, lyCoureseView, honorsView and lyconditionView are assigned as plain Views. unbind
 * nulls the same sixteen fields.
 */
package com.tallelio.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class TeacherInfoAdapter$ViewHolder$$ViewBinder<T extends com.tallelio.ui.adapter.TeacherInfoAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is bound independently and the order carries no meaning, but the first missing id
   * stops binding with the later fields left unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_address, "field 'addressView'");
    target.addressView = finder.castView(view, R.id.txt_address, "field 'addressView'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.txt_title, "field 'contentView'");
    view = finder.findRequiredView(source, R.id.fy_tags1, "field 'flowTags'");
    target.flowTags = finder.castView(view, R.id.fy_tags1, "field 'flowTags'");
    view = finder.findRequiredView(source, R.id.fy_courses, "field 'coursesTags'");
    target.coursesTags = finder.castView(view, R.id.fy_courses, "field 'coursesTags'");
    view = finder.findRequiredView(source, R.id.txt_admission_condition, "field 'condView'");
    target.condView = finder.castView(view, R.id.txt_admission_condition, "field 'condView'");
    view = finder.findRequiredView(source, R.id.txt_resume_time, "field 'tvResumeTime'");
    target.tvResumeTime = finder.castView(view, R.id.txt_resume_time, "field 'tvResumeTime'");
    view = finder.findRequiredView(source, R.id.txt_resume_content, "field 'tvResumeContent'");
    target.tvResumeContent = finder.castView(view, R.id.txt_resume_content, "field 'tvResumeContent'");
    view = finder.findRequiredView(source, R.id.txt_honors_title, "field 'tvHonrsTitle'");
    target.tvHonrsTitle = finder.castView(view, R.id.txt_honors_title, "field 'tvHonrsTitle'");
    view = finder.findRequiredView(source, R.id.txt_honors_time, "field 'tvHonrsTime'");
    target.tvHonrsTime = finder.castView(view, R.id.txt_honors_time, "field 'tvHonrsTime'");
    view = finder.findRequiredView(source, R.id.btn_resumes, "field 'resumesView'");
    target.resumesView = view;
    // ly_tags is also bound by the search screen; here it is resolved inside the row view, not the
    // activity.
    view = finder.findRequiredView(source, R.id.ly_tags, "field 'lyTagsView'");
    target.lyTagsView = view;
    view = finder.findRequiredView(source, R.id.ly_courses, "field 'lyCoureseView'");
    target.lyCoureseView = view;
    view = finder.findRequiredView(source, R.id.btn_honors, "field 'honorsView'");
    target.honorsView = view;
    // person_experience and person_glory are cast to the holder's RelativeLayout type, so these
    // ids must be RelativeLayouts in the layout.
    view = finder.findRequiredView(source, R.id.person_experience, "field 'person_experience'");
    target.person_experience = finder.castView(view, R.id.person_experience, "field 'person_experience'");
    view = finder.findRequiredView(source, R.id.person_glory, "field 'person_glory'");
    target.person_glory = finder.castView(view, R.id.person_glory, "field 'person_glory'");
    view = finder.findRequiredView(source, R.id.ly_admission_condition, "field 'lyconditionView'");
    target.lyconditionView = view;
  }

  /**
   * Has to stay in step with bind: a field bound there but not cleared here keeps its view
   * referenced.
   */
  @Override public void unbind(T target) {
    target.addressView = null;
    target.contentView = null;
    target.flowTags = null;
    target.coursesTags = null;
    target.condView = null;
    target.tvResumeTime = null;
    target.tvResumeContent = null;
    target.tvHonrsTitle = null;
    target.tvHonrsTime = null;
    target.resumesView = null;
    target.lyTagsView = null;
    target.lyCoureseView = null;
    target.honorsView = null;
    target.person_experience = null;
    target.person_glory = null;
    target.lyconditionView = null;
  }
}

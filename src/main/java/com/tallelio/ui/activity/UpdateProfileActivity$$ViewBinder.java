/*
 * Connects UpdateProfileActivity to its inflated layout through Butter Knife. bind() looks up each
 * required view by id in the source, casts it into the matching field of the target, and then
 * attaches click listeners that forward taps to the activity's handler methods. unbind() clears
 * only the eight view fields; the click listeners stay attached to their views. Every field and
 * listener set here must have a matching view id in the layout.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class UpdateProfileActivity$$ViewBinder<T extends com.tallelio.ui.activity.UpdateProfileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The Finder decides how views are looked up in the source object. The description string passed
   * with each lookup names the field or method that needs the view, so a missing id can be
   * reported against that member.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local variable is reused for every lookup; each value is consumed before the next lookup
    // overwrites it.
    View view;
    // Each field is assigned in two steps: the required lookup first, then a cast to the field's
    // declared type.
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.img_avatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.ed_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.ed_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.txt_gender, "field 'genderView'");
    target.genderView = finder.castView(view, R.id.txt_gender, "field 'genderView'");
    view = finder.findRequiredView(source, R.id.txt_birthday, "field 'birthdayView'");
    target.birthdayView = finder.castView(view, R.id.txt_birthday, "field 'birthdayView'");
    view = finder.findRequiredView(source, R.id.txt_mother, "field 'motherView'");
    target.motherView = finder.castView(view, R.id.txt_mother, "field 'motherView'");
    view = finder.findRequiredView(source, R.id.text_learn, "field 'learnView'");
    target.learnView = finder.castView(view, R.id.text_learn, "field 'learnView'");
    view = finder.findRequiredView(source, R.id.text_learn_type, "field 'learnTypeView'");
    target.learnTypeView = finder.castView(view, R.id.text_learn_type, "field 'learnTypeView'");
    view = finder.findRequiredView(source, R.id.text_learn_level, "field 'learnLevelView'");
    target.learnLevelView = finder.castView(view, R.id.text_learn_level, "field 'learnLevelView'");
    // Each button receives a debouncing listener, which ignores a rapid repeat tap instead of
    // running the handler twice.
    view = finder.findRequiredView(source, R.id.btn_photo, "method 'onPhono'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onPhono(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_gender, "method 'onGender'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onGender(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_birthday, "method 'onBirthday'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBirthday(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_mother_lan, "method 'onMother'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onMother(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_learn_lan, "method 'onLearn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // The handlers for the learn, level and type buttons take no parameters, so the clicked
        // view passed in p0 is dropped here.
        target.onLearn();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_learn_level, "method 'onLearnLevel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onLearnLevel();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_learn_type, "method 'onLearnType'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onLearnType();
      }
    });
  }

  /**
   * The click listeners set in bind() are not removed here; they still hold the target and would
   * call its handlers if their views were tapped.
   */
  @Override public void unbind(T target) {
    target.ivAvatar = null;
    target.nameView = null;
    target.genderView = null;
    target.birthdayView = null;
    target.motherView = null;
    target.learnView = null;
    target.learnTypeView = null;
    target.learnLevelView = null;
  }
}

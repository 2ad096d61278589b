/*
 * Looks up each required view of the target activity by resource id, casts it to the type of its
 * field, stores it there, and attaches click listeners that forward taps to the activity's onBuy,
 * onTry and onBuyTry. bind fills the fields and wires the listeners from the given source, and
 * unbind later nulls the same nineteen fields. Each lookup carries a description naming the field
 * or method, so a missing view can be reported by what needed it.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.joooonho.SelectableRoundedImageView;
import com.tallelio.R;

/**
 * The bound type T extends CourseDetailsActivity, so this binder also serves a subclass. It
 * reaches every field and handler only through target.
 */
public class CourseDetailsActivity$$ViewBinder<T extends CourseDetailsActivity>
		implements ButterKnife.ViewBinder<T> {
	/**
	 * Runs once per layout, after the activity's content view exists. Every lookup is required, so
	 * a layout lacking any of these ids fails here rather than leaving a field null.
	 */
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {

		// A field declared as plain View skips castView. The typed fields below go through
		// castView, which checks the found view against the field's declared type.
		target.layoutTryUnBuyView = (View) finder.findRequiredView(source,
				R.id.layout_try_unbuy, "field \'layoutTryUnBuyView\'");

		target.layoutTryBugView = (View) finder.findRequiredView(source,
				R.id.layout_try_buy, "field \'layoutTryBugView\'");

		target.btnStartTxtView = (TextView) finder.castView(
				(View) finder.findRequiredView(source, R.id.btn_start_try_txt,
						"field \'btnStartTxtView\'"), R.id.btn_start_try_txt,
				"field \'btnStartTxtView\'");

		// Each buy button is looked up twice, once to cast into its field and once to attach its
		// listener. The description names both field and method, so either lookup reports both
		// uses if the id is missing.
		target.btnBuy = (TextView) finder.castView((View) finder
				.findRequiredView(source, R.id.btn_buy_course,
						"field \'btnBuy\' and method \'onBuy\'"),
				R.id.btn_buy_course, "field \'btnBuy\'");
		((View) finder.findRequiredView(source, R.id.btn_buy_course,
				"field \'btnBuy\' and method \'onBuy\'"))
				.setOnClickListener(new DebouncingOnClickListener() {
					// DebouncingOnClickListener drops clicks that arrive in quick succession, so a
					// double tap on a buy button does not start two purchases.
					@Override
					public void doClick(View p0) {
						target.onBuy();
					}
				});
		// The second buy button forwards to the same onBuy as the first.
		target.btnBuy2 = (TextView) finder.castView((View) finder
				.findRequiredView(source, R.id.btn_buy_course2,
						"field \'btnBuy2\' and method \'onBuy\'"),
				R.id.btn_buy_course2, "field \'btnBuy2\'");
		((View) finder.findRequiredView(source, R.id.btn_buy_course2,
				"field \'btnBuy2\' and method \'onBuy\'"))
				.setOnClickListener(new DebouncingOnClickListener() {
					@Override
					public void doClick(View p0) {
						target.onBuy();
					}
				});
		// The third buy button forwards to the same onBuy as well. All three share one handler and
		// one label (see setBuyTitle).
		target.btnBuy3 = (TextView) finder.castView((View) finder
				.findRequiredView(source, R.id.btn_buy_course3,
						"field \'btnBuy3\' and method \'onBuy\'"),
				R.id.btn_buy_course3, "field \'btnBuy3\'");
		((View) finder.findRequiredView(source, R.id.btn_buy_course3,
				"field \'btnBuy3\' and method \'onBuy\'"))
				.setOnClickListener(new DebouncingOnClickListener() {
					@Override
					public void doClick(View p0) {
						target.onBuy();
					}
				});

		target.tipView = (View) finder.findRequiredView(source, R.id.tip,
				"field \'tipView\'");

		target.tipTxtView = (TextView) finder.castView(
				(View) finder.findRequiredView(source, R.id.txt_tip,
						"field \'tipTxtView\'"), R.id.txt_tip,
				"field \'tipTxtView\'");

		target.courseNameView = (TextView) finder.castView(
				(View) finder.findRequiredView(source, R.id.txt_course_name,
						"field \'courseNameView\'"), R.id.txt_course_name,
				"field \'courseNameView\'");

		target.courseTimeView = (TextView) finder.castView(
				(View) finder.findRequiredView(source, R.id.txt_course_time,
						"field \'courseTimeView\'"), R.id.txt_course_time,
				"field \'courseTimeView\'");

		target.txtCourseType = (TextView) finder.castView(
				(View) finder.findRequiredView(source, R.id.txt_course_type,
						"field \'txtCourseType\'"), R.id.txt_course_type,
				"field \'txtCourseType\'");

		target.coursePriceView = (TextView) finder.castView(
				(View) finder.findRequiredView(source, R.id.txt_course_price,
						"field \'coursePriceView\'"), R.id.txt_course_price,
				"field \'coursePriceView\'");

		// The teacher avatar is a rounded image view, so the cast targets that library type rather
		// than ImageView.
		target.teacherHeadView = (SelectableRoundedImageView) finder.castView(
				(View) finder.findRequiredView(source, R.id.teacher_head,
						"field \'teacherHeadView\'"), R.id.teacher_head,
				"field \'teacherHeadView\'");

		target.teacherNameView = (TextView) finder.castView(
				(View) finder.findRequiredView(source, R.id.txt_teacher_name,
						"field \'teacherNameView\'"), R.id.txt_teacher_name,
				"field \'teacherNameView\'");

		target.teacherInfoView = (TextView) finder.castView(
				(View) finder.findRequiredView(source, R.id.txt_teacher_info,
						"field \'teacherInfoView\'"), R.id.txt_teacher_info,
				"field \'teacherInfoView\'");

		target.courseIntroduceView = (TextView) finder.castView(
				(View) finder.findRequiredView(source, R.id.course_introduce,
						"field \'courseIntroduceView\'"), R.id.course_introduce,
				"field \'courseIntroduceView\'");

		target.moreLayout = (RelativeLayout) finder.castView(
				(View) finder.findRequiredView(source, R.id.more_layout,
						"field \'moreLayout\'"), R.id.more_layout,
				"field \'moreLayout\'");

		target.bannerView = (ConvenientBanner) finder.castView(
				(View) finder.findRequiredView(source, R.id.convenientBanner,
						"field \'bannerView\'"), R.id.convenientBanner,
				"field \'bannerView\'");

		// The field is bound to the id for_pepoel exactly as spelled in the layout.
		target.forPeople = (TextView) finder.castView(
				(View) finder
						.findRequiredView(source, R.id.for_pepoel,
								"field \'forPeople\'"), R.id.for_pepoel,
				"field \'forPeople\'");

		((View) finder.findRequiredView(source, R.id.btn_start_try,
				"method \'onTry\'"))
				.setOnClickListener(new DebouncingOnClickListener() {
					// btn_start_try and btn_buy_try get only listeners and no field, because the
					// activity keeps no reference to those views.
					@Override
					public void doClick(View p0) {
						target.onTry();
					}
				});
		((View) finder.findRequiredView(source, R.id.btn_buy_try,
				"method \'onBuyTry\'"))
				.setOnClickListener(new DebouncingOnClickListener() {
					@Override
					public void doClick(View p0) {
						target.onBuyTry();
					}
				});
	}

	/**
	 * Clears the same fields that bind assigned. The click listeners set in bind stay attached to
	 * their views.
	 */
	@Override
	public void unbind(T target) {

		target.layoutTryUnBuyView = null;

		target.layoutTryBugView = null;

		target.btnStartTxtView = null;

		target.btnBuy = null;

		target.btnBuy2 = null;

		target.btnBuy3 = null;

		target.tipView = null;

		target.tipTxtView = null;

		target.courseNameView = null;

		target.courseTimeView = null;

		target.txtCourseType = null;

		target.coursePriceView = null;

		target.teacherHeadView = null;

		target.teacherNameView = null;

		target.teacherInfoView = null;

		target.courseIntroduceView = null;

		target.moreLayout = null;

		target.bannerView = null;

		target.forPeople = null;
	}
}

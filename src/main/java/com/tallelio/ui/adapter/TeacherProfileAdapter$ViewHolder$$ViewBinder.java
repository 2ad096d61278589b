/*
 * Connects each field of TeacherProfileAdapter.ViewHolder to a view in the holder's inflated row,
 * and later clears those references. bind looks up each view by resource id through the supplied
 * Finder, casts it to the field's declared type and assigns it. unbind sets all 26 fields back to
 * null. The ViewHolder constructor's ButterKnife.bind call leads here, so bind runs once for each
 * inflated row, and the holder keeps strong references to those views until unbind runs.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.wefika.flowlayout.FlowLayout;

/**
 * The type bound T lets the same binder fill a ViewHolder or any subclass of it. Both methods
 * write the fields directly, which works because the fields are package-private and this class is
 * in the same package.
 */
public class TeacherProfileAdapter$ViewHolder$$ViewBinder<T extends TeacherProfileAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each lookup uses findRequiredView, so if the
        // source lacks any of these ids, bind stops with an exception whose message includes the
        // quoted field description, and every field after that point stays unset.
        View view;
        view = finder.findRequiredView(source, R.id.txt_address, "field 'addressView'");
        // castView checks the found view against the field's type and fails with the same
        // description if the layout has a different widget at this id, for example an ImageView
        // where a TextView field expects text.
        target.addressView = finder.castView(view, R.id.txt_address, "field 'addressView'");
        view = finder.findRequiredView(source, R.id.ly_address, "field 'addressLayout'");
        target.addressLayout = finder.castView(view, R.id.ly_address, "field 'addressLayout'");
        view = finder.findRequiredView(source, R.id.txt_title, "field 'contentView'");
        target.contentView = finder.castView(view, R.id.txt_title, "field 'contentView'");
        // flowTags, coursesTags and translateFieldView are cast to the library FlowLayout, so
        // their ids must point at that widget in the layout.
        view = finder.findRequiredView(source, R.id.fy_tags1, "field 'flowTags'");
        target.flowTags = finder.castView(view, R.id.fy_tags1, "field 'flowTags'");
        view = finder.findRequiredView(source, R.id.ly_courses, "field 'couressLayout'");
        target.couressLayout = finder.castView(view, R.id.ly_courses, "field 'couressLayout'");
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
        // Fields declared as plain View need no cast, so the found view is assigned as it is; the
        // same holds for lyTagsView, honorsView and lyconditionView.
        target.resumesView = view;
        view = finder.findRequiredView(source, R.id.sound_time, "field 'soundTime'");
        target.soundTime = finder.castView(view, R.id.sound_time, "field 'soundTime'");
        view = finder.findRequiredView(source, R.id.resumes_layout, "field 'resumesLayout'");
        target.resumesLayout = finder.castView(view, R.id.resumes_layout, "field 'resumesLayout'");
        view = finder.findRequiredView(source, R.id.honors_layout, "field 'honorsLayout'");
        target.honorsLayout = finder.castView(view, R.id.honors_layout, "field 'honorsLayout'");
        view = finder.findRequiredView(source, R.id.ly_tags, "field 'lyTagsView'");
        target.lyTagsView = view;
        view = finder.findRequiredView(source, R.id.btn_honors, "field 'honorsView'");
        target.honorsView = view;
        view = finder.findRequiredView(source, R.id.fy_translate_field, "field 'translateFieldView'");
        target.translateFieldView = finder.castView(view, R.id.fy_translate_field, "field 'translateFieldView'");
        view = finder.findRequiredView(source, R.id.ly_admission_condition, "field 'lyconditionView'");
        target.lyconditionView = view;
        view = finder.findRequiredView(source, R.id.txt_auth, "field 'authView'");
        target.authView = finder.castView(view, R.id.txt_auth, "field 'authView'");
        view = finder.findRequiredView(source, R.id.sound_view, "field 'soundView'");
        target.soundView = finder.castView(view, R.id.sound_view, "field 'soundView'");
        view = finder.findRequiredView(source, R.id.txt_qualify_auth, "field 'qualifyAuthView'");
        target.qualifyAuthView = finder.castView(view, R.id.txt_qualify_auth, "field 'qualifyAuthView'");
        view = finder.findRequiredView(source, R.id.chat_item_sound_icon, "field 'voiceImage'");
        target.voiceImage = finder.castView(view, R.id.chat_item_sound_icon, "field 'voiceImage'");
        view = finder.findRequiredView(source, R.id.certificate_title, "field 'certificateTitle'");
        target.certificateTitle = finder.castView(view, R.id.certificate_title, "field 'certificateTitle'");
        view = finder.findRequiredView(source, R.id.certificate_content, "field 'certificateContent'");
        target.certificateContent = finder.castView(view, R.id.certificate_content, "field 'certificateContent'");
        view = finder.findRequiredView(source, R.id.certificate_layout, "field 'certificateLayout'");
        target.certificateLayout = finder.castView(view, R.id.certificate_layout, "field 'certificateLayout'");
    }

    /**
     * Clears every field that bind set, in the same order, without touching the views themselves.
     * Any access through the holder then sees null until bind runs again.
     */
    @Override
    public void unbind(T target) {
        target.addressView = null;
        target.addressLayout = null;
        target.contentView = null;
        target.flowTags = null;
        target.couressLayout = null;
        target.coursesTags = null;
        target.condView = null;
        target.tvResumeTime = null;
        target.tvResumeContent = null;
        target.tvHonrsTitle = null;
        target.tvHonrsTime = null;
        target.resumesView = null;
        target.soundTime = null;
        target.resumesLayout = null;
        target.honorsLayout = null;
        target.lyTagsView = null;
        target.honorsView = null;
        target.translateFieldView = null;
        target.lyconditionView = null;
        target.authView = null;
        target.soundView = null;
        target.qualifyAuthView = null;
        target.voiceImage = null;
        target.certificateTitle = null;
        target.certificateContent = null;
        target.certificateLayout = null;

    }
}

/*
 * Turns the launching intent's filters into request parameters for the CourseFragment placed in
 * the layout, and titles the screen with extra title.
 */
package com.tallelio.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.tallelio.R;
import com.tallelio.api.SerializableRequestParams;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.fragment.CourseFragment;

/**
 * A course list asked for with the caller's filters: extras title, is_discount and lanId (the
 * course language), e.g. the learn tab's "限时特价" card.
 */
public class CustomCourseActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        SerializableRequestParams params = new SerializableRequestParams();
        // Only non-empty filters are sent; lanId goes out under the key language_id.
        if (!TextUtils.isEmpty(bundle.getString("is_discount"))) {
            params.put("is_discount", bundle.getString("is_discount"));
        }
        if (!TextUtils.isEmpty(bundle.getString("lanId"))) {
            params.put("language_id", bundle.getString("lanId"));
        }
        ((CourseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment)).setParams(params);
    }

    @Override
    protected void initView() {
        // The title comes straight from the intent; no default is set here.
        initActionBar(getIntent().getStringExtra("title"));
    }
}

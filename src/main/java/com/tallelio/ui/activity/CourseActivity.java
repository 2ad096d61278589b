/*
 * Hosts a CourseFragment under a title taken from the intent, falling back to a fixed default when
 * that extra is empty or absent. init finds the fragment declared in the layout under
 * R.id.fragment and passes it the SerializableRequestParams stored in the extras as params.
 */
package com.tallelio.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.tallelio.R;
import com.tallelio.api.SerializableRequestParams;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.fragment.CourseFragment;

public class CourseActivity extends BaseActivity {

    CourseFragment fragment;
    String title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        if (TextUtils.isEmpty(title)) {
            title = "课程";
        }

        fragment = (CourseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        SerializableRequestParams params = (SerializableRequestParams) bundle.getSerializable("params");
        fragment.setParams(params);
    }

    @Override
    protected void initView() {
        initActionBar(title);
    }

}

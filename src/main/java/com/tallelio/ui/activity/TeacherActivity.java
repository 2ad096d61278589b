/*
 * Hosts the TeacherFragment declared in its layout and hands it the request parameters from the
 * launching Intent, so the fragment can work from those parameters.
 */
package com.tallelio.ui.activity;

import com.tallelio.R;
import com.tallelio.api.SerializableRequestParams;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.fragment.TeacherFragment;

public class TeacherActivity extends BaseActivity {

    TeacherFragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher;
    }

    @Override
    protected void initView() {
        initActionBar("老师");
        fragment = (TeacherFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The launching Intent must carry extras holding a SerializableRequestParams under
        // "params"; otherwise getExtras or the cast fails here.
        SerializableRequestParams params = (SerializableRequestParams) getIntent().getExtras().getSerializable("params");
        fragment.setParams(params);
    }
}

/*
 * Hosts a CourseFragment declared in the layout and hands it the title and request parameters from
 * the launching Intent's extras. init reads the extras, so the Intent must carry them, and init
 * must run before initView, which uses the title.
 */
package com.tallelio.v17.ui.activity;

import android.os.Bundle;

import com.tallelio.R;
import com.tallelio.api.SerializableRequestParams;
import com.tallelio.base.BaseActivity;
import com.tallelio.v17.ui.fragment.CourseFragment;

public class CourseActivity extends BaseActivity {
	String title;
	CourseFragment fragment;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_course;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		// A missing or null "title" extra falls back to the default string.
		title = bundle.getString("title", "课程");

		fragment = (CourseFragment)getSupportFragmentManager().findFragmentById(R.id.fragment);

		SerializableRequestParams params = (SerializableRequestParams)bundle.getSerializable("params");
		fragment.setParams(params);
	}

	@Override
	protected void initView() {
		initActionBar(title);
	}
}

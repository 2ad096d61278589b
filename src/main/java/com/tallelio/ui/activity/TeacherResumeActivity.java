/*
 * Shows a list of resume entries handed over by whoever started the activity. init reads the data
 * extra as a list of string maps, which the intent is expected to carry, and passes it to
 * TeacherResumeAdaper on listView.
 */
package com.tallelio.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import butterknife.Bind;

import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.adapter.TeacherResumeAdaper;

import java.util.ArrayList;
import java.util.Map;

public class TeacherResumeActivity extends BaseActivity {

	TeacherResumeAdaper adaper;
	
	ArrayList<Map<String, String>> data;
	
	@Bind(R.id.list)
	ListView listView;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_teacher_resume;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void init(Bundle savedInstanceState) {
		initActionBar("个人经历");
		data = (ArrayList<Map<String, String>>) getIntent().getExtras().get("data");
		adaper = new TeacherResumeAdaper(this, data);
		this.listView.setAdapter(adaper);
		adaper.notifyDataSetChanged();
	}
	
}

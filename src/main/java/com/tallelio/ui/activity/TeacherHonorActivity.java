/*
 * Shows a titled list of honor entries passed in by the launching intent: the "data" extra is read
 * as a list of string maps and handed to TeacherHonorAdaper, which backs the bound ListView.
 */
package com.tallelio.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import butterknife.Bind;

import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.adapter.TeacherHonorAdaper;

import java.util.ArrayList;
import java.util.Map;

public class TeacherHonorActivity extends BaseActivity {
    @Bind(R.id.list)
    ListView listView;

    TeacherHonorAdaper adaper;

    ArrayList<Map<String, String>> data;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_honor;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initActionBar("个人荣誉");
        // The cast is unchecked, so the extra must be an ArrayList of Map<String, String> for the
        // adapter to work.
        data = (ArrayList<Map<String, String>>) this.getIntent().getExtras().get("data");
        adaper = new TeacherHonorAdaper(this, data);
        listView.setAdapter(adaper);
        adaper.notifyDataSetChanged();
    }
}

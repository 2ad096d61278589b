/*
 * Lets a newly registering user pick one of three options, and every option opens
 * RegiestSetInfo1Activity with the uid passed along. The launching intent must carry extras,
 * because init reads them without a null check. Phone and password are read here but never
 * forwarded.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.util.TLog;

public class RegiestSetInfoActivity extends BaseActivity {
    String phone, password, uid;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_regiest_set_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // If a key is absent, getString yields null, and that null is what the buttons later
        // forward as the uid extra.
        uid = bundle.getString("uid");
        phone = bundle.getString("phone");
        password = bundle.getString("password");
    }

    @Override
    protected void initView() {
        initActionBar("我要");
    }

    @OnClick(R.id.btn_1)
    public void onLearnAndTrans() {
        TLog.log("学习和翻译");
        Intent intent = new Intent(aty, RegiestSetInfo1Activity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    @OnClick(R.id.btn_2)
    public void onLearn() {
        TLog.log("只要学习");
        Intent intent = new Intent(aty, RegiestSetInfo1Activity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    @OnClick(R.id.btn_3)
    public void onTrans() {
        TLog.log("只要翻译");
        Intent intent = new Intent(aty, RegiestSetInfo1Activity.class);
        intent.putExtra("uid", uid);
        // This is the only option that adds the type extra; the other two open the same screen
        // without it, so that screen tells them apart only by its absence.
        intent.putExtra("type", "trans");
        startActivity(intent);
    }
}

/*
 * Shows the about screen from activity_about, with a title bar and a text view that shows a fixed
 * label followed by the app's version name from TDevice.
 */
package com.tallelio.ui.activity;

import android.widget.TextView;

import butterknife.Bind;

import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.util.TDevice;

public class AboutActivity extends BaseActivity{

    @Bind(R.id.txt_ver)
    TextView verView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        initActionBar("关于我们");
        verView.setText("对话世界 "+ TDevice.getVersionName());
    }
}

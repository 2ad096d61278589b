/*
 * Shows a payment result screen. Its title and message come from the "title" and "info" extras of
 * the starting intent, and its button closes both PayActivity and this screen.
 */
package com.tallelio.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppManager;
import com.tallelio.R;
import com.tallelio.base.BaseActivity;

public class PayResult2Activity extends BaseActivity
{
    @Bind(R.id.txt_title)
    TextView titleView;

    @Bind(R.id.txt_info)
    TextView infoView;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_pay_result2;
    }

    @Override
    protected boolean hasActionBar()
    {
        return false;
    }

    @Override
    protected void initView()
    {
        // The starting intent must carry extras, because the bundle is read with no null check.
        Bundle bundle = getIntent().getExtras();

        String title = bundle.getString("title");

        titleView.setText(title);

        String info = bundle.getString("info");

        infoView.setText(info);
    }

    @OnClick(R.id.button)
    public void onBack()
    {
        // PayActivity is finished through AppManager before this screen, so neither stays on the
        // back stack.
        AppManager.getAppManager().finishActivity(PayActivity.class);
        finish();
    }
}

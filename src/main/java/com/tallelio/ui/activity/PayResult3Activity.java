/*
 * Shows a fixed result layout with no action bar and closes itself when its one button is tapped,
 * through the click binding that calls onBack.
 */
package com.tallelio.ui.activity;

import butterknife.OnClick;

import com.tallelio.R;
import com.tallelio.base.BaseActivity;

/**
 * The withdrawal result, shown after account/withdraw_cash accepted a request (AliCashActivity,
 * WXCashActivity, AccountCashActivity); the button goes back.
 */
public class PayResult3Activity extends BaseActivity
{
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_pay_result3;
    }

    @Override
    protected boolean hasActionBar()
    {
        return false;
    }

    @OnClick(R.id.button)
    public void onBack()
    {
        finish();
    }
}

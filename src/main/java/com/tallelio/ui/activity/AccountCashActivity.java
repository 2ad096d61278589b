package com.tallelio.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.R;
import com.tallelio.base.BaseActivity;

/**
 * 提现
 */
public class AccountCashActivity extends BaseActivity {
    @Bind(R.id.txt_balance) EditText balanceView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_cash;
    }

    @Override
    protected void initView() {
        String balance = getIntent().getExtras().getString("balance");

        balanceView.setHint("当前账户余额" + balance + "元");
    }

    @OnClick(R.id.btn_cash)
    public void onCash(View view) {
    }
}

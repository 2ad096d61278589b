/*
 * Withdrawal screen. initView reads the balance passed in the launching intent, shows it in the
 * amount hint and prepares a password popup. onCash checks the typed amount against that balance
 * and opens the popup. The popup's onFinish sends the cash request with the typed amount and the
 * entered password. On success it opens PayResult3Activity and closes this screen; on failure it
 * shows the server message.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.widget.PasswordPopupWindow;

import org.json.JSONArray;

/**
 * 提现
 */
public class AccountCashActivity extends BaseActivity {
    @Bind(R.id.txt_balance) EditText balanceView;
    /**
     * Balance as text from the "balance" extra; onCash parses it on every check, so it must hold a
     * number for any withdrawal to pass.
     */
    String balance;
    PasswordPopupWindow passwordPopupWindow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_cash;
    }

    @Override
    protected void initView() {
        initActionBar("提现");
        // getExtras() must be non-null, so the launching intent has to carry the "balance" extra.
        balance = getIntent().getExtras().getString("balance");

        balanceView.setHint("当前账户余额" + balance + "元");
        passwordPopupWindow = new PasswordPopupWindow(this);
        passwordPopupWindow.setPasswordPopupListener(new PasswordPopupWindow.PassworldPopupListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onFinish(String password) {
                // To the bound WeChat account, as WXCashActivity does (type 1, no account).
                HttpApi.account.cash(AppContext.getUid(), balanceView.getText().toString(), password, 1, "", "", new ApiJsonResponse() {
                    @Override
                    public void onStart() {
                        showWaitDialog("提现中...");
                    }

                    @Override
                    public void onFinish() {
                        hideWaitDialog();
                    }

                    @Override
                    public void onApiFailure(int errorCode, String message) {
                        showToast(message);
                    }

                    @Override
                    public void onApiSuccess(JSONArray objects) {
                        startActivity(new Intent(aty, PayResult3Activity.class));
                        finish();
                    }
                });
            }
        });
    }

    @OnClick(R.id.btn_cash)
    public void onCash(View view) {
        try {
            // Any parse error, including a missing balance, lands in the catch below. Example with
            // balance "50": "60" gives the shortage toast, "0" the minimum toast, "abc" the
            // generic toast, and "20" reaches the popup.
            float fee = Float.parseFloat(balanceView.getText().toString());
            if (fee > Float.parseFloat(balance)) {
                showToast("余额不足，请输入正确的金额");
                return;
            }
            if (fee < 0.01f) {
                showToast("最少提现0.01元");
                return;
            }
        } catch (Exception e) {
            showToast("请输入正确的金额");
            return;
        }
        // Reached only when the amount is between 0.01 and the balance; the request itself waits
        // until the popup reports a password.
        passwordPopupWindow.show();
    }
}

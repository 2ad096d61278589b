/*
 * Last step of password recovery. It takes the phone passed from the previous step, checks the new
 * password's length and sends it with HttpApi.user.updatePwd. On success it finishes the
 * activities AppManager tracks and opens LoginActivity; on failure it shows the server message.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppContext;
import com.tallelio.AppManager;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;

import org.json.JSONArray;

/**
 * 忘记密码3
 */
public class FogetPass3Activity extends BaseActivity {
    @Bind(R.id.ed_password) EditText pwdView;

    /**
     * Filled from the "phone" extra in initView; onSubmit sends it to identify the account to
     * update.
     */
    String phone = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_foget_pass3;
    }

    @Override
    protected void initView() {
        //页头
        View container = findViewById(R.id.container);
        initActionBar(container, "填写密码", "");
        container.findViewById(R.id.title_bar_right_imageview).setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        phone = bundle.getString("phone");
    }

    @OnClick(R.id.btn_submit)
    public void onSubmit(final Button btn) {
        final String pwd = pwdView.getText().toString().trim();

        // Length is measured after trimming, so 6 to 16 characters pass: 5 is rejected here and 17
        // below, and surrounding spaces are never sent.
        if (pwd.length() < 6) {
            showToast("密码长度不得少于6位");
            return;
        }

        if (pwd.length() > 16) {
            showToast("密码长度不能大于16位");
            return;
        }

        HttpApi.user.updatePwd(phone, 1, null, pwd, new ApiJsonResponse() {

            @Override
            public void onStart() {
                btn.setText("提交中...");
                btn.setEnabled(false);
            }

            @Override
            public void onFinish() {
                btn.setText("提交");
                btn.setEnabled(true);
            }

            @Override
            public void onApiFailure(int errorCode, String errorMessage) {
                showToast(errorMessage);
            }

            @Override
            public void onApiSuccess(JSONArray response) {
                AppContext.showToast("密码设置成功");

                // The tracked activities are finished first, and the login screen is created only
                // after that, so it is the one that remains open.
                AppManager.getAppManager().finishAllActivity();

                Intent intent = new Intent(aty, LoginActivity.class);
                startActivity(intent);

                finish();
            }
        });
    }
}

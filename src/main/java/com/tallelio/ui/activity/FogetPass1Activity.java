/*
 * First step of password recovery. The user enters a phone number, and onNext sends it to
 * HttpApi.user.check with "86" and "fp". On success it passes the phone and the captcha from the
 * response to FogetPass2Activity, then closes. While the request runs, the button shows progress
 * and stays disabled.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;

import org.json.JSONObject;

/**
 * 忘记密码1
 */
public class FogetPass1Activity extends BaseActivity {
    @Bind(R.id.et_phone) EditText phoneView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_foget_pass1;
    }

    @Override
    protected void initView() {
        super.initView();
        //页头
        View container = findViewById(R.id.container);
        initActionBar(container, "填写手机号", "");
        container.findViewById(R.id.title_bar_right_imageview).setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_next)
    public void onNext(final Button button) {
        // Trimmed, so input of only spaces counts as empty and is rejected below without a
        // request.
        final String phone = phoneView.getText().toString().trim();

        if (phone.equals("")) {
            showToast("请填写手机号");
            return;
        }

        HttpApi.user.check(phone, "86", "fp", new ApiJsonResponse() {
            @Override
            public void onStart() {
                button.setText("提交中...");
                // Disabling the button blocks a second request while one is in flight; onFinish
                // restores the label and enables it again.
                button.setEnabled(false);
            }

            @Override
            public void onFinish() {
                button.setText("提交");
                button.setEnabled(true);
            }

            @Override
            public void onApiFailure(int errorCode, String errorMessage) {
                showToast(errorMessage);
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                Intent intent = new Intent(aty, FogetPass2Activity.class);
                intent.putExtra("phone", phone);
                // The captcha travels with the phone so the next screen can check the typed code
                // against it.
                intent.putExtra("captcha", response.optString("captcha"));
                startActivity(intent);
                finish();
            }
        });

    }
}

/*
 * Resets a forgotten password by SMS code: onCheck asks the server to send a code to the entered
 * phone and starts a shared 60-second countdown kept in AppContext. Its events arrive through
 * EventBus and relabel the get-code text each second. The code returned by the server and the
 * phone it was sent to are kept, and onSubmit calls the password update only when the typed code
 * and phone match them and the new password has 6 to 16 characters. The activity registers with
 * EventBus in init, then unregisters and stops the countdown in onDestroy.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.event.CountDownTimerEvent;
import com.tallelio.util.StringUtil;
import com.tallelio.util.TLog;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class FogetPasswordActivity extends BaseActivity {
    @Bind(R.id.et_phone)
    EditText phoneView;
    @Bind(R.id.et_token)
    EditText tokenView;
    @Bind(R.id.txt_check)
    TextView checkView;
    @Bind(R.id.ed_password)
    EditText pwdView;
    /**
     * Stays empty until a code request succeeds; captchaPhone ties the code to the number it was
     * requested for, so editing the phone afterwards makes submit reject the code.
     */
    String captcha = "";
    String captchaPhone = "";

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        super.initView();
        initActionBar("找回密码", "提交");
        // Replaces any click listener on the right action text so that it runs onSubmit.
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.log("提交找回密码");
                onSubmit(v);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_foget_password;
    }

    @OnClick(R.id.txt_check)
    public void onCheck(final View view) {
        final String phone = phoneView.getText().toString().trim();
        if(StringUtil.isEmpty(phone)){
            showToast("请正确填写手机号");
        } else {
            TLog.log("获取验证码");
            view.setEnabled(false);
            // 60000 ms ticking every 1000 ms gives one event per second; after the request's
            // onFinish re-enables the text, the next tick disables it again until the countdown
            // ends.
            AppContext.startCountDownTimer(60000, 1000);
            tokenView.requestFocus();
            HttpApi.user.check(phone,"86","fp",new ApiJsonResponse() {
                @Override
                public void onStart() {
                    view.setEnabled(false);
                }
                @Override
                public void onFinish() {
                    view.setEnabled(true);
                }
                @Override
                public void onApiFailure(int statusCode, String errorMessage) {
                    showToast(errorMessage);
                }
                @Override
                public void onApiSuccess(JSONObject response) {
                    captcha = response.optString("captcha");
                    captchaPhone = phone;
                }
            });
        }
    }

    public void onEventMainThread(CountDownTimerEvent event) {

        if (event.finish) {
            checkView.setEnabled(true);
            checkView.setText("获取验证码");
        } else {
            checkView.setEnabled(false);
            String text = event.millisUntilFinished / 1000 + "s 后重发";
            checkView.setText(text);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        AppContext.stopCountDownTimer();
    }

    public void onSubmit(final View view){
        String password = pwdView.getText().toString().trim();
        String phone = phoneView.getText().toString().trim();
        // Length is measured after trimming: "12345" is too short and a 17-character password too
        // long, so only 6 to 16 characters pass.
        if(password.length()< 6){
            showToast("密码长度不得少于6位");
        } else if (password.length() > 16) {
            showToast("密码长度不能大于16位");
        } else{
            // The code is not trimmed, so a trailing space makes it differ from captcha.
            String token = tokenView.getText().toString();
            // 未获取过验证码时不允许提交
            if (captcha.length() == 0 || !captcha.equals(token) || !captchaPhone.equals(phone)) {
                showToast("验证码错误");
            } else {
                // On success the login screen opens and this one finishes, so back does not return
                // to the reset form.
                HttpApi.user.updatePwd(phone, 1, null, password, new ApiJsonResponse() {
                    @Override
                    public void onStart() {
                        view.setEnabled(false);
                        showWaitDialog("提交中。。。");
                    }
                    @Override
                    public void onFinish() {
                        view.setEnabled(true);
                        hideWaitDialog();
                    }
                    @Override
                    public void onApiFailure(int statusCode, String errorMessage) {
                        showToast(errorMessage);
                    }
                    @Override
                    public void onApiSuccess(JSONArray array) {
                        AppContext.showToast("密码设置成功");
                        Intent intent = new Intent(aty,LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
    }
}

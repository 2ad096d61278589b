/*
 * Finishes a WeChat login by binding a phone number to the openid passed in the intent. onCheck
 * requests a verification code and starts a shared 60-second countdown whose EventBus events
 * relabel the request label. onNext checks the typed code against the one the server returned,
 * then calls addBind followed by checkBind, saves the returned user and moves on to
 * WXRegiestActivity. The EventBus registration made in init is undone in onDestroy, along with
 * stopping the countdown.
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
import com.tallelio.bean.LoginUser;
import com.tallelio.event.CountDownTimerEvent;
import com.tallelio.util.StringUtil;
import com.tallelio.util.TLog;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 微信登录-绑定手机号.
 */
public class WinxinBindPhoneActivity extends BaseActivity{

    @Bind(R.id.et_phone)
    EditText phoneView;

    @Bind(R.id.txt_check)
    TextView checkView;

    @Bind(R.id.et_token)
    EditText tokenView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_winxin_bind_phone;
    }

    String openid;
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        EventBus.getDefault().register(this);
        // The intent is expected to carry extras holding openid, which both bind calls send.
        openid = getIntent().getExtras().getString("openid");
    }

    @Override
    protected void initView() {
        initActionBar("绑定手机");
    }

    String captcha = "";
    String captchaPhone = "";
    @OnClick(R.id.txt_check)
    public void onCheck(final View view){
        final String phone = phoneView.getText().toString().trim();
        if(StringUtil.isEmpty(phone)){
            showToast("请正确填写手机号");
            return;
        }
        TLog.log("获取验证码");
        // The label is disabled and the countdown started before the request returns, and focus
        // moves to the code field.
        view.setEnabled(false);
        // 60 * 1000 ms with 1000 ms ticks gives a 60-second countdown, delivered as
        // CountDownTimerEvent to onEventMainThread.
        AppContext.startCountDownTimer(60 * 1000, 1000);
        tokenView.requestFocus();
        HttpApi.user.check(phone, "86", "", new ApiJsonResponse() {
            @Override
            public void onStart() {
                view.setEnabled(false);
            }

            @Override
            public void onFinish() {
                view.setEnabled(true);
            }

            @Override
            public void onApiFailure(int errorCode, String errorMessage) {
                showToast(errorMessage);
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                captcha = response.optString("captcha");
                // captchaPhone records which number the code was sent for, so onNext can reject a
                // code entered after the phone was changed.
                captchaPhone = phone;
            }
        });
    }

    public void onEventMainThread(CountDownTimerEvent event) {
        if(event.finish){
            checkView.setEnabled(true);
            checkView.setText("获取验证码");
        }else{
            checkView.setEnabled(false);
            // For example, millisUntilFinished 45300 gives 45 by integer division and is shown as
            // "45s 后重发".
            String text = event.millisUntilFinished/1000 + "s 后重发";
            checkView.setText(text);
        }
    }

    String phone = "";
    @OnClick(R.id.btn_next)
    public void onNext(){
        TLog.log("下一步");
        phone = phoneView.getText().toString();
        if("".equals(phone)){
            showToast("请填写手机号码");
            return;
        }
        String token = tokenView.getText().toString();
        // Proceeds only when a code has been received, the typed token equals it exactly, and the
        // trimmed phone matches the number the code was requested for; the empty check above uses
        // the untrimmed text.
        if("".equals(captcha) || !captcha.equals(token) || !phone.trim().equals(captchaPhone)){
            showToast("验证码错误");
            return;
        }
        HttpApi.weixin.addBind(aty, openid, phone, new ApiJsonResponse() {
            @Override
            public void onStart() {
                showWaitDialog("绑定中...");
            }

            // The wait dialog opened in onStart stays up across both calls: it is hidden when
            // addBind fails or when checkBind finishes, not here.
            @Override
            public void onFinish() {
            }

            @Override
            public void onApiFailure(int errorCode, String errorMessage) {
                showToast(errorMessage);
                hideWaitDialog();
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                HttpApi.weixin.checkBind(openid, new ApiJsonResponse() {
                    @Override
                    public void onFinish() {
                        hideWaitDialog();
                    }

                    @Override
                    public void onApiFailure(int errorCode, String errorMessage) {
                        AppContext.showToast(errorMessage);
                        finish();
                    }

                    @Override
                    public void onApiSuccess(JSONObject response) {
                        // The returned uid, name and avatar overwrite the current login user
                        // before it is saved.
                        LoginUser user = AppContext.getInstance().getLoginUser();
                        user.setUid(response.optString("uid"));
                        user.setName(response.optString("name"));
                        user.setAvatar(response.optString("profile_image_url"));
                        user.setPassword("123456");

                        AppContext.getInstance().saveUserInfo(user);

                        Intent intent = new Intent(aty, WXRegiestActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });



    }

    @OnClick(R.id.btn_service)
    public void onService(){
        Intent intent = new Intent(aty, ServiceActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the register in init, and the countdown is stopped so that no further
        // events drive this screen's label.
        EventBus.getDefault().unregister(this);
        AppContext.stopCountDownTimer();
        super.onDestroy();
    }
}

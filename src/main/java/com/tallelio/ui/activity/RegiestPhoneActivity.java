/*
 * Collects the phone number for sign-up and checks the verification code on the device. On start
 * it fetches an access token and stores it in AppContext. Tapping the send-code label sends the
 * phone number to the server, whose reply carries the expected code, and starts a 60-second
 * countdown on that label. The next button opens RegiestPwdActivity only when the typed code and
 * phone match those of the last successful reply.
 */
package com.tallelio.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.tallelio.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegiestPhoneActivity extends BaseActivity {
    @Bind(R.id.et_phone)
    EditText phoneEdit;

    @Bind(R.id.et_token)
    EditText tokenEdit;

    @Bind(R.id.txt_check)
    TextView checkView;

    @Bind(R.id.txt_code)
    TextView textCode;

    final int totalTimer = 60;
    /**
     * Seconds left in the countdown shown on checkView; createTimer resets it to 60.
     */
    int time = totalTimer;
    CountDownTimer timer;
    String code = "86";
    AlertDialog.Builder areaCodeDialog = null;
    /**
     * Code from the last successful check reply. It is empty until then, so next rejects any typed
     * code before one has been fetched.
     */
    String captcha = "";
    /**
     * requestPhone is the number last sent to check. captchaPhone is the number the current
     * captcha belongs to, copied from requestPhone only on success.
     */
    String requestPhone = "";
    String captchaPhone = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regiest_phone;
    }

    @Override
    public boolean isMustLogin() {
        return false;
    }

    /**
     * Any running countdown is cancelled first, so two timers never update the same label and time
     * is never decremented twice per second.
     */
    public CountDownTimer createTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        time = totalTimer;
        timer = new CountDownTimer(totalTimer * 1000, 1000) { //共计60秒，一秒一跳

            @Override
            public void onTick(long millisUntilFinished) {
                // time counts down here instead of being read from millisUntilFinished, so the
                // first tick after the reset to 60 shows 59s.
                time--;
                if (checkView != null) {
                    checkView.setText(time + "s");
                }
            }

            @Override
            public void onFinish() {
                // The null checks cover ticks that arrive after the binder has cleared the view.
                if (checkView != null) {
                    checkView.setEnabled(true);
                    checkView.setText("获取验证码");
                }

            }
        };
        return timer;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        View container = this.findViewById(R.id.container);

        this.initActionBar(container, "填写手机号", "");
        container.findViewById(R.id.title_bar_right_imageview).setVisibility(View.GONE);
        AppUtil.umengEvent(aty, "umeng_user_regiest_page");

        //获取token

        HttpApi.common.token(this, tokenHandler);

    }

    @OnClick(R.id.btn_next)
    public void next(View v) {
        String phone = phoneEdit.getText().toString().trim();
        String token = tokenEdit.getText().toString().trim();
        if (phone.equals("")) {
            showToast("请填写手机号");
        } else if (token.equals("")) {
            showToast("请填写验证码");
        } else if (!token.equals(captcha) || !phone.equals(captchaPhone)) {
            AppContext.showToast("验证码错误");
        } else {
            //下一步
            Intent intent = new Intent(aty, RegiestPwdActivity.class);
            intent.putExtra("code", code);
            intent.putExtra("phone", phone);
            intent.putExtra("token", token);
            startActivity(intent);
        }
    }


    @OnClick(R.id.txt_check)
    public void check(View v) {
        String phone = phoneEdit.getText().toString().trim();
        if (phone.equals("")) {
            showToast("请填写手机号");
        } else {
            //检测手机号码并且获取验证码
            requestPhone = phone;
            // The area code sent here is always 86, whatever the code field later passed to the
            // next screen holds.
            HttpApi.user.check(phone, "86", "", checkHandler);
        }
    }


    @OnClick(R.id.btn_service)
    public void onService() {
        Intent i = new Intent(aty, ServiceActivity.class);
        startActivity(i);
    }

    private final ApiJsonResponse checkHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            // The label stays disabled from the start of the request until the request fails or
            // the countdown finishes.
            checkView.setEnabled(false);
        }

        @Override
        public void onApiFailure(int errno, String error, JSONArray errors) {
            super.onApiFailure(errno, error, errors);
        }

        @Override
        public void onApiFailure(int errno, String error) {
            showToast(error);
            checkView.setEnabled(true);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            captcha = response.optString("captcha");
            captchaPhone = requestPhone;
            createTimer().start();
        }
    };

    private final ApiJsonResponse tokenHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int errno, String error) {
            showToast(error);
            phoneEdit.setText("");
            tokenEdit.setText("");
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            String token = response.optString("access_token");
            AppContext.setToken(token);
        }
    };

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}

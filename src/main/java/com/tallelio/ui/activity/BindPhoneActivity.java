/*
 * Lets the signed-in user bind a phone number. onCheck asks the server for a code and starts the
 * app-wide countdown, and onEventMainThread turns countdown ticks into the state of the resend
 * link. onNext then checks the form against the code and phone that onCheck saved before it sends
 * the bind request. On success the local UserModel row is marked as bound, and
 * AccountSecurityActivity reads that row again in its onStart. The EventBus registration in init
 * is paired with the unregister and timer stop in onDestroy.
 */
package com.tallelio.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.UserModel;
import com.tallelio.event.CountDownTimerEvent;
import com.tallelio.util.StringUtil;
import com.tallelio.util.TLog;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 绑定手机号码
 * 
 */
public class BindPhoneActivity extends BaseActivity {
    @Bind(R.id.et_phone)
    EditText phoneView;
    @Bind(R.id.txt_check)
    TextView checkView;
    @Bind(R.id.et_token)
    EditText tokenView;
    @Bind(R.id.et_password)
    EditText passwordView;

    /**
     * Set only by a successful code request; while it is empty no code has arrived and onNext
     * refuses to go on.
     */
    String captcha = "";
    /**
     * The trimmed number the current code was sent to, so a code cannot be used with a number
     * edited afterwards.
     */
    String captchaPhone = "";
    /**
     * Written by onNext only; onCheck uses its own local phone, which shadows this field.
     */
    String phone = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        initActionBar("绑定手机");
    }

    @OnClick(R.id.txt_check)
    public void onCheck(final View view) {
        final String phone = phoneView.getText().toString().trim();
        if (StringUtil.isEmpty(phone)) {//判断手机号
            showToast("请正确填写手机号");
        } else {
            TLog.log("获取验证码");

            //启动倒计时
            view.setEnabled(false);
            // 60 000 ms in total with 1 000 ms ticks, delivered back as CountDownTimerEvent to
            // onEventMainThread.
            AppContext.startCountDownTimer(60 * 1000, 1000);
            tokenView.requestFocus();

            HttpApi.user.check(phone, "86", "", new ApiJsonResponse() {

                @Override
                public void onStart() {
                    view.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    // This re-enables the link when the request ends, but the next countdown tick
                    // disables it again until the timer reports finish.
                    view.setEnabled(true);
                }

                @Override
                public void onApiFailure(int code, String msg) {
                    showToast(msg);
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
            // Integer division drops the fraction, so 59 999 ms remaining shows as 59.
            String text = (event.millisUntilFinished / 1000) + "s 后重发";
            checkView.setText(text);
        }
    }

    @OnClick(R.id.btn_next)
    public void onNext() {
        TLog.log("绑定");

        phone = phoneView.getText().toString();
        // Only an exactly empty field stops here; a field of spaces passes, then fails the
        // captchaPhone comparison below because it trims to empty and onCheck never sends a code
        // to an empty number.
        if ("".equals(phone)) {
            showToast("请填写手机号码");
            return;
        }
        String token = tokenView.getText().toString();
        // For example, a code requested for number A followed by editing the field to number B
        // gives a trimmed phone that no longer equals captchaPhone, so the form is rejected.
        if ("".equals(captcha) || !captcha.equals(token) || !phone.trim().equals(captchaPhone)) {
            showToast("验证码错误");
            return;
        }
        String pwd = passwordView.getText().toString();

        if ("".equals(pwd)) {
            showToast("请填写密码");
            return;
        }
        // The phone sent here is the untrimmed field text, not the trimmed value that was
        // compared.
        HttpApi.weixin.addBindTel(aty, AppContext.getUid(), phone, pwd, new ApiJsonResponse() {

            @Override
            public void onStart() {
                showWaitDialog("绑定中...");
            }

            @Override
            public void onFinish() {
                hideWaitDialog();
            }

            @Override
            public void onApiFailure(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                // Assumes a UserModel row for the current uid exists; saving is_bindTel as 1 lets
                // AccountSecurityActivity show the phone as bound when it reloads in onStart.
                UserModel loginModel = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
                loginModel.is_bindTel = 1;
                loginModel.save();

                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        AppContext.stopCountDownTimer();

        super.onDestroy();
    }
}

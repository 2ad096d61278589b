/*
 * Second step of password recovery. It shows the phone from the previous screen and checks the
 * typed code against the captcha received with it. On a match, it forwards the phone to
 * FogetPass3Activity. The resend label is driven by CountDownTimerEvent messages from EventBus,
 * which onEventMainThread receives between register in init and unregister in onDestroy.
 * AppContext's countdown starts on entry and restarts on each resend, and each resend also asks
 * HttpApi.user.check for a new captcha.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.event.CountDownTimerEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 忘记密码2
 */
public class FogetPass2Activity extends BaseActivity{
    @Bind(R.id.txt_phone) TextView phoneView;
    @Bind(R.id.et_token) TextView tokenView;
    @Bind(R.id.txt_check) TextView checkView;
    private Intent mIntent;

    String phone = "";
    /**
     * Replaced whenever a resend succeeds, so onNext compares against the latest code received.
     */
    String captcha = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_foget_pass2;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Registering here lets onEventMainThread receive countdown events; the matching
        // unregister in onDestroy keeps the bus from holding on to a finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The countdown lives in AppContext rather than in this activity, so it is stopped
        // explicitly when the screen goes away.
        AppContext.stopCountDownTimer();
        super.onDestroy();
    }

    @Override
    protected void initView() {
        //页头
        View container = findViewById(R.id.container);
        initActionBar(container, "填写验证码", "");
        container.findViewById(R.id.title_bar_right_imageview).setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        phone = bundle.getString("phone");
        captcha = bundle.getString("captcha");

        //手机号
        phoneView.setText("+86 " + phone);

        // The resend label starts disabled and becomes usable again only when a finished countdown
        // event arrives.
        checkView.setEnabled(false);
        AppContext.startCountDownTimer(60*1000, 1000);

        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkView.setEnabled(false);
                AppContext.startCountDownTimer(60*1000, 1000);
                HttpApi.user.check(phone, "86", "fp", new ApiJsonResponse() {
                    @Override
                    public void onApiFailure(int errorCode, String errorMessage) {
                        showToast(errorMessage);
                    }

                    @Override
                    public void onApiSuccess(JSONObject response) {
                        captcha = response.optString("captcha");
                    }
                });
            }
        });
    }

    @OnClick(R.id.btn_next)
    public void onNext(View view) {
        // Exact string match with no trimming, so a code typed with extra spaces is rejected.
        if(tokenView.getText().toString().equals(captcha)){
            Intent intent = new Intent(aty, FogetPass3Activity.class);
            intent.putExtra("phone", phone);
            startActivity(intent);
            AppContext.stopCountDownTimer();
            finish();
        }else{
            AppContext.showToast("验证码错误");
        }
    }

    /**
     * 定时器-time倒计时。
     * <br>详见com.tallelio.event.CountDownTimerEvent
     * <br>
     *
     * @param event 定时器事件
     */
    public void onEventMainThread(CountDownTimerEvent event) {
        if (event.finish) {
            checkView.setEnabled(true);
            checkView.setText("获取验证码");
        } else {
            checkView.setEnabled(false);
            // Remaining milliseconds are divided by 1000 to show the seconds left before a resend
            // is allowed.
            String time = event.millisUntilFinished / 1000 + "s 后重发";
            checkView.setText(time);
        }
    }
}

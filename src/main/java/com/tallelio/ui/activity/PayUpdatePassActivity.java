/*
 * Confirms the user's phone with a code before opening PaySetPassActivity. onCheck requests a code
 * for the entered phone, and checkHandler stores the captcha the server returns. It also starts a
 * Timer that posts a message every second to handler, which counts the check view down from 60 and
 * re-enables it at zero. onSubmit compares the typed code with the stored captcha, resets the
 * countdown and opens the password screen.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.tallelio.util.TLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PayUpdatePassActivity extends BaseActivity
{

    @Bind(R.id.et_phone)
    EditText phoneView;
    @Bind(R.id.et_pwd)
    EditText pwdView;
    @Bind(R.id.txt_check)
    TextView checkView;

    /**
     * Filled from the check response; onSubmit compares the untrimmed typed code against it.
     */
    public String captcha = "";

    /**
     * The countdown length in one-second ticks. time holds the remaining count and goes back to
     * timeTotal whenever the countdown stops.
     */
    int timeTotal = 60;
    int time = timeTotal;
    Timer timer = new Timer();
    TimerTask task;

    // Counts down the captcha resend button once per second
    Handler handler = new Handler()
    {
        // Created on the main thread with the default constructor, so it runs there and can update
        // checkView even though the ticks come from the Timer thread.
        public void handleMessage(Message msg)
        {
            try
            {
                if (msg.what == 1)
                {
                    // The first tick comes at once (delay 0), so the label reads 59s, 58s, and so
                    // on. The 60th tick, about 59 seconds in, restores the label and re-enables
                    // the view.
                    time--;
                    TLog.log("获取验证码倒计时:" + time);
                    if (time == 0)
                    {
                        time = timeTotal;
                        checkView.setText("获取验证码");
                        checkView.setEnabled(true);
                        if (task != null)
                        {
                            task.cancel();
                            task = null;
                        }
                    }
                    else
                    {
                        checkView.setText(time + "s");
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

            ;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_pay_update_pass;
    }

    @Override
    protected void initView()
    {
        initActionBar("设置新密码");
    }

    @OnClick(R.id.txt_check)
    public void onCheck(final TextView view)
    {
        String phone = phoneView.getText().toString().trim();
        if (phone.equals(""))
        {
            showToast("请填写手机号");
            return;
        }


        // Looks up the cached user row. When no row exists the phone is not compared and the code
        // is requested anyway.
        UserModel model = new Select().from(UserModel.class).where("userid = " + AppContext.getUid()).executeSingle();

        if (model == null || phoneView.getText().toString().equals(model.tel))
        {
            // The view stays disabled until the handler's countdown reaches zero or onSubmit
            // resets it.
            view.setEnabled(false);
            task = new TimerTask()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            };
            timer.schedule(task, 0, 1000);

            // Sends the phone with fixed extra arguments; checkHandler stores the returned
            // captcha.
            HttpApi.user.check(phone, "86", "fp", checkHandler);
        }
        else
        {
            showToast("与当前注册手机号不匹配");
        }
    }

    @OnClick(R.id.btn_submit)
    public void onSubmit(View view)
    {
        if (phoneView.getText().toString().trim().equals(""))
        {
            AppContext.showToast("填写手机号");
            return;
        }

        if (pwdView.getText().toString().trim().equals(""))
        {
            AppContext.showToast("填写验证码");
            return;
        }

        if (captcha.equals(pwdView.getText().toString()) == false)
        {
            AppContext.showToast("验证码错误");
            return;
        }

        // Stops the countdown and restores the check view the same way the handler does at zero,
        // so returning to this screen shows a usable button.
        time = timeTotal;
        checkView.setText("获取验证码");
        checkView.setEnabled(true);
        if (task != null)
        {
            task.cancel();
            task = null;
        }

        Intent intent = new Intent(aty, PaySetPassActivity.class);
        startActivity(intent);
    }

    private final ApiJsonResponse checkHandler = new ApiJsonResponse()
    {
        @Override
        public void onApiFailure(int errorNo, String strMsg)
        {
            AppContext.showToast(strMsg);
        }

        @Override
        public void onApiSuccess(JSONObject response)
        {
            captcha = response.optString("captcha");
        }
    };

    @Override
    protected void onDestroy()
    {
        // Cancels the shared Timer so no more ticks reach the handler after the activity is
        // destroyed.
        timer.cancel();
        timer = null;

        super.onDestroy();
    }

}

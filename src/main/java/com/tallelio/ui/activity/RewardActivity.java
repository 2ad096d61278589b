/*
 * Reads the teacher id from the starting intent. When the reward button is tapped, it parses the
 * amount, rejects anything that is not positive, and posts the reward for the current user.
 * Success reports RESULT_OK to the caller and closes the screen; failure keeps the screen open and
 * shows the server's message.
 */
package com.tallelio.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;

import org.json.JSONObject;

/**
 * Reward (tip) a teacher, extra "teacher_id": an amount from the balance and an optional note,
 * sent with reward/create.
 */
public class RewardActivity extends BaseActivity {

    private String teacherId;
    private EditText moneyView;
    private EditText postscriptView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reward;
    }

    @Override
    protected void initView() {
        // Read in initView, before any click can reach submit, so teacherId is already set
        // whenever a request is built.
        teacherId = getIntent().getStringExtra("teacher_id");
        initActionBar("赞赏");
        moneyView = (EditText) findViewById(R.id.reward_money);
        postscriptView = (EditText) findViewById(R.id.reward_postscript);
        findViewById(R.id.btn_reward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Unparsable text, including an empty field, falls back to 0 and is then rejected with the
        // same prompt as a zero or negative amount. For example, "abc", "" and "-5" all stop here,
        // while "12.5" passes as 12.5.
        float money = 0;
        try {
            money = Float.parseFloat(moneyView.getText().toString().trim());
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) {
            showToast("请输入赞赏金额");
            return;
        }
        String postscript = postscriptView.getText().toString().trim();
        // An empty note is sent as an empty string, and the amount goes as the parsed float.
        HttpApi.reward.create(aty, AppContext.getUid(), teacherId, money, TextUtils.isEmpty(postscript) ? "" : postscript,
                new ApiJsonResponse() {
                    @Override
                    public void onStart() {
                        showWaitDialog("请稍后...");
                    }

                    @Override
                    public void onFinish() {
                        hideWaitDialog();
                    }

                    @Override
                    public void onApiSuccess(JSONObject response) {
                        showToast("赞赏成功");
                        // RESULT_OK tells a caller waiting for a result that the reward went
                        // through.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onApiFailure(int code, String msg) {
                        showToast(msg);
                    }
                });
    }
}

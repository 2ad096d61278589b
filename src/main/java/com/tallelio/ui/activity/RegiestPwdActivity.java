/*
 * Reads the phone, code and token handed over by the previous step, checks the typed password
 * against its repeat, and submits all four to create the account. On success it remembers the
 * phone and writes false under the reg key. It then opens RegiestSetInfoActivity with the new uid,
 * the phone and the password, and closes itself so Back does not return here.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.util.SPUtil;

import org.json.JSONObject;

/**
 * Register step 2: the password. Creates the user with the phone and code of step 1
 * (RegiestPhoneActivity), then goes on to the info steps as RegiestActivity does.
 */
public class RegiestPwdActivity extends BaseActivity {
    EditText pwdView;
    EditText pwd2View;

    String code;
    String phone;
    String token;
    /**
     * Starts empty and is set by onNext just before the request, so onApiSuccess forwards exactly
     * the password that was submitted.
     */
    String password = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regiest_pwd;
    }

    @Override
    public boolean isMustLogin() {
        return false;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The extras must be present; a key missing from them leaves its field null, and that null
        // is what gets sent to the create call.
        Bundle bundle = getIntent().getExtras();
        code = bundle.getString("code");
        phone = bundle.getString("phone");
        token = bundle.getString("token");
    }

    @Override
    protected void initView() {
        initActionBar("设置密码");
        pwdView = (EditText) findViewById(R.id.ed_password);
        pwd2View = (EditText) findViewById(R.id.ed_password2);
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
    }

    public void onNext() {
        // Trimmed, so leading and trailing spaces count toward neither the length checks nor the
        // match. Lengths 6 to 16 inclusive pass: 5 characters stops at the first toast and 17 at
        // the second. The repeat is compared only after both length checks pass.
        password = pwdView.getText().toString().trim();
        if (password.length() < 6) {
            showToast("密码长度不得少于6位");
        } else if (password.length() > 16) {
            showToast("密码长度不能大于16位");
        } else if (!password.equals(pwd2View.getText().toString().trim())) {
            showToast("两次输入的密码不一致");
        } else {
            HttpApi.user.create(phone, code, password, token, createHandler);
        }
    }

    /**
     * One handler is shared by every tap; onStart and onFinish bracket each request with the wait
     * dialog, and a failure shows the server's message.
     */
    private final ApiJsonResponse createHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            showWaitDialog("提交中...");
        }

        @Override
        public void onFinish() {
            hideWaitDialog();
        }

        @Override
        public void onApiFailure(int errorCode, String alertMsg) {
            showToast(alertMsg);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            AppContext.getInstance().setLastPhone(phone);
            SPUtil.write(aty, AppContext.REGINDEX, "reg", false);
            Intent intent = new Intent(aty, RegiestSetInfoActivity.class);
            intent.putExtra("uid", response.optString("uid"));
            intent.putExtra("phone", phone);
            intent.putExtra("password", password);
            startActivity(intent);
            finish();
        }
    };
}

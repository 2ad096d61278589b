/*
 * Logs a user in either by phone and password through user/login, or by handing a WeChat
 * authorization request to the WeChat app. On a successful phone login the handler stores the
 * user's id, name, avatar and password in the app context, remembers the phone for next time and
 * creates or updates the matching UserModel row. The phone and password are copied out of the
 * fields when login starts, so the success handler uses the values that were actually sent.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.bean.LoginUser;
import com.tallelio.db.UserModel;
import com.tallelio.util.StringUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Log in with phone and password, or with WeChat (WXEntryActivity handles the answer). After a
 * login the screen closes and the user is back where the login was asked for; opened from the
 * start pages (extra "guide") it goes on to the home screen.
 */
public class LoginActivity extends BaseActivity {
    EditText phoneView;
    EditText pwdView;

    private IWXAPI api;
    String phone = "";
    String password = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public boolean isMustLogin() {
        return false;
    }

    @Override
    protected void initView() {
        initActionBar("登录");
        phoneView = (EditText) findViewById(R.id.et_phone);
        pwdView = (EditText) findViewById(R.id.et_password);
        // Prefills the last phone that logged in, which the success handler below saves after each
        // login.
        phoneView.setText(AppContext.getLastPhone());
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogin();
            }
        });
        findViewById(R.id.txt_regiest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(aty, RegiestActivity.class));
            }
        });
        findViewById(R.id.txt_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(aty, FogetPass1Activity.class));
            }
        });
        findViewById(R.id.btn_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWeixin();
            }
        });
    }

    public void onLogin() {
        phone = phoneView.getText().toString().trim();
        password = pwdView.getText().toString().trim();
        // Phone is checked before password, so with both empty only the phone prompt shows.
        if (StringUtil.isEmpty(phone)) {
            showToast("请填写手机号码");
        } else if (StringUtil.isEmpty(password)) {
            showToast("请填写密码");
        } else {
            HttpApi.user.login(aty, AppContext.pushToken, phone, "86", password, loginHandler);
        }
    }

    public void onWeixin() {
        // Without the WeChat app installed no request is sent.
        if (!api.isWXAppInstalled()) {
            showToast("手机中没有安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope; the state string travels with the request and comes back
        // in WeChat's answer.
        req.scope = "snsapi_userinfo";
        req.state = "talkworld_login";
        api.sendReq(req);
    }

    private final ApiJsonResponse loginHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            // The wait dialog spans the request: shown on start and hidden on finish, whatever the
            // outcome.
            showWaitDialog("登录中...");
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
            LoginUser loginUser = new LoginUser();
            loginUser.setUid(response.optString("uid"));
            loginUser.setName(response.optString("name"));
            loginUser.setAvatar(response.optString("profile_image_url"));
            // The password comes from the value copied in onLogin, not from the response.
            loginUser.setPassword(password);
            AppContext.getInstance().saveUserInfo(loginUser);
            AppContext.getInstance().setLastPhone(phone);

            // Looks up an existing row by userid, so a returning user's row is updated instead of
            // a second one being saved.
            UserModel model = new Select().from(UserModel.class).where("userid = ?", loginUser.getUid()).executeSingle();
            if (model == null) {
                model = new UserModel();
            }
            // Fills the row from the whole response before saving it.
            model.set(response);
            model.save();

            showToast("登录成功");
            if ("guide".equals(getIntent().getStringExtra("guide"))) {
                // Opened from the start pages: the home screen comes next.
                startActivity(new Intent(aty, HomeActivity.class));
            }
            finish();
        }
    };
}

/*
 * Handles cashing out to WeChat. It loads the balance and the WeChat bind state from the account
 * API on start and on each resume, and it changes the bind label when a WXBindEvent arrives. The
 * cash button checks the name, the amount, the bind state and the balance, then opens a password
 * popup. When the password is entered, the popup sends the cash request and opens the result
 * screen on success. The bind button starts a WeChat authorisation request.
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
import com.tallelio.event.WXBindEvent;
import com.tallelio.ui.widget.PasswordPopupWindow;
import com.tallelio.util.StringUtil;
import com.tallelio.util.TLog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微信提现界面
 */
public class WXCashActivity extends BaseActivity {
    @Bind(R.id.ed_name)
    EditText nameView;
    @Bind(R.id.ed_fee)
    EditText feeView;
    /**
     * Holds the last balance parsed from the server, and onCash checks the entered amount against
     * it.
     */
    float balance = 0;
    @Bind(R.id.txt_bind)
    TextView bindView;
    /**
     * Set by the balance reply or a WXBindEvent, and onCash refuses to proceed while it is false.
     */
    boolean isBind = false;
    private IWXAPI api;

    @Bind(R.id.ly_mode)
    View modeView;
    /**
     * The popup collects the password, and its onFinish sends the real cash request. The onShow
     * and onClose callbacks switch modeView visible and hidden.
     */
    PasswordPopupWindow passwordPopupWindow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wxcash;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Registers for WXBindEvent delivery, and onDestroy unregisters.
        EventBus.getDefault().register(this);
        initActionBar("微信提现");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");

        passwordPopupWindow = new PasswordPopupWindow(this);
        passwordPopupWindow.setPasswordPopupListener(new PasswordPopupWindow.PassworldPopupListener() {
            @Override
            public void onFinish(String password) {
                modeView.setVisibility(View.GONE);
                String name = nameView.getText().toString().trim();
                // The amount is sent exactly as typed, and onCash has already checked it against
                // the balance.
                HttpApi.account.cash(AppContext.getUid(), feeView.getText().toString(),
                        password, 1, "", name, new ApiJsonResponse() {
                            @Override
                            public void onStart() {
                                showWaitDialog("提现中...");
                            }

                            @Override
                            public void onFinish() {
                                hideWaitDialog();
                            }

                            @Override
                            public void onApiFailure(int errorCode, String message) {
                                showToast(message);
                            }

                            @Override
                            public void onApiSuccess(JSONArray objects) {
                                // On success the activity moves to the result screen and finishes,
                                // so pressing back does not return to this form.
                                Intent intent = new Intent(aty, PayResult3Activity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
            }

            @Override
            public void onClose() {
                modeView.setVisibility(View.GONE);
            }

            @Override
            public void onShow() {
                modeView.setVisibility(View.VISIBLE);
            }
        });
        HttpApi.account.balance(AppContext.getUid(), balanceHandler);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume refetches the balance and the bind state, so the screen reflects changes
        // made while it was in the background.
        HttpApi.account.balance(AppContext.getUid(), balanceHandler);
    }

    private final ApiJsonResponse balanceHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int errorCode, String message) {
            showToast(message);
        }

        @Override
        public void onApiSuccess(JSONObject result) {
            // For example, a balance of "12.50" gives the hint "可提现金额12.50元" and sets balance to
            // 12.5.
            String str = result.optString("balance");
            feeView.setHint("可提现金额" + str + "元");
            balance = Float.parseFloat(str);

            // An empty wx_open_id means the account has no WeChat binding, and any other value
            // counts as bound.
            if (StringUtil.isEmpty(result.optString("wx_open_id"))) {
                bindView.setText("未绑定");
                isBind = false;
            } else {
                bindView.setText("已绑定");
                isBind = true;
            }

        }
    };

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name. The null check
     * skips the update once the views are unbound.
     */
    public void onEventMainThread(WXBindEvent event) {
        TLog.log("已绑定");
        if (bindView != null) {
            bindView.setText("已绑定");
            isBind = true;
        }
    }


    /**
     * The checks run in this order: name, amount, bind state, zero balance, then amount parsing
     * and range. Only when all pass does the password popup appear.
     */
    @OnClick(R.id.btn_cash)
    public void onCash(View view) {
        if (StringUtil.isEmpty(nameView.getText().toString())) {
            showToast("请输入真实姓名");
            return;
        }
        if (StringUtil.isEmpty(feeView.getText().toString())) {
            showToast("请输入提现金额");
            return;
        }

        if (!isBind) {
            showToast("未绑定微信");
            return;
        }

        // Any balance below 0.01 in size counts as nothing to withdraw.
        if (Math.abs(balance) < 0.01f) {
            showToast("余额不足");
            return;
        }

        // For example, with a balance of 5, "6" fails the balance check, "0.001" fails the
        // minimum, and "abc" throws and reaches the catch.
        try {
            float fee = Float.parseFloat(feeView.getText().toString());
            if (fee > balance) {
                showToast("余额不足，请输入正确的金额");
                return;
            }
            if (fee < 0.01f) {
                showToast("最少提现0.01元");
                return;
            }
        } catch (Exception e) {
            showToast("请输入正确的金额");
            e.printStackTrace();
            return;
        }
        passwordPopupWindow.show();
    }

    @OnClick(R.id.btn_bind)
    public void onBind(View view) {
        TLog.log("点击绑定");
        // This compares the label text, not isBind, so it depends on the texts set by the balance
        // handler and the event handler.
        if (bindView.getText().equals("已绑定")) {
            showToast("已绑定");
            return;
        }

        if (!api.isWXAppInstalled()) {
            showToast("尚未安装微信客户端");
            return;
        }

        // The authorisation result is not handled here. The label changes only through a
        // WXBindEvent or the next balance reply.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "talkworld_cash";
        api.sendReq(req);

    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

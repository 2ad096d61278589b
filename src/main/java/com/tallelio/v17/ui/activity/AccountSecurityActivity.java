/*
 * Shows and changes whether the current user has a phone number and a WeChat account bound, using
 * the is_bindTel and is_bindWeChat flags of the UserModel row for the current uid. onStart reloads
 * that row and refreshes the labels. The two click handlers either start a bind or, after the user
 * confirms, send an unbind request, and each success is written back to the row before
 * updateBindView runs again. Unbinding is allowed here only while the other method is bound. A
 * WeChat bind completes through a WXBindEvent received on the EventBus registered in initView.
 */
package com.tallelio.v17.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.tallelio.event.WXBindEvent;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TLog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;

/**
 * 账户安全
 * 
 */
public class AccountSecurityActivity extends BaseActivity {
    @Bind(R.id.txt_phone_bind)
    TextView phoneBindView;
    @Bind(R.id.txt_wx_bind)
    TextView wxBindView;

    /**
     * Reloaded in every onStart, so a change saved by BindPhoneActivity appears when the user
     * returns to this screen.
     */
    UserModel loginModel = null;
    private IWXAPI api;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_security;
    }

    @Override
    protected void initView() {
        initActionBar("账户安全");

        // Kept for onBindWeixin, which uses it to check that the WeChat app is installed and to
        // send the authorization request.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        api.registerApp("WX_APP_ID_PLACEHOLDER");

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        loginModel = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
        updateBindView();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    public void updateBindView() {
        // 0 means not bound; any other value is treated as bound and the label offers unbinding.
        if (loginModel.is_bindTel == 0) {
            phoneBindView.setText("未绑定");
        } else {
            phoneBindView.setText("解除绑定");
        }

        if (loginModel.is_bindWeChat == 0) {
            wxBindView.setText("未绑定");
        } else {
            wxBindView.setText("解除绑定");
        }
    }

    /** 绑定手机号 */
    @OnClick(R.id.btn_bind_phone)
    public void onBindPhone() {
        TLog.log("绑定电话");
        if (loginModel.is_bindTel == 0) {
            TLog.log("绑定手机");
            Intent intent = new Intent(aty, BindPhoneActivity.class);
            startActivity(intent);
        } else {
            TLog.log("解绑手机");
            // Without a WeChat binding the request is refused with a toast, so this screen never
            // removes the phone while it is the only bound method.
            if (loginModel.is_bindWeChat == 0) {
                showToast("因涉及到登录，请先绑定微信后解除绑定手机");
            } else {
                // The request is sent only after the user confirms; type "1" selects the phone,
                // while onBindWeixin sends "2" for WeChat.
                DialogUtil.getConfirmDialog(aty, "解除绑定后不支持手机号登录，确定解绑吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 解绑手机
                        HttpApi.weixin.removeTelOrWeChat(aty, AppContext.getUid(), "1", new ApiJsonResponse() {
                            @Override
                            public void onStart() {
                                showWaitDialog("请稍后...");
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
                            public void onApiSuccess(JSONArray response) {
                                showToast("解绑成功");

                                // The local flag is cleared only after the server reports success,
                                // and the labels are then redrawn from it.
                                loginModel.is_bindTel = 0;
                                loginModel.save();

                                updateBindView();
                            }
                        });
                    }
                }).show();
            }
        }
    }

    /** 绑定微信 */
    @OnClick(R.id.btn_bind_wx)
    public void onBindWeixin() {
        TLog.log("绑定微信");
        if (loginModel.is_bindWeChat == 0) {
            TLog.log("绑定微信");
            TLog.log("微信登录");
            if (!api.isWXAppInstalled()) {
                showToast("手机中没有安装微信客户端");
            } else {
                // The result of this request does not come back here; the WXBindEvent handler
                // below marks the account bound once that event is posted.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "talkworld_weixin_bind";
                api.sendReq(req);
            }
        } else {
            TLog.log("解绑微信");
            // Mirrors the phone case: WeChat can be unbound only while a phone is bound.
            if (loginModel.is_bindTel == 0) {
                showToast("因涉及到登录，请先绑定手机后解除微信绑定");
            } else {
                DialogUtil.getConfirmDialog(aty, "解除绑定后不支持微信一键登录，确定解绑吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 解绑微信
                        HttpApi.weixin.removeTelOrWeChat(aty, AppContext.getUid(), "2", new ApiJsonResponse() {
                            @Override
                            public void onStart() {
                                showWaitDialog("请稍后...");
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
                            public void onApiSuccess(JSONArray response) {
                                showToast("解绑成功");

                                loginModel.is_bindWeChat = 0;
                                loginModel.save();

                                updateBindView();
                            }
                        });
                    }
                }).show();
            }
        }
    }

    /**
     * EventBus delivers onEventMainThread on the main thread, so updateBindView can touch the
     * views; it relies on loginModel having been loaded by onStart.
     */
    public void onEventMainThread(WXBindEvent event) {
        TLog.log("已绑定");
        loginModel.is_bindWeChat = 1;
        loginModel.save();

        updateBindView();
    }
}

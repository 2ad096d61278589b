/*
 * Shows which login methods, phone and WeChat, are linked to the current account and lets the user
 * change them. onStart reloads the user's UserModel row, and updateBindView writes each state to
 * its label. Each click handler either starts binding or, after a confirm dialog, asks the server
 * to unbind and then saves the flag locally. A WeChat bind sends an auth request to the WeChat
 * app, and success comes back as a WXBindEvent through EventBus, registered in initView and
 * unregistered in onDestroy. This screen refuses to unbind one method while the other is unbound.
 */
package com.tallelio.ui.activity;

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

public class AccountSecurityActivity extends BaseActivity{
    @Bind(R.id.txt_phone_bind)
    TextView phoneBindView;
    @Bind(R.id.txt_wx_bind)
    TextView wxBindView;


    private IWXAPI api;
    /**
     * Reloaded in every onStart, so a flag changed elsewhere, for example after BindPhoneActivity,
     * shows on return; every handler here reads or writes it.
     */
    UserModel loginModel = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_security;
    }

    @Override
    protected void initView() {
        initActionBar("账户安全");
        // Registers the app with the WeChat SDK before any sendReq below can reach the WeChat app.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Finds the row whose userid equals the logged-in uid; ActiveAndroid's executeSingle
        // returns the first match or null.
        loginModel = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
        updateBindView();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 0 shows "not bound" and any other value shows "unbind", so each label names the action a tap
     * will take.
     */
    public void updateBindView(){
        if(loginModel.is_bindTel == 0){
            phoneBindView.setText("未绑定");
        }else{
            phoneBindView.setText("解除绑定");
        }

        if(loginModel.is_bindWeChat == 0){
            wxBindView.setText("未绑定");
        }else{
            wxBindView.setText("解除绑定");
        }
    }

    @OnClick(R.id.btn_bind_phone)
    public void onBindPhone(){
        TLog.log("绑定电话");
        // An unbound phone opens BindPhoneActivity, and the new state appears through the reload
        // in onStart.
        if(loginModel.is_bindTel == 0){
            TLog.log("绑定手机");
            Intent intent = new Intent(aty,BindPhoneActivity.class);
            startActivity(intent);
        }else{
            TLog.log("解绑手机");
            // The phone cannot be removed while WeChat is unbound, because that would leave no
            // bound login method.
            if(loginModel.is_bindWeChat == 0){
                showToast("因涉及到登录，请先绑定微信后解除绑定手机");
            }else {
                DialogUtil.getConfirmDialog(aty, "解除绑定后不支持手机号登录，确定解绑吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The phone branch sends "1" and the WeChat branch below sends "2" to the
                        // same removal call.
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

                                // The local row changes only after the server confirms, and is
                                // then saved and the labels are redrawn.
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

    @OnClick(R.id.btn_bind_wx)
    public void onBindWeixin(){
        TLog.log("绑定微信");
        if(loginModel.is_bindWeChat == 0){
            TLog.log("绑定微信");
            TLog.log("微信登录");
            // Without the WeChat app installed no auth request can be sent, so only a toast is
            // shown.
            if (!api.isWXAppInstalled()) {
                showToast("手机中没有安装微信客户端");
            } else {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The WeChat SDK echoes state back with the auth response, which lets the receiver
                // tell this bind request apart from others.
                req.state = "talkworld_weixin_bind";
                api.sendReq(req);
            }
        }else{
            TLog.log("解绑微信");
            if(loginModel.is_bindTel == 0){
                showToast("因涉及到登录，请先绑定手机后解除微信绑定");
            }else {
                DialogUtil.getConfirmDialog(aty, "解除绑定后不支持微信一键登录，确定解绑吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
     * EventBus calls this on the main thread when a WXBindEvent is posted. It sets the WeChat flag
     * to 1, saves the row and refreshes the labels at once, without waiting for onStart.
     */
    public void onEventMainThread(WXBindEvent event){
        TLog.log("已绑定");
        loginModel.is_bindWeChat = 1;
        loginModel.save();
        updateBindView();
    }
}

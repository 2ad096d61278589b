/*
 * Receives the WeChat authorization callback and, by the state string in the SendAuth response,
 * runs one of three flows: login, binding WeChat for cash withdrawal, or binding WeChat to the
 * signed-in account. Each flow first trades the one-time code for an openid at the WeChat OAuth
 * access_token endpoint through the shared ApiHttpClient, then calls the app's HttpApi. The bind
 * and cash flows, and login for an unbound openid, end in the shared bindHandler. It reads
 * indexWX, which must be set before the request goes out, to choose between opening
 * WXRegiestActivity and posting a WXBindEvent. Login for an already bound openid skips bindHandler
 * and opens HomeActivity directly.
 */
package com.tallelio.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.ApiHttpClient;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.bean.LoginUser;
import com.tallelio.event.WXBindEvent;
import com.tallelio.ui.activity.HomeActivity;
import com.tallelio.ui.activity.WXRegiestActivity;
import com.tallelio.util.AppUtil;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.SPUtil;
import com.tallelio.util.TLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Written only by loginWx from the userinfo response and read by bindHandler on the "two"
     * path, so they stay null in the bind and cash flows.
     */
    private String nickName, headimgurl, sex;//微信头像。昵称等信息
    /**
     * Empty until a bind request is sent; bindHandler treats every value except "two" as the
     * binding case, and the cash flow also sets "one".
     */
    private String indexWX = "";//标记,one为绑定微信，two为登录微信

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_entry);
        // A first launch and a reused instance (onNewIntent) both go through handleIntent, so a
        // second callback that reaches an activity already on top is processed too.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Rebuilds the SendAuth response from the Intent extras; only errCode 0 continues, so a
     * cancelled or denied authorization (non-zero errCode) just closes the activity.
     */
    private void handleIntent(Intent intent) {
        SendAuth.Resp sendAuthResp = new SendAuth.Resp(intent.getExtras());
        if (0 == sendAuthResp.errCode) {
            String code = sendAuthResp.code;
            String state = sendAuthResp.state;
            // These state strings must match the ones sent with the authorization request; any
            // other state finishes without a message.
            if ("talkworld_login".equals(state)) {//登录
                loginWeixin(code);
            } else if ("talkworld_cash".equals(state)) {//提现
                bindCash(code);
            } else if ("talkworld_weixin_bind".equals(state)) {//绑定
                bindWeixin(code);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * 用code换取access_token并登录
     */
    private void loginWeixin(String code) {
        // The dialog is created up front, shown in onStart and dismissed in onFinish; exceptions
        // from show or dismiss are logged and ignored so they cannot stop the response handling.
        final ProgressDialog waitDialog = DialogUtil.getWaitDialog(this, "加载中...");
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
        RequestParams requestParams = new RequestParams();
        requestParams.put("appid", "YOUR_WX_APP_ID");
        requestParams.put("secret", "YOUR_WX_APP_SECRET");
        requestParams.put("grant_type", "authorization_code");
        requestParams.put("code", code);
        // Step one of login: exchanges the authorization code for openid and access_token.
        ApiHttpClient.getHttpClient().get(this, url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AppUtil.umengEvent("umeng_user_login_wechat");
                try {
                    String info = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(info);
                    // optString yields "" for a missing key, so a WeChat error body without openid
                    // still reaches checkBind, with an empty id, rather than throwing.
                    final String openidString = jsonObject.optString("openid");// 返回用户的id
                    final String tokenString = jsonObject.optString("access_token");// 返回用户的tokenString
                    // The shape of the checkBind reply decides the path: a JSONObject means the
                    // openid is already bound, so the user is saved and sent home; a JSONArray
                    // means it is not bound, so the profile is fetched and a binding created.
                    HttpApi.weixin.checkBind(openidString, new ApiJsonResponse() {
                        @Override
                        public void onApiSuccess(JSONObject response) {
                            // Updates the shared LoginUser in place, then persists it before
                            // HomeActivity starts.
                            LoginUser loginUser = AppContext.getInstance().getLoginUser();
                            loginUser.setUid(response.optString("uid"));
                            loginUser.setName(response.optString("name"));
                            loginUser.setAvatar(response.optString("profile_image_url"));
                            loginUser.setPassword("123456");
                            AppContext.getInstance().saveUserInfo(loginUser);
                            Intent intent = new Intent(WXEntryActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onApiSuccess(JSONArray response) {
                            // The token from step one is needed for the userinfo request in
                            // loginWx.
                            loginWx(openidString, tokenString);
                        }

                        @Override
                        public void onApiFailure(int errorNo, String strMsg) {
                            AppContext.showToast(strMsg);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    // A body that is not valid JSON closes the activity; onFinish still dismisses
                    // the dialog.
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The raw error body, if there is one, is shown to the user as a toast.
                if (bytes != null) {
                    String str = new String(bytes);
                    AppContext.showToast(str);
                }
                finish();
            }

            @Override
            public void onStart() {
                super.onStart();
                try {
                    waitDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                try {
                    waitDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Step two of login for an unbound openid: fetches the WeChat profile and creates a binding
     * with addBind. No dialog is shown, and the failure callback is empty, so a failed request or
     * a JSON error leaves the activity open.
     */
    public void loginWx(final String openidString, String tokenString) {
        String url = "https://api.weixin.qq.com/sns/userinfo";
        RequestParams requestParams = new RequestParams();
        requestParams.put("openid", openidString);
        requestParams.put("access_token", tokenString);
        ApiHttpClient.getHttpClient().get(this, url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                TLog.log(new String(responseBody));
                String info = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    String openId = jsonObject.optString("openid");// 返回用户的id
                    nickName = jsonObject.optString("nickname");// 返回用户的昵称
                    headimgurl = jsonObject.optString("headimgurl");// 返回用户的头像
                    sex = jsonObject.optString("sex");// 返回用户的性别
                    // Must be set before addBind is called, because bindHandler reads it when the
                    // reply arrives.
                    indexWX = "two";//标记,one为绑定微信，two为登录微信
                    // Passes an empty uid, whereas bindWeixin passes AppContext.getUid().
                    HttpApi.weixin.addBind(WXEntryActivity.this, openId, "", bindHandler);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 绑定微信
     */
    private void bindWeixin(String code) {
        // Does the same code exchange as loginWeixin but uses only the openid.
        final ProgressDialog waitDialog = DialogUtil.getWaitDialog(this, "加载中...");
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
        RequestParams requestParams = new RequestParams();
        requestParams.put("appid", "YOUR_WX_APP_ID");
        requestParams.put("secret", "YOUR_WX_APP_SECRET");
        requestParams.put("grant_type", "authorization_code");
        requestParams.put("code", code);
        ApiHttpClient.getHttpClient().get(this, url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String info = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(info);
                    String openidString = jsonObject.optString("openid");// 返回用户的id
                    // When no user is signed in, no bind request is sent, and after the dialog is
                    // dismissed the activity stays open.
                    if (AppContext.isLogin()) {
                        indexWX = "one";//标记,one为绑定微信，two为登录微信
                        HttpApi.weixin.addBind(WXEntryActivity.this, openidString, AppContext.getUid(), bindHandler);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (bytes != null) {
                    String str = new String(bytes);
                    AppContext.showToast(str);
                }
                finish();
            }

            @Override
            public void onStart() {
                super.onStart();
                try {
                    waitDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                try {
                    waitDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Here super.onFinish runs after the dismiss, which loginWeixin's handler does not
                // do.
                super.onFinish();
            }
        });
    }

    //绑定提现
    private void bindCash(String code) {
        // Does the same code exchange, then binds through HttpApi.account.bind, which takes uid
        // before openid, the reverse of addBind.
        final ProgressDialog waitDialog = DialogUtil.getWaitDialog(this, "加载中...");
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
        RequestParams requestParams = new RequestParams();
        requestParams.put("appid", "YOUR_WX_APP_ID");
        requestParams.put("secret", "YOUR_WX_APP_SECRET");
        requestParams.put("grant_type", "authorization_code");
        requestParams.put("code", code);
        ApiHttpClient.getHttpClient().get(this, url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String info = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(info);
                    String openidString = jsonObject.optString("openid");// 返回用户的id
                    if (AppContext.isLogin()) {
                        // "one" makes bindHandler post a WXBindEvent instead of opening
                        // registration.
                        indexWX = "one";//标记,one为绑定微信，two为登录微信
                        HttpApi.account.bind(WXEntryActivity.this, AppContext.getUid(), openidString, bindHandler);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (bytes != null) {
                    String str = new String(bytes);
                    AppContext.showToast(str);
                }
                finish();
            }

            @Override
            public void onStart() {
                super.onStart();
                try {
                    waitDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                try {
                    waitDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onFinish();
            }
        });
    }

    /**
     * Shared by all three flows; its behavior depends on indexWX and on the profile fields set
     * earlier by loginWx. It finishes the activity on every outcome.
     */
    private final ApiJsonResponse bindHandler = new ApiJsonResponse() {

        @Override
        public void onApiSuccess(JSONObject response) {
            // Only an object reply carries a uid; it becomes "" when the key is absent.
            String uid = response.optString("uid");
            // Writes false under AppContext.REGINDEX / "reg" on every object reply, before the
            // branch.
            SPUtil.write(WXEntryActivity.this, AppContext.REGINDEX, "reg", false);
            // Login path: saves the WeChat nickname, avatar and the new uid to the LoginUser, then
            // opens WXRegiestActivity with the same values plus sex.
            if ("two".equals(indexWX)) {
                LoginUser loginUser = AppContext.getInstance().getLoginUser();
                Intent intent = new Intent(WXEntryActivity.this, WXRegiestActivity.class);
                intent.putExtra("name", nickName);
                intent.putExtra("imageurl", headimgurl);
                intent.putExtra("sex", sex);
                intent.putExtra("uid", uid);
                loginUser.setUid(uid);
                loginUser.setName(nickName);
                loginUser.setAvatar(headimgurl);
                AppContext.getInstance().saveUserInfo(loginUser);
                WXEntryActivity.this.startActivity(intent);
            } else {
                // Bind and cash paths: notifies EventBus subscribers that the binding finished.
                EventBus.getDefault().post(new WXBindEvent());
            }
            finish();
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            // An array reply has no uid, so on the login path the user is not saved and the
            // registration Intent carries no uid extra.
            if ("two".equals(indexWX)) {
                Intent intent = new Intent(WXEntryActivity.this, WXRegiestActivity.class);
                intent.putExtra("name", nickName);
                intent.putExtra("imageurl", headimgurl);
                intent.putExtra("sex", sex);
                WXEntryActivity.this.startActivity(intent);
            } else {
                EventBus.getDefault().post(new WXBindEvent());
            }
            finish();
        }

        // Left empty because this stage shows no progress dialog.
        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onApiFailure(int errorNo, String strMsg) {
            // Any failure in bind, cash or login registration shows the server message and closes
            // the activity.
            AppContext.showToast(strMsg);
            finish();
        }
    };


    @Override
    public void onReq(BaseReq req) {//对微信平台发出的请求
        // Requests from WeChat are only logged.
        TLog.log("WXEntryActivity onReq");
    }

    @Override
    public void onResp(BaseResp resp) {//微信向第三方应用的回应消息
        TLog.log("WXEntryActivity onReq:" + resp.errCode + "resp.errStr:" + resp.errStr + "resp.getType" + resp.getType());
        // Responses delivered through the handler interface are logged and the activity is closed.
        finish();
    }
}

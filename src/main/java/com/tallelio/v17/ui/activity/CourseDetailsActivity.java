/*
 * Shows a course's web page and drives buying either the course or a paid trial. init reads course
 * and teacher data from the intent extras and fetches the share image. initView loads the page and
 * calls requestData, whose purchase-state response is kept in responseJson and decides which
 * buttons appear and what they say. The buy handlers read that same responseJson, so they depend
 * on requestData having returned. An order is created with purchaseCourse, then paid either from
 * the account balance or by a WeChat top-up, whose result arrives as a WXPayEvent and is followed
 * by balanceBuy.
 */
package com.tallelio.v17.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.ApiHttpClient;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.event.WXPayEvent;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.activity.TalkActivity;
import com.tallelio.util.AppUtil;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TLog;
import com.tallelio.util.WeixinShareManager;
import com.tallelio.v17.ui.widget.ShareWeixinPopupWindow;
import com.tallelio.wxapi.Util;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class CourseDetailsActivity extends BaseActivity implements ShareWeixinPopupWindow.ShareWeixinPopupWindowListener {

    @Bind(R.id.layout_try_unbuy)
    View layoutTryUnBuyView;
    @Bind(R.id.layout_try_buy)
    View layoutTryBugView;
    @Bind(R.id.btn_start_try_txt)
    TextView btnStartTxtView;

    @Bind(R.id.btn_buy_course)
    TextView btnBuy;

    @Bind(R.id.btn_buy_course2)
    TextView btnBuy2;

    @Bind(R.id.btn_buy_course3)
    TextView btnBuy3;


    @Bind(R.id.tip)
    View tipView;
    @Bind(R.id.txt_tip)
    TextView tipTxtView;

    @Bind(R.id.webview)
    WebView webView;


    /**
     * Identifies the course in purchaseState and purchaseCourse.
     */
    String courseNo;

    String url;
    String teacherId;
    String teacherName;
    String teacherAvatar;
    /**
     * The two fees are parsed once from the extras. discountFee replaces courseFee when it is
     * above zero.
     */
    float courseFee;
    float discountFee;
    /**
     * Stays 0 until requestData finds a non-empty audition_price.
     */
    float auditionPrice;
    /**
     * Latest purchase-state response. It is null until requestData first succeeds and is replaced
     * on every later refresh, after balanceBuy or a WXPayEvent.
     */
    JSONObject responseJson;
    DisplayImageOptions imageOptions;

    String shareLink;
    String shareTitle;
    String shareContent;
    String shareImage;
    /**
     * Filled asynchronously by the image loader in init. It stays null if loading fails, which
     * keeps the share window from opening.
     */
    Bitmap shareBitmap;
    ShareWeixinPopupWindow shareWindow;

    String trade_no;//订单号
    /**
     * Order number from purchaseCourse. balanceBuy pays this order, so it must be set before
     * either payment path reaches balanceBuy.
     */
    String purchaseNo;

    /**
     * Set to one of the two constants just before createCourseOrder. The payment dialog reads it
     * later to choose the fee, so a second order started meanwhile would change the fee picked.
     */
    int orderType;

    static final int COURSEORDERTYPETRYLISTEN = 1;
    static final int COURSEORDERTYPECOURSE = 2;

    private IWXAPI api;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_details;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Paired with unregister in onDestroy; registration lets onEventMainThread receive
        // WXPayEvent.
        EventBus.getDefault().register(this);
        AppUtil.umengEvent("umeng_study_class_detail");
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .showImageOnLoading(R.mipmap.load_img_error)
                .showImageOnFail(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true).build();
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        courseNo = bundle.getString("courseNo");
        teacherId = bundle.getString("uid");
        teacherName = bundle.getString("name");
        teacherAvatar = bundle.getString("avatar");
        // Both fee extras must be numeric strings such as "100" or "0", because Float.valueOf
        // throws on anything else.
        courseFee = Float.valueOf(bundle.getString("course_fee"));
        discountFee = Float.valueOf(bundle.getString("discount_fee"));
        shareImage = bundle.getString("shareImage");
        // Loads the share image without a target view. Only a completed load stores a bitmap;
        // every other outcome leaves shareBitmap null.
        ImageLoader.getInstance().loadImage(shareImage, imageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                shareBitmap = bitmap;
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    @Override
    protected void initView() {
        // weixinBuy, alertAskRecharge and payHandler all use this api to check the client and send
        // the payment request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        this.initActionBar("课程详情", R.mipmap.course_details_share);
        shareWindow = new ShareWeixinPopupWindow(aty);
        shareWindow.setSharePopupListener(this);
        // Sharing needs both the link from requestData and the bitmap from init. Until both have
        // arrived, a tap only shows a please-wait toast.
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(shareLink) && shareBitmap != null) {
                    shareWindow.show();
                } else {
                    showToast("资源加载中，请稍候分享");
                }
            }
        });
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        webView.setWebViewClient(new WebViewClient() {
            // Returning true for every URL keeps the WebView from navigating anywhere after the
            // first page. Only a URL with "showteacherprofile" after its first character opens the
            // teacher profile, and it uses the teacher data from the intent rather than from the
            // URL.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.indexOf("showteacherprofile") > 0) {
                    Intent intent = new Intent(aty, TeacherProfileActivity.class);
                    intent.putExtra("uid", teacherId);
                    intent.putExtra("name", teacherName);
                    intent.putExtra("avatar", teacherAvatar);
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the wait dialog opened at the end of initView once the page has loaded.
                hideWaitDialog();
            }
        });
        settings.setJavaScriptEnabled(true);
        requestData();
        showWaitDialog("加载中...");
    }

    /**
     * Refreshes the purchase state for the logged-in uid. It is called at start, after a balance
     * payment succeeds and on every WXPayEvent, so the buttons follow the server's latest answer.
     */
    public void requestData() {
        HttpApi.courseSystem.purchaseState(aty, AppContext.getUid(), courseNo, new ApiJsonResponse() {
            @Override
            public void onApiSuccess(JSONObject result) {
                responseJson = result;
                shareLink = result.optString("share_link");
                shareTitle = result.optString("course_name");
                shareContent = result.optString("introduce");
                // responseJson was assigned just above and is the same object as result. That
                // order matters because setBuyButton also reads responseJson. An empty
                // audition_price keeps the previous auditionPrice, which is 0 at first.
                String price = responseJson.optString("audition_price");
                if (!TextUtils.isEmpty(price)) {
                    auditionPrice = Float.valueOf(price);
                }
                setBuyButton(result);
            }
        });
    }

    @OnClick({R.id.btn_buy_course, R.id.btn_buy_course2, R.id.btn_buy_course3})
    public void onBuy() {
        if (!AppContext.isLogin()) {
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);
        } else {
            if (responseJson.optInt("allow_buy") == 0 && responseJson.optInt("is_purchase_course") == 0) {
                showToast("不能购买此课程");
            } else {
                if (responseJson.optInt("is_purchase_course") != 0) {
                    Intent intent = new Intent(aty, TalkActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", teacherId);
                    bundle.putString("name", teacherName);
                    bundle.putString("avatar", teacherAvatar);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    if (AppContext.getInstance().isLessonning()) {
                        showToast("正在上课中，请下课后购买课程");
                    } else {
                        orderType = COURSEORDERTYPECOURSE;
                        createCourseOrder();
                    }
                }
            }
        }

    }

    @OnClick(R.id.btn_start_try)
    public void onTry() {
        // Opens the teacher chat the same way onBuy does for a bought course, then finishes this
        // activity.
        Intent intent = new Intent(aty, TalkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", teacherId);
        bundle.putString("name", teacherName);
        bundle.putString("avatar", teacherAvatar);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.btn_buy_try)
    public void onBuyTry() {
        if (!AppContext.isLogin()) {
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);
        } else {
            // Only a trial not yet bought starts an order; when is_purchase_audition is non-zero
            // the tap does nothing.
            if (responseJson.optInt("is_purchase_audition") == 0) {
                if (AppContext.getInstance().isLessonning()) {
                    showToast("正在上课中，请下课后购买课程");
                } else {
                    orderType = COURSEORDERTYPETRYLISTEN;
                    createCourseOrder();
                }
            }
        }
    }

    public void setBuyButton(JSONObject result) {
        // Without a trial, only btnBuy3 is revealed. With an unbought trial, the trial-buy layout
        // and a price tip appear: audition_time 30 and audition_price 9.9 give "30分钟/9.9元". With a
        // bought trial, the start-trial layout appears, labelled by is_audition_state.
        if (result.optInt("has_audition") == 0) {
            btnBuy3.setVisibility(View.VISIBLE);
        } else {
            if (result.optInt("is_purchase_audition") == 0) {
                layoutTryUnBuyView.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.VISIBLE);
                String tip = result.optString("audition_time") + "分钟" + "/" + result.optString("audition_price") + "元";
                tipTxtView.setText(tip);
            } else {
                tipView.setVisibility(View.GONE);
                layoutTryBugView.setVisibility(View.VISIBLE);
                if (responseJson.optInt("is_audition_state") == 0) {
                    btnStartTxtView.setText("开始试听");
                } else {
                    btnStartTxtView.setText("已试听");
                }

            }
        }
        // The same title goes on all three buy buttons. Any is_purchase_course / is_purchase_state
        // pair not listed here leaves the titles unchanged.
        if (result.optInt("is_purchase_course") == 0) {
            setBuyTitle("购买课程");
        } else if (result.optInt("is_purchase_course") == 1 && result.optInt("is_purchase_state") == 0) {
            setBuyTitle("开始学习");
        } else if (result.optInt("is_purchase_course") == 1 && result.optInt("is_purchase_state") == 1) {
            setBuyTitle("正在学习中...");
        }
    }

    public void setBuyTitle(String text) {
        btnBuy.setText(text);
        btnBuy2.setText(text);
        btnBuy3.setText(text);
    }

    /**
     * Chains three steps: purchaseCourse creates the order and stores purchaseNo, viewBalance
     * fetches the balance, and a two-choice dialog picks how to pay. The wait dialog opened in
     * onStart is closed by the failure handler or by viewBalance's onFinish.
     */
    public void createCourseOrder() {
        TLog.log("创建订单");
        HttpApi.courseSystem.purchaseCourse(aty, AppContext.getUid(), orderType, courseNo, new ApiJsonResponse() {
            @Override
            public void onStart() {
                showWaitDialog("请稍后...");
            }

            @Override
            public void onApiFailure(int errorCode, String msg) {
                hideWaitDialog();
                showToast(msg);
            }

            @Override
            public void onApiSuccess(JSONObject result) {
                purchaseNo = result.optString("purchase_no");
                HttpApi.courseSystem.viewBalance(aty, AppContext.getUid(), new ApiJsonResponse() {
                    @Override
                    public void onFinish() {
                        hideWaitDialog();
                    }

                    @Override
                    public void onApiSuccess(JSONObject result) {
                        final String balance = result.optString("balance");
                        DialogUtil.getSelectDialog(aty, "", new String[]{"账户余额", "微信支付"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A course with courseFee 100 and discountFee 80 costs 80, and
                                // with discountFee 0 it costs 100. A trial always costs
                                // auditionPrice.
                                float fee = 0;
                                if (orderType == COURSEORDERTYPECOURSE) {
                                    if (discountFee > 0) {
                                        fee = discountFee;
                                    } else {
                                        fee = courseFee;
                                    }
                                } else {
                                    fee = auditionPrice;
                                }
                                // Choice 0 pays from the balance: a balance of "50" against a fee
                                // of 80 leads to alertAskRecharge(80), while "120" goes straight
                                // to balanceBuy. Choice 1 sends the full fee to weixinBuy.
                                if (which == 0) {
                                    TLog.log("账户余额（" + balance + "）元");
                                    if (Float.valueOf(balance) < fee) {
                                        alertAskRecharge(fee);
                                    } else {
                                        balanceBuy();
                                    }
                                } else if (which == 1) {
                                    TLog.log("微信支付");
                                    weixinBuy(fee);
                                }
                            }
                        }).show();
                    }
                });
            }
        });
    }


    /**
     * After the same client checks as weixinBuy, confirming requests a WeChat top-up of the whole
     * fee, not just the difference to the balance: 80, not 30, in the example above.
     */
    public void alertAskRecharge(final float fee) {
        DialogUtil.getConfirmDialog(aty, "余额不足是否充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!api.isWXAppInstalled()) {
                    showToast("手机中没有安装微信客户端");
                    return;
                }
                boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
                if (isPaySupported) {
                    HttpApi.pay.wxOrder(aty, AppContext.getUid(), fee, "对话世界充值", "3", payHandler);
                } else {
                    showToast("您目前版本的微信不支持此功能");
                }
            }
        }).show();

    }

    /**
     * Pays purchaseNo from the account balance. On success the state is reloaded so the buttons
     * switch to the bought labels; failures are only logged and the user sees no message.
     */
    public void balanceBuy() {
        HttpApi.courseSystem.balancePayment(aty, AppContext.getUid(), purchaseNo, new ApiJsonResponse() {
            @Override
            public void onApiFailure(int errorCode, String msg) {
                TLog.log(msg);
            }

            @Override
            public void onApiSuccess(JSONObject result) {
                showToast("购买成功");
                requestData();
            }
        });
    }

    /**
     * Does not pay the order directly. It asks the server for a WeChat top-up of fee, handled by
     * payHandler; the order itself is paid later by balanceBuy when onEventMainThread receives a
     * successful result.
     */
    public void weixinBuy(final float fee) {
        if (!api.isWXAppInstalled()) {
            showToast("手机中没有安装微信客户端");
            return;
        }
        boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
        if (isPaySupported) {
            HttpApi.pay.wxOrder(this, AppContext.getUid(), fee, "对话世界充值", "3", payHandler);
        } else {
            showToast("您目前版本的微信不支持此功能");
        }
    }

    /**
     * Shared by weixinBuy and alertAskRecharge. On success it keeps trade_no and the three prepay
     * values from the server. After a further GET it builds a PayReq from those captured values
     * and hands it to the WeChat client.
     */
    ApiJsonResponse payHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            TLog.log("开始充值");
            showWaitDialog("正在充值");
        }

        @Override
        public void onApiFailure(int errorCode, String msg) {
            TLog.log(msg);
            hideWaitDialog();
            AppContext.showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONObject result) {

            String url = "http://wxpay.weixin.qq.com/pub_v2/app/app_pay.php";
            TLog.log("获取订单中...");
            trade_no = result.optString("trade_no");
            final String prepay_id = result.optString("prepay_id");
            final String nonce_str = result.optString("nonce_str");
            final String timestamp = result.optString("timestamp");
            RequestParams params = new RequestParams();
            params.put("plat", "android");
            ApiHttpClient.getHttpClient().get(aty, url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    hideWaitDialog();
                    TLog.log("充值不成功" + s);
                    AppContext.showToast("充值不成功");
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    PayReq req = Util.BuildCallAppParams(prepay_id, nonce_str, timestamp);
                    TLog.log("正常调起支付:" + req.sign);
                    api.sendReq(req);
                }

            });

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any wait dialog still open, such as the one payHandler opens, when the activity
        // returns to the front.
        hideWaitDialog();

    }

    /**
     * EventBus calls this on the main thread for each WXPayEvent. The state is refreshed whatever
     * the outcome. Only a type 5 response with errCode 0 goes on to balanceBuy, which pays
     * purchaseNo from the topped-up balance; other types cause only the refresh.
     */
    public void onEventMainThread(WXPayEvent event) {
        hideWaitDialog();
        requestData();
        BaseResp resp = event.resp;
        if (resp.getType() == 5) {// 支付结果回调
            int result = resp.errCode;
            if (result == 0) {// 成功
                AppUtil.umengEvent(aty, "umeng_charge_sucess");
                balanceBuy();
            } else {// 失败
                AppContext.showToast("充值失败");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering payment events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void sendFriend() {
        WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
        TLog.log("分享好友");
        UMPlatformData platform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, "user_id");
        MobclickAgent.onSocialEvent(aty, platform);
        wsm.share(0, shareLink, shareTitle, shareContent, shareBitmap);
    }

    @Override
    public void sendCircle() {
        WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
        TLog.log("分享朋友圈");
        UMPlatformData platform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, "user_id");
        MobclickAgent.onSocialEvent(aty, platform);
        wsm.share(1, shareLink, shareTitle, shareContent, shareBitmap);
    }
}

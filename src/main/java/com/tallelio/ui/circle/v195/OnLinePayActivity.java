/*
 * Creates a purchase order for a course as the screen opens, shows its price less any coupon
 * picked on the coupon screen, and pays it. init reads the extras and clears the shared coupon,
 * initData posts the order and fetches the balance, and onResume recomputes the price each time
 * the coupon screen closes. onPay chooses between paying from the balance and a WeChat top-up; a
 * top-up's result arrives through EventBus as a WXPayEvent and, on success, leads to the same
 * balancePay call with a different way. EventBus registration lasts from init to onDestroy.
 */
package com.tallelio.ui.circle.v195;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.event.BuyLiveCourseEvent;
import com.tallelio.event.WXPayEvent;
import com.tallelio.ui.circle.MyCouponActivity;
import com.tallelio.util.DialogUtil;
import com.tallelio.wxapi.Util;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 确认订单: the course order (created on the server as the screen opens), an optional coupon, and
 * payment from the balance or by WeChat Pay (a WeChat payment tops up the balance, then the order is
 * paid from it). Extras: courseFee, discountFee, is_discount, shareImage, courseName, teacherName,
 * courseNo, uid (the teacher) and type (1 trial, 2 course, 3 live course, 4 platform course).
 */
public class OnLinePayActivity extends BaseActivity {

    int type;
    String courseNo;
    String teacherUid;
    float courseFee;
    float discountFee;
    String isDiscount;
    /**
     * Order number from purchaseCourse; it stays empty until that answer arrives, and onPay
     * refuses to pay without it.
     */
    String purchaseNo;
    /**
     * fee is the server's price for the order, 0 until it arrives; payFee is fee less the capped
     * coupon, and balance is the last figure fetched.
     */
    float fee;
    float payFee;
    float balance;
    /** A WeChat payment of this screen is under way, so a WXPayEvent is its answer. */
    boolean waitingWeixin;

    TextView feeView;
    TextView couponView;
    TextView payFeeView;
    RadioButton balanceButton;
    private IWXAPI api;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_pay;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Must be in place before any payment starts, because the WeChat answer only reaches a
        // registered subscriber; onDestroy unregisters.
        EventBus.getDefault().register(this);
        api = WXAPIFactory.createWXAPI(this, Util.APP_ID, false);
        api.registerApp(Util.APP_ID);
        // A coupon is chosen for this order only.
        AppContext.ticketNo = "";
        AppContext.ticketFee = "";

        Bundle bundle = getIntent().getExtras();
        // Float extras that are missing read as 0.
        type = bundle.getInt("type");
        courseNo = bundle.getString("courseNo");
        teacherUid = bundle.getString("uid");
        courseFee = bundle.getFloat("courseFee");
        discountFee = bundle.getFloat("discountFee");
        isDiscount = bundle.getString("is_discount");
        ImageLoader.getInstance().displayImage(bundle.getString("shareImage"), (ImageView) findViewById(R.id.img_course));
        ((TextView) findViewById(R.id.txt_course_name)).setText(bundle.getString("courseName"));
        ((TextView) findViewById(R.id.txt_teacher_name)).setText("授课老师：" + bundle.getString("teacherName"));
    }

    @Override
    protected void initView() {
        initActionBar("确认订单");
        feeView = (TextView) findViewById(R.id.txt_course_fee);
        couponView = (TextView) findViewById(R.id.txt_coupon);
        payFeeView = (TextView) findViewById(R.id.txt_pay_fee);
        balanceButton = (RadioButton) findViewById(R.id.rb_balance);
        findViewById(R.id.layout_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MyCouponActivity sets AppContext.ticketNo/ticketFee and closes.
                startActivity(new Intent(aty, MyCouponActivity.class));
            }
        });
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPay();
            }
        });
    }

    @Override
    protected void initData() {
        // The teacher's fee is what the list showed for this course: the discount price when there is one.
        float teacherFee = type == 4 || "0".equals(isDiscount) ? courseFee : discountFee;
        HttpApi.courseSystem.purchaseCourse(aty, AppContext.getUid(), type, courseNo, teacherUid,
                String.valueOf(teacherFee), new ApiJsonResponse() {
                    @Override
                    public void onApiFailure(int code, String msg) {
                        showToast(msg);
                    }

                    @Override
                    public void onApiSuccess(JSONObject response) {
                        purchaseNo = response.optString("purchase_no");
                        fee = (float) response.optDouble("fee", 0);
                        feeView.setText(yuan(fee));
                        showPayFee();
                    }
                });
        // The balance query runs alongside order creation, and neither waits for the other.
        queryBalance();
    }

    void queryBalance() {
        HttpApi.courseSystem.viewBalance(aty, AppContext.getUid(), new ApiJsonResponse() {
            @Override
            public void onApiSuccess(JSONObject response) {
                balance = (float) response.optDouble("balance", 0);
                balanceButton.setText("账户余额（" + yuan(balance) + "）");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on first show, while fee is still 0, so any coupon is capped to 0 then;
        // the purchase answer calls showPayFee again with the real fee.
        showPayFee();
    }

    /** The coupon takes off its value, never more than the price. */
    void showPayFee() {
        // A coupon counts only when ticketNo is set, and ticketFee is then parsed as a number.
        float ticket = TextUtils.isEmpty(AppContext.ticketNo) ? 0 : Float.parseFloat(AppContext.ticketFee);
        // Example: fee 30 with a 50 coupon gives ticket 30, shows "-￥30.00" and payFee 0; fee 99.5
        // with a 10 coupon gives payFee 89.5.
        ticket = Math.min(ticket, fee);
        couponView.setText(ticket > 0 ? "-" + yuan(ticket) : "不使用优惠券");
        payFee = fee - ticket;
        payFeeView.setText("实付：" + yuan(payFee));
    }

    public void onPay() {
        if (TextUtils.isEmpty(purchaseNo)) {
            showToast("订单未创建，请稍候");
        } else if (!balanceButton.isChecked()) {
            weixinPay();
        } else if (balance < payFee) {
            DialogUtil.getConfirmDialog(aty, "余额不足是否充值", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    weixinPay();
                }
            }).show();
        } else {
            balancePay("1");
        }
    }

    /** Tops the balance up by the amount to pay; the WeChat answer comes back as a WXPayEvent. */
    void weixinPay() {
        if (!api.isWXAppInstalled()) {
            showToast("手机中没有安装微信客户端");
        } else if (api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            showToast("您目前版本的微信不支持此功能");
        } else {
            // payFee is sent as the top-up amount; the wait dialog shown in onStart stays up until
            // a failure or the WXPayEvent.
            HttpApi.pay.wxOrder(aty, AppContext.getUid(), payFee, "对话世界充值", "3", new ApiJsonResponse() {
                @Override
                public void onStart() {
                    showWaitDialog("正在充值");
                }

                @Override
                public void onApiFailure(int code, String msg) {
                    hideWaitDialog();
                    showToast(msg);
                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    // Set before sendReq so that the answer coming back from WeChat is accepted.
                    waitingWeixin = true;
                    api.sendReq(Util.BuildCallAppParams(response.optString("prepay_id"),
                            response.optString("nonce_str"), response.optString("timestamp")));
                }
            });
        }
    }

    public void onEventMainThread(WXPayEvent event) {
        // Events are ignored unless this screen started a payment, and events of another response
        // type are ignored too; this also drops the WXPayEvent that balancePay posts itself,
        // because waitingWeixin is false by then.
        if (!waitingWeixin || event.resp.getType() != 5) {
            return;
        }
        waitingWeixin = false;
        hideWaitDialog();
        // On success the order is paid from the balance that was just topped up, with way "2".
        if (event.resp.errCode == 0) {
            balancePay("2");
        } else {
            showToast("充值失败");
        }
    }

    /** way "1" pays from the balance, "2" after a WeChat top-up. */
    void balancePay(String way) {
        // Sends the chosen coupon, or the empty strings that init stored when none was chosen.
        HttpApi.courseSystem.balancePayment(aty, AppContext.getUid(), purchaseNo, way, AppContext.ticketNo,
                AppContext.ticketFee, new ApiJsonResponse() {
                    @Override
                    public void onApiFailure(int code, String msg) {
                        showToast(msg);
                        // Reloads the balance so the button text and the next onPay comparison
                        // match the server, for example after a top-up that went through but a
                        // purchase that failed.
                        queryBalance();
                    }

                    @Override
                    public void onApiSuccess(JSONObject response) {
                        showToast("购买成功");
                        // Clears the coupon so that no later screen sees the one just used.
                        AppContext.ticketNo = "";
                        AppContext.ticketFee = "";
                        if (type == 3) {
                            // LiveDetailActivity shows "go live" on return; the live lists reload.
                            AppContext.UPDATEBUTTON = "1";
                            EventBus.getDefault().post(new BuyLiveCourseEvent());
                        } else {
                            // The course screens reload their bought state on a successful pay answer.
                            WXPayEvent event = new WXPayEvent();
                            event.resp = new PayResp();
                            event.resp.errCode = BaseResp.ErrCode.ERR_OK;
                            EventBus.getDefault().post(event);
                        }
                        // The screen closes only on success; a failure leaves it open so the user
                        // can try again.
                        finish();
                    }
                });
    }

    static String yuan(float value) {
        // Example: yuan(12.5f) gives "￥12.50"; the number is formatted with the default locale.
        return String.format("￥%.2f", value);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

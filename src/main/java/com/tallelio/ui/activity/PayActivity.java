/*
 * Runs a recharge through WeChat Pay. initData loads the offered amounts into a single-choice
 * list, and onPay sends the chosen amount to pay/wxOrder, whose answer gives the trade number and
 * the fields for the WeChat request. WeChat's reply comes back as a WXPayEvent over EventBus,
 * after which pay/query decides which result screen opens. tradeNo and money carry the order's
 * state from the order call to that last step.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.event.WXPayEvent;
import com.tallelio.wxapi.Util;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值: the amounts on offer, paid through WeChat Pay; the order's state is then asked of the server
 * and shown in PayResult1Activity (paid) or PayResult2Activity (not paid).
 */
public class PayActivity extends BaseActivity {

    ListView listView;
    /**
     * Starts empty, so a pay tap before the list arrives finds no amount.
     */
    JSONArray moneyArray = new JSONArray();
    String money;
    String tradeNo;
    private IWXAPI api;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so WXPayEvent reaches onEventMainThread
        // only while the screen exists.
        EventBus.getDefault().register(this);
        api = WXAPIFactory.createWXAPI(this, Util.APP_ID, false);
        api.registerApp(Util.APP_ID);
    }

    @Override
    protected void initView() {
        initActionBar("充值");
        listView = (ListView) findViewById(R.id.list_money);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPay();
            }
        });
    }

    @Override
    protected void initData() {
        HttpApi.activity.showRechargeMoneyList(aty, new ApiJsonResponse() {
            @Override
            public void onApiFailure(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onApiSuccess(JSONArray response) {
                moneyArray = response;
                List<String> items = new ArrayList<String>();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject json = response.optJSONObject(i);
                    String give = json.optString("give_money");
                    // E.g. money 50 with give_money 5 reads "50元  送5元"; an empty or "0" give_money
                    // leaves just "50元".
                    items.add(json.optString("money") + "元"
                            + (give.isEmpty() || "0".equals(give) ? "" : "  送" + give + "元"));
                }
                listView.setAdapter(new ArrayAdapter<String>(aty,
                        android.R.layout.simple_list_item_single_choice, items));
                if (items.size() > 0) {
                    // The first amount starts checked, so onPay has a choice unless the list is
                    // empty.
                    listView.setItemChecked(0, true);
                }
            }
        });
    }

    public void onPay() {
        // With nothing checked the position is -1, optJSONObject returns null for it, and the
        // prompt is shown.
        JSONObject json = moneyArray.optJSONObject(listView.getCheckedItemPosition());
        if (json == null) {
            showToast("请选择充值金额");
        } else if (!api.isWXAppInstalled()) {
            showToast("手机中没有安装微信客户端");
        } else if (api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            showToast("您目前版本的微信不支持此功能");
        } else {
            money = json.optString("money");
            // The amount string is parsed as a float, e.g. "50" becomes 50.0.
            HttpApi.pay.wxOrder(aty, AppContext.getUid(), Float.parseFloat(money), "对话世界充值", "1", payHandler);
        }
    }

    private final ApiJsonResponse payHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            // The dialog stays up after a successful order and is hidden only when WeChat's answer
            // arrives or the order fails.
            showWaitDialog("正在充值");
        }

        @Override
        public void onApiFailure(int code, String msg) {
            hideWaitDialog();
            showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            // Kept for the query after WeChat answers; it stays null until an order succeeds.
            tradeNo = response.optString("trade_no");
            api.sendReq(Util.BuildCallAppParams(response.optString("prepay_id"),
                    response.optString("nonce_str"), response.optString("timestamp")));
        }
    };

    /**
     * Whatever WeChat answers, the server is asked whether the order was paid.
     */
    public void onEventMainThread(WXPayEvent event) {
        hideWaitDialog();
        // Events are ignored unless an order was placed from this screen and the response type is
        // 5.
        if (tradeNo != null && event.resp.getType() == 5) {
            HttpApi.pay.query(aty, tradeNo, new ApiJsonResponse() {
                @Override
                public void onApiFailure(int code, String msg) {
                    showResult(PayResult2Activity.class, msg);
                }

                @Override
                public void onApiSuccess(JSONArray response) {
                    // The query's answer is not read; reaching success is enough to show the paid
                    // screen with the chosen amount.
                    showResult(PayResult1Activity.class, "充值金额￥" + money);
                }
            });
        }
    }

    void showResult(Class<?> screen, String info) {
        Intent intent = new Intent(aty, screen);
        intent.putExtra("title", "充值详情");
        intent.putExtra("info", info);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

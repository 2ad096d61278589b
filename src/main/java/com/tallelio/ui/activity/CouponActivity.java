/*
 * Shows gift coupons passed in the intent as a JSON array string and lets the user claim each one.
 * A row click logs an analytics event, then sends a receive request with that coupon's type. Each
 * request uses a fresh response handler that carries the row position. On success, that handler
 * marks the row claimed and redraws the list.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.adapter.CouponListAdapter;
import com.tallelio.util.AppUtil;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//gifts

public class CouponActivity extends BaseActivity{
    @Bind(R.id.listview)
    ListView listview;

    CouponListAdapter adapter;

    protected int getLayoutId() {
        return R.layout.activity_coupon;
    }

    protected void initView() {
        AppUtil.umengEvent(aty, "umeng_biz_click_gift");
        adapter = new CouponListAdapter(this);
        adapter.setOnCouponItemClickListener(new OnCouponItemClickListener(){
            @Override
            public void onClick(View view, int position) {
                TLog.log("点击领取:" + position);
                // Positions 0 and 1 have their own analytics events; every later row shares the
                // third.
                if(position == 0){
                    AppUtil.umengEvent(aty, "umeng_biz_event_1"); //点击第一个礼券
                }else if(position == 1){
                    AppUtil.umengEvent(aty, "umeng_biz_event_2"); //点击第二个礼券
                }else{
                    AppUtil.umengEvent(aty, "umeng_biz_event_3"); //点击其他礼券
                }
                try{
                    // Throws JSONException when position has no entry, which ends in the failure
                    // toast with no request sent.
                    JSONObject json = (JSONObject) adapter.getDataSource().get(position);
                    // A new handler per click keeps each request's position separate, so two quick
                    // claims on different rows mark the right rows.
                    ApiJsonResponse handler = createReceiveHandler();
                    handler.setUserData(position);
                    HttpApi.coupon.receive(aty, AppContext.getUid(), 
                            json.optString("type"), handler);
                }catch(JSONException e){
                    e.printStackTrace();
                    showToast("领取失败");
                }
            }
        });
        listview.setAdapter(adapter);
        // The intent must carry extras; content that does not parse as a JSON array is only
        // logged, and the adapter gets no data from it.
        String content = getIntent().getExtras().getString("coupon_detail");
        try{
            JSONArray array = new JSONArray(content);
            adapter.setDataSource(array);
            adapter.notifyDataSetChanged();
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    public interface OnCouponItemClickListener {
        void onClick(View view, int position);
    }
    public ApiJsonResponse createReceiveHandler(){
        ApiJsonResponse receiveHandler = new ApiJsonResponse() {
            @Override
            public void onStart() {
                showWaitDialog("领取中...");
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
                showToast("成功领取");
                // Example: a claim from row 2 stored 2 as user data, so success sets is_receive to
                // "1" on entry 2 only.
                int position = (Integer)getUserData();
                try{
                    adapter.getDataSource().getJSONObject(position).put("is_receive", "1");
                    adapter.notifyDataSetChanged();
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        };
        return receiveHandler;
    }
}

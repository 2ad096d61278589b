/*
 * Lists the user's usable coupons and lets the user pick one, pick none, or redeem a new coupon by
 * code. The choice is passed on through the static AppContext.ticketNo and AppContext.ticketFee: a
 * row tap sets or clears them and closes the screen, and onNonuse clears them. Each list reply
 * then marks again the row whose ticket_no matches the stored value. When the "index" extra equals
 * "look", the header with the code field and the nonuse switch is hidden and rows get no click
 * action. initData reads index, which init sets, so init has to run first for that mode to apply.
 */
package com.tallelio.ui.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.CouponModel;
import com.tallelio.ui.adapter.MyCouponAdapter;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCouponActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    @Bind(R.id.fragment_two_listView)
    LoadMoreListView listView;
    MyCouponAdapter adapter;
    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swip;
    @Bind(R.id.ed_duihuan)
    EditText editText;
    @Bind(R.id.check_wx)
    CheckBox nonuse;

    @Bind(R.id.head_layout)
    LinearLayout headLayout;
    /**
     * Copy of the "index" intent extra; only the value "look" is ever tested.
     */
    String index;
    @OnClick(R.id.btn_submit)
    public void onSubmit() {
        String string =editText.getText().toString();
        if (TextUtils.isEmpty(string)){
            AppContext.showToast("请输入兑换码");
        }else{
            HttpApi.coupon.getTicketByCode(aty,AppContext.getUid(),string, codehandler);
        }



    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the list each time the screen comes back, for example
        // after HistoryCouponsActivity closes; nothing in this class sets pageIndex to anything
        // but 0.
        requestData();
    }

    @OnClick(R.id.top_layout)
    public void onNonuse() {
        // Only turning the switch on clears the stored ticket; turning it off leaves AppContext as
        // it was. In both cases every row is unmarked and the activity finishes.
        if (nonuse.isChecked()) {
            nonuse.setChecked(false);
        } else {
            nonuse.setChecked(true);
            AppContext.ticketFee = "";
            AppContext.ticketNo = "";
        }
        int count = adapter.getCount();
        for(int i = 0 ; i < count ;i ++) {
            CouponModel model = (CouponModel) adapter.getItem(i);
            model.setIsShow(false);
        }
        adapter.notifyDataSetChanged();

        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_coupon;
    }

    /**
     * Backing list shared with the adapter; the list handler and codehandler both change it in
     * place.
     */
    List<CouponModel> modelList = new ArrayList<>();

    @Override
    protected void initData() {
        super.initData();
        initActionBar("我的优惠券", "使用说明");
        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swip.setOnRefreshListener(this);
        rightTextView.setTextColor(getResources().getColor(R.color.color1));
        // The right-hand action bar text opens a fixed usage-notes dialog whose only button
        // dismisses it.
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil
                        .getConfirmDialogs(
                                aty,
                                "使用说明",
                                " 1 购买一节课程仅可使用一张优惠券\n 2 一张优惠券仅可使用一次\n 3 支付时默认使用过期时间最快的优惠券\n 4 用优惠券购买完的课程，取消课程订单后自动返回",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

        // Rows respond to taps only outside look mode, so in look mode the list can only be
        // viewed.
        if (!"look".equals(index)) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Any row tap unchecks nonuse, even a tap that unmarks the row.
                    nonuse.setChecked(false);
                    int count = adapter.getCount();
                    // Example: with row 1 marked, tapping row 3 unmarks row 1, marks row 3 and
                    // stores row 3's ticket number and fee; tapping row 3 again unmarks it and
                    // clears both values.
                    for(int i = 0 ; i < count ;i ++) {

                        CouponModel model = (CouponModel) adapter.getItem(i);

                        // Only the tapped row can be marked. Tapping a marked row unmarks it and
                        // clears AppContext.ticketNo and ticketFee.
                        if (position == i){
                            if (model.isShow()){
                                model.setIsShow(false);
                                AppContext.ticketFee = "";
                                AppContext.ticketNo = "";
                            }else{
                                model.setIsShow(true);
                                AppContext.ticketFee = model.getTicketFee();
                                AppContext.ticketNo = model.getTicketNo();
                            }
                        }else{
                            model.setIsShow(false);
                        }

                    }
                    adapter.notifyDataSetChanged();
                    // The screen closes right after a pick, and the chosen ticket is passed on
                    // only through AppContext.
                    finish();
                }
            });
        }


    }



    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // index is read before the adapter is built so that setIndex receives it.
        index = getIntent().getStringExtra("index");
        if ("look".equals(index)){
            headLayout.setVisibility(View.GONE);
        }else{
            headLayout.setVisibility(View.VISIBLE);
        }
        adapter = new MyCouponAdapter(this, modelList);
        adapter.setIndex(index);
        // addFooterView comes before setAdapter, which ListView requires on releases before API
        // 19; tapping the footer opens HistoryCouponsActivity.
        View v = View.inflate(this, R.layout.my_coupon_footer_view, null);
        listView.addFooterView(v);
        listView.setAdapter(adapter);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(MyCouponActivity.this,HistoryCouponsActivity.class);
                startActivity(intent);


            }
        });

    }

    private void requestData() {
        // Requests with status "1" and an empty page-size argument; pageIndex stays 0 here, so
        // each reply takes the page-0 branch and replaces the list.
        HttpApi.coupon.getTicketList(aty, AppContext.getUid(), "", "1", pageIndex, "", handler);
    }

    private int pageIndex = 0;


    @Override
    public void onRefresh() {
        pageIndex = 0;
        requestData();
    }


    private final ApiJsonResponse handler = new ApiJsonResponse() {

        @Override
        public void onApiSuccess(JSONArray response) {
            int len = response.length();
            if (pageIndex == 0 && modelList != null) {
                modelList.clear();
                swip.setRefreshing(false);
            } else {
                listView.onLoadComplete();
            }

            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = response.optJSONObject(i);
                String state = jsonObject.optString("state");
                String expiry_date = jsonObject.optString("expiry_date");
                String ticket_no = jsonObject.optString("ticket_no");
                String ticket_fee = jsonObject.optString("ticket_fee");
                CouponModel  model =new CouponModel (state,expiry_date,ticket_no,ticket_fee);
                // Marks again the row chosen earlier so a reopened screen shows it; equals is
                // called on ticket_no, which optString never returns as null.
                if (ticket_no.equals(AppContext.ticketNo)){
                    model.setIsShow(true);
                    // A match also unchecks nonuse so the switch and the marked row agree.
                    nonuse.setChecked(false);
                }else{
                    model.setIsShow(false);
                }
                modelList.add(model);
            }
            if (pageIndex == 0) {
                adapter.setData(modelList);
            } else {
                adapter.addData(modelList);
            }
        }

        @Override
        public void onApiFailure(int errorNo, String strMsg) {
            // A failed load leaves the current rows as they are and only shows the server's
            // message.
            AppContext.showToast(strMsg);
        }
    };
    private final ApiJsonResponse codehandler = new ApiJsonResponse() {
        @Override
        public void onApiSuccess(JSONObject response) {
            TLog.log("response优惠券"+response.toString());
            String state = response.optString("state");
            String expiry_date = response.optString("expiry_date");
            String ticket_no = response.optString("ticket_no");
            String ticket_fee = response.optString("ticket_fee");
            CouponModel model = new CouponModel(state,expiry_date,ticket_no,ticket_fee);
            modelList.add(model);
            adapter.setData(modelList);
            editText.setText("");
        }

        @Override
        public void onApiFailure(int errorNo, String strMsg) {
            // On failure the typed code stays in the field, so the user can correct it and submit
            // again.
            AppContext.showToast(strMsg);
        }
    };

}

/*
 * Shows the user's recycled coupons as a paged list with pull-to-refresh and load-more. init wires
 * the refresh and load-more callbacks, and initData sends the first request and attaches the
 * adapter over modelList. Every request goes through requestData with the shared pageIndex. The
 * single response handler reads pageIndex to tell a refresh from an appended page, so pageIndex
 * must be set before a request is sent and left alone until its reply arrives.
 */
package com.tallelio.ui.circle;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.CouponModel;
import com.tallelio.ui.circle.adapter.HistoryCouponsAdapter;
import com.tallelio.ui.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryCouponsActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

    @Bind(R.id.fragment_two_listView)
    LoadMoreListView listView;
    HistoryCouponsAdapter adapter;
    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swip;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_coupons;
    }



    /**
     * The same list instance is given to the adapter, so rows appended here show up once the
     * adapter is notified.
     */
    List<CouponModel> modelList = new ArrayList<>();
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initActionBar("已回收优惠券", "");
        rightTextView.setVisibility(View.GONE);
        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swip.setOnRefreshListener(this);
        listView.setLoadMoreListen(this);


    }
    @Override
    protected void initData() {
        super.initData();
        requestData();
        adapter = new HistoryCouponsAdapter(this, modelList);
        listView.setAdapter(adapter);
    }

    private void requestData() {
        // Asks for page pageIndex with a page size of 20; the "2" argument is where this differs
        // from MyCouponActivity, which passes "1".
        HttpApi.coupon.getTicketList(aty,AppContext.getUid(), "", "2", pageIndex, "20", handler);
    }

    /**
     * Zero-based page number: 0 makes the next reply replace the list, and any higher value makes
     * it append.
     */
    private int pageIndex = 0;

    @Override
    public void loadMore() {
        // The increment happens before the request so the handler sees the new page; onApiFailure
        // undoes it.
        pageIndex++;
        requestData();
    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        requestData();
    }


    private final ApiJsonResponse handler = new ApiJsonResponse() {

        @Override
        public void onApiSuccess(JSONArray response) {
            int len = response.length();
            // Page 0 is a refresh, so old rows are dropped and the spinner stops; other pages only
            // reset the load-more footer. An empty reply on page 0 leaves the list empty.
            if (pageIndex == 0 && modelList != null) {
                modelList.clear();
                swip.setRefreshing(false);
            } else {
                listView.onLoadComplete();
            }

            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = response.optJSONObject(i);
                // optString returns an empty string rather than throwing when a key is missing, so
                // a partial record still becomes a CouponModel.
                String state = jsonObject.optString("state");
                String expiry_date = jsonObject.optString("expiry_date");
                String ticket_no = jsonObject.optString("ticket_no");
                String ticket_fee = jsonObject.optString("ticket_fee");
                CouponModel  model =new CouponModel (state,expiry_date,ticket_no,ticket_fee);
                modelList.add(model);
            }
            if (pageIndex == 0) {
                adapter.setData(modelList);
            } else {
                // modelList is the adapter's own list and already holds the new page.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onApiFailure(int errorNo, String strMsg) {
            AppContext.showToast(strMsg);
            // Example: at page 2, loadMore sets pageIndex to 3; if that request fails, pageIndex
            // goes back to 2 and the next loadMore asks for page 3 again instead of skipping it.
            if (pageIndex == 0) {
                swip.setRefreshing(false);
            } else {
                listView.onLoadComplete();
                pageIndex--;
            }
        }
    };
}

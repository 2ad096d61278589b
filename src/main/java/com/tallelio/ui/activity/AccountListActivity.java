/*
 * Lists account notices. initView attaches an AccountListAdapter and requests the list from the
 * server. listHandler passes the "detail" array to the adapter and switches EmptyLayout's error
 * type to match the reply. Tapping the error layout repeats the request. While the screen is
 * started, onStart and onStop report page flag "2" as on and then off for the current user.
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
import com.tallelio.ui.adapter.AccountListAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.util.AppUtil;
import com.tallelio.util.TLog;

import org.json.JSONObject;

public class AccountListActivity extends BaseActivity{
    AccountListAdapter adapter;

    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_list;
    }

    @Override
    protected void initView() {
        initActionBar("账户通知");
        AppUtil.umengEvent(aty,"umeng_bank_message_index");

        adapter = new AccountListAdapter(this);
        listView.setAdapter(adapter);
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets type 2 before asking again; whichever handler answers replaces it when the
                // reply arrives.
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });

        requestData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the false call in onStop, and both calls share updateFlgHandler, which reacts
        // only to failures.
        HttpApi.user.updatePageFlg("2", AppContext.getUid(), true, updateFlgHandler);
    }

    @Override
    protected void onStop() {
        HttpApi.user.updatePageFlg("2", AppContext.getUid(), false, updateFlgHandler);
        super.onStop();
    }

    private void requestData(){
        // Sends the same fixed arguments every time, so a retry reloads the whole list instead of
        // adding to it.
        HttpApi.account.list(aty,AppContext.getUid(),"1",0,100,listHandler);
    }

    private final ApiJsonResponse listHandler = new ApiJsonResponse() {

        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
            // Rows already loaded stay visible after a failed refresh; type 1 is set only while
            // the adapter is empty.
            if(adapter.getCount() == 0){
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            // An empty object sets type 3. Otherwise "detail" is handed over, and optJSONArray
            // passes null to the adapter if that key is missing.
            if(response.length() == 0){
                mErrorLayout.setErrorType(3);
            }else{
                adapter.setDataSource(response.optJSONArray("detail"));
                adapter.notifyDataSetChanged();
                mErrorLayout.setErrorType(4);
            }
        }
    };

    private final ApiJsonResponse updateFlgHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int code, String msg) {
            TLog.log(msg);
            AppContext.showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONObject response) {

        }
    };

    private final ApiJsonResponse isreadHandler = new ApiJsonResponse() {

        @Override
        public void onApiFailure(int errno, String errmsg) {
            showToast(errmsg);
        }
    };
}

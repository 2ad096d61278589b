/*
 * Shows the signed-in user's account balance and detail rows in a list whose header holds the
 * balance, a cash-out button and a pay button. initView reads the stored user row, builds the
 * header and attaches the adapter. Each onStart sends one list request, and listHandler writes the
 * balance into the header and replaces the adapter's rows. The title bar's right text opens either
 * password change or password setup, based on the user row's has_pay_password flag, which is read
 * again on each tap.
 */
package com.tallelio.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.UserModel;
import com.tallelio.ui.adapter.AccountListAdapter;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.util.AppUtil;
import com.tallelio.util.DialogUtil;

import org.json.JSONObject;

/**
 * 账户余额
 */
public class MyAccountActivity extends BaseActivity {

    /**
     * Header views are not bound by Butter Knife but found inside the inflated header in initView,
     * so they are null until initView has run.
     */
    TextView balanceView;
    TextView titleView;
    View btnCash;
    View btnPay;
    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.error_layout)
    EmptyLayout mErrorLayout;
    AccountListAdapter adapter;

    UserModel model;
    /**
     * Last balance string from the server; it stays empty until the first successful response.
     */
    String balance = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_account;
    }

    @Override
    protected void initView() {
        // The pay-password entry (menu_pay_pass) is the title bar's right text.
        initActionBar("我的账户", "支付密码");

        rightImageView.setVisibility(View.GONE);
        // Local ActiveAndroid lookup of the current user's row; executeSingle yields null when no
        // row matches, and rightButton allows for that case.
        model = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();

        AppUtil.umengEvent(aty, "umeng_bank_mypage");
        // headerview
        View headerView = LayoutInflater.from(aty).inflate(R.layout.header_my_account, null);
        // The header is added before setAdapter below, because older Android ListView versions
        // only accept headers added before the adapter is set.
        listView.addHeaderView(headerView);

        balanceView = (TextView) headerView.findViewById(R.id.txt_balance);
        titleView = (TextView) headerView.findViewById(R.id.txt_list_title);
        btnCash = headerView.findViewById(R.id.btn_cash);
        btnPay = headerView.findViewById(R.id.btn_pay);
        btnCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists the cash_type entries in order: index 0 opens WeChat cash-out
                // and index 1 opens Alipay, so reordering that array changes the targets; any
                // other index does nothing.
                String[] array = AppContext.resources().getStringArray(R.array.cash_type);
                AlertDialog.Builder builder = DialogUtil.getSelectDialog(aty, array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // 微信
                            Intent intent = new Intent(aty, WXCashActivity.class);
                            startActivity(intent);
                        } else if (which == 1) {
                            // 支付宝
                            Intent intent = new Intent(aty, AliCashActivity.class);
                            startActivity(intent);
                        }

                    }
                });
                builder.show();

            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(aty, PayActivity.class);
                startActivity(intent);
            }
        });

        adapter = new AccountListAdapter(this);
        listView.setAdapter(adapter);

        // Tapping the error layout switches it to type 2 and sends the same request again.
        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mErrorLayout.setErrorType(2);
                requestData();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The request is sent on every onStart, so the balance and rows reload each time the
        // screen becomes visible again, for example after returning from the cash-out or pay
        // screens.
        requestData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pay_pass, menu);
        return true;
    }

    @Override
    public void rightButton(View v) {
        super.rightButton(v);
        // Read again: PaySetPassActivity may have set the password since initView.
        model = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();

        // A missing user row is handled the same way as having no pay password, so the user is
        // sent to setup.
        if (model != null && model.has_pay_password == 1) {
            // 修改密码
            Intent intent = new Intent(aty, PayUpdatePassActivity.class);
            startActivity(intent);
        } else {
            // 设置密码
            Intent intent = new Intent(aty, PaySetPassActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestData() {
        // Balance and details come from this single call; there is no paging, so the list shows
        // only what one response returns.
        HttpApi.account.list(aty, AppContext.getUid(), "0", 0, 100, listHandler);
    }

    // 获取账户余额和明细
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
            // Type 1 is shown only when the adapter has no rows, so a failed refresh keeps earlier
            // data visible.
            if (adapter.getCount() == 0) {
                mErrorLayout.setErrorType(1);
            }
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            try {

                String coupon = response.optString("coupon");
                balance = response.optString("balance");

                // The balance is shown as received, prefixed with the yuan sign; a missing key
                // gives optString's empty string, so only the sign appears.
                balanceView.setText("￥" + balance);

                // An empty detail array keeps the adapter's existing rows. The list title is
                // hidden only when the adapter holds none: a first load with no details hides it,
                // while an empty refresh after earlier rows keeps it visible.
                if (response.optJSONArray("detail").length() == 0) {
                    if (adapter.getDataSource().length() == 0) {
                        titleView.setVisibility(View.GONE);
                    } else {
                        titleView.setVisibility(View.VISIBLE);
                    }

                } else {
                    // A non-empty array replaces the rows rather than appending to them, so each
                    // onStart refresh shows only the latest set.
                    adapter.setDataSource(response.optJSONArray("detail"));
                    adapter.notifyDataSetChanged();
                }

                // Type 4 is set after every successful parse, including the empty-details case.
                mErrorLayout.setErrorType(4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}

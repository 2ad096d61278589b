/*
 * Runs a satisfaction survey: a single-choice list shows scores from 10 down to 0, and the action
 * bar's right text view submits the checked one. The score is sent with the current user id
 * through personalSetting.query. On success a toast is shown and the screen closes.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.util.TLog;

import org.json.JSONArray;

public class PersonalSettingActivity extends BaseActivity
{
    @Bind(R.id.listView)
    ListView listView;

    /**
     * Eleven entries, with index 0 the top score; the submit handler relies on this order to turn
     * a row position into a score.
     */
    private String[] GENRES = new String[]{
            "10（非常满意）", "9", "8", "7", "6",
            "5", "4", "3", "2", "1",
            "0分（绝对不会）"
    };

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_personal_setting;
    }

    @Override
    protected void initView()
    {
        initActionBar("满意度调查", "提交");

        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, GENRES));

        rightTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no row checked, getCheckedItemPosition returns -1 and the click does
                // nothing.
                int index = listView.getCheckedItemPosition();
                // Example: checking the first row (index 0) gives 11 - 1 - 0 = 10, and the last
                // row (index 10) gives 0.
                if (-1 != index)
                {
                    // The list is ordered from highest score to lowest
                    String degree = String.valueOf(GENRES.length - 1 - index);

                    TLog.log("满意度：" + degree);
                    // The wait dialog covers the request. The screen closes only on success; on
                    // failure it shows the server's message and stays open.
                    HttpApi.personalSetting.query(aty, AppContext.getUid(), degree, new ApiJsonResponse()
                    {
                        @Override
                        public void onStart()
                        {
                            showWaitDialog("请稍后...");
                        }

                        @Override
                        public void onFinish()
                        {
                            hideWaitDialog();
                        }

                        @Override
                        public void onApiSuccess(JSONArray response)
                        {
                            AppContext.showToast("提交完成");

                            finish();
                        }

                        @Override
                        public void onApiFailure(int errorNo, String strMsg)
                        {
                            showToast(strMsg);
                        }

                    });
                }
            }
        });
    }
}

/*
 * Runs a course search when the keyboard's search action or the search button fires: the trimmed
 * keywords are handed as a request parameter to a new CourseFragment placed in the result
 * container.
 */
package com.tallelio.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.api.SerializableRequestParams;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.fragment.CourseFragment;
import com.tallelio.util.TDevice;

/**
 * Course search from the learn tab: the keywords go to course_system_list/search_list and the
 * courses found are listed below the box.
 */
public class MainSearchActivity extends BaseActivity {

    EditText searchView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_search;
    }

    @Override
    protected void initView() {
        initActionBar("搜索课程");
        searchView = (EditText) findViewById(R.id.edit_search);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks the search action as handled; other actions fall through to
                // the default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearch();
            }
        });
    }

    public void onSearch() {
        String keywords = searchView.getText().toString().trim();
        // Input that is blank after trimming shows a prompt and starts no search.
        if (keywords.isEmpty()) {
            showToast("请输入关键字");
            return;
        }
        TDevice.hideSoftKeyboard(searchView);
        // A fresh list for every search, so results never append to the previous ones.
        CourseFragment fragment = CourseFragment.newInstance();
        // commitNow attaches the fragment before setParams below runs, instead of waiting for a
        // later commit.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_result, fragment).commitNow();
        SerializableRequestParams params = new SerializableRequestParams();
        params.put("keywords", keywords);
        fragment.setParams(params);
    }
}

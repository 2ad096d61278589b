/*
 * Looks up words through HttpApi.translate.youdao and keeps a search history in the local
 * database, which is read and cleared by the current user's id. initView loads the saved keys into
 * adapter. A search from the keyboard's search action and a tap on a history row both go through
 * translating, which sends the request and adds new keys to both the list and the database.
 * searchHandler replaces the history panel with the result panel and fills in the phonetics,
 * explanations and web phrases. The adapter is the in-memory copy of the history, and the
 * duplicate check and the remove button's visibility both depend on it.
 */
package com.tallelio.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.TransKeyModel;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslateActivity extends BaseActivity {

    @Bind(R.id.ly_history)
    View historyLayout;
    @Bind(R.id.btn_remove)
    View removeBtn;
    @Bind(R.id.listView)
    ListView listView;
    ArrayAdapter<String> adapter;

    @Bind(R.id.ly_result)
    ViewGroup resultLayout;
    @Bind(R.id.txt_title)
    TextView tvTitle;
    @Bind(R.id.txt_phonetic)
    TextView tvPhonetic;
    @Bind(R.id.txt_explains)
    TextView tvExplains;
    @Bind(R.id.ly_keys)
    ViewGroup keysLayout;

    @Bind(R.id.filter_edittext)
    EditText filterEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_translate;
    }

    @Override
    protected void initView() {
        // Only the IME search action starts a lookup. Input that is blank after trimming hides the
        // keyboard and sends no request. Returning false leaves the editor's default handling of
        // the action in place.
        filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchContext = filterEdit.getText().toString().trim();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
                    // 翻译
                    if (!TextUtils.isEmpty(searchContext)) {
                        TDevice.hideSoftKeyboard(filterEdit);
                        translating(searchContext);
                    }
                }
                return false;
            }
        });

        // Making the result panel focusable lets searchHandler move focus onto it with
        // requestFocus when a result arrives, taking focus away from the edit box.
        resultLayout.setFocusable(true);
        resultLayout.setFocusableInTouchMode(true);
        // 得到所有记录

        List<TransKeyModel> list = new Select().from(TransKeyModel.class).where("userid = ?", AppContext.getUid()).
                execute();

        // Only the key text of each record is kept, in the order the query returned them, as the
        // adapter's backing list.
        List<String> array = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            array.add(list.get(i).key);
        }

        adapter = new ArrayAdapter<String>(aty, android.R.layout.simple_expandable_list_item_1, array);
        listView.setAdapter(adapter);
        // 设置点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a history row puts its key in the edit box and runs the search.
                // translating then finds the key already in adapter and does not save it again.
                String key = (String) adapter.getItem(position);
                TDevice.hideSoftKeyboard(filterEdit);
                filterEdit.setText(key);
                translating(key);
            }
        });
        // 删除所有按钮
        removeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 删除所有
                new Delete().from(TransKeyModel.class).where("userid = ?", AppContext.getUid()).execute();
                // The database rows are already deleted at this point; clearing the adapter keeps
                // the in-memory list in step with them.
                adapter.clear();
                adapter.notifyDataSetChanged();
                removeBtn.setVisibility(View.GONE);
                AppContext.showToast("已删除");

            }
        });
        // Runs after the adapter is filled, so the remove button is shown only when there is
        // history to delete.
        showHistory();
    }

    @Override
    protected void onDestroy() {
        TDevice.hideSoftKeyboard(filterEdit);
        super.onDestroy();
    }

    /**
     * A request is sent for every search, but the key is saved only if no adapter row equals it
     * exactly. Example: searching apple twice sends two requests and stores one row, while Apple
     * is stored as a separate row because equals is case-sensitive.
     */
    private void translating(String content) {
        TLog.log("翻译：" + content);
        HttpApi.translate.youdao(aty, content, searchHandler);
        // 查看是否存了
        for (int i = 0; i < adapter.getCount(); i++) {
            String key = (String) adapter.getItem(i);
            if (key.equals(content)) {
                return;// 已存在直接退出
            }
        }
        // 添加
        adapter.add(content);
        TransKeyModel model = new TransKeyModel();
        model.key = content;
        // Writes the new key to the database so that the next load in initView includes it.
        model.save();
    }

    /**
     * Example: an empty history (count 0) hides the remove button but still shows the history
     * panel in place of the result panel.
     */
    public void showHistory() {
        if (adapter.getCount() > 0) {
            removeBtn.setVisibility(View.VISIBLE);
        } else {
            removeBtn.setVisibility(View.GONE);
        }
        historyLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
    }

    /**
     * On success, fills the result panel from the translation response. On failure it only shows
     * the message and leaves the panels as they were.
     */
    private final ApiJsonResponse searchHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            showWaitDialog("翻译中");
        }

        @Override
        public void onFinish() {
            hideWaitDialog();
            filterEdit.clearFocus();
        }

        @Override
        public void onApiFailure(int code, String msg) {
            AppContext.showToast(msg);
        }

        @SuppressLint("InflateParams")
        @Override
        public void onApiSuccess(JSONObject response) {
            // 显示结果
            historyLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            resultLayout.requestFocus();

            String query = response.optString("query");
            tvTitle.setText(query);
            // A word without phonetics or meanings must not keep the previous word's.
            tvPhonetic.setText("");
            tvExplains.setText("");
            // 音标：
            if (response.has("basic")) {
                // optString returns an empty string for a missing phonetic, and that part is then
                // skipped. Example: uk-phonetic a and us-phonetic b give 英[a]   美[b]; with only b
                // present, just 美[b] is shown.
                JSONObject basic = response.optJSONObject("basic");
                StringBuffer phonetic = new StringBuffer();
                String uk = basic.optString("uk-phonetic");
                if (!"".equals(uk)) {
                    phonetic.append("英[" + uk + "]");
                    phonetic.append("   ");
                }
                String us = basic.optString("us-phonetic");
                if (!"".equals(us)) {
                    phonetic.append("美[" + us + "]");
                }
                if (!"".equals(phonetic.toString())) {
                    tvPhonetic.setText(phonetic.toString());
                }
                // 解析 explains
                if (basic.has("explains")) {
                    JSONArray explains = basic.optJSONArray("explains");
                    StringBuffer sb = new StringBuffer();
                    // Each explanation goes on its own line, and a newline also follows the last
                    // one.
                    for (int i = 0; i < explains.length(); i++) {
                        sb.append(explains.optString(i));
                        sb.append("\n");
                    }
                    tvExplains.setText(sb.toString());
                }
            }
            // Old phrase rows are removed on every successful result, even when the response has
            // no web field, so phrases never carry over from one word to the next.
            keysLayout.removeAllViews();
            // 动态加载控件
            if (response.has("web")) {
                JSONArray web = response.optJSONArray("web");
                LayoutInflater inflater = (LayoutInflater) aty.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < web.length(); i++) {
                    // Inflated with no parent because addView below attaches it. Rows are numbered
                    // from 1, so the first key shows as 1. followed by the key.
                    View itemView = inflater.inflate(R.layout.layout_trans_key, null);
                    TextView titleView = (TextView) itemView.findViewById(R.id.tv_title);
                    TextView infoView = (TextView) itemView.findViewById(R.id.tv_info);

                    JSONObject json = web.optJSONObject(i);
                    titleView.setText((i + 1) + "." + json.optString("key"));
                    JSONArray value = json.optJSONArray("value");
                    StringBuffer valueSb = new StringBuffer();
                    // All values of one phrase are joined on a single line, each followed by two
                    // spaces.
                    for (int j = 0; j < value.length(); j++) {
                        valueSb.append(value.optString(j));
                        valueSb.append("  ");
                    }
                    infoView.setText(valueSb.toString());
                    keysLayout.addView(itemView);
                }
            }
        }
    };

    @Override
    public void rightButton(View v) {
        super.rightButton(v);
        finish();
    }

    public void leftButton(View v) {
        finish();
    }

}

/*
 * Shows the text passed in the "content" intent extra and makes each space-separated word
 * clickable. Tapping a word sends it to HttpApi.translate.youdao. The single searchHandler fills
 * the result views from the JSON reply. initView builds the spans and hides the result panel until
 * the first successful reply. The handler shows a wait dialog during each request. It then writes
 * the query, the phonetics and explanations from "basic", and one inflated row per "web" entry,
 * replacing whatever the previous word left.
 */
package com.tallelio.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.util.AppUtil;
import com.tallelio.util.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**选词翻译
 */
public class SelectTranslateActivity extends BaseActivity {

    @Bind(R.id.txt_content)
    TextView contentView;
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

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_translate;
    }

    @Override
    protected void initView() {
        initActionBar("选词翻译");

        // The activity needs the "content" string extra; if there are no extras or that key is
        // missing, a null reaches split and initView throws.
        String content = getIntent().getExtras().getString("content");
        // Splitting on single spaces means two adjacent spaces produce an empty element, which the
        // loop below skips.
        String[] arr = content.split(" ");
        int st = 0;
        int ed = 0;
        SpannableString ss = new SpannableString(content);
        for (int i = 0; i < arr.length; i++) {
            // Searching from the end of the previous word keeps repeated words on their own
            // positions: in "to be or not to be" the second "to" is found at 13, not 0.
            st = content.indexOf(arr[i], ed);//获取每个单词的起始位置
            ed = st + arr[i].length();
            // The position is worked out before this skip; for an empty element indexOf("", ed)
            // returns ed, so ed is unchanged and the next search still starts in the right place.
            if(arr[i].trim().equals(""))
                continue;
            TLog.log("[" + arr[i] + "]st:" + st + " ed:" + ed);
            // Each word gets its own span carrying that word, so a tap translates exactly the word
            // under the finger.
            Click click = new Click();
            click.value = arr[i];
            ss.setSpan(click, st, ed, 0);
        }
        contentView.setText(ss);
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, and taps
        // on the words would do nothing.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());//使单词可点击
        resultLayout.setVisibility(View.GONE);
    }

    /**
     * Span whose click requests a translation of value; an empty value sends nothing. The result
     * always arrives at the activity's shared searchHandler.
     */
    class Click extends ClickableSpan {
        public String value = "";

        @Override
        public void onClick(View widget) {
            if (!"".equals(value)) {
                TLog.log("点击翻译:" + value);
                HttpApi.translate.youdao(aty,value,searchHandler);
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        AppUtil.umengEvent(aty, "umeng_chat_text_translate");
    }

    /**
     * One handler serves every word click; onStart and onFinish bracket each request with the wait
     * dialog.
     */
    private final ApiJsonResponse searchHandler = new ApiJsonResponse() {
        @Override
        public void onStart(){
            showWaitDialog("翻译中");
        }
        @Override
        public void onFinish() {
            hideWaitDialog();
        }

        @Override
        public void onApiFailure(int s, String result) {
            showToast(result);
            // Hiding the panel on failure keeps an earlier word's result from looking like the
            // answer for the word just tapped.
            resultLayout.setVisibility(View.GONE);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            resultLayout.setVisibility(View.VISIBLE);

            String query = response.optString("query");
            tvTitle.setText(query);

            // Phonetic and explanation views are only written when the data is present, so a word
            // without "basic" keeps the previous word's text.
            // A word without phonetics or meanings must not keep the previous word's.
            tvPhonetic.setText("");
            tvExplains.setText("");
            if (response.has("basic")) {//翻译结果
                JSONObject basic = response.optJSONObject("basic");
                // With uk "a" and us "b" this builds "英[a]   美[b]"; with only uk it is "英[a]"
                // followed by three spaces.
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
                // When neither phonetic is present the view keeps the empty text set above.
                if (!"".equals(phonetic.toString())) {
                    tvPhonetic.setText(phonetic.toString());
                }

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
            // Rows from the previous word are removed even when this reply has no "web" entries.
            keysLayout.removeAllViews();
            if (response.has("web")) {//网络释义
                JSONArray web = response.optJSONArray("web");
                LayoutInflater inflater = (LayoutInflater) aty.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for(int i = 0;i < web.length();i++)
                {
                    // Each row is inflated without a parent and attached to keysLayout at the end
                    // of the iteration.
                    View view = inflater.inflate(R.layout.layout_trans_key,null);
                    TextView titleView = (TextView) view.findViewById(R.id.tv_title);
                    TextView infoView = (TextView) view.findViewById(R.id.tv_info);
                    JSONObject json = web.optJSONObject(i);
                    // i+1 is added as numbers before the string concatenation, so entry 0 is
                    // titled "1.<key>".
                    titleView.setText(i+1 + "." + json.optString("key"));
                    JSONArray value = json.optJSONArray("value");
                    StringBuffer valueBuffer = new StringBuffer();
                    for (int j = 0;j < value.length();j++)
                    {
                        // Values of one entry are joined with two spaces, including after the
                        // last.
                        valueBuffer.append(value.optString(j));
                        valueBuffer.append("  ");
                    }
                    infoView.setText(valueBuffer.toString());
                    keysLayout.addView(view);
                }
            }
        }
    };
}

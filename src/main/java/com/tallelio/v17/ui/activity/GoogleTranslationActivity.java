/*
 * Lets the user pick a source and target language on two pickers and translate typed text through
 * HttpApi, showing the first returned translation. The chosen pair lives only as the "name1-name2"
 * text of a custom action-bar view: initView fills it from LangHelper's stored codes, selectOk
 * rewrites it from the pickers, and onTranslation splits it back into two codes. Tapping that view
 * toggles the picker panel, and the action bar's right text starts a translation.
 */
package com.tallelio.v17.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.widget.PickerView;
import com.tallelio.util.LangHelper;
import com.tallelio.util.TLog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleTranslationActivity extends BaseActivity {
    @Bind(R.id.ly_select_language)
    View selectView;

    /**
     * Not bound by ButterKnife; initView sets both from the inflated top_language layout.
     */
    CheckBox topStateView;
    TextView topTxtView;

    @Bind(R.id.pv1)
    PickerView pv1;

    @Bind(R.id.pv2)
    PickerView pv2;

    @Bind(R.id.ed_trans)
    EditText contentView;

    @Bind(R.id.trans_result)
    TextView resultView;

    private LayoutInflater mInflater;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_google_translation;
    }

    @Override
    protected void initView() {
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.top_language, null);
        topStateView = (CheckBox) v.findViewById(R.id.top_state);
        topTxtView = (TextView) v.findViewById(R.id.top_txt);

        initActionBar("", "翻译");
        topBarCenterLayout.addView(v);

        // Each picker is given its own copy of the name list rather than one shared list object.
        List<String> ll = new LinkedList<>();
        ll.addAll(LangHelper.getInstance().getAllName());
        List<String> ll2 =new LinkedList<>();
        ll2.addAll(LangHelper.getInstance().getAllName());

        pv1.setData(ll);
        pv2.setData(ll2);

        // Stored codes are turned into display names so that the header and both pickers start on
        // the saved pair, e.g. codes mapping to names A and B give the header "A-B".
        String name1 = LangHelper.getInstance().getNameByCode(LangHelper.getInstance().getTransSourceLanguageCode());
        String name2 = LangHelper.getInstance().getNameByCode(LangHelper.getInstance().getTransTargetLanguageCode());
        topTxtView.setText(name1+"-"+name2);

        pv1.setSelected(name1);
        pv2.setSelected(name2);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox only mirrors the panel: checked while the panel is visible,
                // unchecked while it is gone.
                if(selectView.getVisibility()==View.GONE){
                    selectView.setVisibility(View.VISIBLE);
                    topStateView.setChecked(true);
                }else{
                    selectView.setVisibility(View.GONE);
                    topStateView.setChecked(false);
                }
            }
        });

        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTranslation();
            }
        });
    }

    @OnClick(R.id.btn_select_ok)
    public void selectOk(){
        selectView.setVisibility(View.GONE);
        topStateView.setChecked(false);
        TLog.log(pv1.getSelected());
        TLog.log(pv2.getSelected());
        // Only the header text changes here; the pair is not written back to LangHelper, and
        // onTranslation reads it from this text.
        topTxtView.setText(pv1.getSelected()+"-"+pv2.getSelected());
    }

    public void onTranslation(){
        String content = contentView.getText().toString().trim();
        if(content.equals("")){
            showToast("请输入要翻译的内容");
        }else{
            // A header "X-Y" splits into arr[0]=X and arr[1]=Y, and each name is mapped back to
            // its language code.
            String[]arr= topTxtView.getText().toString().split("-");
            String source = LangHelper.getInstance().getCodeByName(arr[0]);
            String target = LangHelper.getInstance().getCodeByName(arr[1]);
            TLog.log(source,target);

            HttpApi.translate.google(aty, source, target, content, new ApiJsonResponse() {
                @Override
                public void onStart() {
                    showWaitDialog("请稍后...");
                }

                @Override
                public void onFinish() {
                    hideWaitDialog();
                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    // The result view is made visible before parsing, so it is shown even when
                    // parsing then fails.
                    resultView.setVisibility(View.VISIBLE);
                    try{
                        // Expects data.translations[0].translatedText; an empty array or any
                        // exception while reading it is routed to onApiFailure with code -1.
                        JSONArray array =response.optJSONObject("data").optJSONArray("translations");
                        if(array.length()>0) {
                            String s = array.getJSONObject(0).optString("translatedText");
                            resultView.setText(s);
                        }else{
                            onApiFailure(-1,"翻译失败");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        onApiFailure(-1,"翻译失败");
                    }
                }
            });
        }
    }
}

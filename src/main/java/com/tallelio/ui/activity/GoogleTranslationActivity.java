/*
 * Translates typed text between two languages chosen on picker wheels, using the server's google
 * translate call. initView fills both pickers with LangHelper's language names, preselects the
 * stored source and target, and writes "source-target" into a title-bar label. Tapping the label
 * shows or hides the picker panel, and selectOk copies the picked pair into the label.
 * onTranslation splits that label back into names and maps them to codes, so the label text is the
 * only state linking selection and translation.
 */
package com.tallelio.ui.activity;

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


    @Bind(R.id.pv1)
    PickerView pv1;
    @Bind(R.id.pv2)
    PickerView pv2;
    @Bind(R.id.ed_trans)
    EditText contentView;
    @Bind(R.id.trans_result)
    TextView resultView;
    @Bind(R.id.ly_select_language)
    View selectView;

    CheckBox topStateView;
    TextView topTxtView;

    private LayoutInflater mInflater;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_google_translation;
    }

    @Override
    protected void initView() {
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view= mInflater.inflate(R.layout.top_language, null);
        topStateView=(CheckBox)view.findViewById(R.id.top_state);
        topTxtView=(TextView)view.findViewById(R.id.top_txt);
        initActionBar("", "翻译");
        topBarCenterLayout.addView(view);
        // Each picker gets its own new list filled with the same names, so the two wheels do not
        // share one list object.
        List<String> list1 = new LinkedList<>();
        list1.addAll(LangHelper.getInstance().getAllName());

        List<String> list2 = new LinkedList<>();
        list2.addAll(LangHelper.getInstance().getAllName());


        pv1.setData(list1);
        pv2.setData(list2);
        // Stored language codes are turned into display names, because the pickers and the label
        // work with names.
        String sourceName=LangHelper.getInstance().getNameByCode(LangHelper.getInstance().getTransSourceLanguageCode());
        String targetName=LangHelper.getInstance().getNameByCode(LangHelper.getInstance().getTransTargetLanguageCode());
        topTxtView.setText(sourceName+"-"+targetName);
        pv1.setSelected(sourceName);
        pv2.setSelected(targetName);
        // The checkbox follows the panel: checked while the panel is visible, unchecked while it
        // is hidden.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectView.getVisibility()==View.GONE){
                    selectView.setVisibility(View.VISIBLE);
                    topStateView.setChecked(true);
                }else{
                    selectView.setVisibility(View.GONE);
                    topStateView.setChecked(false);
                }
            }
        });
        // The right-hand title text starts the translation.
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTranslation();
            }
        });
    }

    /**
     * Hides the panel and writes the picked names into the label. This method writes nothing to
     * LangHelper, so the choice is kept only in the label text.
     */
    @OnClick(R.id.btn_select_ok)
    public void selectOk() {
        selectView.setVisibility(View.GONE);
        topStateView.setChecked(false);
        TLog.log(pv1.getSelected());
        TLog.log(pv2.getSelected());
        topTxtView.setText(pv1.getSelected()+"-"+pv2.getSelected());
    }

    public void onTranslation() {
        // Input that is empty after trimming only shows a toast, and no request is sent.
        String content = contentView.getText().toString().trim();
        if ("".equals(content)) {
            showToast("请输入要翻译的内容");
        } else {
            // Splitting recovers the two names from the format written in initView and selectOk: a
            // label "A-B" gives arr[0] A and arr[1] B.
            String[] arr=topTxtView.getText().toString().split("-");
            String sourceCode=LangHelper.getInstance().getCodeByName(arr[0]);
            String targetCode=LangHelper.getInstance().getCodeByName(arr[1]);
            TLog.log(sourceCode,targetCode);
            // onStart and onFinish wrap the request in a wait dialog.
            HttpApi.translate.google(aty, sourceCode, targetCode, content, new ApiJsonResponse() {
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
                    resultView.setVisibility(View.VISIBLE);
                    try {
                        // Expects data.translations in the response and shows the first entry's
                        // translatedText. The result view is made visible first, and an empty
                        // array or any exception while reading goes to onApiFailure with code -1
                        // and a fixed message.
                        JSONArray array = response.optJSONObject("data").optJSONArray("translations");
                        if (array.length() > 0) {
                            String translatedText = array.getJSONObject(0).optString("translatedText");
                            resultView.setText(translatedText);
                        } else {
                            onApiFailure(-1,"翻译失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onApiFailure(-1,"翻译失败");
                    }

                }
            });
        }

    }
}

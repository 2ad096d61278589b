/*
 * Collects a birthday and two languages to finish a WeChat registration. The name, image URL, sex
 * and uid come in as intent extras. Picking a date or a language fills the matching text views,
 * and for each language the code view holds the value that is sent. Saving sends everything to the
 * user update API, then opens the home screen on success.
 */
package com.tallelio.ui.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.util.AppUtil;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.LangHelper;
import com.tallelio.util.TLog;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 微信注册的界面
 * <p/>
 * 经过此界面，填写注册的其他信息
 */
public class WXRegiestActivity extends BaseActivity {

    @Bind(R.id.txt_birthday)
    TextView txtBirthday;

    @Bind(R.id.txt_lan1)
    TextView txtLan1;
    @Bind(R.id.txt_code1)
    TextView txtCode1;
    @Bind(R.id.txt_lan2)
    TextView txtLan2;
    @Bind(R.id.txt_code2)
    TextView txtCode2;

    /**
     * These are read from the launching intent in initView and sent unchanged in onSave.
     */
    private String imageUrl;
    private String name;
    private String sex;
    private String gen;
    private String uid;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_wxregiest;
    }

    @Override
    protected void initView() {
        initActionBar("填写信息");
        name = getIntent().getStringExtra("name");
        imageUrl = getIntent().getStringExtra("imageurl");
        sex = getIntent().getStringExtra("sex");
        uid = getIntent().getStringExtra("uid");
    }


    /**
     * DatePicker months start at zero, hence the +1. For example, 1990, 0, 5 becomes "1990-01-05".
     */
    DatePickerDialog.OnDateSetListener setDateCallBack = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            StringBuffer sb = new StringBuffer();
            sb.append(year);
            sb.append("-");
            sb.append(new DecimalFormat("00").format(monthOfYear + 1));
            sb.append("-");
            sb.append(new DecimalFormat("00").format(dayOfMonth));

            txtBirthday.setText(sb.toString());
        }
    };

    @OnClick(R.id.btn_sel_birthday)
    public void handleSelectBirthday() {
        // The dialog's month argument is also zero-based, so this opens on 1990-02-01.
        new DatePickerDialog(this, setDateCallBack, 1990, 1, 1).show();
    }

    @OnClick(R.id.btn_sel_lan1)
    public void handleSelectLan1() {
        // The selected index is looked up in this same array, then turned back into a language
        // code for the hidden code view.
        final String[] array = LangHelper.getInstance().getAllName().toArray(new String[LangHelper.getInstance().getAllName().size()]);
        DialogUtil.getSelectDialog(this, "选择母语", array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                txtLan1.setText(array[which]);

                // onSave reads the code view, not the name view.
                txtCode1.setText(LangHelper.getInstance().getCodeByName(array[which]));
            }
        }).show();

    }

    @OnClick(R.id.btn_sel_lan2)
    public void handleSelectLan2() {
        final String[] array = LangHelper.getInstance().getAllName().toArray(new String[LangHelper.getInstance().getAllName().size()]);
        DialogUtil.getSelectDialog(this, "选择学习语言", array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                txtLan2.setText(array[which]);
                String code = LangHelper.getInstance().getCodeByName(array[which]);
                txtCode2.setText(code);
            }
        }).show();
    }


    @OnClick(R.id.btn_save)
    public void onSave(View view) {
        TLog.log("完成");
        String motherLanguage = txtCode1.getText().toString();
        String learnLanguage = txtCode2.getText().toString();
        String birthday = txtBirthday.getText().toString();

        // An empty app uid falls back to the uid passed in the intent. Otherwise the signed-in uid
        // is used.
        if ("".equals(AppContext.getUid())) {
            HttpApi.user.update(uid, name, imageUrl, birthday, sex, motherLanguage, learnLanguage, updateHandler);
        } else {
            HttpApi.user.update(AppContext.getUid(), name, imageUrl, birthday, sex, motherLanguage, learnLanguage, updateHandler);
        }
    }

    private final ApiJsonResponse updateHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            setWaitDialogMessage("保存资料中");
        }

        @Override
        public void onFinish() {
            hideWaitDialog();
        }

        @Override
        public void onApiFailure(int errorCode, String message) {
            showToast(message);
        }

        // On success it reports a Umeng event, opens HomeActivity and finishes, so pressing back
        // does not return to this form.
        @Override
        public void onApiSuccess(JSONObject result) {
            AppContext.showToast("注册成功");
            AppUtil.umengEvent(aty, "umeng_user_regiest_sucess");
            Intent intent = new Intent(aty, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    };
}

/*
 * The last sign-up step: the user picks a native language and a language to learn from an asset
 * list, then the avatar is uploaded and, once that succeeds, the whole profile is saved. The
 * profile values arrive as intent extras from the previous screen. The upload and update requests
 * are chained through two response handlers that share one wait dialog, and success returns the
 * user to LoginActivity.
 */
package com.tallelio.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.UserModel;
import com.tallelio.util.AppUtil;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.PListParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册完成的页面
 */
public class RegiestProfile2Activity extends BaseActivity {
    String uid;
    String name;
    String gender;
    String birthday;
    File file = null;
    /**
     * lanArray and codeArray are parallel lists filled by initData: index i holds a language title
     * and its matching code.
     */
    ArrayList<String> lanArray = new ArrayList<String>();
    ArrayList<String> codeArray = new ArrayList<String>();

    @Bind(R.id.txt_lan1)
    TextView txtLan1;
    @Bind(R.id.txt_code1)
    TextView txtCode1;
    @Bind(R.id.txt_lan2)
    TextView txtLan2;
    @Bind(R.id.txt_code2)
    TextView txtCode2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regiest_profile2;
    }

    @Override
    public boolean isMustLogin() {
        return false;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        View container = this.findViewById(R.id.container);

        this.initActionBar(container, "完成", "");
        container.findViewById(R.id.title_bar_right_imageview).setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        uid = bundle.getString("uid");
        name = bundle.getString("name");
        gender = bundle.getString("gender");
        birthday = bundle.getString("birthday");
        // The avatar arrives as a serializable File extra and is passed unchanged to the upload in
        // submit.
        file = (File) bundle.get("file");
    }


    @Override
    protected void initData() {
        try {
            PListParser parser = new PListParser(AppContext.resources().getAssets().open("Language.xml"));
            // The parser's root is cast to a list of maps, each expected to hold a code entry and
            // a title entry.
            ArrayList<HashMap<String, String>> root = (ArrayList<HashMap<String, String>>) parser.root;
            for (HashMap<String, String> map : root) {
                String code = map.get("code");
                String title = map.get("title");
                lanArray.add(title);
                codeArray.add(code);
            }
        } catch (IOException e) {
            // If reading fails, the lists stay empty, so both select dialogs open with no choices.
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btn_sel_lan1)
    public void handleSelectLan1() {
        String[] array = lanArray.toArray(new String[lanArray.size()]);
        DialogUtil.getSelectDialog(this, "选择母语", array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog's index i picks the same position in both lists, so the label shows
                // the title and the code view holds the matching code that uploadHandler later
                // reads.
                txtLan1.setText(lanArray.get(i));
                txtCode1.setText(codeArray.get(i));
            }
        }).show();
    }

    @OnClick(R.id.btn_sel_lan2)
    public void handleSelectLan2() {
        String[] array = lanArray.toArray(new String[lanArray.size()]);
        DialogUtil.getSelectDialog(this, "选择学习的语言", array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                txtLan2.setText(lanArray.get(i));
                txtCode2.setText(codeArray.get(i));
            }
        }).show();
    }

    //完成处理
    @OnClick(R.id.btn_submit)
    public void submit(View v) {
        try {
            // Only the upload starts here; uploadHandler sends the profile update once the upload
            // succeeds.
            HttpApi.file.imageUpload(aty, 50, 50, file, uploadHandler);
        } catch (Exception e) {
            e.printStackTrace();
            // Hides the wait dialog in case onStart already showed it before the exception.
            hideWaitDialog();
            AppContext.showToast("上传头像失败");
        }
    }


    private final ApiJsonResponse uploadHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            showWaitDialog("开始保存资料");
        }

        @Override
        public void onApiFailure(int errno, String error) {
            hideWaitDialog();
            showToast(error);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            // The uploaded image's relative_url becomes the avatar value in the update request.
            String url = response.optString("relative_url");
            String motherLanguage = txtCode1.getText().toString();
            String learnLanguage = txtCode2.getText().toString();
            // Gender is converted by UserModel.genderValue and sent as a string. The language
            // codes are whatever the code labels hold at this moment.
            HttpApi.user.update(uid, name, url, birthday, UserModel.genderValue(gender) + "", motherLanguage, learnLanguage, updateHandler);
        }

        @Override
        public void onProgress(long progress, long totalLen) {
            setWaitDialogMessage("上传头像中 " + progress + "/" + totalLen);
        }
    };

    private final ApiJsonResponse updateHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            setWaitDialogMessage("保存资料中");
        }

        // The wait dialog opened for the upload is closed here, when the update ends, rather than
        // in each outcome.
        @Override
        public void onFinish() {
            hideWaitDialog();
        }

        @Override
        public void onApiFailure(int errno, String error) {
            showToast(error);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            AppContext.showToast("注册成功");
            AppUtil.umengEvent(aty, "umeng_user_regiest_sucess");
            //跳回登录页面
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    };
}

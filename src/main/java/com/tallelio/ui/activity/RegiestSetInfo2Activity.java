/*
 * Collects the remaining profile fields and sends them in two chained requests before handing off.
 * initData fills the level list for lanId and keeps each row's id in levelIds at the same index.
 * The picker sets file, and the gender and birthday dialogs write straight into their text views,
 * which onNext later reads back as the values. onNext validates in a fixed order, updates the
 * user, and saves the level only when one exists. toProfile then forwards everything, including
 * the picked file, to the next screen.
 */
package com.tallelio.ui.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.db.UserModel;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.ImageUtil;
import com.tallelio.util.StringUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Register info 2/2: avatar, nickname, gender, birthday and the level of the chosen learning
 * language. Saves the languages of step 1 (user/update) and the level (level/save_level), then
 * RegiestProfile2Activity uploads the avatar and finishes the profile.
 */
public class RegiestSetInfo2Activity extends BaseActivity {
    ImageView avatarView;
    EditText nameView;
    TextView genderView;
    TextView birthdayView;
    ListView levelView;

    String uid;
    String motherLanguage;
    String learnLanguage;
    String lanId;
    File file;
    /**
     * Runs parallel to the adapter's names list: row i of the list view maps to levelIds.get(i),
     * which is why both lists are filled in the same loop.
     */
    List<String> levelIds = new ArrayList<String>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regiest_set_info2;
    }

    @Override
    public boolean isMustLogin() {
        return false;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The four keys come from the previous step's intent; a missing key leaves its field null,
        // and lanId is what initData asks levels for.
        Bundle bundle = getIntent().getExtras();
        uid = bundle.getString("uid");
        motherLanguage = bundle.getString("mother_language");
        learnLanguage = bundle.getString("learn_language");
        lanId = bundle.getString("lan_id");
    }

    @Override
    protected void initView() {
        initActionBar("基本信息(2/2)");
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nameView = (EditText) findViewById(R.id.et_name);
        genderView = (TextView) findViewById(R.id.txt_gender);
        birthdayView = (TextView) findViewById(R.id.txt_birthday);
        levelView = (ListView) findViewById(R.id.lv_level);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 is the one onActivityResult checks, and setType narrows the pick
                // to images.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
            }
        });
        findViewById(R.id.btn_gender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] array = getResources().getStringArray(R.array.choose_gender);
                DialogUtil.getSelectDialog(aty, "选择性别", array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen label itself is kept as the gender; onNext converts it with
                        // UserModel.genderValue only when sending it.
                        genderView.setText(array[which]);
                    }
                }).show();
            }
        });
        findViewById(R.id.btn_birthday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on 1 January 1990, because the picker counts months from 0.
                new DatePickerDialog(aty, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        DecimalFormat df = new DecimalFormat("00");
                        // The picker's month is zero-based, hence month + 1, and DecimalFormat
                        // pads to two digits, so picking 5 March 1990 gives 1990-03-05.
                        birthdayView.setText(year + "-" + df.format(month + 1) + "-" + df.format(day));
                    }
                }, 1990, 0, 1).show();
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
    }

    @Override
    protected void initData() {
        HttpApi.level.list(aty, lanId, new ApiJsonResponse() {
            @Override
            public void onApiFailure(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onApiSuccess(JSONArray array) {
                List<String> names = new ArrayList<String>();
                // Each row adds exactly one id and one name, so the two lists stay the same length
                // and aligned by index.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    levelIds.add(json.optString("id"));
                    names.add(json.optString("level_name"));
                }
                // The single-choice row layout shows the check mark that onNext reads back through
                // getCheckedItemPosition.
                levelView.setAdapter(new ArrayAdapter<String>(aty, android.R.layout.simple_list_item_single_choice, names));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the picker request counts; a cancelled pick (not RESULT_OK) leaves
        // the previous file and thumbnail as they were.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            // Tries two lookups: the non-standard URI form first, then the media-store query. If
            // both come back empty, file and the thumbnail stay as before.
            String path = ImageUtil.getAbsolutePathFromNoStandardUri(uri);
            if (StringUtil.isEmpty(path)) {
                path = ImageUtil.getAbsoluteImagePath(this, uri);
            }
            if (!StringUtil.isEmpty(path)) {
                file = new File(path);
                // Only a thumbnail is decoded for the preview; the full file goes on through
                // toProfile.
                avatarView.setImageBitmap(ImageUtil.loadImgThumbnail(path, 200, 200));
            }
        }
    }

    public void onNext() {
        final String name = nameView.getText().toString().trim();
        final String gender = genderView.getText().toString();
        final String birthday = birthdayView.getText().toString();
        // Read before the checks; it is INVALID_POSITION when no row is checked.
        int position = levelView.getCheckedItemPosition();
        if (file == null) {
            showToast("请选择头像");
        } else if (StringUtil.isEmpty(name)) {
            showToast("请填写昵称");
        } else if (StringUtil.isEmpty(gender)) {
            showToast("请选择性别");
        } else if (StringUtil.isEmpty(birthday)) {
            showToast("请选择生日");
        } else if (!levelIds.isEmpty() && position == ListView.INVALID_POSITION) {
            showToast("请选择一个等级");
        } else {
            final String levelId = levelIds.isEmpty() ? "" : levelIds.get(position);
            // The second argument is sent empty, gender is sent as UserModel.genderValue of its
            // label, and the two languages from step 1 go along with it. The wait dialog opened in
            // onStart is closed by hand on each path, because it must stay up across the chained
            // saveLevel call.
            HttpApi.user.update(uid, name, "", birthday, UserModel.genderValue(gender), motherLanguage, learnLanguage, new ApiJsonResponse() {
                @Override
                public void onStart() {
                    showWaitDialog("保存中...");
                }

                @Override
                public void onApiFailure(int code, String msg) {
                    hideWaitDialog();
                    showToast(msg);
                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    if (StringUtil.isEmpty(levelId)) {
                        hideWaitDialog();
                        toProfile(name, gender, birthday);
                        return;
                    }
                    // Runs only after the update succeeded, so a level is never saved for a failed
                    // update; its onFinish closes the dialog however the call ends.
                    HttpApi.level.saveLevel(aty, uid, levelId, new ApiJsonResponse() {
                        @Override
                        public void onFinish() {
                            hideWaitDialog();
                        }

                        @Override
                        public void onApiFailure(int code, String msg) {
                            showToast(msg);
                        }

                        @Override
                        public void onApiSuccess(JSONObject response) {
                            toProfile(name, gender, birthday);
                        }
                    });
                }
            });
        }
    }

    /**
     * Passes the raw gender label rather than its converted value, and passes the File as a
     * Serializable extra; finish removes this step from the back stack.
     */
    private void toProfile(String name, String gender, String birthday) {
        Intent intent = new Intent(aty, RegiestProfile2Activity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("name", name);
        intent.putExtra("gender", gender);
        intent.putExtra("birthday", birthday);
        intent.putExtra("file", file);
        startActivity(intent);
        finish();
    }
}

/*
 * Lets a logged-in user edit a profile. initView fills the form from the local UserModel row for
 * the current uid. onStart asks the server for the user's learning level and courses, caches the
 * reply and shows it. To change the avatar, the user picks from the album (request 2) or takes a
 * photo (request 1); either path opens a square crop (request 0), and the crop result sets `file`.
 * onSave validates the form. With no new avatar it sends the profile update at once; otherwise it
 * uploads the image first and sends the update with the returned URL. When the update succeeds,
 * the login user and the local row are saved and the screen closes.
 */
package com.tallelio.ui.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.bean.LoginUser;
import com.tallelio.db.LearnInfoModel;
import com.tallelio.db.UserModel;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.FileUtil;
import com.tallelio.util.ImageUtil;
import com.tallelio.util.LangHelper;
import com.tallelio.util.StringUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateProfileActivity extends BaseActivity {
    /**
     * Same directory that startTakePhoto writes camera shots to; crop output files are created
     * here as well.
     */
    private static final String FILE_SAVEPATH = AppConfig.DEFAULT_SAVE_IMAGE_PATH; // 头像存放路径
    /**
     * The values of these two constants are positions in R.array.choose_picture, read by
     * goToSelectPicture; their order must match that array.
     */
    public static final int ACTION_TYPE_ALBUM = 0; // 本地相册
    public static final int ACTION_TYPE_PHOTO = 1; // 启动相机
    /**
     * Side length in pixels of both the crop output and the thumbnail that is loaded back after
     * cropping.
     */
    private static final int CROP = 200;
    /**
     * Set by startTakePhoto to the camera's output file and read when request 1 returns, because
     * the camera result carries no URI of its own.
     */
    private Uri origUri;
    private Uri cropUri;
    private File protraitFile;
    private Bitmap protraitBitmap;
    private String protraitPath;
    private String theLarge;

    @Bind(R.id.img_avatar)
    ImageView ivAvatar;
    @Bind(R.id.ed_name)
    EditText nameView;
    @Bind(R.id.txt_gender)
    TextView genderView;
    @Bind(R.id.txt_birthday)
    TextView birthdayView;
    @Bind(R.id.txt_mother)
    TextView motherView;
    @Bind(R.id.text_learn)
    TextView learnView;
    @Bind(R.id.text_learn_type)
    TextView learnTypeView;
    @Bind(R.id.text_learn_level)
    TextView learnLevelView;

    public static final int LAN_ID = 10;
    /**
     * Local row for the logged-in user. It stays null when no row exists for the uid; onSave then
     * redirects to login instead of saving.
     */
    UserModel model;
    /**
     * Server id of the chosen learning language. It starts from the stored row, is replaced in
     * onLearn, and is passed as "lan_id" to the level and course screens.
     */
    String tid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_profile;
    }

    @Override
    protected void initView() {
        initActionBar("修改资料","保存");
        // The text on the right side of the action bar works as the save button.
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        model = new Select().from(UserModel.class)
                .where("userid = ?", AppContext.getUid())
                .executeSingle();
        // Without a login or a stored row, the login screen is opened, but this activity stays on
        // the back stack with an empty form.
        if (AppContext.isLogin() && model != null) {
            tid = model.learn_language_id;
            nameView.setText(model.name);
            nameView.clearFocus();
            genderView.setText(UserModel.genderStr(model.gender));
            ImageLoader.getInstance().displayImage(AppContext.getAvatar(), ivAvatar);
            birthdayView.setText(model.birthday);
            motherView.setText(LangHelper.getInstance().getNameByCode(model.mother_language));
            // Each language view shows a display name and keeps the language code in its tag.
            // onSave sends the tags, not the text.
            motherView.setTag(model.mother_language);
            learnView.setText(LangHelper.getInstance().getNameByCode(model.learn_language));
            learnView.setTag(model.learn_language);
        } else {
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Runs every time the screen becomes visible, so returning from the level or course screen
     * refreshes those two labels from the server.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (AppContext.isLogin()) {
            HttpApi.level.learningnfo(aty, AppContext.getUid(), new ApiJsonResponse() {
                @Override
                public void onApiSuccess(JSONObject response) {
                    // Deleting before inserting keeps exactly one cached learning-info row per
                    // user.
                    new Delete().from(LearnInfoModel.class)
                            .where("userid = ?", AppContext.getUid())
                            .execute();
                    LearnInfoModel model = new LearnInfoModel();
                    model.userid = AppContext.getUid();
                    model.data = response.toString();
                    model.save();
                    JSONObject level = response.optJSONObject("user_level");
                    JSONArray array = response.optJSONArray("user_course");
                    if (level != null) {
                        learnLevelView.setText(level.optString("name"));
                    }
                    // Course names are joined with a space after each one, so [{name:A},{name:B}]
                    // becomes "A B ". An absent or empty array leaves the previous text unchanged.
                    if (array != null && array.length() > 0) {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < array.length(); i++) {
                            sb.append(array.optJSONObject(i).optString("name"));
                            sb.append(" ");
                        }
                        learnTypeView.setText(sb.toString());
                    }
                }
            });
        }
    }

    @OnClick(R.id.btn_photo)
    public void onPhono(View view) {
        DialogUtil.getSelectDialog(UpdateProfileActivity.this, "选择图片", getResources().getStringArray(R.array.choose_picture), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                goToSelectPicture(i);
            }
        }).show();
    }

    @OnClick(R.id.btn_gender)
    public void onGender(View view) {
        DialogUtil.getSelectDialog(UpdateProfileActivity.this, "选择性别", getResources().getStringArray(R.array.choose_gender), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 0 gives the first label and any other index gives the second. These labels
                // must match the order of R.array.choose_gender and the strings that
                // UserModel.genderValue accepts.
                if (i == 0) {
                    genderView.setText("男");
                } else {
                    genderView.setText("女");
                }
            }
        }).show();
    }

    /**
     * Builds a zero-padded "yyyy/MM/dd" string, parses it, and accepts the date only if it is
     * before now. The view then shows the string with dashes, the same "yyyy-MM-dd" form that
     * onBirthday parses from the model. For example, 1995, month index 2, day 7 becomes
     * "1995/03/07" and is shown as "1995-03-07".
     */
    private DatePickerDialog.OnDateSetListener setDateCallBack = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            DateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
            Date dt1 = null;
            try {
                StringBuffer sb = new StringBuffer();
                sb.append(year);
                sb.append("/");
                // The picker's month is 0-based, so 1 is added before padding.
                sb.append(new DecimalFormat("00").format(monthOfYear + 1));
                sb.append("/");
                sb.append(new DecimalFormat("00").format(dayOfMonth));
                dt1 = df.parse(sb.toString());
                Date dt2 = new Date();
                // The parsed date is midnight of the chosen day, so picking today still passes;
                // only future days are rejected.
                boolean flag = dt1.before(dt2);
                if (flag) {
                    birthdayView.setText(sb.toString().replace("/","-"));
                } else {
                    AppContext.showToast("不能大于当前时间");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    @OnClick(R.id.btn_birthday)
    public void onBirthday(View view) {
        // If model.birthday is missing or unparseable (including a null model), the caught
        // exception leaves the default of 1990-01-01.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        int year = 1990;
        int month = 1;
        int day = 1;
        try {
            Date date = df.parse(model.birthday);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // DatePickerDialog 的月份从 0 开始
        DatePickerDialog dialog = new DatePickerDialog(this, setDateCallBack, year, month - 1, day);
        dialog.show();
    }

    @OnClick(R.id.btn_mother_lan)
    public void onMother(View view) {
        // The dialog returns an index into this array, and that index is mapped back to a code by
        // name.
        final String[] array = LangHelper.getInstance().getAllName().toArray(new String[LangHelper.getInstance().getAllName().size()]);
        DialogUtil.getSelectDialog(UpdateProfileActivity.this, "选择母语", array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                motherView.setText(array[i]);
                motherView.setTag(LangHelper.getInstance().getCodeByName(array[i]));
            }
        }).show();
    }

    @OnClick(R.id.btn_learn_lan)
    public void onLearn() {
        final String[] array = LangHelper.getInstance().getAllName().toArray(new String[LangHelper.getInstance().getAllName().size()]);
        DialogUtil.getSelectDialog(UpdateProfileActivity.this, "选择学习语言", array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Choosing a different language clears the level and course locally and sends
                // empty values for both to the server. Choosing the same language again keeps
                // them.
                if (!learnView.getText().toString().equals(array[i])) {
                learnTypeView.setText("");
                learnLevelView.setText("");
                HttpApi.level.saveLevel(aty, AppContext.getUid(), "", new ApiJsonResponse());
                HttpApi.level.saveCourse(aty, AppContext.getUid(), "", new ApiJsonResponse());
                }
                learnView.setText(array[i]);
                String code = LangHelper.getInstance().getCodeByName(array[i]);
                learnView.setTag(code);
                // tid must follow the new code so that the level and course screens open for that
                // language.
                tid = LangHelper.getInstance().getIdByCode(code);
            }
        }).show();
    }

    @OnClick(R.id.btn_learn_level)
    public void onLearnLevel() {
        Intent intent = new Intent(aty, LearningLevelActivity.class);
        intent.putExtra("lan_id", tid);
        startActivity(intent);
    }

    @OnClick(R.id.btn_learn_type)
    public void onLearnType() {
        Intent intent = new Intent(aty, SelectCourseActivity.class);
        intent.putExtra("uid", AppContext.getUid());
        intent.putExtra("lan_id", tid);
        startActivity(intent);
    }

    private void goToSelectPicture(int position) {
        // A position other than 0 or 1 does nothing.
        switch (position) {
            case UpdateProfileActivity.ACTION_TYPE_ALBUM:
                startImagePick();
                break;
            case UpdateProfileActivity.ACTION_TYPE_PHOTO:
                startTakePhoto();
                break;
        }
    }

    /**
     * Both branches return the chosen image's URI in the result data under request code 2. Below
     * API 19, GET_CONTENT is used; from API 19 on, PICK is used against the external MediaStore
     * images.
     */
    private void startImagePick() {
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"),
                    2);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"),
                    2);
        }
    }

    private void startTakePhoto() {
        // savePath stays empty when external storage is not mounted, which causes the toast and
        // early return below.
        String savePath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH;
            File savedir = new File(savePath);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }

        if (StringUtil.isEmpty(savePath)) {
            showToast("无法保存照片，请检查SD卡是否挂载");
            return;
        }

        // File names follow "tw_" plus a timestamp to the second, plus ".jpg", so two shots taken
        // within the same second would share a name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String fileName = "tw_" + timeStamp + ".jpg";// 照片命名
        File out = new File(savePath, fileName);
        Uri uri = Uri.fromFile(out);
        origUri = uri;
        // Plain concatenation gives a valid path only if the configured directory ends with a
        // separator.
        theLarge = savePath + fileName;// 该照片的绝对路径

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    /**
     * Returns null and shows a toast when storage is not mounted. Otherwise it sets protraitPath,
     * protraitFile and cropUri to a new file whose extension is taken from the source image; for
     * example, a source "x.png" gives "crop_<timestamp>.png", and a source with no extension gives
     * ".jpg".
     */
    private Uri getUploadTempFile(Uri uri) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            AppContext.showToast("无法保存上传的头像，请检查SD卡是否挂载");
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        String thePath = ImageUtil.getAbsolutePathFromNoStandardUri(uri);
        if (StringUtil.isEmpty(thePath)) {
            thePath = ImageUtil.getAbsoluteImagePath(this, uri);
        }

        String ext = FileUtil.getFileFormat(thePath);
        ext = StringUtil.isEmpty(ext) ? "jpg" : ext;
        // 照片命名
        String cropFileName = "crop_" + timeStamp + "." + ext;
        // 裁剪头像的绝对路径
        protraitPath = FILE_SAVEPATH + cropFileName;
        protraitFile = new File(protraitPath);

        cropUri = Uri.fromFile(protraitFile);
        return this.cropUri;
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to CROP×CROP and written to the file from
     * getUploadTempFile. The result comes back as request 0.
     */
    private void startActionCrop(Uri data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("output", getUploadTempFile(data));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP);// 输出图片大小
        intent.putExtra("outputY", CROP);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 0);
    }

    /**
     * Cancelled or failed results are ignored. Exceptions from each step are printed so they
     * cannot end the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        //结果码为 RESULT_OK 时
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    try {
                        setNewPhoto();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        startActionCrop(origUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        // The picker returns the selected image's URI in the result intent.
                        startActionCrop(imageReturnIntent.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Shows the cropped file as a thumbnail and sets `file`, which makes onSave take the upload
     * path.
     */
    private void setNewPhoto() {
        // 显示头像图片
        protraitBitmap = ImageUtil.loadImgThumbnail(protraitPath, CROP, CROP);
        ivAvatar.setImageBitmap(protraitBitmap);
        file = new File(protraitPath);
    }

    File file;

    /**
     * Checks run in order: a stored row, a non-blank name, then different mother and learning
     * languages. The comparison uses display text, so two empty language fields also count as the
     * same.
     */
    public void onSave() {
        if (model == null) {
            startActivity(new Intent(aty, LoginActivity.class));
            return;
        }
        if ("".equals(nameView.getText().toString().trim())) {
            AppContext.showToast("输入昵称");
            return;
        }
        if (motherView.getText().equals(learnView.getText())) {
            AppContext.showToast("母语和学习语言不能相同");
            return;
        }
        // With no new avatar, the model is updated in memory and the server update is sent with an
        // empty image URL.
        if (file == null) {
            String name = nameView.getText().toString();
            String birthday = birthdayView.getText().toString();
            String gender = UserModel.genderValue(genderView.getText().toString());
            String motherLan = (String) motherView.getTag();
            String learnLan = (String) learnView.getTag();
            model.name = name;
            model.birthday = birthday;
            model.gender = Integer.parseInt(gender);
            model.mother_language = motherLan;
            model.learn_language = learnLan;
            // The upload path skips this step because uploadHandler.onStart shows the wait dialog
            // itself.
            showWaitDialog("保存中...");
            HttpApi.user.update(AppContext.getUid(), name, "", birthday, gender, motherLan, learnLan, updateHandler);
            return;
        }
        try {
            // Only exceptions thrown synchronously by this call are caught here; failures reported
            // later reach uploadHandler.onApiFailure.
            HttpApi.file.imageUpload(aty, 100, 100, file, uploadHandler);
        } catch (Exception e) {
            e.printStackTrace();
            hideWaitDialog();
            AppContext.showToast("上传头像失败");
        }
    }

    /**
     * When the upload succeeds, the returned relative_url and the current form values are copied
     * into the model, and the chain continues to the profile update. The wait dialog stays open
     * until updateHandler.onFinish closes it.
     */
    private final ApiJsonResponse uploadHandler = new ApiJsonResponse() {
        public void onStart() {
            showWaitDialog("开始保存资料");
        }

        public void onApiSuccess(JSONObject response) {
            String url = response.optString("relative_url");
            String name = nameView.getText().toString();
            String birthday = birthdayView.getText().toString();
            String gender = UserModel.genderValue(genderView.getText().toString());
            String motherLan = (String) motherView.getTag();
            String learnLan = (String) learnView.getTag();
            model.profile_image_url = url;
            model.name = name;
            model.birthday = birthday;
            model.gender = Integer.parseInt(gender);
            model.mother_language = motherLan;
            model.learn_language = learnLan;
            HttpApi.user.update(AppContext.getUid(), name, url, birthday, gender, motherLan, learnLan, updateHandler);
        }

        public void onApiFailure(int errorNo, String strMsg) {
            hideWaitDialog();
            AppContext.showToast(strMsg);
        }

        public void onProgress(long currentBytes, long totalBytes) {
            setWaitDialogMessage("上传头像中 " + currentBytes + "/" + totalBytes);
        }
    };

    /**
     * Shared by both save paths. It changes the dialog text on start and hides the dialog when the
     * request finishes.
     */
    private final ApiJsonResponse updateHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            setWaitDialogMessage("保存资料中");
        }

        @Override
        public void onFinish() {
            hideWaitDialog();
        }

        // The model is written to the database only here, after the server accepts the update, and
        // the login user gets the same name and avatar.
        @Override
        public void onApiSuccess(JSONObject response) {
            AppContext.showToast("保存成功");
            LoginUser user = AppContext.getInstance().getLoginUser();
            user.setName(model.name);
            // On the no-photo path, profile_image_url still holds the avatar URL already stored in
            // the model.
            user.setAvatar(model.profile_image_url);
            AppContext.getInstance().saveUserInfo(user);
            model.save();
            finish();
        }

        @Override
        public void onApiFailure(int errorNo, String strMsg) {
            AppContext.showToast(strMsg);
        }
    };


}

/*
 * Collects a title, body text, one cropped picture and one voice recording, then publishes them as
 * a circle post through three chained network calls. The picture comes from the camera or gallery,
 * goes through the system crop activity into a timestamped file, and is read back into
 * photoBitmap. The recording arrives through the RecordBottomDialog listener, which fills
 * recordPath and recordTime. onPublish checks all four inputs and uploads the sound. The sound
 * handler then uploads the image, and the image handler calls the publish API with both returned
 * URLs. On success an EventBus event is posted and the screen closes; a failure at any step hides
 * the wait dialog and shows a toast.
 */
package com.tallelio.ui.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.api.response.ApiTextReponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.event.PublicCircleEvent;
import com.tallelio.ui.activity.ImageBowerActivity;
import com.tallelio.ui.widget.RecordBottomDialog;
import com.tallelio.ui.widget.RecordSoundView;
import com.tallelio.ui.widget.SoundFileView;
import com.tallelio.util.AppUtil;
import com.tallelio.util.FileUtil;
import com.tallelio.util.ImageUtil;
import com.tallelio.util.StringUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

import cz.msebera.android.httpclient.Header;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CirclePublishActivity extends BaseActivity {
    private static final int CROP = 200;
    /**
     * Crop file paths are built by plain string concatenation with this folder, so it must end
     * with a path separator.
     */
    private static final String FILE_SAVEPATH = AppConfig.DEFAULT_SAVE_IMAGE_PATH;
    @Bind(R.id.circle_sound_view)
    SoundFileView soundFileView;
    @Bind(R.id.photo)
    ImageView photoView;
    @Bind(R.id.txt_title)
    EditText titleView;
    @Bind(R.id.txt_content)
    EditText contentView;
    Bitmap photoBitmap; // 想要上传的图片
    /**
     * The dialog reports saved or deleted recordings through the listener from getRecordListener.
     */
    RecordBottomDialog recordDialog;

    /**
     * An empty recordPath means there is no recording. onPublish refuses to publish in that state,
     * and onDelete returns to it.
     */
    String recordPath = "";
    int recordTime = 0;
    String title = "";
    String content = "";
    /**
     * soundUrl and imageUrl are filled in by the two upload handlers and passed on to the publish
     * call.
     */
    String soundUrl = "";
    String imageUrl = "";

    @Override
    protected void initView() {
        super.initView();
        initActionBar();
        this.getIntent().getStringArrayListExtra("imageArray");
        recordDialog = RecordBottomDialog.newInstance();
        // 设置回调
        recordDialog.setRecordListener(getRecordListener());
        leftTextView.setText("发布");
        leftTextView.setVisibility(View.VISIBLE);
        // icons and ids are paired by index: camera, gallery, then record.
        int[] icons = {R.mipmap.circle_publish_camera, R.mipmap.circle_publish_photo, R.mipmap.circle_publish_record};
        int[] ids = {R.id.title_bar_right_imageview, R.id.title_bar_right_imageview2, R.id.title_bar_right_imageview3};
        for (int i = 0; i < ids.length; i++) {
            ImageView icon = (ImageView) findViewById(ids[i]);
            icon.setImageResource(icons[i]);
            icon.setVisibility(View.VISIBLE);
        }
        // The left title text, labelled 发布, serves as the publish button.
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPublish();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cropped picture in the image browser as a one-element url array.
                // protraitPath stays empty until a crop target has been prepared.
                Intent intent = new Intent(aty, ImageBowerActivity.class);
                String urls[] = new String[1];
                urls[0] = protraitPath;

                intent.putExtra("url", urls);
                startActivity(intent);
            }
        });

    }

    public void onPublish() {
        AppUtil.umengEvent(this.aty,"umeng_follow_write");
        TLog.log("开始发布");

        // Both texts are trimmed, so input made only of spaces counts as empty.
        this.title = this.titleView.getText().toString().trim();
        this.content = this.contentView.getText().toString().trim();

        // Checks run in order: title, content, picture, recording. Only the first missing input
        // gets a toast.
        if ("".equals(this.title)) {

            this.showToast("请填写标题");
        } else if ("".equals(this.content)) {
            this.showToast("请填写内容");
        } else if ("".equals(this.protraitPath) || this.photoBitmap == null || !this.protraitFile.exists()) {
            this.showToast("请上传一张图片");
        } else if ("".equals(this.recordPath)) {
            this.showToast("请上传一段语音");
            return;
        } else {
            this.showWaitDialog("正在发布");
            // Only the sound upload starts here. The image upload and the publish call follow from
            // the handlers, so the wait dialog stays up across all three steps.
            File soundFile = new File(this.recordPath);
            try {
                HttpApi.file.soundUpload(this.aty, soundFile, "" + this.recordTime, this.uploadSoundHandler);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                this.hideWaitDialog();
                this.showToast("发布失败");
            }
        }
    }


    /**
     * Handles the sound upload reply. An err_code of "0" means success, and url holds the stored
     * sound; any other code shows the server's msg.
     */
    ApiTextReponse uploadSoundHandler = new ApiTextReponse() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            hideWaitDialog();
            showToast("上传语音失败，未发布成功");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            TLog.log("json:" + responseString);
            setWaitDialogMessage("语音上传完成");
            try {
                JSONObject json = new JSONObject(responseString);
                // optString returns "" when err_code is absent, so a reply without a code counts
                // as a failure.
                if (!"0".equals(json.optString("err_code"))) {
                    hideWaitDialog();
                    showToast(json.optString("msg"));
                    return;
                }
                // The image upload starts only once soundUrl is known. It sends protraitFile with
                // photoBitmap's width and height.
                soundUrl = json.optString("url");
                //上传完声音上传图片
                HttpApi.file.imageUpload(aty, photoBitmap.getWidth(), photoBitmap.getHeight(), protraitFile, uploadImageHandler);
            } catch (Exception e) {
                hideWaitDialog();
                showToast("发布失败");
            }

        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            // Integer division by 1000 gives rough kilobytes. For example, 2500 of 10000 bytes
            // shows "2kb/10kb".
            setWaitDialogMessage("上传语音中 " + bytesWritten / 1000 + "kb/" + totalSize / 1000 + "kb");
        }

    };

    /**
     * Uses the same err_code rule. On success, data.relative_url becomes imageUrl and the post is
     * published with the uid, title, content, soundUrl, recordTime and imageUrl.
     */
    ApiTextReponse uploadImageHandler = new ApiTextReponse() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            hideWaitDialog();
            showToast("上传图片失败，未发布成功");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            try {
                JSONObject json = new JSONObject(responseString);
                String code = json.optString("err_code");
                String msg = json.optString("msg");
                if ("0".equals(code)) {
                    setWaitDialogMessage("发布中... ");
                    JSONObject data = json.optJSONObject("data");
                    imageUrl = data.optString("relative_url");
                    // The wait dialog is hidden in onFinish, not in each result branch.
                    HttpApi.circle.publish(aty, AppContext.getUid(), title, content, soundUrl, recordTime, imageUrl, new ApiJsonResponse() {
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
                            AppContext.showToast("发布成功");
                            // Subscribers to PublicCircleEvent learn of the new post, and then the
                            // screen closes.
                            EventBus.getDefault().post(new PublicCircleEvent());
                            finish();
                        }
                    });
                } else {
                    hideWaitDialog();
                    showToast(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hideWaitDialog();
                showToast("上传图片失败，未发布成功");
            }

        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            setWaitDialogMessage("上传图片中 " + bytesWritten / 1000 + "kb/" + totalSize / 1000 + "kb");
        }

    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_publish;
    }

    /**
     * Each handler hides the soft keyboard for the focused view before opening the camera, a
     * picker or the dialog.
     */
    @OnClick(R.id.title_bar_right_imageview)
    public void onCamera() {
        TDevice.hideSoftKeyboard(getCurrentFocus());
        startTakePhoto();
    }

    @OnClick(R.id.title_bar_right_imageview2)
    public void onPhoto() {
        TDevice.hideSoftKeyboard(getCurrentFocus());
        startImagePick();
    }


    @OnClick(R.id.title_bar_right_imageview3)
    public void onRecord() {
        // Recording is refused while a real-time voice call is active.
        if (AppContext.isRealAudio()) {
            this.showToast("实时语音通话中，请挂断后使用");
        } else {
            TDevice.hideSoftKeyboard(getCurrentFocus());
            recordDialog.show(getFragmentManager(), "recordDialog");
        }
    }

    /**
     * Request code 2 marks a gallery pick in onActivityResult. Below API 19 a GET_CONTENT chooser
     * is used; from 19 on, ACTION_PICK on external image media is used.
     */
    private void startImagePick() {
        // 选择图片库
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            /* 开启Pictures画面Type设定为image */
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            /* 使用Intent.ACTION_GET_CONTENT这个Action */
            /* 取得相片后返回本画面 */
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);

        } else {

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        }
    }

    private void startTakePhoto() {
        // 照相拍取
        String savePath = "";
        // savePath stays empty unless external storage is mounted, and an empty path stops the
        // capture with a toast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH;
            File savedir = new File(savePath);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }

        // 没有挂载SD卡，无法保存文件
        if (StringUtil.isEmpty(savePath)) {
            this.showToast("无法保存照片，请检查SD卡是否挂载");
        } else {
            // The photo is named tw_ plus a yyyyMMddHHmmss timestamp plus .jpg.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String fileName = "tw_" + timeStamp + ".jpg";// 照片命名
            File out = new File(savePath, fileName);
            Uri uri = Uri.fromFile(out);
            // origUri is kept because the camera writes into this file instead of returning the
            // picture. The request code 1 handler crops from it.
            origUri = uri;

            theLarge = savePath + fileName;// 该照片的绝对路径

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * These fields are shared across the capture, crop and publish steps. origUri is the camera
     * output, and protraitPath and protraitFile are the crop output that setNewPhoto and onPublish
     * read.
     */
    private Uri origUri;
    private Uri cropUri;
    private File protraitFile;
    private String protraitPath = "";

    /**
     * Returns the Uri the crop activity writes to, and sets protraitPath, protraitFile and cropUri
     * as it goes. When storage is not mounted it returns null and leaves them unchanged. The
     * extension comes from the source image's path and falls back to jpg, so a source ending in
     * .png yields crop_ plus the timestamp plus .png.
     */
    private Uri getUploadTempFile(Uri uri) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            this.showToast("无法保存上传的头像，请检查SD卡是否挂载");
            return null;
        }

        // 裁剪图片的绝对路径
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        String thePath = ImageUtil.getAbsolutePathFromNoStandardUri(uri);

        // 如果是标准Uri
        if (StringUtil.isEmpty(thePath)) {
            // When the non-standard lookup finds no path, the standard Uri lookup is tried.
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
     * 拍照后裁剪
     *
     * @param data 原始图片
     */
    private void startActionCrop(Uri data) {
        // Request code 0 marks the crop result. getUploadTempFile runs while the intent is built,
        // so protraitPath is already set when the crop returns.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");// 设置要裁剪的图片
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));

        intent.putExtra("crop", "true");// 开启裁剪
        intent.putExtra("scale", true);// 去黑边
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        startActivityForResult(intent, 0);
    }

    /**
     * 获取剪切后的图像
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 头像
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK is handled, so cancelling the camera, picker or crop keeps the
            // previous picture. Codes 2 (gallery) and 1 (camera) both lead to a crop, and code 0
            // (crop) loads the result.
            switch (requestCode) {
                // 如果是直接从相册获取
                case 2:
                    try {
                        // Exceptions here, such as a null data intent, are only logged, and the
                        // step is dropped.
                        startActionCrop(data.getData());// 截剪
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 如果是调用相机拍照时
                case 1:
                    try {
                        startActionCrop(origUri);// 裁剪图片
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 取得裁剪后的图片
                case 0:
                    try {
                        setNewPhoto();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * 显示裁剪后的图片
     */
    private void setNewPhoto() {
        // 读取裁剪后的图片
        photoBitmap = ImageUtil.getBitmapByPath(protraitPath);
        // The decoded crop becomes photoBitmap, which onPublish checks and the image upload reads
        // for its size.
        photoView.setImageBitmap(photoBitmap);
        File tempFile = new File(protraitPath);
        photoView.setVisibility(View.VISIBLE);
    }

    private String theLarge = "";// 原图片PATH

    /**
     * onSave accepts a recording only while the sound view is hidden. A second recording is
     * ignored until onDelete hides the view and clears recordPath and recordTime.
     */
    public RecordSoundView.RecordViewListener getRecordListener() {
        return new RecordSoundView.RecordViewListener() {
            @Override
            public void onSave(String path, int time) {
                if (soundFileView.getVisibility() != View.VISIBLE) {
                    recordPath = path;
                    recordTime = time;
                    soundFileView.setTime(recordTime);
                    soundFileView.setPath(recordPath);
                    soundFileView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDelete() {
                soundFileView.setVisibility(View.GONE);
                recordPath = "";
                recordTime = 0;
            }
        };
    }

}

/*
 * Lets the user compose a post with a title, text, one cropped photo and one voice recording, then
 * publishes it. Photos come from the camera or a picker and pass through a crop activity that
 * writes to protraitPath; the result is loaded into photoBitmap when the crop returns. Recordings
 * arrive from RecordPopupWindow through onSave. Playback uses a MediaPlayer plus a one-second
 * Timer whose ticks post to playSoundHandler to update the progress views. Publishing runs three
 * requests in sequence: the sound upload, then the image upload, then the circle publish call
 * using the URLs the first two returned.
 */
package com.tallelio.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.api.response.ApiTextReponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.widget.RecordPopupWindow;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.FileUtil;
import com.tallelio.util.ImageUtil;
import com.tallelio.util.StringUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子发布
 */
public class CirclePublishActivity extends BaseActivity implements RecordPopupWindow.RecordPopupWindowListener {

    private static final int CROP = 200;
    /**
     * Same directory startTakePhoto saves camera shots to; crop output files are placed here too.
     */
    private static final String FILE_SAVEPATH = AppConfig.DEFAULT_SAVE_IMAGE_PATH;
    @Bind(R.id.ly_play)
    View playView;
    @Bind(R.id.txt_play_time)
    TextView playTimeView;
    @Bind(R.id.play_total_time)
    TextView playTotalTimeView;
    @Bind(R.id.progress_play)
    ProgressBar playProgress;
    @Bind(R.id.btn_play)
    ImageView btnPlay;
    @Bind(R.id.photo)
    ImageView photoView;
    @Bind(R.id.txt_title)
    EditText titleView;
    @Bind(R.id.txt_content)
    EditText contentView;
    RecordPopupWindow recordPopupWindow;
    /**
     * Empty until onSave supplies a recording; onPublish and both delete paths treat the empty
     * string as no recording.
     */
    String recordPath = "";
    int recordTime = 0;
    /**
     * Playback total and position in whole seconds; the progress bar's max is the total and its
     * progress the position, so both share that unit.
     */
    int profile_play_total_time = 0;
    int profile_play_time = 0;
    /**
     * Set while the player is paused so the tick task skips counting; the task itself keeps
     * running.
     */
    boolean profile_play_pause = false;
    public MediaPlayer mediaPlayer;
    Timer timer = null;
    TimerTask playSoundTask = null;
    /**
     * cropUri, protraitPath and protraitFile all name the crop output file chosen in
     * getUploadTempFile.
     */
    private Uri cropUri;
    /* 裁剪后的图片文件 */
    private File protraitFile;
    private String theLarge = "";
    private String protraitPath = "";
    private Uri origUri;
    /**
     * Non-null only after setNewPhoto has loaded a crop; its width and height are sent with the
     * image upload.
     */
    Bitmap photoBitmap;
    /**
     * title and content are captured in onPublish and read later by the image upload callback, so
     * they must stay set until the publish request is sent.
     */
    String title = "";
    String content = "";
    String soundUrl = "";
    String imageUrl = "";

    @Override
    protected void initView() {
        super.initView();
        initActionBar();
        timer = new Timer();
        // This activity is the popup's listener, so onSave and onDelete are called back from it.
        recordPopupWindow = new RecordPopupWindow(aty, this);

        // The left title-bar text acts as the publish button.
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPublish();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the current crop file in the image viewer, which takes an array of urls,
                // here with one entry.
                Intent intent = new Intent(aty, ImageBowerActivity.class);
                String[] str = {protraitPath};
                intent.putExtra("url", str);
                startActivity(intent);
            }
        });
    }

    /**
     * Checks the inputs in a fixed order and toasts the first one missing: title, content, photo,
     * recording. Only when all are present does it start the chain with the sound upload; the wait
     * dialog stays up until one of the callbacks hides it.
     */
    public void onPublish() {
        TLog.log("开始发布");
        title = titleView.getText().toString().trim();
        content = contentView.getText().toString().trim();
        if ("".equals(title)) {
            showToast("请填写标题");
        } else if ("".equals(content)) {
            showToast("请填写内容");
        } else if ("".equals(protraitPath) || photoBitmap == null) {
            showToast("请上传一张图片");
        } else if ("".equals(recordPath)) {
            showToast("请上传一段语音");
        } else {
            showWaitDialog("正在发布");
            File soundFile = new File(recordPath);
            try {
                // A missing sound file is reported at once here instead of through the failure
                // callback.
                HttpApi.file.soundUpload(aty, soundFile, recordTime, uploadSoundHandler);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                hideWaitDialog();
                showToast("发布失败");
            }
        }
    }
    /**
     * Step one of publishing; its success starts step two, the image upload.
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
                // optString yields an empty string when the key is absent, so a response without
                // url still proceeds to the image upload.
                soundUrl = json.optString("url");
                // Any exception in this block, including a body that is not JSON, ends with the
                // failure toast and a hidden dialog.
                HttpApi.file.imageUpload(aty, photoBitmap.getWidth(), photoBitmap.getHeight(), protraitFile, uploadImageHandler);
            } catch (Exception e) {
                hideWaitDialog();
                showToast("发布失败");
            }
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            // Integer division truncates, so 2500 of 10000 bytes shows as 2kb/10kb.
            setWaitDialogMessage("上传语音中 " + bytesWritten/1000 + "kb/" + totalSize/1000 + "kb");
        }
    };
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
                // Only an err_code of "0" counts as success; any other code shows the server's msg
                // and stops the chain.
                if ("0".equals(code)) {
                    setWaitDialogMessage("发布中... ");
                    JSONObject data = json.optJSONObject("data");
                    imageUrl = data.optString("relative_url");
                    // The last request sends both uploaded URLs with the recording length in
                    // seconds; onFinish hides the dialog and success closes the activity.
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
                        public void onApiSuccess(JSONArray response) {
                            AppContext.showToast("发布成功");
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
            showToast("实时语音通话中，请挂断后使用");
        } else {
            TDevice.hideSoftKeyboard(this.getCurrentFocus());
            //界面容器中找一个View;
            View view = findViewById(R.id.container);
            //让窗体显示在这个View附近;
            recordPopupWindow.show(view);
        }
    }

    @OnClick(R.id.btn_play)
    public void onPlay(View v) {
        if (AppContext.isRealAudio()) {
            showToast("实时语音通话中，请挂断后使用");
        } else if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            btnPlay.setImageResource(R.mipmap.btn_translation_broadcast);
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(recordPath);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        // Position and views are reset before the ticks start, so each fresh
                        // playback counts from 00:00.
                        profile_play_time = 0;
                        playProgress.setProgress(0);
                        playTimeView.setText("00:00");
                        startProfileSoundTask();
                        mp.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mediaPlayer = null;
                        startProfileSoundTask();
                        btnPlay.setImageResource(R.mipmap.btn_translationtimeout_n);//停止播放
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mediaPlayer.isPlaying()) {// 暂停播放
            mediaPlayer.pause();
            // The flag only stops tick counting; the scheduled task stays in place until stopped.
            profile_play_pause = true;
            btnPlay.setImageResource(R.mipmap.btn_translationtimeout_n);//停止播放
        } else {// 开始播放
            btnPlay.setImageResource(R.mipmap.btn_translation_broadcast);
            profile_play_pause = false;
            mediaPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        recordPopupWindow.destory();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSave(String path, int time) {
        // A new recording is accepted only while the play bar is hidden, that is before any save
        // or after a delete.
        if (playView.getVisibility() != View.VISIBLE) {
            recordPath = path;
            recordTime = time;
            profile_play_total_time = recordTime;
            //时间转换
            Date date = new Date(recordTime * 1000);
            //设置进度条总时间
            playProgress.setMax(profile_play_total_time);
            //进度条
            playProgress.setProgress(0);
            // Seconds times 1000 give milliseconds; formatting in UTC as mm:ss avoids a time-zone
            // offset, so 75 seconds shows as 01:15.
            SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
            sf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String str = sf.format(date);
            playTotalTimeView.setText(str);
            playTimeView.setText("00:00");
            playView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDelete() {
        playView.setVisibility(View.GONE);
        playView.setVisibility(View.GONE);
        recordPath = "";
        recordTime = 0;
        profile_play_total_time = 0;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            stopProfileSoundTask();
        }
    }


    @OnClick(R.id.btn_delete)
    public void onDeleteRecord() {
        DialogUtil.getConfirmDialog(aty, "确定删除录音么?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playView.setVisibility(View.GONE);
                recordPath = "";
                recordTime = 0;
                profile_play_total_time = 0;
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopProfileSoundTask();
                }
                recordPopupWindow.reset();
            }
        }).show();
    }


    // 播放录音任务
    Handler playSoundHandler = new Handler() {
        // Created with the activity on the main thread, so messages run there and the Timer thread
        // never touches views. Message 1 ends the ticking; message 2 refreshes the time text and
        // progress.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //到达最大时间;
                    stopProfileSoundTask();
                    break;
                case 2:
                    //时间转换
                    Date date = new Date(profile_play_time * 1000);
                    SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
                    sf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    //将格式转化成我们看到的mm:ss
                    String str = sf.format(date);
                    playTimeView.setText(str);
                    playProgress.setProgress(profile_play_time);
                    break;
            }
            super.handleMessage(msg);
        }

    };


    /**
     * Cancels any running tick task and schedules a new one, first after one second and then every
     * second. Each unpaused tick adds one to profile_play_time, and once it passes the total,
     * message 1 stops the task. With a total of 3, ticks 1 to 3 update the views and tick 4 stops
     * it.
     */
    public void startProfileSoundTask() {
        stopProfileSoundTask();
        playSoundTask = new TimerTask() {
            public void run() {
                if (!profile_play_pause) {
                    profile_play_time++;
                    if (profile_play_time > profile_play_total_time) {
                        playSoundHandler.sendEmptyMessage(1);
                    } else {
                        playSoundHandler.sendEmptyMessage(2);
                        TLog.log("播放中...." + profile_play_time);
                    }

                }
            }
        };
        // A cancelled Timer cannot take new tasks, so one nulled by onDestroy is replaced here.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(playSoundTask, 1000, 1000);
    }

    public void stopProfileSoundTask() {
        // Cancelling only the task leaves the Timer usable for the next start.
        if (playSoundTask != null) {
            playSoundTask.cancel();
            playSoundTask = null;
        }
    }

    /**
     * 选择照片
     *
     */
    private void startImagePick() {
        // Below API 19 images are picked with GET_CONTENT; from 19 on, straight from the
        // MediaStore images collection. Both use request code 2, which leads to cropping.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        }
    }

    private void startTakePhoto() {
        // 定义一个文件夹
        String savePath = "";
        // savePath stays empty when external storage is not mounted, which the next check turns
        // into a toast and an early return.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH;
            File savedir = new File(savePath);
            // 如果不存在，则创建
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }
        // 没有挂载SD卡，无法保存文件
        if (StringUtil.isEmpty(savePath)) {
            showToast("无法保存照片，请检查SD卡是否挂载");
            return;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String fileName = "tw_" + timeStamp + ".jpg";// 照片命名
        File out = new File(savePath, fileName);
        Uri uri = Uri.fromFile(out);
        // Kept because the result for request code 1 crops from origUri rather than from the
        // returned intent.
        origUri = uri;
        theLarge = savePath + fileName;// 该照片的绝对路径
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }
    /**
     * Chooses the crop output file and stores it in protraitPath, protraitFile and cropUri, or
     * returns null without setting them when storage is not mounted. The extension follows the
     * source, resolved from the uri as a path or else by an image query, with jpg as fallback; a
     * .png source gives crop_<yyyyMMddHHmmss>.png.
     */
    private Uri getUploadTempFile(Uri uri) {
        Uri cropTempUri = null;
        String thePath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            showToast("无法保存上传的头像，请检查SD卡是否挂载");
            return cropTempUri;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        thePath = ImageUtil.getAbsolutePathFromNoStandardUri(uri);
        // 非标准Uri取不到路径时，按图片Uri查询
        if (StringUtil.isEmpty(thePath)) {
            thePath = ImageUtil
                    .getAbsoluteImagePath(this, uri);
        }
        String cropFileName = "crop_"
                + timeStamp
                + "."
                + ((StringUtil.isEmpty(FileUtil.getFileFormat(thePath)) ? "jpg"
                : FileUtil
                .getFileFormat(thePath)));
        protraitPath = FILE_SAVEPATH + cropFileName;
        protraitFile = new File(protraitPath);

        cropTempUri = this.cropUri = Uri.fromFile(protraitFile);
        return cropTempUri;
    }

    /**
     * 裁剪图片
     *
     * @param data 原始图片
     */
    private void startActionCrop(Uri data) {
        // The output extra makes the crop activity write into the file from getUploadTempFile; its
        // result comes back with request code 0.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("output", getUploadTempFile(data));
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        startActivityForResult(intent, 0);// 剪切
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnIntent) {

        // Only successful results are handled, so a cancelled camera, picker or crop leaves the
        // current photo unchanged. Codes 1 and 2 start a crop; code 0 loads its output.
        if (resultCode == Activity.RESULT_OK) {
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
                        startActionCrop(origUri);// 拍照后裁剪
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        startActionCrop(imageReturnIntent.getData());// 选图后裁剪
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void setNewPhoto() {
        // Reads the crop file back from protraitPath; onPublish needs this bitmap non-null before
        // uploading.
        photoBitmap = ImageUtil.getBitmapByPath(protraitPath);
        photoView.setImageBitmap(photoBitmap);
        File protraitFileTmp = new File(protraitPath);
        photoView.setVisibility(View.VISIBLE);
    }
}

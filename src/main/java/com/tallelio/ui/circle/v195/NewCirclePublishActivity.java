/*
 * Lets the user compose a circle post from a title, body text, a grid of images, an optional voice
 * recording and a theme, then publish it. initData prefills the form from intent extras.
 * AppContext statics carry the theme chosen in PublishTypeActivity and the audio state shared with
 * the adapter and the record dialog. Publishing is a chain of callbacks: onPublish validates the
 * form and, for a local recording, uploads the sound first. getImageUrl then moves or uploads one
 * image per call and is re-entered from each upload's success handler until no paths remain, when
 * it sends the post with every collected URL.
 */
package com.tallelio.ui.circle.v195;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.api.response.ApiTextReponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.event.PublicCircleEvent;
import com.tallelio.ui.circle.adapter.NewCirclePublishAdapter;
import com.tallelio.ui.widget.CircleBottomDialog;
import com.tallelio.ui.widget.CircleSoundView;
import com.tallelio.util.AppUtil;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

import cz.msebera.android.httpclient.Header;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONObject;

public class NewCirclePublishActivity extends BaseActivity {

    @Bind(R.id.gv)
    GridView gv;

    @Bind(R.id.type_text)
    TextView textView;

    @Bind(R.id.txt_title)
    TextView titleView;

    @Bind(R.id.txt_content)
    TextView contentView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_circle_publish;
    }

    @OnClick(R.id.title_bar_right_textview)
    public void onSendPublish() {
        onPublish();
    }

    /**
     * Title is checked before content, so with both empty only the title prompt appears. A null
     * recordPath, which happens when the intent carried no voice_url extra, skips the audio step
     * and leaves soundUrl as it is.
     */
    public void onPublish() {
        AppUtil.umengEvent(aty, "umeng_follow_write");
        TLog.log("开始发布");
        title = titleView.getText().toString().trim();
        content = contentView.getText().toString().trim();
        if ("".equals(title)) {
            showToast("请填写标题");
        } else if ("".equals(content)) {
            showToast("请填写内容");
        } else {
            // Shown before the upload starts, so a synchronous failure below can hide it again.
            showWaitDialog("正在发布");
            if (recordPath == null) {
                getImageUrl();
            } else {
                // Only a non-empty path without the http: prefix is uploaded. An empty path gives
                // an empty soundUrl, and an http: URL is reused as the sound URL without being
                // uploaded again.
                if (!(recordPath.startsWith("http:")) && !(recordPath.equals(""))) {
                    File soundfile = new File(recordPath);
                    try {
                        // The upload result arrives in uploadSoundHandler, which continues with
                        // getImageUrl; the duration is sent as its decimal string.
                        HttpApi.file.soundUpload(aty, soundfile, recordTime + "", uploadSoundHandler);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        hideWaitDialog();
                        AppContext.showToast("发布失败");
                    }
                } else {
                    soundUrl = recordPath;
                    getImageUrl();
                }
            }
        }
    }

    // Uploads local images one at a time; once none are left, publishes with the collected URLs
    public void getImageUrl() {
        for (int i = 0; i < mSelectPath.size(); i++) {
            imaUrl = mSelectPath.get(i);
            if (imaUrl.startsWith("http:")) {
                mHttpUrlList.add(imaUrl);
                // Here i is always 0. The same index is dropped from the AppContext mirror so the
                // two lists keep matching positions.
                mSelectPath.remove(i);
                AppContext.mSelectPathhttp.remove(i);
                getImageUrl();
                return;
            } else {
                file = new File(imaUrl);
                try {
                    // imaUrl keeps this path so that uploadHandler can remove it from mSelectPath
                    // after the upload succeeds.
                    HttpApi.file.imageUpload(this, 165, 165, file, uploadHandler);
                    return;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    hideWaitDialog();
                    AppContext.showToast("图片上传失败");
                    return;
                }
            }
        }
        // Reached once no paths remain. URLs fill the nine slots in list order: for example, three
        // URLs set imageUrl, imageUrl2 and imageUrl3 while the other slots keep their current
        // value. Entries past the ninth are not sent.
        if (mSelectPath.size() == 0) {
            for (int i = 0; i < mHttpUrlList.size(); i++) {
                if (i == 0) {
                    imageUrl = mHttpUrlList.get(i);
                }
                if (i == 1) {
                    imageUrl2 = mHttpUrlList.get(i);
                }
                if (i == 2) {
                    imageUrl3 = mHttpUrlList.get(i);
                }
                if (i == 3) {
                    imageUrl4 = mHttpUrlList.get(i);
                }
                if (i == 4) {
                    imageUrl5 = mHttpUrlList.get(i);
                }
                if (i == 5) {
                    imageUrl6 = mHttpUrlList.get(i);
                }
                if (i == 6) {
                    imageUrl7 = mHttpUrlList.get(i);
                }
                if (i == 7) {
                    imageUrl8 = mHttpUrlList.get(i);
                }
                if (i == 8) {
                    imageUrl9 = mHttpUrlList.get(i);
                }
            }
            // onFinish hides the wait dialog on success and failure alike. A failure shows the
            // server message and keeps the screen open, with the already uploaded URLs still in
            // mHttpUrlList.
            HttpApi.circle.Newpublish(aty, AppContext.getUid(), title, content, soundUrl, recordTime, topicId, imageUrl, imageUrl2, imageUrl3, imageUrl4, imageUrl5, imageUrl6, imageUrl7, imageUrl8, imageUrl9, AppContext.THEME_ID, new ApiJsonResponse() {
                @Override
                public void onFinish() {
                    NewCirclePublishActivity.this.hideWaitDialog();
                }

                @Override
                public void onApiFailure(int code, String msg) {
                    NewCirclePublishActivity.this.showToast(msg);
                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    AppContext.showToast("发布成功");
                    mHttpUrlList.clear();
                    AppContext.mSelectPathhttp.clear();
                    mSelectPath.clear();
                    imageUrl = "";
                    imageUrl2 = "";
                    imageUrl3 = "";
                    imageUrl4 = "";
                    imageUrl5 = "";
                    imageUrl6 = "";
                    imageUrl7 = "";
                    imageUrl8 = "";
                    imageUrl9 = "";
                    AppContext.THEME_ID = "";
                    soundUrl = "";
                    recordTime = 0;
                    AppContext.THEME_NAME = "";
                    AppContext.CIRCLE_AUDIO_BOTTOM_STATE = "";
                    AppContext.CIRCLE_AUDIO_URL = "";
                    EventBus.getDefault().post(new PublicCircleEvent());
                    NewCirclePublishActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppContext.CIRCLE_AUDIO_BOTTOM_STATE = "";
        AppContext.CIRCLE_AUDIO_URL = "";
    }

    @OnClick(R.id.title_bar_left_textview)
    public void onCencal() {
        NewCirclePublishActivity.this.finish();
        if (mSelectPath != null) {
            mSelectPath.clear();
            AppContext.mSelectPathhttp.clear();
        }
        AppContext.CIRCLE_AUDIO_MODIFY_URL = "";
        AppContext.CIRCLE_AUDIO_BOTTOM_STATE = "";
        AppContext.CIRCLE_AUDIO_URL = "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppContext.THEME_NAME.equals("")) {
            textView.setText("选择类型");
        } else {
            textView.setText(AppContext.THEME_NAME);
        }
    }

    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * mSelectPath mixes local file paths and http: URLs and shrinks while publishing. mHttpUrlList
     * collects the final URLs in the order they are resolved, and that order decides their slot in
     * the post.
     */
    ArrayList<String> mSelectPath = new ArrayList<>();
    ArrayList<String> mHttpUrlList = new ArrayList<>();
    NewCirclePublishAdapter adapter;
    private String title;
    private String content;
    private File file;
    private String imaUrl;

    @Override
    protected void initData() {
        super.initData();
        AppContext.CIRCLE_AUDIO_BOTTOM_STATE = "";
        adapter = new NewCirclePublishAdapter(this, mSelectPath);
        gv.setAdapter(adapter);
        adapter.setOnCirclePublishItemClickListener(getOnCirclePublishItemClickListener());
        title = getIntent().getStringExtra("title");
        imageListHttp = getIntent().getStringArrayListExtra("imageArray");
        if (imageListHttp != null) {
            mSelectPath.addAll(imageListHttp);
            adapter.setData(mSelectPath);
            AppContext.mSelectPathhttp.addAll(imageListHttp);
        }
        // Height is recomputed after each data change so the grid's height fits its current rows.
        setListViewHeightBasedOnChildren(gv);
        adapter.notifyDataSetChanged();
        titleView.setText(title);
        content = getIntent().getStringExtra("content");
        contentView.setText(content);
        recordPath = getIntent().getStringExtra("voice_url");
        recordTime = getIntent().getIntExtra("profile_play_total_time", 0);

        if (recordPath != null && !recordPath.equals("")) {
            AppContext.CIRCLE_AUDIO_BOTTOM_STATE = "save";
            AppContext.CIRCLE_AUDIO_MODIFY_URL = recordPath;
            adapter.setAudioIndex("audio");
        }
        topicId = getIntent().getStringExtra("topicId");

        recordDialog = CircleBottomDialog.newInstance();
        recordDialog.setRecordListener(getRecordListener());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initActionBar("发布话题", "发布");
        // The title bar's left side shows a text label in place of the image; the binder wires
        // that label to onCencal.
        leftImageView.setVisibility(View.GONE);
        leftTextView.setText("取消");
        leftTextView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.type_layout)
    public void optionType() {
        Intent intent = new Intent(this, PublishTypeActivity.class);
        startActivity(intent);
    }

    /**
     * Each callback receives the grid position that the adapter reports for the tapped item.
     */
    private OnCirclePublishItemClickListener getOnCirclePublishItemClickListener() {
        return new OnCirclePublishItemClickListener() {
            @Override
            public void onAdd(View widget, final int position) {
                pickImage();

            }

            @Override
            public void onDelete(View widget, final int position) {
                DialogUtil.getConfirmDialog(NewCirclePublishActivity.this, "确定删除图片么？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same index is removed from the AppContext mirror only when that list
                        // is long enough. The mirror holds just the paths that came from the
                        // intent, so it can be shorter than mSelectPath after new pictures are
                        // picked.
                        mSelectPath.remove(position);
                        if (AppContext.mSelectPathhttp.size() > position) {
                            AppContext.mSelectPathhttp.remove(position);
                        }
                        adapter.setData(mSelectPath);
                        setListViewHeightBasedOnChildren(gv);
                        adapter.notifyDataSetChanged();
                    }
                }).show();
            }

            @Override
            public void onAudio(View widget, int position) {
                onRecord();
            }
        };

    }

    CircleBottomDialog recordDialog;

    /**
     * recordPath is empty when nothing is recorded, a local file path after onSave, or the
     * voice_url extra; a missing extra leaves it null.
     */
    String recordPath = "";
    int recordTime = 0;

    /**
     * Recording is refused while a real-time voice call is active. Otherwise the soft keyboard is
     * hidden before the bottom record dialog opens.
     */
    public void onRecord() {
        if (AppContext.isRealAudio()) {
            showToast("实时语音通话中，请挂断后使用");
        } else {
            TDevice.hideSoftKeyboard(getCurrentFocus());
            recordDialog.show(getFragmentManager(), "recordDialog");
        }
    }

    /**
     * onSave stores the new file and its duration and flags the adapter's audio cell. onDelete
     * restores the empty path, which onPublish treats as no audio, and clears the AppContext audio
     * fields.
     */
    public CircleSoundView.RecordViewListener getRecordListener() {
        return new CircleSoundView.RecordViewListener() {
            @Override
            public void onSave(String recordUrl, int time) {
                recordPath = recordUrl;
                recordTime = time;
                adapter.setAudioIndex("audio");
                AppContext.CIRCLE_AUDIO_BOTTOM_STATE = "save";
                recordDialog.dismiss();
            }

            @Override
            public void onDelete() {

                recordPath = "";
                recordTime = 0;
                adapter.setAudioIndex("");
                AppContext.CIRCLE_AUDIO_BOTTOM_STATE = "";
                AppContext.CIRCLE_AUDIO_MODIFY_URL = "";
                AppContext.CIRCLE_AUDIO_URL = "";
            }
        };
    }

    private String soundUrl = "";
    /**
     * Continues the publish chain after the sound upload. A successful HTTP status still counts as
     * failure unless err_code is the string 0; optString gives an empty string when the key is
     * absent, which also fails. JSON errors hide the dialog and stop the chain.
     */
    ApiTextReponse uploadSoundHandler = new ApiTextReponse() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            NewCirclePublishActivity.this.hideWaitDialog();
            NewCirclePublishActivity.this.showToast("上传语音失败，未发布成功");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            TLog.log("json:" + responseString);
            NewCirclePublishActivity.this.setWaitDialogMessage("语音上传完成");
            try {
                JSONObject json = new JSONObject(responseString);
                if (!"0".equals(json.optString("err_code"))) {
                    NewCirclePublishActivity.this.hideWaitDialog();
                    NewCirclePublishActivity.this.showToast(json.optString("msg"));
                    return;
                }
                soundUrl = json.optString("url");
                NewCirclePublishActivity.this.getImageUrl();
            } catch (Exception e) {
                NewCirclePublishActivity.this.hideWaitDialog();
                NewCirclePublishActivity.this.showToast("发布失败");
            }
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            // Integer division by 1000 truncates: for example, 2,500,999 bytes shows as 2500kb.
            NewCirclePublishActivity.this.setWaitDialogMessage("上传语音中 " + (bytesWritten / 1000) + "kb/" + (totalSize / 1000) + "kb");
        }
    };

    /**
     * Slots for at most nine image URLs, filled by getImageUrl and reset to empty after a
     * successful publish.
     */
    private String imageUrl = "";
    private String imageUrl2 = "";
    private String imageUrl3 = "";
    private String imageUrl4 = "";
    private String imageUrl5 = "";
    private String imageUrl6 = "";
    private String imageUrl7 = "";
    private String imageUrl8 = "";
    private String imageUrl9 = "";

    /**
     * Completes one image upload in the getImageUrl chain.
     */
    private final ApiJsonResponse uploadHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            // Replaces the wait dialog text each time an upload request starts.
            NewCirclePublishActivity.this.showWaitDialog("开始保存资料");
        }

        @Override
        public void onApiFailure(int code, String msg) {
            NewCirclePublishActivity.this.hideWaitDialog();
            AppContext.showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            TLog.log("小明_______" + response.toString());
            // remove with a String drops the first equal entry, which is the path just uploaded.
            // getImageUrl then starts the next upload or, with no paths left, sends the post.
            final String url = response.optString("relative_url");
            mSelectPath.remove(imaUrl);
            mHttpUrlList.add(url);
            NewCirclePublishActivity.this.getImageUrl();
            // With the list empty the publish request is already under way, so the dialog is
            // hidden here as well as in that request's onFinish.
            if (mSelectPath.size() == 0) {
                NewCirclePublishActivity.this.hideWaitDialog();
            }
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            NewCirclePublishActivity.this.setWaitDialogMessage("上传图片中... ");
        }
    };
    String topicId = "";
    ArrayList<String> imageListHttp = new ArrayList<>();

    /**
     * Callbacks the grid adapter reports with the tapped item's position: add, delete and audio.
     */
    public interface OnCirclePublishItemClickListener {
        void onAdd(View widget, int position);

        void onDelete(View widget, int position);

        void onAudio(View widget, int position);
    }

    /**
     * On API 16 and above, a missing READ_EXTERNAL_STORAGE permission triggers a request, and
     * onRequestPermissionsResult calls this method again once it is granted. Otherwise the picker
     * opens with the current selection preselected and returns through onActivityResult with
     * REQUEST_IMAGE.
     */
    private void pickImage() {
        if (Build.VERSION.SDK_INT >= 16 && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.mis_permission_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            MultiImageSelector selector = MultiImageSelector.create(this);
            selector.origin(mSelectPath);
            selector.start(this, REQUEST_IMAGE);
        }
    }

    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;

    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system says a rationale should be shown, the request waits for the dialog's
        // positive button; the negative button closes the dialog without requesting.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this).setTitle(R.string.mis_permission_dialog_title).setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(NewCirclePublishActivity.this, new String[]{permission}, requestCode);
                        }
                    }).setNegativeButton(R.string.mis_permission_dialog_cancel, null).create().show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is read, since requestPermission asks for one permission at a
        // time. Any other request code goes to the base class.
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the whole selection, preselected paths included, so mSelectPath is
        // replaced rather than appended to and is handed to the adapter again.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra("select_result");
            StringBuilder sb = new StringBuilder();
            for (String p : mSelectPath) {
                sb.append(p);
                sb.append("\n");
            }
            adapter.setData(mSelectPath);
            setListViewHeightBasedOnChildren(gv);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sums the measured height of the first view in each row of four columns. For example, 6 items
     * measure positions 0 and 4, giving two rows' heights. An empty adapter sets the height to 0,
     * and a null adapter leaves the height unchanged.
     */
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int col = 4;
        int i = 0;
        while (i < listAdapter.getCount()) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes an unspecified size for both dimensions, so each item reports
            // its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
            i += col;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }
}

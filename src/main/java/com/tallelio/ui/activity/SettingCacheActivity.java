/*
 * Shows how much space the image, audio and file cache directories take and lets the user clear
 * them. initView calls updateSize, which runs calculate to refresh the four size fields and then
 * writes their formatted values into the bound labels. onDelete opens a selection dialog; each
 * choice deletes one or all directories, recreates them empty, and then calls updateSize again so
 * the labels match what is left on disk.
 */
package com.tallelio.ui.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppConfig;
import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.FileUtil;

import java.io.File;

/**
 * 设置---缓存管理
 */
public class SettingCacheActivity extends BaseActivity{

    Menu optMenu;
    @Bind(R.id.txt_total_size)
    TextView tvTotalSize;
    @Bind(R.id.txt_img_size)
    TextView tvImgSize;
    @Bind(R.id.txt_audio_size)
    TextView tvAudioSize;
    @Bind(R.id.txt_file_size)
    TextView tvFileSize;

    //总大小
    long totalSize = 0;
    /**
     * Per-directory sizes from FileUtil.getDirSize; when the cache root is missing, calculate
     * leaves them at their previous values (0 on first open).
     */
    long imageSize = 0;
    long audioSize = 0;
    long fileSize = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_cache;
    }

    @Override
    protected void initView() {
        super.initView();
        initActionBar("缓存管理");
        // Fills the size labels as soon as the screen is set up, using the bound TextViews.
        updateSize();
    }


    public void calculate() {
        File cacheDir = new File(AppConfig.CACHE_ROOT);
        // With no cache root, nothing is recomputed, so the labels keep showing the last known
        // sizes.
        if (cacheDir.exists()) {
            File imagePath = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH);
            imageSize = FileUtil.getDirSize(imagePath);

            File audioPath = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH);
            audioSize = FileUtil.getDirSize(audioPath);

            File filePath = new File(AppConfig.DEFAULT_SAVE_FILE_PATH);
            fileSize= FileUtil.getDirSize(filePath);

            // The total is the plain sum of the three directories, e.g. 2048 + 1024 + 0 gives
            // 3072.
            totalSize = imageSize + audioSize + fileSize;
        }
    }

    /**
     * 更新大小
     */
    public void updateSize() {
        // The fields must be refreshed before formatting; otherwise the labels would show the
        // sizes from the previous call.
        calculate();
        String fmTotal = FileUtil.formatFileSize(totalSize);
        tvTotalSize.setText(fmTotal);
        String fmImage = FileUtil.formatFileSize(imageSize);
        tvImgSize.setText(fmImage);
        String fmAudio = FileUtil.formatFileSize(audioSize);
        tvAudioSize.setText(fmAudio);
        String fmFile = FileUtil.formatFileSize(fileSize);
        tvFileSize.setText(fmFile);
    }


    /**
     * 删除缓存
     * @param v
     */
    @OnClick(R.id.btn_delete_cache)
    public void onDelete(View v){
        String[] items =new String[]{"清理图片", "清理声音", "清理文件", "全部清理"};
        AlertDialog.Builder builder = DialogUtil.getSelectDialog(this,items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into items: 0 clears images, 1 audio, 2 files, and 3 clears
                // all three; each branch recomputes sizes right after deleting.
                switch (which){
                    case 0:
                        deleteImageCache();
                        updateSize();
                        break;
                    case 1:
                        deleteAudioCache();
                        updateSize();
                        break;
                    case 2:
                        deleteFileCache();
                        updateSize();
                        break;
                    case 3:
                        deleteAllChache();
                        updateSize();
                        break;
                }
            }
        });
        builder.show();
    }

    public void deleteImageCache(){
        FileUtil.deleteDirectoryByPath(AppConfig.DEFAULT_SAVE_IMAGE_PATH);
        // The directory is recreated empty so later saves and size scans find it; File.mkdir
        // creates only the last path segment, so this relies on the parent still existing.
        new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH).mkdir();
    }

    public void deleteAudioCache(){
        FileUtil.deleteDirectoryByPath(AppConfig.DEFAULT_SAVE_AUDIO_PATH);
        new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH).mkdir();
    }

    public void deleteFileCache(){
        FileUtil.deleteDirectoryByPath(AppConfig.DEFAULT_SAVE_FILE_PATH);
        new File(AppConfig.DEFAULT_SAVE_FILE_PATH).mkdir();
    }

    /**
     * Clears the three directories one after another, each removed and recreated as in the
     * single-directory methods.
     */
    public void deleteAllChache(){
        deleteImageCache();
        deleteAudioCache();
        deleteFileCache();
    }
}

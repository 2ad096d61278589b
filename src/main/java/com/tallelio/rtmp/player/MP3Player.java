/*
 * Records audio into an MP3 file under the configured save path and plays audio files through one
 * shared MediaPlayer, optionally running an AnimationDrawable while a play is active. Whenever a
 * play ends, whether by completion, by a new startPlay or by stopPlay, its animation is stopped,
 * shown at frame 2 and dropped. Recording is independent of playback and uses the most recently
 * created recorder. After release the player is gone, so playback calls belong before it.
 */
package com.tallelio.rtmp.player;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

import com.czt.mp3recorder.MP3Recorder;
import com.tallelio.AppConfig;
import com.tallelio.util.FileUtil;
import com.tallelio.util.TLog;

import java.io.File;
import java.io.IOException;

public class MP3Player {
    public MP3Recorder               mRecorder;
    public MediaPlayer               mediaPlayer = new MediaPlayer();
    private String                   playName    = "";
    /**
     * Animation for the current play; null whenever none is running.
     */
    AnimationDrawable                anim;

    public MP3Player() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                TLog.log("播放完成");
                if (anim != null) {
                    anim.stop();
                    anim.selectDrawable(2);
                    anim = null;
                }
            }
        });
    }

    public String getPlayName() {
        return playName;
    }

    public void startRecord(String filename) {
        // Plain concatenation with no separator inserted, so the configured path decides the
        // folder boundary.
        File f = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + filename);
        // Each call replaces the previous recorder.
        mRecorder = new MP3Recorder(f);
        try {
            TLog.log("开始录制：" + f.getPath());
            // A failed start is only printed; isRecording then reports the recorder's own state.
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getVolume() {
        if (mRecorder != null) {
            return mRecorder.getVolume();
        }
        return 0;
    }

    public boolean isRecording() {
        if (mRecorder != null) {
            try {
                return mRecorder.isRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void stopRecod() {
        // Returns quietly when recording never started or already stopped, so a repeated call does
        // nothing.
        if (mRecorder == null || !mRecorder.isRecording()) return;
        TLog.log("录制结束");
        mRecorder.stop();
    }

    public void startPlay(String path, AnimationDrawable animDrawable) {
        try {
            // Ends the previous play's animation first, so at most one animation runs.
            if (anim != null) {
                anim.stop();
                anim.selectDrawable(2);
                anim = null;
            }
            if (animDrawable != null) {
                anim = animDrawable;
                anim.start();
            }
            // Set before preparation, so it names the requested file even if preparing fails.
            playName = FileUtil.getFileName(path);
            TLog.log("播放开始：" + path);
            // Returning to the idle state lets setDataSource be accepted whatever state the last
            // play left.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            // prepareAsync returns at once, and playback begins only in onPrepared, so isPlaying
            // stays false until then.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        try {
            // After release mediaPlayer is null, and the resulting exception is caught here,
            // giving false.
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void stopPlay() {
        TLog.log("播放停止");
        if (anim != null) {
            anim.stop();
            anim.selectDrawable(2);
            anim = null;
            TLog.log("播放停止动画");
        }
        // stop is called only while playing, which avoids calling it in states where MediaPlayer
        // rejects it; otherwise reset also drops a play still being prepared, as util/MP3Player does.
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        else mediaPlayer.reset();
    }

    public void release() {
        // The null check makes a second release do nothing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

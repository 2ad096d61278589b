/*
 * Plays one audio source at a time through a single MediaPlayer and records MP3 files through
 * MP3Recorder into AppConfig.DEFAULT_SAVE_AUDIO_PATH. An optional AnimationDrawable runs during
 * playback. It is stopped and parked on its frame at index 2 when playback completes, when another
 * play starts, or when stopPlay is called. release must come last, because it nulls mediaPlayer,
 * which the playback methods use without a check.
 */
package com.tallelio.util;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

import com.czt.mp3recorder.MP3Recorder;
import com.tallelio.AppConfig;

import java.io.File;
import java.io.IOException;

public class MP3Player {
    /**
     * File name of the most recent startPlay source, or "" before any play; startRecord's
     * parameter of the same name does not change it.
     */
    private String playName = "";
    public MediaPlayer mediaPlayer;
    public MP3Recorder mRecorder;
    /**
     * The drawable animating for the current playback, kept so it can be stopped; null when none
     * is running.
     */
    AnimationDrawable anim;

    public MP3Player() {
        mediaPlayer = new MediaPlayer();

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

    /**
     * Each call replaces mRecorder without stopping the previous one, so call stopRecod first.
     * Start failures are only printed, so check isRecording afterwards.
     */
    public void startRecord(String playName) {
        File outFile = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + playName);
        mRecorder = new MP3Recorder(outFile);
        try {
            TLog.log("开始录制：" + outFile.getPath());
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getVolume() {
        // Reads 0 before any recording has been started.
        return mRecorder != null ? mRecorder.getVolume() : 0;
    }

    public boolean isRecording() {
        boolean isRecording = false;

        if (mRecorder != null) {
            try {
                isRecording = mRecorder.isRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isRecording;
    }

    /**
     * Does nothing when not recording. The recorder object is kept, so getVolume still reads from
     * it.
     */
    public void stopRecod() {
        if (mRecorder != null && mRecorder.isRecording()) {
            TLog.log("录制结束");
            mRecorder.stop();
        }
    }


    public void startPlay(String uuid, AnimationDrawable drawable) {
        try {
            // Stops any earlier animation first, so that only one drawable animates at a time.
            if (anim != null) {
                anim.stop();
                anim.selectDrawable(2);
                anim = null;
            }

            if (drawable != null) {
                anim = drawable;
                anim.start();
            }

            playName = FileUtil.getFileName(uuid);
            TLog.log("播放开始：" + uuid);
            // reset returns the player to its idle state, so setDataSource is accepted whatever
            // state the last play left it in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(uuid);
            // prepareAsync returns at once; playback begins in onPrepared, so isPlaying stays
            // false until preparation finishes.
            mediaPlayer.prepareAsync();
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
        boolean isPlaying = false;

        try {
            isPlaying = mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isPlaying;
    }

    public void stopPlay() {
        TLog.log("播放停止");
        if (anim != null) {
            anim.stop();
            anim.selectDrawable(2);
            anim = null;
            TLog.log("播放停止动画");
        }

        // Either branch leaves the player needing a reset before its next use, and startPlay
        // performs that reset.
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        else
            mediaPlayer.reset();
    }


    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

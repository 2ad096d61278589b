/*
 * Records voice while the button is held. A press builds a file name from the save folder and the
 * current time, then starts an MP3Recorder on it. A release measures whole elapsed seconds and
 * either passes the file to the listener or deletes it. recorder doubles as the "recording in
 * progress" flag. It is null when nothing is recording, including after start failed, so stop then
 * only resets the label.
 */
package com.tallelio.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.czt.mp3recorder.MP3Recorder;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;

import java.io.File;
import java.io.IOException;

/**
 * Hold to record: pressing starts an MP3 recording in DEFAULT_SAVE_AUDIO_PATH, releasing ends it
 * and hands seconds and path to the listener. Shorter than a second, or released after sliding
 * off the button, the clip is thrown away.
 */
public class AudioRecordButton extends Button {

    public interface AudioFinishRecorderListener {
        void onFinished(int seconds, String filePath);
    }

    private AudioFinishRecorderListener listener;
    private MP3Recorder recorder;
    private File file;
    private long startTime;

    public AudioRecordButton(Context context) {
        super(context);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the rest of the gesture, including UP or CANCEL,
        // coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start();
                break;
            case MotionEvent.ACTION_UP:
                // The release point is in view coordinates, so "inside" means between 0 and the
                // width and height. Lifting the finger after sliding off the button discards the
                // clip.
                boolean inside = event.getX() >= 0 && event.getX() <= getWidth()
                        && event.getY() >= 0 && event.getY() <= getHeight();
                stop(inside);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, for example one taken over by a parent, always discards the
                // clip.
                stop(false);
                break;
        }
        return true;
    }

    private void start() {
        file = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + "android_reply_" + System.currentTimeMillis() + ".mp3");
        recorder = new MP3Recorder(file);
        try {
            recorder.start();
            // elapsedRealtime is monotonic, so changes to the wall clock do not affect the
            // measured length.
            startTime = SystemClock.elapsedRealtime();
            setText("松开 结束");
        } catch (IOException e) {
            recorder = null;
            AppContext.showToast("无法录音");
        }
    }

    private void stop(boolean keep) {
        setText("按住 说话");
        if (recorder == null) {
            return;
        }
        recorder.stop();
        recorder = null;
        // Integer division truncates: 1.9 s gives 1, while 0.8 s gives 0 and is rejected.
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        // The "too short" toast appears only for a release on the button. Sliding off discards
        // silently.
        if (keep && seconds < 1) {
            AppContext.showToast("录音时间太短");
        }
        if (!keep || seconds < 1) {
            file.delete();
        } else if (listener != null) {
            listener.onFinished(seconds, file.getAbsolutePath());
        }
    }
}

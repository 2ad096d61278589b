/*
 * Plays one audio file from a stored path in a widget with a play button, an elapsed-time label, a
 * progress bar and a loading spinner. A tap creates a MediaPlayer and prepares it in the
 * background. When it is ready, the prepared listener starts playback and a Handler tick that adds
 * one to currPlayTime every second. That count drives both the "mm:ss" label and the progress bar,
 * whose maximum setTime sets. Later taps pause or resume the same player. Completion and detaching
 * from the window release it, so the next tap builds a new one.
 */
package com.tallelio.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.util.TLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SoundFileView extends LinearLayout {
    String path;
    TextView timeView;
    ImageView btnPlay;
    ProgressBar progressBar;
    /**
     * Clip length in seconds: setTime uses it as the progress maximum, and updateTimeView turns it
     * into milliseconds.
     */
    int totalTime;
    /**
     * Seconds played, counted in one-second ticks rather than read from the player. Completion and
     * error reset it to 0.
     */
    int currPlayTime;
    MediaPlayer player;
    ProgressBar loadingView;
    /**
     * Set when playback is paused. The resume branch restarts the player only when this flag is
     * set.
     */
    boolean isPause = false;
    public final int interval = 1000;
    /**
     * Bound to the looper of the thread that builds the view, so the ticks run on that thread and
     * can touch the views.
     */
    Handler handler = new Handler();
    // Advances the play time once per tick and reschedules itself
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            currPlayTime++;
            updateView();
            startTimer();
        }
    };

    public SoundFileView(Context context) {
        super(context);
        initView();
    }

    public SoundFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SoundFileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView() {
        // Inflated with no parent, so the layout's root params are not applied until addView gives
        // it this LinearLayout's defaults.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_sound_file_view, null);
        addView(view);
        timeView = (TextView) view.findViewById(R.id.txt_play_time);
        btnPlay = (ImageView) view.findViewById(R.id.btn_play);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_play);
        // Searches this view's tree, which already holds the inflated child because addView ran
        // first.
        loadingView = (ProgressBar) findViewById(R.id.loading);
        // Shows "00:00" until setTime or playback changes it.
        updateTimeView(0);
        btnPlay.setOnClickListener(getOnClickPlay());
    }

    public OnClickListener getOnClickPlay() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppContext.isRealAudio() returns true, a tap does nothing.
                if (!AppContext.isRealAudio()) {
                    // No player exists on the first tap, or after completion or a failed setup has
                    // released and dropped the previous one.
                    if (player == null) {
                        createPlayer();
                        try {
                            player.setDataSource(path);
                            // prepareAsync returns at once, and playback starts in onPrepared. The
                            // button is hidden until then, so no second tap can reach a player
                            // that is still preparing.
                            player.prepareAsync();
                            showLoading();
                            btnPlay.setVisibility(View.GONE);
                            TLog.log("开始播放==" + path);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // setDataSource can throw for a bad path. Releasing the player and
                            // dropping it lets the next tap start over.
                            player.release();
                            player = null;
                        }
                    } else {
                        if (player.isPlaying()) {
                            TLog.log("暂停播放===========");
                            player.pause();
                            isPause = true;
                            btnPlay.setImageResource(R.mipmap.circle_audio_suspend);
                            // Removing the pending tick stops the count while paused, so it
                            // resumes from the same value.
                            stopTimer();
                        } else {
                            TLog.log("继续播放===========");
                            btnPlay.setImageResource(R.mipmap.circle_audio_play);
                            // If the player exists but is neither playing nor paused (still
                            // preparing, for example), only the icon changes.
                            if (isPause) {
                                player.start();
                                startTimer();
                            }
                        }
                    }
                }
            }
        };
    }

    public void createPlayer() {
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                TLog.log("加载音频完成");
                hideLoading();
                btnPlay.setVisibility(View.VISIBLE);
                // The first tick fires one second after playback starts, so the label reads
                // "00:01" after one second.
                player.start();
                startTimer();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                TLog.log("播放音频完成");
                btnPlay.setImageResource(R.mipmap.circle_audio_play);
                stopTimer();
                currPlayTime = 0;
                // Only the progress bar goes back to 0. The time label keeps its last value.
                updateProgress();
                // Dropping the reference makes the next tap create and prepare a new player; this
                // player is released first.
                mediaPlayer.release();
                player = null;
            }
        });
        // Returning false makes MediaPlayer then call the completion listener, which releases this
        // player and clears the field.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                TLog.log("播放音频失败");
                hideLoading();
                btnPlay.setVisibility(View.VISIBLE);
                stopTimer();
                currPlayTime = 0;
                updateProgress();
                return false;
            }
        });
    }

    /**
     * Seconds. For example, setTime(75) sets the progress maximum to 75 and shows "01:15" until
     * playback starts.
     */
    public void setTime(int time) {
        this.totalTime = time;
        this.progressBar.setMax(time);
        updateTimeView(time);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void updateView() {
        updateTimeView(currPlayTime);
        updateProgress();
    }

    public void updateTimeView(int time) {
        // Seconds become milliseconds for a Date; "mm:ss" shows only minutes and seconds, so 3600
        // or more wraps round, and formatting uses UTC so no zone offset shifts the fields.
        Date date = new Date(time * 1000);
        SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
        sf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // For example, 75 becomes 75000 ms and shows "01:15", and 3661 shows "01:01" because the
        // hour is dropped.
        final String str = sf.format(date);
        timeView.setText(str);
    }

    public void updateProgress() {
        progressBar.setProgress(currPlayTime);
    }


    public void stopTimer() {
        // Cancels the pending tick if there is one. Otherwise it has no effect.
        handler.removeCallbacks(runnable);
    }

    public void startTimer() {
        // Each call queues another tick. Call it only when none is pending, or two chains run and
        // the count climbs twice as fast.
        handler.postDelayed(runnable, interval);
    }


    public void onPause() {

    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer is stopped first so that no tick updates the views after detaching. Then the
        // player is stopped and released.
        stopTimer();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDetachedFromWindow();
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }
}

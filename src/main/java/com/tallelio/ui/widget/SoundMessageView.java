/*
 * Shows a chat-style voice-message bubble with a duration label and an animated horn icon. All
 * bubbles share one static MediaPlayer and a static pointer to the bubble currently playing.
 * Tapping a bubble while another one plays stops that clip, points at this bubble and loads its
 * path. Tapping the bubble that is playing pauses it. The player's listeners read the pointer to
 * start or stop that bubble's animation. A bubble's width grows with its duration up to a cap.
 */
package com.tallelio.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

public class SoundMessageView extends LinearLayout {
    /**
     * Shared by every bubble. getPlayer creates it lazily, and destoryPlayer releases it.
     */
    private static MediaPlayer player;
    /**
     * The bubble whose clip was last started, or null when none is. The static listeners act on
     * this view.
     */
    private static SoundMessageView currentSoundMessageView;
    AnimationDrawable anim;
    ImageView hornView;
    TextView timeView;
    String path = "";
    int totalTime = 0;
    /**
     * In dp, plus 3 dp per second of duration. maxWidth is compared after conversion, so it is in
     * pixels.
     */
    int minWidth = 90;
    int maxWidth = 600;
    ProgressBar loadingView;

    public SoundMessageView(Context context) {
        super(context);
        initView();

    }

    public SoundMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SoundMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public static SoundMessageView getCurrentSoundMessageView() {
        return currentSoundMessageView;
    }

    public static void setCurrentSoundMessageView(SoundMessageView currentSoundMessageView) {
        SoundMessageView.currentSoundMessageView = currentSoundMessageView;
    }

    /**
     * Registers the listeners on a new shared player. getPlayer calls this only when no player
     * exists.
     */
    public static MediaPlayer createPlayer() {
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                TLog.log("加载音频完成");
                // The clip was stopped (stopCurrentSound) before it finished loading: leave it.
                if (getCurrentSoundMessageView() == null) {
                    return;
                }
                getCurrentSoundMessageView().hideLoading();
                getCurrentSoundMessageView().startAnim();
                mediaPlayer.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                TLog.log("播放音频完成");
                getCurrentSoundMessageView().stopAnim();
                // Clearing the pointer means the next tap on any bubble goes down the load path.
                setCurrentSoundMessageView(null);

            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                TLog.log("播放音频失败");
                // Returning false makes MediaPlayer call the completion listener, which stops the
                // animation and clears the pointer.
                return false;
            }
        });
        return player;
    }

    /**
     * After this, the next getPlayer call builds and wires a new player.
     */
    public static void destoryPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public static MediaPlayer getPlayer() {
        if (player == null) {
            player = createPlayer();
        }
        return player;
    }

    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_sound_message_view, null);
        addView(view);
        timeView = (TextView) view.findViewById(R.id.txt_time);
        hornView = (ImageView) view.findViewById(R.id.img_horn);
        loadingView = (ProgressBar) findViewById(R.id.loading);
        // The horn drawable must be an AnimationDrawable. Frame 2 is the idle picture, and
        // stopAnim returns to it.
        anim = (AnimationDrawable) hornView.getDrawable();
        anim.selectDrawable(2);
        setOnClickListener(getClickListener());

    }

    public OnClickListener getClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                    TLog.log("soundView OnClickListener=====");
                    // getPlayer() runs first in this condition, so the field player is non-null in
                    // both branches below.
                    if (getPlayer().isPlaying() && getCurrentSoundMessageView() != null) {
                        // Same path means the same clip, so it pauses. A later tap finds it not
                        // playing and reloads it from the start instead of resuming.
                        if (getPath().equals(getCurrentSoundMessageView().getPath())) {
                            getPlayer().pause();
                            getCurrentSoundMessageView().stopAnim();
                        } else {
                            getPlayer().stop();
                            getCurrentSoundMessageView().stopAnim();
                            setCurrentSoundMessageView(SoundMessageView.this);
                            try {
                                // reset must come before setDataSource, because MediaPlayer
                                // accepts a new source only in its idle state.
                                player.reset();
                                player.setDataSource(path);
                                player.prepareAsync();
                                // The spinner stays up until onPrepared hides it on the current
                                // bubble.
                                showLoading();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        // Nothing is playing, or no bubble is current, so this bubble becomes
                        // current and its clip loads from the start.
                        setCurrentSoundMessageView(SoundMessageView.this);

                        try {
                            player.reset();
                            player.setDataSource(path);
                            player.prepareAsync();
                            showLoading();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
            }
        };
    }

    public void setTime(int time) {
        this.totalTime = time;
        // Seconds, followed by a double-quote mark, for example 12".
        timeView.setText(time + "\"");
        // The view must already have LinearLayout.LayoutParams, because updateWidth casts and
        // changes them.
        updateWidth();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }


    public void updateWidth() {
        LinearLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        // For example, 10 s gives 90 + 30 = 120 dp, which is 240 px at density 2. 200 s gives 690
        // dp, or 1380 px, which is capped at 600.
        params.width = (int) (TDevice.dpToPixel(minWidth + totalTime * 3));
        params.width = Math.min(params.width, maxWidth);
        setLayoutParams(params);
    }

    public void startAnim() {
        anim.start();
    }

    public void stopAnim() {
        anim.stop();
        anim.selectDrawable(2);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public static void stopCurrentSound() {
        // The pointer is cleared first, so an onPrepared that is still pending returns early
        // without starting playback.
        if (currentSoundMessageView != null) {
            getCurrentSoundMessageView().stopAnim();
            setCurrentSoundMessageView(null);
        }
        // getPlayer creates a player if none exists yet.
        if (getPlayer().isPlaying()) {
            getPlayer().stop();
        }
    }
}

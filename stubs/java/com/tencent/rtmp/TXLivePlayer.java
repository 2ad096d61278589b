/* Stand-in for the Tencent live video SDK's TXLivePlayer (not served): plays the URL with
 * android.media.MediaPlayer (sound only; nothing is drawn into the TXCloudVideoView) and reports SDK-style
 * events on the main looper: 2004 play begin (also when buffering ends), 2005 progress every second with
 * Bundle ints "EVT_PLAY_PROGRESS" and "EVT_PLAY_DURATION" in seconds, 2006 end, 2007 loading, -2301 on a
 * player error. Every event Bundle has "EVT_DESCRIPTION". Events of a stopped or replaced play are dropped. */
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {

    private static final int PLAY_EVT_PLAY_BEGIN = 2004;
    private static final int PLAY_EVT_PLAY_PROGRESS = 2005;
    private static final int PLAY_EVT_PLAY_END = 2006;
    private static final int PLAY_EVT_PLAY_LOADING = 2007;
    private static final int PLAY_ERR_NET_DISCONNECT = -2301;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private TXCloudVideoView playerView;
    private boolean hardwareDecode;
    private int renderRotation;
    private int renderMode;
    private int playType;

    private MediaPlayer player;
    private boolean prepared;
    /** Counts plays; an event is delivered only if no other play was started or stopped since. */
    private int generation;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player == null || !prepared) {
                return;
            }
            if (player.isPlaying()) {
                Bundle param = new Bundle();
                param.putInt("EVT_PLAY_PROGRESS", player.getCurrentPosition() / 1000);
                param.putInt("EVT_PLAY_DURATION", Math.max(0, player.getDuration() / 1000));
                deliver(generation, PLAY_EVT_PLAY_PROGRESS, "play progress", param);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public TXLivePlayer(Context context) {
        this.context = context;
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /**
     * Only stored: MediaPlayer picks its own decoder here, whereas in the real player this
     * switches hardware decoding on or off.
     */
    public void enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
    }

    /**
     * Only stored, since nothing is drawn; the real player applies this rotation to the video in
     * the view.
     */
    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    /**
     * Only stored; the real player uses this render mode to fill or fit the video in the view.
     */
    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    /** Returns -1 for an empty URL, else 0; failures then come as a negative play event. */
    public int startPlay(String url, int type) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        stopPlay(false);
        // Stored but never used to choose a protocol here; the real player uses the type to tell
        // RTMP, FLV, HLS and local playback apart.
        playType = type;
        final int gen = generation;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (p != player) {
                    return;
                }
                prepared = true;
                p.start();
                event(gen, PLAY_EVT_PLAY_BEGIN, "play begin");
                handler.removeCallbacks(progressTask);
                handler.postDelayed(progressTask, 1000);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p != player) {
                    return;
                }
                handler.removeCallbacks(progressTask);
                event(gen, PLAY_EVT_PLAY_END, "play end");
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    event(gen, PLAY_EVT_PLAY_LOADING, "loading");
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    event(gen, PLAY_EVT_PLAY_BEGIN, "play begin");
                }
                return false;
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                handler.removeCallbacks(progressTask);
                // Every MediaPlayer error is reported as -2301, the real SDK's network-disconnect
                // code, whatever its cause.
                event(gen, PLAY_ERR_NET_DISCONNECT, "player error what=" + what + " extra=" + extra);
                return true;
            }
        });
        try {
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (Exception e) {
            mp.release();
            player = null;
            event(gen, PLAY_ERR_NET_DISCONNECT, "cannot open " + url + ": " + e);
        }
        return 0;
    }

    /**
     * clearLastFrame is ignored because no frame is ever drawn; in the real player, true clears
     * the last frame from the view.
     */
    public int stopPlay(boolean clearLastFrame) {
        generation++;
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        return 0;
    }

    /** True from startPlay until stopPlay, paused or not. */
    public boolean isPlaying() {
        return player != null;
    }

    public void pause() {
        if (player != null && prepared) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null && prepared) {
            player.start();
        }
    }

    public int seek(int seconds) {
        if (player != null && prepared) {
            player.seekTo(seconds * 1000);
        }
        return 0;
    }

    private void event(int gen, int event, String description) {
        deliver(gen, event, description, new Bundle());
    }

    private void deliver(final int gen, final int event, String description, final Bundle param) {
        param.putString("EVT_DESCRIPTION", description);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation && listener != null) {
                    listener.onPlayEvent(event, param);
                }
            }
        });
    }
}

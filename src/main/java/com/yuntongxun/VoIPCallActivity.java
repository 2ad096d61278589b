/*
 * Places an outgoing voice call and shows it while it rings. init reads the callee's name, id,
 * avatar and type from the intent extras, starts a looping tone and has VoIPCallHelper dial the
 * id, keeping the returned call id here and on AppContext. initView shows the callee and starts
 * the wave animation and a one-second Timer that counts elapsed time up. Its handler updates the
 * label and, once time passes maxTime, releases the call and finishes. The cancel button releases
 * the call, released, failed or answered events close the screen, and onDestroy stops the tone,
 * the timer and the EventBus registration.
 */
package com.yuntongxun;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.event.RealAudioEvent;
import com.tallelio.util.AppUtil;
import com.tallelio.util.TLog;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.widget.RoundImageView;

public class VoIPCallActivity extends BaseActivity {


    @Bind(R.id.img_avatar)
    RoundImageView imgAvatar;

    @Bind(R.id.txt_name)
    TextView txtName;

    @Bind(R.id.txt_time)
    TextView txtTime;
    @Bind(R.id.img_wave)
    ImageView imgWave;

    public String teacherId;
    public String teacherName;
    public String teacherAvatar;
    public String teacherType;
    public String callId;
    /**
     * Elapsed seconds since the timer started; it counts up toward maxTime.
     */
    int time = 0;
    int maxTime = 60;
    MediaPlayer mediaPlayer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voip_call;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        AppUtil.umengEvent("umeng_class_online_call");
        // Expects the launching intent to carry an extras bundle; a missing key gives null for
        // that field.
        Bundle bundle = getIntent().getExtras();
        teacherName = bundle.getString("name");
        teacherId = bundle.getString("uid");
        teacherAvatar = bundle.getString("avatar");
        teacherType = bundle.getString("userType");
        // Playback failures are only logged, so dialing still goes ahead.
        try {
            mediaPlayer = MediaPlayer.create(aty, R.raw.playend);
            TLog.log("播放playend.mp3");
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onCancel needs the returned id to hang up, and VoIPCallHelper reads the shared copy when
        // the SDK reports the call released.
        callId = VoIPCallHelper.makeCall(ECVoIPCallManager.CallType.VOICE, teacherId);
        AppContext.currentCallId = callId;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls return the new one.
        setIntent(intent);
    }

    @Override
    protected void initView() {
        super.initView();

        // Loads the avatar URL taken from the extras into the round image view.
        ImageLoader.getInstance().displayImage(teacherAvatar, imgAvatar);
        txtName.setText(teacherName);

        waveAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lir = new LinearInterpolator();
        waveAnim.setInterpolator(lir);
        imgWave.startAnimation(waveAnim);

        // The task counts up on the timer thread and hands UI work to handler. Example with
        // maxTime 60: ticks 1 to 60 post message 2 and show 1s to 60s; tick 61 (61 > 60) posts
        // message 1, so the timeout fires about 61 seconds in.
        task = new TimerTask() {
            @Override
            public void run() {
                time++;
                if (time > maxTime) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                    TLog.log("呼叫中...." + time);
                }
            }
        };
        // The first tick comes one second after scheduling, then one every second.
        timer.schedule(task, 1000, 1000);
    }

    Animation waveAnim;
    Timer timer = new Timer();
    TimerTask task = null;

    public void stopTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        // Timeout: resets time and cancels the task, hangs up through onCancel,
                        // then calls finish because onCancel itself does not close the screen.
                        time = 0;
                        stopTask();
                        onCancel();
                        finish();
                        break;
                    case 2:
                        txtTime.setText(time + "s");
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopTask();
        stopTimer();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick(R.id.btn_cancel)
    public void onCancel() {
        // Hangs up by id and clears the shared call id; closing the screen is left to
        // onEventMainThread or the timeout path.
        VoIPCallHelper.releaseCall(callId);
        AppContext.currentCallId = "";
    }

    /**
     * A released call shows its message as a toast; a released, failed or answered call closes the
     * screen.
     */
    public void onEventMainThread(RealAudioEvent event) {
        TLog.log(event.msg);
        if (event.state == ECVoIPCallManager.ECCallState.ECCALL_RELEASED) {
            showToast(event.msg);
        }
        if (event.state == ECVoIPCallManager.ECCallState.ECCALL_RELEASED
                || event.state == ECVoIPCallManager.ECCallState.ECCALL_FAILED
                || event.state == ECVoIPCallManager.ECCallState.ECCALL_ANSWERED) {
            finish();
        }

    }

}

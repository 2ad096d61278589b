/*
 * Shows an incoming voice call. init reads the call id and caller from the launching intent,
 * stores the id in AppContext.currentCallId, fills in the teacher name and avatar kept on
 * AppContext and starts a looping ring tone. initView starts a rotating wave animation and a
 * one-second Timer that counts down from maxTime. The timer thread only posts messages; handler
 * then updates the countdown label or, at zero, rejects the call. The buttons reject or accept
 * through VoIPCallHelper, call-state events on the EventBus close the screen, and onDestroy stops
 * the sound, the timer and the EventBus registration.
 */
package com.yuntongxun;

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

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.RoundImageView;

public class VoIPAnswerActivity extends BaseActivity {

    @Bind(R.id.img_avatar)
    RoundImageView imgAvatar;
    @Bind(R.id.txt_name)
    TextView txtName;
    @Bind(R.id.txt_time)
    TextView txtTime;
    @Bind(R.id.img_wave)
    ImageView imgWave;


    /**
     * Ring tone player; stays null when MediaPlayer.create throws, and is set back to null after
     * onDestroy releases it.
     */
    MediaPlayer mediaPlayer;

    public String teacherId;
    public String teacherName;
    public String teacherAvatar;
    public String callId;
    /**
     * time holds the seconds left before the call is rejected automatically; it starts at maxTime
     * and the timer task lowers it once per second.
     */
    int maxTime = 60;
    int time = maxTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voip_answer;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Registration lets onEventMainThread receive RealAudioEvent posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
        AppUtil.umengEvent("umeng_class_online_call");

        callId = getIntent().getStringExtra("com.ccp.phone.callId");
        TLog.log("mCallId----" + callId);
        teacherId = getIntent().getStringExtra("com.ccp.phone.caller");
        // VoIPCallHelper reads this shared id to release the call when the SDK reports it
        // released.
        AppContext.currentCallId = callId;

        teacherName = AppContext.getInstance().currentTeacherName;
        teacherAvatar = AppContext.getInstance().currentTeacherAvatar;
        txtName.setText(teacherName);
        // With no avatar URL, the image view keeps whatever the layout gives it.
        if (teacherAvatar != null) {
            new KJBitmap().display(imgAvatar, teacherAvatar);
        }
        // Playback errors are only logged, so the screen still opens without a ring tone.
        try {
            mediaPlayer = MediaPlayer.create(aty, R.raw.phonering);
            TLog.log("播放phonering.mp3");
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        waveAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lir = new LinearInterpolator();
        waveAnim.setInterpolator(lir);
        imgWave.startAnimation(waveAnim);

        // Runs on the Timer's own thread, so it touches no views and passes UI work to handler.
        // Example with maxTime 60: the first tick sets time to 59 and posts 2; the sixtieth tick
        // sets it to 0 and posts 1.
        task = new TimerTask() {
            @Override
            public void run() {
                time--;
                if (time <= 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                    TLog.log("等待接受." + time);
                }
            }
        };
        // The first tick comes after one second, then one every second until stopTask or stopTimer
        // cancels it.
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
        // A cancelled Timer cannot schedule again, so the field is nulled; the null check makes a
        // second call do nothing.
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may update the label.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        // Timeout: time is pinned to 0 and the task is cancelled before onCancel
                        // rejects the call.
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
        // Stops and frees the ring tone first, then ends the countdown and event delivery along
        // with the screen.
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        stopTask();
        stopTimer();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick(R.id.btn_cancel)
    public void onCancel() {
        VoIPCallHelper.rejectCall(callId);
        finish();
    }

    @OnClick(R.id.btn_answer)
    public void onAnswer() {
        VoIPCallHelper.acceptCall(callId);
        finish();
    }

    /**
     * Receives call-state events that VoIPCallHelper posts, on the main thread. A released call
     * shows its message as a toast, and a released, failed or answered call closes the screen.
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

/*
 * Shows a waiting call screen for a teacher: it loops a raw sound, spins a wave image and counts
 * seconds until an incoming event of type 1009 or 1015 ends it or the wait runs out. onCreate
 * binds the views, then init reads the teacher from the intent, loads the stored MessageModel and
 * parses chat details from its JSON. initView then fills the views and starts a one-second timer.
 * Timer ticks run off the main thread and only post messages to handler, which updates the counter
 * or, past maxTime, calls cancel. onDestroy stops the sound, the timer and the event subscription.
 */
package com.tallelio.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.AppManager;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.db.MessageModel;
import com.tallelio.event.LessonInvateTimerEvent;
import com.tallelio.event.RtmpEvent;
import com.tallelio.util.AppUtil;
import com.tallelio.util.TLog;
import com.yuntongxun.IMChattingHelper;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.widget.RoundImageView;

public class CallLessonActivity extends Activity {
    public Activity aty;
    @Bind(R.id.img_avatar)
    RoundImageView imgAvatar;
    @Bind(R.id.txt_name)
    TextView txtName;
    @Bind(R.id.txt_time)
    TextView txtTime;
    @Bind(R.id.btn_cancel)
    ImageView btnCancel;
    @Bind(R.id.txt_course_name)
    TextView courseNameView;
    @Bind(R.id.img_wave)
    ImageView imgWave;

    public String studentId;
    public String studentName;
    public String studentAvatar;
    public String teacherId;
    public String teacherName;
    public String teacherAvatar;
    public String teacherType;

    /**
     * Row id of the MessageModel holding this invitation, read from the intent and used to load
     * model.
     */
    public long   modelId;
    
    Animation waveAnim;
    
    String chatId;
    String purchaseNo;
    String courseName;
    
    
    int time = 0;
    /**
     * Upper limit for time in ticks; with one tick a second, the call is given up on the first
     * tick after 60.
     */
    int maxTime = 60;
    Timer timer = new Timer();
    TimerTask task = null;

    MessageModel model = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("TAG", getClass().getSimpleName());
        aty = this;
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        init(savedInstanceState);
        initView();
    }

    protected int getLayoutId() {
        return R.layout.activity_call_lesson;
    }

    protected void init(Bundle savedInstanceState) {
        // This registration is paired with the unregister in onDestroy; without it,
        // onEventMainThread would never be called.
        EventBus.getDefault().register(this);
        setFinishOnTouchOutside(false);
        Bundle bundle = getIntent().getExtras();
        teacherName = bundle.getString("name");
        teacherId = bundle.getString("uid");
        teacherAvatar = bundle.getString("avatar");
        teacherType = bundle.getString("userType");
        // The intent must carry extras, and a missing modelId reads as 0.
        modelId = bundle.getLong("modelId");

        studentId = AppContext.getUid();
        studentName = AppContext.getName();
        studentAvatar = AppContext.getAvatar();

        From from = new Select().from(MessageModel.class).where("Id = ?", modelId);
        // executeSingle may give null when no row matches. The parse below then fails inside the
        // try, leaving chatId, purchaseNo and courseName null, and cancel later skips the model
        // update.
        model = (MessageModel) from.executeSingle();
        try{
            mediaPlayer = MediaPlayer.create(aty, R.raw.playend);
            // The ring plays, looping, until this screen goes.
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
            TLog.log("播放playend.mp3");
            JSONObject json = new JSONObject(model.content);
            chatId = json.optString("chat_id");
            purchaseNo = json.optString("purchase_no");
            courseName = json.optString("course_name");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    protected void initView() {
       ImageLoader.getInstance().displayImage(teacherAvatar, imgAvatar);
       txtName.setText(teacherName);
       courseNameView.setText(courseName);
       waveAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
       LinearInterpolator lir = new LinearInterpolator();
       waveAnim.setInterpolator(lir);
       imgWave.startAnimation(waveAnim);

       // Runs on the Timer's own thread, so it changes only the counter and leaves all view work
       // to handler. Example: the first tick comes after 1 s and sets time to 1, showing 1s; tick
       // 60 shows 60s; tick 61 makes time 61, which is above 60, and sends message 1, ending the
       // call.
       task = new TimerTask(){
            @Override
            public void run() {
                time ++;
                if(time > maxTime){
                    handler.sendEmptyMessage(1);
                }else{
                    handler.sendEmptyMessage(2);
                    TLog.log("呼叫中...." + time);
                }
            }
        };
        timer.schedule(task, 1000, 1000);
    }
    public void stopTask(){
        if(task != null){
            task.cancel();
            task = null;
        }
    }
    /**
     * The timer is cancelled and dropped so its thread ends; a cancelled Timer cannot schedule
     * again, so this suits only teardown.
     */
    public void stopTimer(){
        if(timer !=null){
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }
    /**
     * Created with the activity, so it handles messages on the main thread, where the views may be
     * changed. Message 1 resets the counter and cancels the call; message 2 shows the elapsed
     * seconds.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        time = 0;
                        stopTask();
                        cancel();
                        break;
                    case 2:
                        txtTime.setText(time+"s");
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    MediaPlayer mediaPlayer;
    @Override
    protected void onDestroy() {
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopTask();
        stopTimer();
         EventBus.getDefault().unregister(this);
         ButterKnife.unbind(this);
        AppManager.getAppManager().finishActivity(this);
        TLog.log("onDestroy:" + this.getClass().getName());
        HttpApi.cancle(this);
        super.onDestroy();
    }

    @OnClick(R.id.btn_cancel)
    public void onCancel() {
        cancel();
    }
    
    /**
     * Used both by the button and by the timeout. The chat message goes out even when model is
     * null. When model exists, its JSON gets expire_time 0 and is saved, and a
     * LessonInvateTimerEvent carrying it is posted so other listeners see the change before this
     * screen finishes.
     */
    public void cancel() {
        IMChattingHelper.sendChatMessage(1015, teacherId, "失效");
        if(model != null){
            try{
                JSONObject json = new JSONObject(model.content);
                json.put("expire_time", 0);
                model.content = json.toString();
                model.save();

                LessonInvateTimerEvent event = new LessonInvateTimerEvent();
                event.model = model;
                EventBus.getDefault().post(event);

            }catch(Exception e){
                e.printStackTrace();
            }
        }
        finish();
    }

    // 消息到达后，自动quit
    public void onEventMainThread(RtmpEvent event) {
        // Events are ignored while no user id is set and for type 9999.
        if (AppContext.getUid() == null || event.type == 9999) {
            return;
        }
        // Type 1009 opens LessonActivity with the same teacher extras this screen received and
        // closes the call screen; content that is not JSON leaves the screen open.
        if (event.type == 1009) {
            AppUtil.umengEvent(aty, "umeng_msg_class_scuess");
            try {
                JSONObject json = new JSONObject(event.content);
                String lessonId = json.optString("lesson_id");
                Intent intent = new Intent(aty, LessonActivity.class);
                intent.putExtra("uid", teacherId);
                intent.putExtra("name", teacherName);
                intent.putExtra("avatar", teacherAvatar);
                intent.putExtra("userType", teacherType);
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (event.type == 1015) {
            TLog.log("拒绝了上课邀请");
            finish();
        }
    }
}

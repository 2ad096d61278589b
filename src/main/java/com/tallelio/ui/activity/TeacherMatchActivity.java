/*
 * Runs a search for a teacher, driven by the checked state of the match toggle. onMatch sends a
 * start or stop request depending on that state. Once a start succeeds, a TimerTask ticks every
 * second and posts progress and timeout messages to the activity's handler; on every fifth tick it
 * also polls the match info. The info callback either shows how many teachers were notified or, on
 * a match, ends the session and opens TalkActivity with the teacher's data. The fields time, task
 * and errorCount are shared between the timer task, the handler and the response callbacks.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.util.AppUtil;
import com.tallelio.util.TLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherMatchActivity extends BaseActivity {

    @Bind(R.id.btn_match)
    ToggleButton btnMatch;
    @Bind(R.id.txt_time)
    TextView tvTime;
    @Bind(R.id.img_avatar)
    ImageView ivAvatar;
    @Bind(R.id.txt_info)
    TextView tvInfo1;

    @Bind(R.id.txt_info2)
    TextView tvInfo2;
    @Bind(R.id.img_wave)
    ImageView imgWave;


    Animation waveAnim;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_match_teacher;
    }

    @Override
    protected void initView() {
        super.initView();
        initActionBar("找老师");
        ImageLoader.getInstance().displayImage(AppContext.getAvatar(), ivAvatar);
        waveAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lir = new LinearInterpolator();//设置为线性匀速插值器
        waveAnim.setInterpolator(lir);
        // Clicking the toggle at the end of setup flips its checked state and runs onMatch. This
        // starts a search as soon as the screen opens, so ivAvatar and waveAnim must already be
        // set up by this point.
        btnMatch.performClick();
    }

    /**
     * time counts the seconds of the current session and is advanced by the tick task. With
     * maxTime at 100, the timeout message is sent on the tick where time reaches 101, about 101
     * seconds after the start request succeeded.
     */
    int time = 0;
    int maxTime = 100;
    /**
     * A single Timer lasts for the whole activity. Sessions add TimerTasks to it and cancel them,
     * and only stopTimer cancels the Timer itself.
     */
    Timer timer = new Timer();
    TimerTask task = null;
    /**
     * Counts consecutive failed info polls; a successful poll resets it to zero.
     */
    int errorCount = 0;
    /**
     * Message 1 ends a timed-out session: it resets time, cancels the task and clicks the toggle
     * so that onMatch takes its unchecked branch. Message 2 refreshes the seconds label. The tick
     * task runs on the Timer's own thread and changes views only through these messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    time = 0;
                    stopTask();
                    btnMatch.performClick();
                    AppContext.showToast("当前无人回应，稍后重试");
                    AppUtil.umengEvent(aty, "umeng_qa_random_failed");
                    // 超时
                    break;
                case 2:
                    tvTime.setText(time + "秒");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Every call first cancels the tick task, calls HttpApi.cancle for this activity and resets
     * time, so a new session never overlaps an old one. A checked toggle starts the wave animation
     * and requests a match. An unchecked toggle restores the idle views and sends the stop
     * request.
     */
    @OnClick(R.id.btn_match)
    public void onMatch(ToggleButton btn) {
        stopTask();
        HttpApi.cancle(this);
        time = 0;
        if (btn.isChecked()) {
            TLog.log("开始匹配click");
            imgWave.startAnimation(waveAnim);
            imgWave.setVisibility(View.VISIBLE);
            tvInfo1.setVisibility(View.GONE);
            tvInfo2.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
            HttpApi.teacherMatch.mathch(aty, AppContext.getUid(), "", startMatchHandler);
            AppUtil.umengEvent(aty, "umeng_teacher_random_page");
        } else {
            TLog.log("取消匹配click");
            imgWave.clearAnimation();
            imgWave.setVisibility(View.GONE);
            tvInfo1.setVisibility(View.VISIBLE);
            tvInfo2.setVisibility(View.GONE);
            // The progress text is reset here so the next session starts with this text rather
            // than the last teacher count.
            tvInfo2.setText("正在匹配...");
            tvTime.setVisibility(View.GONE);
            HttpApi.teacherMatch.stop(null, AppContext.getUid(), stopMatchHandler);
        }
    }

    /**
     * The tick task is created only after the server accepts the start request, so the timeout and
     * the polls are counted from that moment.
     */
    private final ApiJsonResponse startMatchHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            TLog.log("开始匹配老师 onStart");
            tvTime.setText("匹配");
        }

        @Override
        public void onFinish() {
            TLog.log("开始匹配老师 onFinish");
        }

        @Override
        public void onApiFailure(int code, String msg) {
            AppContext.showToast(msg);
            // A failed start clicks the toggle back to unchecked. onMatch then restores the idle
            // views and sends the stop request.
            btnMatch.performClick();
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            // Example: info polls go out at ticks 5, 10 and so on up to 100, which is at most 20
            // requests per session before tick 101 sends the timeout.
            task = new TimerTask() {
                @Override
                public void run() {
                    time++;
                    if (time > maxTime) {
                        handler.sendEmptyMessage(1);
                    } else {
                        // 进行中...
                        handler.sendEmptyMessage(2);
                        TLog.log("匹配中...." + time);
                        if (time % 5 == 0) {
                            HttpApi.teacherMatch.info(aty, AppContext.getUid(), infoHandler);
                        }
                    }
                }
            };
            // The first tick comes after one second and then one every second, until stopTask
            // cancels the task.
            timer.schedule(task, 1000, 1000);
        }
    };

    private final ApiJsonResponse stopMatchHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            TLog.log("结束匹配老师 onStart");
        }

        @Override
        public void onFinish() {
            TLog.log("结束匹配老师 onFinish");
        }

        @Override
        public void onApiFailure(int code, String msg) {
            AppContext.showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONArray response) {
        }
    };
    private final ApiJsonResponse infoHandler = new ApiJsonResponse() {


        @Override
        public void onStart() {
            TLog.log("老师信息 onStart");
        }

        @Override
        public void onFinish() {
            TLog.log("老师信息结束 onFinish");
        }

        @Override
        public void onApiFailure(int code, String msg) {
            // A session ends only after five failures in a row. For example, four failures
            // followed by one success reset the count to zero and the search goes on.
            errorCount++;
            if (errorCount >= 5) {
                time = 0;
                stopTask();
                btnMatch.performClick();
                AppContext.showToast(msg);
            }
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            errorCount = 0;
            int count = response.optInt("match_count");
            // The code treats a match_count of -1 as a found match. Any other value is shown in
            // tvInfo2 as the number of teachers notified so far.
            if (count == -1) {
                AppUtil.umengEvent(aty, "umeng_teacher_random_success");
                stopTask();
                // Clicking the toggle off here also sends the stop request through onMatch before
                // TalkActivity is opened.
                btnMatch.performClick();
                // 匹配到了
                JSONObject json = response.optJSONObject("teacher_info");
                // json is null if teacher_info is missing; the session has already been stopped.
                if (json == null) {
                    return;
                }
                Intent intent = new Intent(aty, TalkActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", json.optString("uid"));
                bundle.putString("name", json.optString("name"));
                bundle.putString("avatar", json.optString("profile_image_url"));
                // The whole teacher_info object is passed as text under card, next to the separate
                // uid, name and avatar values.
                bundle.putString("card", json.toString());
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            } else {
                tvInfo2.setText("已推送给" + count + "名老师");
            }
        }
    };

    /**
     * Cancels only the task, so the shared Timer can still take the next session's task. Clearing
     * task turns repeat calls into no-ops.
     */
    public void stopTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Called only from onDestroy, because a cancelled Timer accepts no new tasks.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // If a session is still running, the toggle is clicked off so that onMatch sends the stop
        // request before the task and the timer are torn down.
        if (btnMatch.isChecked()) {
            AppContext.showToast("当前无人回应，稍后重试");
            btnMatch.performClick();
        }
        stopTask();
        stopTimer();
        super.onDestroy();
    }
}

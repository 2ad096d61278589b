/*
 * Shows a waiting screen while a translation request is matched to an online translator. initView
 * saves the request fields as a per-user JSON cache and sends the match request. Once that request
 * returns a translation id, startTask runs a one-second countdown on a Timer. The countdown posts
 * UI updates through handler and polls matchInfo every fifth second, and infoHandler consumes the
 * poll results. A match clears the cache and opens TalkActivity, a countdown that reaches zero
 * offers a retry dialog, and cancel or destroy stops the task and the timer.
 */
package com.tallelio.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.util.AppUtil;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

public class WaitCallActivity extends BaseActivity {

    @Bind(R.id.img_avatar)
    ImageView avatarView;

    @Bind(R.id.number_textview)
    TextView numberView;

    @Bind(R.id.time_textview)
    TextView timeView;

    private AnimationSet mAnimationSet1;

    @Bind(R.id.mWave1)
    View mWave1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wait_call;
    }

    @OnClick(R.id.btn_call_cancel)
    public void onCancel(){
        AppUtil.umengEvent(aty, "umeng_translate_cancel");
        // translationId stays an empty string until the match request in initView succeeds; the
        // saved request cache is left in place when cancelling.
        HttpApi.translation.stopMatchTranslation(null, translationId, new ApiJsonResponse());
        finish();
    }

    KJBitmap kjb;
    String voice_url;
    @Override
    protected void initView() {
        AppUtil.umengEvent(aty, "umeng_translate_send");
        super.initView();
        mAnimationSet1 = initAnimationSet();
        kjb = new KJBitmap();
        kjb.display(avatarView, AppContext.getAvatar());

        // Every extra defaults to an empty string except soundtime, which defaults to "0"; the
        // values are copied unchanged into the cache.
        Bundle bundle = getIntent().getExtras();
        String  source_language   = bundle.getString("source_language", "");
        String  target_language   = bundle.getString("target_language", "");
        String  picture_url       = bundle.getString("picture_url", "");
                voice_url         = bundle.getString("voice_url", "");
        String  content           = bundle.getString("content", "");
        String  field_id          = bundle.getString("field_id", "");
        String  field_name        = bundle.getString("field_name", "");
        String  money             = bundle.getString("money", "");
        String protraitPath       = bundle.getString("protraitPath","");
        String soundFileName      = bundle.getString("soundFileName","");
        String soundtime          = bundle.getString("soundtime","0");
        try{
            JSONObject cache = new JSONObject();
            cache.put("source_language", source_language);
            cache.put("target_language", target_language);
            cache.put("picture_url", picture_url);
            cache.put("voice_url", voice_url);
            cache.put("content", content);
            cache.put("field_id", field_id);
            cache.put("field_name", field_name);
            cache.put("money", money);
            cache.put("protraitPath",protraitPath);
            cache.put("soundFileName", soundFileName);
            cache.put("soundtime", soundtime);
            // The cache key depends on whether the request carries a voice url, so sound and text
            // requests each keep their own last entry per uid; infoHandler blanks the same key
            // after a match.
            if(!TextUtils.isEmpty(voice_url)){
                AppContext.set(AppContext.getUid()+ "_last_sound_translate", cache.toString());
            }else {
                AppContext.set(AppContext.getUid() + "_last_text_translate", cache.toString());
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // field_name, protraitPath, soundFileName and soundtime go only into the cache, not into
        // this request.
        HttpApi.translation.matchTranslation(aty, AppContext.getUid(), source_language, target_language, content, picture_url, voice_url, field_id, money, new ApiJsonResponse(){
            @Override
            public void onStart() {
                TLog.log("开始呼叫老师 onStart");
            }

            @Override
            public void onApiFailure(int errorCode, String errorMessage) {
                TLog.log(errorMessage);
                AppContext.showToast(errorMessage);
                finish();
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                translationId = response.optString("translation_id");
                // stopTimer sets timer to null after a match or in onDestroy, so this guard keeps
                // a late response from scheduling on a timer that has been cancelled.
                if (timer != null) {
                    startTask();
                }
            }
        });

    }

    private AnimationSet initAnimationSet() {
        // Both animations run for 2000 ms and repeat forever (repeat count -1), so the wave grows
        // from 10% to full size around its centre while fading from opaque to transparent, in a
        // loop.
        int OFFSET = 2000;
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation((float)0.1, 1, (float)0.1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(OFFSET);
        sa.setRepeatCount(-1);
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(OFFSET);
        aa.setRepeatCount(-1);
        as.addAnimation(sa);
        as.addAnimation(aa);
        return as;
    }

    private void showWaveAnimation() {
        mWave1.startAnimation(mAnimationSet1);
        mWave1.setVisibility(View.VISIBLE);
    }

    private void clearWaveAnimation() {
        mWave1.clearAnimation();
        mWave1.setVisibility(View.INVISIBLE);
    }

    /**
     * time counts down from maxTime seconds; it is decremented on the Timer thread and read on the
     * main thread through handler.
     */
    int maxTime = 120;
    int time = maxTime;
    Timer timer = new Timer();
    TimerTask task = null;
    String translationId = "";

    /**
     * Counts consecutive matchInfo failures; any success resets it.
     */
    int errorCount = 0;

    /**
     * handler is created on the main thread along with the activity, so the Timer task hands UI
     * work to it: what 1 means the countdown ran out, and what 2 means refresh the seconds label.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Resetting time before stopping gives a retry a fresh 120 seconds; the
                    // confirm button restarts the countdown and the other button closes the
                    // screen.
                    time = maxTime;
                    stopTask();
                    AppUtil.umengEvent(aty, "umeng_qa_translate_req_failed");
                    DialogUtil.getConfirmDialog(aty, "在线老师不活跃，是否重新呼叫？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startTask();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).show();
                    break;
                case 2:
                    if(timeView != null){
                        timeView.setText(time+"s");
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    public void startTask() {
        // Cancelling any running task first keeps at most one countdown ticking, so a restart from
        // the retry dialog does not double the rate.
        stopTask();

        task = new TimerTask() {
            @Override
            public void run() {
                // Ticks start one second after scheduling, and 120 becomes 119 on the first tick.
                // Polls run at 115, 110 and so on down to 5, which makes 23 polls. The tick that
                // reaches 0 posts the timeout message instead of polling.
                time--;
                if (time == 0){
                    handler.sendEmptyMessage(1);
                }else{
                    handler.sendEmptyMessage(2);
                    TLog.log("匹配中...." + time);
                    if(time % 5 == 0){
                        HttpApi.translation.matchInfo(aty, AppContext.getUid(), infoHandler);
                    }
                }
            }
        };

        timer.schedule(task, 1000, 1000);
    }

    /**
     * Only the task is cancelled, so the Timer stays usable for a later startTask; the wave
     * animation is started here, both on the first startTask and after a timeout.
     */
    public void stopTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        showWaveAnimation();
    }

    /**
     * A cancelled Timer cannot schedule again; setting it to null is what the guard in the match
     * response checks, and the wave is hidden.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        clearWaveAnimation();
    }


    private final ApiJsonResponse infoHandler = new ApiJsonResponse(){
        @Override
        public void onStart() {
            TLog.log("老师信息 onStart");
        }

        @Override
        public void onFinish() {
            TLog.log("老师信息结束 onFinish");
        }

        @Override
        public void onApiFailure(int errorCode, String errorMessage) {
            errorCount++;
            // After five failures in a row the countdown task is cancelled and the last error
            // message is shown.
            if(errorCount >= 5){
                time = 0;
                stopTask();
                AppContext.showToast(errorMessage);
            }
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            errorCount = 0;
            // optInt gives 0 when match_count is absent, which falls to the else branch and shows
            // 0 translators.
            int matchCount = response.optInt("match_count");
            if(matchCount == -1){//匹配成功
                AppUtil.umengEvent(aty, "umeng_teacher_random_success");
                stopTask();
                // Both the task and the timer stop before leaving, so no further ticks or polls
                // run, and the cached request is blanked because it has been matched.
                stopTimer();
                if(!TextUtils.isEmpty(voice_url)){
                    AppContext.set(AppContext.getUid()+ "_last_sound_translate", "");
                }else {
                    AppContext.set(AppContext.getUid() + "_last_text_translate", "");
                }

                // The whole teacher_info object is passed on as the card string, together with its
                // uid, name, avatar url and user type.
                JSONObject json = response.optJSONObject("teacher_info");
                Intent intent = new Intent(aty, TalkActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", json.optString("uid"));
                bundle.putString("name", json.optString("name"));
                bundle.putString("avatar", json.optString("profile_image_url"));
                bundle.putString("userType", json.optString("user_type"));
                bundle.putString("card", json.toString());
                bundle.putString("trans", "trans");
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }else{
                numberView.setText("已推给" + matchCount + "名在线翻译者");

            }
        }
    };

    @Override
    protected void onDestroy() {
        // stopTask cancels the countdown task, then stopTimer cancels the Timer itself and hides
        // the wave.
        stopTask();
        stopTimer();
        super.onDestroy();
    }
}

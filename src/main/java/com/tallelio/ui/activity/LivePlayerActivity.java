/*
 * Plays a course video, either live or as a list of recorded clips, next to three tabbed pages
 * (chat, teacher, materials), and joins the course's chat group so viewers can send text and
 * likes. init reads the course fields from the intent extras and prefetches the share image;
 * initView then builds the tabs, wires the keyboard and LiveView callbacks, and chooses live,
 * not-started or playback mode from liveState and roomId. Outgoing messages go through
 * doSendMessage, both to the group chat helper and to an HTTP record, and incoming ones arrive as
 * EventBus events handled on the main thread. The mute flag isForbid is set by a server query and
 * by incoming mute messages, and it gates both sending paths.
 */
package com.tallelio.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.chat.InputHelper;
import com.tallelio.chat.OnOperationListener;
import com.tallelio.chat.bean.Emojicon;
import com.tallelio.chat.bean.Faceicon;
import com.tallelio.chat.widget.LiveChatKeyboard;
import com.tallelio.event.ReceiveGroupEvent;
import com.tallelio.event.RtmpEvent;
import com.tallelio.ui.adapter.TabAdapter;
import com.tallelio.ui.fragment.LiveChatFragment;
import com.tallelio.ui.fragment.LiveMaterialFragment;
import com.tallelio.ui.fragment.LiveTeacherFragment;
import com.tallelio.ui.widget.LiveView;
import com.tallelio.ui.widget.NoScrollViewPager;
import com.tallelio.ui.widget.ShareWeixinDialog;
import com.tallelio.util.AppUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;
import com.tallelio.util.WeixinShareManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.yuntongxun.IMChattingHelper;
import com.yuntongxun.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播播放器
 */

public class LivePlayerActivity extends BaseActivity implements ShareWeixinDialog.ShareWeixinDialogListener {

    /**
     * 课程状态
     **/
    String liveState;
    /**
     * State codes compared with the "live_state" extra. Any value other than "1" or "2", including
     * null, falls into the playback branch of initView.
     */
    private static final String COURSE_STATE_UNSTART = "1";
    private static final String COURSE_STATE_START = "2";
    private static final String COURSE_STATE_END = "3";
    String playUrl;
    /**
     * 文字聊天Fragment
     **/
     LiveChatFragment liveChatFragment;
    /**
     * 老师Fragment
     **/
     LiveTeacherFragment teacherFrament;
    /**
     * 材料Fragment
     **/
     LiveMaterialFragment materialFragment;
    /**
     * 集合
     **/
    private List<Fragment> mFragments;
    /**
     * Built over mFragments, so page order is chat, teacher, material. The radio button index is
     * used directly as the page index, so the two orders must match.
     */
    private TabAdapter mAdapter;
     NoScrollViewPager viewPager;
     RadioGroup mRadioGroup;
     View tabLineView;
    /**
     * 视频播放控件
     **/
     LiveView liveView;
    /**
     * 课程,老师
     **/
     String courseNo;
     String teacherId;
     String teacherName;
     String teacherAvatar;
     String playBackUrl;//历史列表
     /**
      * Starts empty so the playback loops run zero times when the extra is missing or fails to
      * parse.
      */
     JSONArray playbackArray = new JSONArray();
     String courseName;
     /**
     * 开始时间
     **/

     String liveStartTime;
     /**
     * 结束时间
     **/

     String liveEndTime;
     /**
     * 房间ID,即群ID
     **/

     String roomId;
     /**
      * minParent holds liveView in portrait and fullParent in landscape; onConfigurationChanged
      * moves the single liveView instance between them.
      */
     ViewGroup minParent;
     ViewGroup fullParent;
     /**
     * 输入键盘
     **/
     LiveChatKeyboard liveChatKeyboard;
     /**
     * 是否禁言
     **/
     boolean isForbid;
     //shareimageURL
     String shareImage;
     String shareLink;
     /**
     * 分享的bitmap
     */
     Bitmap shareBitmap;



    /**
     * The layout must provide every id looked up in initView, showLikeAnim and the group event
     * handler.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_player;
    }

    /**
     * initView reads the fields set here (teacher data, courseNo, roomId, play URLs), so they must
     * be filled before it runs.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        //屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registers the onEventMainThread handlers for group and message events. The matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
        AppUtil.umengEvent(aty, "umeng_live_detail_live");
        Bundle bundle = getIntent().getExtras();
        api = WXAPIFactory.createWXAPI(this,"YOUR_WEIXIN_APP_ID",false);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        // Each missing extra gives null. A null or empty roomId later selects playback-only mode.
        teacherId = bundle.getString("uid");
        teacherName = bundle.getString("name");
        teacherAvatar = bundle.getString("avatar");
        roomId = bundle.getString("roomId");
        TLog.log("设置groupId:" + roomId);
        liveState = bundle.getString("live_state");
        courseNo = bundle.getString("course_no");
        shareLink = bundle.getString("share_url");
        shareImage = bundle.getString("shareImage");
        courseName = bundle.getString("course_name");
        liveStartTime = bundle.getString("live_start_time");
        liveEndTime = bundle.getString("live_end_time");
        playUrl = bundle.getString("rtmp_ds_url");
        playBackUrl = bundle.getString("playback_url");
        // playback_url is expected to be a JSON array of objects, each with an "mp4_url" key. On a
        // parse error the exception is only printed and playbackArray stays empty.
        if (!TextUtils.isEmpty(playBackUrl)) {
            try {
                playbackArray = new JSONArray(playBackUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
         // The same error image is used for the stub, loading, empty-URI and failure states.
         // RGB_565 uses 2 bytes per pixel instead of 4, which lowers memory use for the share
         // thumbnail.
         imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .showImageOnLoading(R.mipmap.load_img_error)
                .showImageOnFail(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
        // Loads asynchronously. shareBitmap stays null until onLoadingComplete fires, so a share
        // made before then passes a null bitmap.
        ImageLoader.getInstance().loadImage(shareImage, imageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                shareBitmap = bitmap;
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

     ShareWeixinDialog shareWindow;
    private IWXAPI api;
     DisplayImageOptions imageOptions;

    @Override
    protected void initView() {
        // The dialog calls back into sendFriend or sendCircle through this activity's listener
        // interface. It is shown from onShare.
        shareWindow = ShareWeixinDialog.newInstance();
        shareWindow.setShareWeixinDialogListener(this);
        mFragments = new ArrayList<>();
        liveChatFragment = new LiveChatFragment();
        mFragments.add(liveChatFragment);
        teacherFrament = LiveTeacherFragment.newInstance(teacherId, teacherName, teacherAvatar);
        mFragments.add(teacherFrament);
        materialFragment = LiveMaterialFragment.newInstance(courseNo);
        mFragments.add(materialFragment);
        // Uses the support fragment manager because the tab fragments are support fragments.
        mAdapter = new TabAdapter(getSupportFragmentManager(), mFragments);

        minParent = (ViewGroup) (findViewById(R.id.min_parent));
        fullParent = (ViewGroup) (findViewById(R.id.full_parent));
        liveChatKeyboard = (LiveChatKeyboard) findViewById(R.id.chat_msg_input_box);
        liveChatKeyboard.setOnOperationListener(getOnOperationListener());
        liveView = (LiveView) findViewById(R.id.liveview);
        liveView.setLiveViewListener(getLiveViewListener());
        liveView.setTitle(courseName);
        liveChatKeyboard.getLike().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.log("点赞");
                doSendLikeMessage();
            }
        });
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(mAdapter);
        tabLineView = findViewById(R.id.tab_line);
        ViewGroup.LayoutParams layoutParams = tabLineView.getLayoutParams();
        // One underline slot per tab, a third of the screen wide; for example, 1080 px wide gives
        // 360 px.
        layoutParams.width = (int) (TDevice.getScreenWidth()/3);
        tabLineView.setLayoutParams(layoutParams);
        mRadioGroup = (RadioGroup) findViewById(R.id.RadioGroup);
        // On every selection all buttons are reset to the normal colour, then the checked one is
        // highlighted, the page is switched and the underline slides to index * width/3. For
        // example, index 2 on a 1080 px screen moves it to x = 720 over 100 ms.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                TLog.log("setOnCheckedChangeListener=======");
                // Every child is cast to RadioButton, so the group must contain only radio
                // buttons.
                int count = mRadioGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    RadioButton btn = (RadioButton) mRadioGroup.getChildAt(i);
                    btn.setTextColor(getResources().getColor(R.color.color14));
                }
                int id = mRadioGroup.getCheckedRadioButtonId();
                RadioButton btn = (RadioButton) mRadioGroup.findViewById(id);
                //得到checkBtn于RadioGroup中的位置
                int index = mRadioGroup.indexOfChild(btn);
                // Only the third tab (materials) logs an analytics event.
                if (index == 2) {
                    AppUtil.umengEvent(aty, "umeng_live_detail_kejian");
                }
                viewPager.setCurrentItem(index);
                btn.setTextColor(getResources().getColor(R.color.color2));
                AnimatorSet setAnimatorSet = new AnimatorSet();
                int mainX = (int) (TDevice.getScreenWidth()/3);
                ObjectAnimator oa2 = ObjectAnimator.ofFloat(tabLineView, "x", tabLineView.getX(), mainX * (index));
                setAnimatorSet.play(oa2);
                setAnimatorSet.setDuration(100).start();
            }
        });
        // The chat keyboard is shown only when the state is exactly "2" (in progress). Otherwise
        // it is hidden.
        if (!"2".equals(liveState)) {
            //非直播
            liveChatKeyboard.setVisibility(View.GONE);
        }
        liveView.setLiveViewListener(getLiveViewListener());
        // With a room id the activity joins the chat group and queries mute state, then picks the
        // mode from liveState. Without one it goes straight to recorded playback.
        if (!TextUtils.isEmpty(roomId)) {
            connectRoom();
            queryForbidState();
            // Sets the live stream URL first; the playback branch below calls setPlayUrl again
            // with the recorded list.
            liveView.setPlayUrl(true, playUrl);
            if (COURSE_STATE_START.equals(liveState)) {
                //进行中
                play();
            } else if (COURSE_STATE_UNSTART.equals(liveState)) {
                //还没开始
                liveView.setState(6);
            } else {
                //播放历史
                List<String> list = new ArrayList<>();
                // Gathers each entry's "mp4_url". optString returns an empty string when the key
                // is absent, so such an entry still adds an item.
                for (int i = 0; i < playbackArray.length(); i++) {
                    String imageurl = playbackArray.optJSONObject(i).optString("mp4_url");
                    list.add(imageurl);
                }
                liveView.setPlayUrl(false, list);
                play();
            }
        } else {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < playbackArray.length(); i++) {
                String imageurl = playbackArray.optJSONObject(i).optString("mp4_url");
                list.add(imageurl);
            }
            liveView.setPlayUrl(false, list);
            play();
        }
    }

    /**
     * Starts playback, pauses 300 ms later and resumes 1000 ms after the call. Both delays are
     * posted on liveView and measured from this call.
     */
    public void play() {
        liveView.startPlay();
        liveView.postDelayed(new Runnable() {
            @Override
            public void run() {
                liveView.pausePlay();
            }
        }, 300);
        liveView.postDelayed(new Runnable() {
            @Override
            public void run() {
                liveView.resumePlay();
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ties playback to activity visibility, paired with the pause in onPause.
        liveView.resumePlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        liveView.pausePlay();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no event handler runs against a destroyed view. The player is then
        // released before the chat group is left.
        EventBus.getDefault().unregister(this);
        if (liveView != null) {
            liveView.destroy();
        }
        // Failures to leave the group are only logged. Exceptions from the SDK are caught so that
        // super.onDestroy always runs.
        try {
            SDKCoreHelper.getECGroupManager().quitGroup(roomId, new ECGroupManager.OnQuitGroupListener() {
                @Override
                public void onQuitGroupComplete(ECError error, String groupId) {
                    if (error.errorCode != 200) {
                        //退出群失败
                        TLog.log("quit group fail , errorCode=" + error.errorCode);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This runs instead of recreation only when the activity handles orientation changes
        // itself. The view is removed before it is added because a view can have only one parent;
        // adding it while still attached throws.
        super.onConfigurationChanged(newConfig);
        TLog.log("onConfigurationChanged");
        int mCurrentOrientation = getResources().getConfiguration().orientation;
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏 portrait
            TLog.log("竖屏 portrait");
            fullParent.removeView(liveView);
            minParent.addView(liveView);
        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏 landscape
            TLog.log(" 横屏 landscape");
            minParent.removeView(liveView);
            fullParent.addView(liveView);
        }

    }

    /**
     * Asks to join the room's group. Codes 200 and 590017 are both logged as success and anything
     * else as failure; no state changes in either case.
     */
    public void connectRoom() {
        TLog.log("设置groupId:" + roomId);
        ECDevice.getECGroupManager().joinGroup(
                roomId, "加群", new ECGroupManager.OnJoinGroupListener() {
                    @Override
                    public void onJoinGroupComplete(ECError error, String groupId) {
                        if (200 == error.errorCode ||
                                590017 == error.errorCode) {
                            TLog.log("申请加入群组成功，请等待管理员审核");
                        } else {
                            TLog.log("申请加入群组失败, errorCode=" + error.errorCode);
                        }
                    }
                });
    }

    /**
     * is_gag equal to 1 mutes the user. Any other value, or a missing key, unmutes. updateForbid
     * then refreshes the input box.
     */
    public void queryForbidState() {
        HttpApi.live.showGagState(aty, courseNo, AppContext.getUid(), new ApiJsonResponse() {
            @Override
            public void onApiSuccess(JSONObject response) {
                if (response.optInt("is_gag") == 1) {
                    isForbid = true;
                } else {
                    isForbid = false;
                }
                updateForbid();
            }
        });
    }

    /**
     * Likes are limited to one per 10 s using a timestamp stored under "last_live_like". For
     * example, a last like at 1,000,000 ms and now at 1,009,000 gives 9,000 < 10,000, so it is
     * rejected; at 1,010,000 it is allowed. The new time is stored before sending, so a failed
     * send still starts the wait.
     */
    public void doSendLikeMessage() {
        if (isForbid) {
            showToast("你被禁言了");
        } else {
            AppUtil.umengEvent(aty, "umeng_live_living_like");
            String lastTime = AppContext.get("last_live_like", "");
            long nowTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(lastTime)) {
                if (nowTime - Long.valueOf(lastTime) < 10 * 1000) {
                    showToast("10秒内只能赞一次！");
                    return;
                }
            }
            AppContext.set("last_live_like", nowTime + "");
            // Type 5005 marks a like and carries no text. The sender's own animation is played
            // locally, while others see it through the RtmpEvent handler.
            doSendMessage("", 5005);
            showLikeAnim(AppContext.getName());
            TLog.log("赞了");
        }
    }

    /**
     * Mute is checked first. Empty content is ignored silently, and content longer than 200 UTF-16
     * chars is rejected with a toast.
     */
    public void doSendTextMessage(String content) {
        if (isForbid) {
            showToast("你被禁言了");
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            if (content.length() > 200) {
                showToast("发送内容不能超过200字符");
                return;
            }
            AppUtil.umengEvent(aty, "umeng_live_living_msg");
            TLog.log("发送文字信息:" + content);
            // The content is encoded once, so the local chat list, the group message and the HTTP
            // record all carry the same form. Received text is decoded with getTalkContent.
            content = AppUtil.buildTalkContent(content);
            liveChatFragment.addMessage(AppContext.getAvatar(), AppContext.getName(), content);
            doSendMessage(content, 1001);
        }

    }

    /**
     * Sends to the room through the IM helper, then records the message over HTTP with the type as
     * a string. Both calls share one try, so an exception from the first skips the record.
     */
    public void doSendMessage(String content, int msgType) {
        try {
            IMChattingHelper.sendChatMessage(msgType, roomId, content);
            HttpApi.groupChat.create(aty, AppContext.getUid(), courseNo, msgType + "", content, new ApiJsonResponse() {
                @Override
                public void onApiSuccess(JSONObject response) {
                    TLog.log("发送完成");
                }

                @Override
                public void onApiFailure(int errorCode, String message) {
                    TLog.log(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the input box in both cases; when muted it also disables the box and shows the mute
     * hint. It uses liveChatKeyboard, so it must run after initView has found it.
     */
    public void updateForbid() {
        if (isForbid) {
            isForbid = true;
            liveChatKeyboard.getEditTextBox().setEnabled(false);
            liveChatKeyboard.getEditTextBox().setText("");
            liveChatKeyboard.getEditTextBox().setHint("你被禁言了");
        } else {
            isForbid = false;
            liveChatKeyboard.getEditTextBox().setEnabled(true);
            liveChatKeyboard.getEditTextBox().setText("");
            liveChatKeyboard.getEditTextBox().setHint("");
        }
    }

    /**
     * Target 0 with the friends analytics platform; sendCircle differs only in target 1 and its
     * platform. courseName is passed as both title and description.
     */
    @Override
    public void sendFriend() {
        WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
        TLog.log("分享好友");
        UMPlatformData platform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, "user_id");
        MobclickAgent.onSocialEvent(aty, platform);
        wsm.share(0, shareLink, courseName, courseName, shareBitmap);
    }

    @Override
    public void sendCircle() {
        WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
        TLog.log("分享朋友圈");
        UMPlatformData platform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, "user_id");
        MobclickAgent.onSocialEvent(aty, platform);
        wsm.share(1, shareLink, courseName, courseName, shareBitmap);
    }

    /**
     * Treats 200 as the only success code; the group detail callback uses it.
     */
    private boolean isSuccess(ECError error) {
        return error.errorCode == 200;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack = false;
        // Back in landscape returns to portrait instead of leaving, and in portrait it finishes.
        // All other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TLog.log("onKeyDown=========");
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                liveView.updateOrientation(Configuration.ORIENTATION_PORTRAIT);
            } else {
                finish();
            }
            return isBack;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The banner starts 180 px off the left edge and 200 dp above the bottom, slides to x = 0,
     * then rises to 400 dp above the bottom. AnimatorSet.setDuration applies 1000 ms to each
     * child, so the sequence lasts about 2 s before the view is hidden.
     */
    public void showLikeAnim(String name) {
        final TextView view = (TextView) findViewById(R.id.txt_praise);
        view.setText(name + "点了个赞");
        view.setX(-180);
        view.setY(TDevice.getScreenHeight() - TDevice.dpToPixel(200));
        view.setVisibility(View.VISIBLE);
        if (view != null) {
            AnimatorSet setAnimatorSet = new AnimatorSet();
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(view, "x", -180, 0);
            ObjectAnimator oa2 = ObjectAnimator.ofFloat(view, "y", TDevice.getScreenHeight() - TDevice.dpToPixel(200),
                    TDevice.getScreenHeight() - TDevice.dpToPixel(400));
            setAnimatorSet.playSequentially(oa1, oa2);
            setAnimatorSet.setDuration(1000).start();
            setAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Only selectedEmoji has an effect: it inserts the emoji into the chat box. Text is sent from
     * dispatchKeyEvent on Enter, not through send.
     */
    private OnOperationListener getOnOperationListener() {
        return new OnOperationListener() {

            public void send(String content) {
                // 底部输入框的发送按钮回调
            }

            public void selectedFace(Faceicon content) {
                // Fragment中的表情被选中会回调此方法
            }

            public void selectedEmoji(Emojicon emoji) {
                // 底部输入框的表情被选中会回调此方法
                EditText mEditTextContent = liveChatKeyboard.getEditTextBox();
                InputHelper.input2OSC(mEditTextContent, emoji);
            }

            public void selectedBackSpace(Emojicon back) {
                // 底部输入框的表情回删被选中会回调此方法
            }

            public void selectedFunction(int index) {
                // 底部输入框的其他功能按钮被选中会回调此方法
            }
        };
    }

    /**
     * Back and screen toggle use the same landscape-to-portrait rule as onKeyDown. Each
     * orientation request is paired with updateOrientation so the view switches its own layout
     * mode.
     */
    public LiveView.LiveViewListener getLiveViewListener() {
        return new LiveView.LiveViewListener() {
            @Override
            public void onBack(LiveView liveView) {
                if (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    liveView.updateOrientation(Configuration.ORIENTATION_PORTRAIT);
                } else {
                    finish();
                }
            }

            @Override
            public void onScreenChange(LiveView liveView) {
                if (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    liveView.updateOrientation(Configuration.ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    liveView.updateOrientation(Configuration.ORIENTATION_LANDSCAPE);
                }
            }

            @Override
            public void onShare(LiveView liveView) {
                TLog.log("分享===");
                // The dialog's buttons call sendFriend or sendCircle.
                shareWindow.show(getFragmentManager(), "shareDialog");
            }

            @Override
            public void onPlayEnd(LiveView liveView) {
                // At the end of play, portrait is restored before finishing so the activity does
                // not close while still in landscape.
                AppContext.showToast("播放结束");
                if (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    liveView.updateOrientation(Configuration.ORIENTATION_PORTRAIT);
                }
                finish();
            }

            @Override
            public void onPraise(LiveView liveView) {
                doSendLikeMessage();
            }
        };
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A key-down Enter sends from whichever input is showing, checking the on-video input
        // before the chat keyboard. It returns true in every case, so Enter never reaches the
        // focused text box.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            TLog.log("dispatchKeyEvent2222=============");
            // The on-video text is shown locally as a scrolling message without a sender prefix,
            // then passed to doSendTextMessage. Incoming messages get a "name:" prefix instead.
            if (liveView.getSendEditText().isShown()) {
                String content = liveView.getSendEditText().getText().toString();
                liveView.getSendEditText().setText("");
                liveView.getSendEditText().setVisibility(View.GONE);
                liveView.addDanMuMessage(content);
                TDevice.hideSoftKeyboard(liveView.getSendEditText());
                doSendTextMessage(content);
            } else if (liveChatKeyboard.getEditTextBox().isShown()) {
                String content = liveChatKeyboard.getEditTextBox().getText().toString();
                doSendTextMessage(content);
                liveChatKeyboard.getEditTextBox().setText("");
                TDevice.hideSoftKeyboard(liveChatKeyboard.getEditTextBox());
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Any group event triggers a fresh group detail fetch. The member count it returns becomes the
     * viewer count, and on failure the count is left unchanged.
     */
    public void onEventMainThread(ReceiveGroupEvent receiveGroupEvent) {
        SDKCoreHelper.getECGroupManager().getGroupDetail(roomId, new ECGroupManager.OnGetGroupDetailListener() {
            @Override
            public void onGetGroupDetailComplete(ECError ecError, ECGroup ecGroup) {
                if (isSuccess(ecError) && null != ecGroup) {
                    String count = ecGroup.getCount() + "";
                    TextView view = (TextView) findViewById(R.id.viewer_count);
                    view.setText(count);
                }
            }
        });
    }

    /**
     * Only events whose targetId starts with "gg" are handled. Type 5006 carries JSON with
     * "isforbid" (1 mutes, anything else unmutes), 1001 is chat text shown as a scrolling message,
     * and 5005 plays the like banner. Other types are ignored.
     */
    public void onEventMainThread(RtmpEvent event) {
        if (event.targetId != null && event.targetId.startsWith("gg")) {
            if (event.type == 5006) {
                //禁言消息
                try {
                    JSONObject obj = new JSONObject(event.content);
                    if (obj.optInt("isforbid") == 1) {
                        isForbid = true;
                    } else {
                        isForbid = false;
                    }
                    updateForbid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event.type == 1001) {
                //收到数据
                String content = event.sendName + ":" + AppUtil.getTalkContent(event.content, 1001);
                //添加
                liveView.addDanMuMessage(content);
            } else if (event.type == 5005) {
                //赞
                showLikeAnim(event.sendName);
            }
        }
    }
}

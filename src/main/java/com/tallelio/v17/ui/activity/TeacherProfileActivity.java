/*
 * Displays a teacher's profile. A header view holds the avatar, stats and a row of tabs, and a
 * single ListView below it switches among four adapters as the tab changes. initView relies on the
 * extras and adapterArray prepared in init; it wires every listener, then fires four HTTP requests
 * whose callbacks fill the course, profile, circle and evaluation adapters and the header text.
 * Scrolling flips the title bar between transparent and opaque, and a sound icon toggles playback
 * of the teacher's voice clip. Both the start-lesson button and the send button open either the
 * login page or a chat with this teacher.
 */
package com.tallelio.v17.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.activity.CircleDetailActivity;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.activity.TalkActivity;
import com.tallelio.ui.adapter.EvaluationListAdapter;
import com.tallelio.ui.adapter.FriendCircleAdapter;
import com.tallelio.ui.adapter.TeacherProfileAdapter;
import com.tallelio.util.AppUtil;
import com.tallelio.util.BitmapBoxBlur;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;
import com.tallelio.v17.ui.adapter.CourseAdapter;
import com.tallelio.v17.ui.widget.WhatTimeCourseDialog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherProfileActivity extends BaseActivity {

    @Bind(R.id.listview)
    ListView listView;
    View evaluateView;//ly_yx
    TextView evaluateViewText;//txt_evalua_title
    View startLessonBtn;//btn_start_lesson
    TextView startLessonText;//btn_start_lesson_text
    ImageView ivAvatar;//img_avatar
    RelativeLayout image_layout;
    String avatar;
    String uid, name, voice_url, courses, language_name;
    ImageView soundImage;
    TextView type_text;

    DisplayImageOptions imageOptions;
    /**
     * Holds the four tab adapters in tab order: 0 courses, 1 profile, 2 circle posts, 3
     * evaluations. The radio listener indexes it by the checked child's position.
     */
    ArrayList<BaseAdapter> adapterArray;

    TextView tvInfo, tvVisitCount, tvClassTime;
    TextView tvStudentCount, tvPraiseRate, teachingage;
    ImageView btnWhat;
    ImageView tabLine;
    RadioGroup radioGroup;

    FriendCircleAdapter friendCircleAdapter;
    EvaluationListAdapter evaluationAdapter;
    CourseAdapter courseAdapter;
    TeacherProfileAdapter profileAdapter;
    /**
     * A single player is reused for every play of the voice clip. It is released and nulled in
     * onDestroy.
     */
    MediaPlayer mediaPlayer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_profile;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        AppUtil.umengEvent(aty, "umeng_teacher_profile_page");
        adapterArray = new ArrayList<>();
        mediaPlayer = new MediaPlayer();
        // Reads the launch extras. The uid drives every request in initView, while name and avatar
        // also go on to the chat page.
        Bundle bundle = getIntent().getExtras();
        uid = bundle.getString("uid");
        name = bundle.getString("name");
        avatar = bundle.getString("avatar");
        voice_url = bundle.getString("voice_url");
        courses = bundle.getString("courses");
        language_name = bundle.getString("language_name");

        // Every placeholder state shows the same error image. RGB_565 stores two bytes per pixel
        // instead of four. Caching in memory and on disk lets the second avatar load below be
        // served from cache.
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .showImageOnLoading(R.mipmap.load_img_error)
                .showImageOnFail(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

    @Override
    protected void initView() {
        // The title bar starts transparent, with a white title and the light back icon, so the
        // header image shows through. The scroll listener below restores this look whenever the
        // list is back at the top.
        initActionBar(name);
        titleBarView.setBackgroundColor(0x00000000);
        barTitleView.setTextColor(0xffffffff);
        barLine.setVisibility(View.GONE);
        leftImageView.setImageResource(R.mipmap.chat_trans_back2);

        courseAdapter = new CourseAdapter(aty);
        profileAdapter = new TeacherProfileAdapter(aty);
        friendCircleAdapter = new FriendCircleAdapter(aty);
        evaluationAdapter = new EvaluationListAdapter(aty);

        adapterArray.add(courseAdapter);
        adapterArray.add(profileAdapter);
        adapterArray.add(friendCircleAdapter);
        adapterArray.add(evaluationAdapter);

        // The header is added to the list as its first row, so it scrolls with the list and the
        // adapters' rows start after it.
        View headerView = LayoutInflater.from(aty).inflate(R.layout.item_teacher_header, null);
        listView.addHeaderView(headerView);

        evaluateView = headerView.findViewById(R.id.ly_yx);
        startLessonBtn = headerView.findViewById(R.id.btn_start_lesson);
        startLessonText = (TextView) headerView.findViewById(R.id.btn_start_lesson_text);
        evaluateViewText = (TextView) headerView.findViewById(R.id.txt_evalua_title);
        ivAvatar = (ImageView) headerView.findViewById(R.id.img_avatar);
        soundImage = (ImageView) headerView.findViewById(R.id.sound_image);
        image_layout = (RelativeLayout) headerView.findViewById(R.id.image_layout);
        type_text = (TextView) headerView.findViewById(R.id.type_text);
        tvInfo = (TextView) headerView.findViewById(R.id.txt_info);
        tvVisitCount = (TextView) headerView.findViewById(R.id.txt_visit_count);
        tvClassTime = (TextView) headerView.findViewById(R.id.txt_class_time);
        tvStudentCount = (TextView) headerView.findViewById(R.id.txt_student_count);
        tvPraiseRate = (TextView) headerView.findViewById(R.id.txt_praise_rate);
        teachingage = (TextView) headerView.findViewById(R.id.txt_teachingage);
        btnWhat = (ImageView) headerView.findViewById(R.id.btn_what);
        radioGroup = (RadioGroup) headerView.findViewById(R.id.RadioGroup);
        tabLine = (ImageView) headerView.findViewById(R.id.tab_line);
        // The tab indicator is one tab wide: on a 1080-pixel screen with four tabs it is 270
        // pixels.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        lp.width = (int) TDevice.getScreenWidth() / radioGroup.getChildCount();
        tabLine.setLayoutParams(lp);

        // The avatar is loaded twice: once into ivAvatar, and once as a bitmap that is box-blurred
        // and set as the header background. With no avatar both loads are skipped, and the
        // background stays as laid out.
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.getInstance().displayImage(avatar, ivAvatar, imageOptions);
            ImageLoader.getInstance().loadImage(avatar, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    Drawable imageBmp = BitmapBoxBlur.BoxBlurFilter(loadedImage);
                    image_layout.setBackgroundDrawable(imageBmp);
                }
            });
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, int totalItemCount) {

                // Any scroll past the very top makes the title bar opaque white, with a black
                // title, a visible divider and the dark back icon. At zero it reverts to the
                // transparent look. The check runs on every onScroll callback.
                if (getScrollY() > 0) {
                    titleBarView.setBackgroundColor(0xffffffff);
                    barTitleView.setTextColor(0xff000000);
                    barLine.setVisibility(View.VISIBLE);
                    leftImageView.setImageResource(R.mipmap.chat_trans_back);
                } else {
                    titleBarView.setBackgroundColor(0x00000000);
                    barTitleView.setTextColor(0xffffffff);
                    barLine.setVisibility(View.GONE);
                    leftImageView.setImageResource(R.mipmap.chat_trans_back2);
                }
            }
        });
        // The sound icon is shown only when a voice URL was passed, but its click listener is
        // attached either way.
        if (voice_url != null && !voice_url.equals("")) {
            soundImage.setVisibility(View.VISIBLE);
        }
        soundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 主要判断实时音频的时候不能播放音频
                 */
                if (AppContext.isRealAudio()) {
                    showToast("实时语音通话中，请挂断后使用");
                } else {
                    // A tap while playing stops the clip and restores the play icon. Otherwise the
                    // clip is loaded afresh on each tap.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        soundImage.setImageResource(R.mipmap.personal_broadcast);
                    } else {
                        try {
                            soundImage.setImageResource(R.mipmap.personal_stop);
                            // reset returns the player to the idle state, which setDataSource
                            // requires after an earlier stop or completion.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(voice_url);
                            // Preparation is asynchronous, so playback starts in onPrepared rather
                            // than here. On completion the icon swaps back to the play image.
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    soundImage.setImageResource(R.mipmap.personal_broadcast);
                                }
                            });
                        } catch (IOException e) {
                            // If setDataSource fails, the exception is only logged and no playback
                            // starts.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        btnWhat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WhatTimeCourseDialog dialog = WhatTimeCourseDialog.createBuilder(aty);
                dialog.show();
            }
        });

        // This listener is registered before the first tab is checked just below, so that check
        // runs it once and installs the initial adapter and indicator position.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tab index is the checked button's position among the group's children. That
                // makes it match the adapterArray order and the indicator offset.
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) group.findViewById(radioButtonId);
                int index = group.indexOfChild(rb);
                TLog.log("click===" + index);

                // Only the first tab shows the start-lesson button, and only the fourth shows the
                // evaluation summary.
                if (index == 0) {
                    startLessonBtn.setVisibility(View.VISIBLE);
                } else {
                    startLessonBtn.setVisibility(View.GONE);
                }
                if (index == 3) {
                    evaluateView.setVisibility(View.VISIBLE);
                } else {
                    evaluateView.setVisibility(View.GONE);
                }

                // Swapping the adapter replaces the rows below the header. The header stays
                // because it was added to the list, not to an adapter.
                BaseAdapter adapter = adapterArray.get(index);
                if (adapter != null) {
                    listView.setAdapter(adapter);
                    adapterArray.get(index).notifyDataSetChanged();
                }

                // Moves the indicator under the checked tab: index 2 of four on a 1080-pixel
                // screen gives 2 * 1080 / 4 = 540 pixels of left margin.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
                float screenWidth = TDevice.getScreenWidth();
                lp.leftMargin = (int) (index * screenWidth / radioGroup.getChildCount());
                tabLine.setLayoutParams(lp);
            }
        });

        ((RadioButton) radioGroup.findViewById(R.id.btn_tab1)).setChecked(true);

        // Opens course details with fields from the tapped course's JSON. optString gives an empty
        // string for any missing key. The uid, name and picture sent are the course entry's own,
        // not this page's fields.
        courseAdapter.setOnItemClickListener(new CourseAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                JSONObject json = courseAdapter.getDataSource().optJSONObject(position);
                String url = json.optString("detail_url");// 课程详情网址
                String courseNo = json.optString("course_no");// 课程编号
                String uid = json.optString("uid");// 教师id
                String name = json.optString("name");// 教师姓名
                String avatar = json.optString("profile_image_url");// 教师头像
                Intent intent = new Intent(aty, CourseDetailsActivity.class);
                intent.putExtra("course_fee", json.optString("course_fee"));
                intent.putExtra("discount_fee", json.optString("discount_fee"));
                intent.putExtra("url", url);
                intent.putExtra("courseNo", courseNo);
                intent.putExtra("uid", uid);
                intent.putExtra("name", name);
                intent.putExtra("avatar", avatar);
                intent.putExtra("shareImage", json.optString("pic_url_1"));
                intent.putExtra("shareTitle", json.optString("course_name"));
                startActivity(intent);
            }
        });


        // Opens a circle post by its topic_id, passing this page's teacher uid as user_id.
        friendCircleAdapter.setOnItemClickListener(new FriendCircleAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                JSONObject json = friendCircleAdapter.getDataSource().optJSONObject(position);
                Intent intent = new Intent(aty, CircleDetailActivity.class);
                intent.putExtra("topic_id", json.optString("topic_id"));
                intent.putExtra("user_id", uid);
                startActivity(intent);
            }
        });
        // All four requests start together, each for page 0, and may finish in any order. Each
        // success handler fills only its own adapter or header views.
        HttpApi.courseSystemList.teacherCourseList(aty, uid, 0, courseListRequest);
        HttpApi.teacher.show(aty, uid, showHandler);
        HttpApi.circle.circleSpecial(aty, uid, 0, circleListRequest);
        HttpApi.evaluation.list(aty, uid, 0, 2, evaluationListRequest);

    }

    /**
     * Fills the circle tab from the response's topic array.
     */
    private final ApiJsonResponse circleListRequest = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            JSONArray array = response.optJSONArray("topic");
            friendCircleAdapter.setDataSource(array);
        }
    };

    private final ApiJsonResponse courseListRequest = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
        }

        // This overload receives a top-level JSON array, which becomes the course list as it is.
        @Override
        public void onApiSuccess(JSONArray response) {
            courseAdapter.setDataSource(response);
            courseAdapter.notifyDataSetChanged();
        }
    };

    private final ApiJsonResponse evaluationListRequest = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            // Builds the summary line: counts 5 and 12 give '5个有内容的评价，12个系统默认评价' (5 reviews with
            // content, 12 system default reviews). A missing count reads as 0.
            int defaultCommentCount = response.optInt("default_eval_count");
            int commentCount = response.optInt("evaluated_count");
            evaluateViewText.setText(commentCount + "个有内容的评价，" + defaultCommentCount + "个系统默认评价");
            JSONArray array = response.optJSONArray("evaluations");
            evaluationAdapter.setDataSource(array);
            evaluationAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Only the profile request shows the cancelable loading dialog. onFinish hides it whatever the
     * outcome.
     */
    private final ApiJsonResponse showHandler = new ApiJsonResponse() {

        @Override
        public void onStart() {
            showWaitDialog("加载中...").setCancelable(true);
        }

        @Override
        public void onFinish() {
            hideWaitDialog();
        }

        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            onShowCallback(response);
        }
    };

    /**
     * Fills the header from the teacher's profile JSON and hands the same object to the profile
     * tab. It also installs the start-lesson click handler.
     */
    protected void onShowCallback(JSONObject json) {
        String info = "";
        // A gender of 2 yields female ('女'), and any other value, including a missing one, yields
        // male ('男'). With age 30 the line reads '女 30岁'.
        if (json.optInt("gender") == 2) {
            info = "女";
        } else {
            info = "男";
        }
        info += " " + json.optInt("age") + "岁";

        tvInfo.setText(info);
        tvVisitCount.setText(json.optString("visit_count"));
        tvClassTime.setText(json.optString("class_time"));
        tvStudentCount.setText(json.optString("student_count"));
        tvPraiseRate.setText(json.optString("praise_rate"));
        teachingage.setText(json.optString("language_name") + " 教学资历 " + json.optString("teaching_age"));
        profileAdapter.setDataSource(json);
        int ist = json.optInt("is_translate");
        // A user_type of 1 shows teacher, adding translator when is_translate is non-zero. A
        // user_type of 2 shows translator. Any other type leaves the label as laid out.
        if (json.optInt("user_type") == 1) {
            ist = json.optInt("is_translate");
            if (ist == 0) {
                type_text.setText("教师");
            } else if (ist != 0) {
                type_text.setText("教师  翻译者");
            }
        } else if (json.optInt("user_type") == 2) {
            type_text.setText("翻译者");
        }


        int price = json.optInt("price_hour");
        // A price of zero or below, or a missing one, shows free ('免费'). A price of 80 shows
        // '计时课(￥80/1小时)', an hourly lesson at 80 per hour.
        if (price <= 0) {
            startLessonText.setText("免费");
        } else {
            startLessonText.setText("计时课(￥" + price + "/1小时)");
        }

        // The start-lesson listener is attached only once the profile loads, so taps before then
        // do nothing. It follows the same login-or-chat flow as doSend.
        startLessonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.umengEvent(aty, "umeng_teacher_profile_sendMsg");
                if (!AppContext.isLogin()) {
                    Intent intent = new Intent(aty, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(aty, TalkActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uid);
                    bundle.putString("name", name);
                    bundle.putString("avatar", avatar);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Estimates the list's scroll distance as if every row were as tall as the first visible one.
     * First visible position 3, row height 200 and top -50 give 50 + 3 * 200 = 650. The result is
     * 0 when the list has no children.
     */
    public int getScrollY() {
        int i = 0;
        View c = listView.getChildAt(0); //this is the first visible row
        if (c != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int top = c.getTop();
            i = -top + firstVisiblePosition * c.getHeight();
        }
        return i;
    }

    @Override
    protected void onDestroy() {
        // Frees the player's native resources before the activity goes away. Nulling the field
        // keeps the release from running twice.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Bound to btn_send by the view binder. A logged-out user is sent to login and this page stays
     * open. Otherwise the chat opens with this teacher's uid, name and avatar, and this page
     * finishes.
     */
    @OnClick({R.id.btn_send})
    public void doSend() {
        // talk
        AppUtil.umengEvent(aty, "umeng_teacher_profile_sendMsg");
        if (!AppContext.isLogin()) {
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(aty, TalkActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("name", name);
            bundle.putString("avatar", avatar);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

}

/*
 * Shows a teacher's profile: a header built from the intent's extras and a teacher detail request,
 * a row of tabs that swaps the list view among four adapters, and a header block for up to two
 * live sessions. init reads the extras and the image options. initView then builds the header,
 * wires the listeners, checks the first tab and sends five HTTP requests, whose callbacks fill the
 * adapters and header views as they arrive. The checked tab's index is also the index into
 * adapterArray, so the adapters must be added in tab order. The activity's MediaPlayer plays the
 * teacher's voice clip and is released in onDestroy.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.adapter.CourseAdapter;
import com.tallelio.ui.adapter.EvaluationListAdapter;
import com.tallelio.ui.adapter.FriendCircleAdapter;
import com.tallelio.ui.adapter.TeacherProfileAdapter;
import com.tallelio.ui.circle.CircleDetailActivity;
import com.tallelio.ui.widget.WhatTimeCourseDialog;
import com.tallelio.util.AppUtil;
import com.tallelio.util.BitmapBoxBlur;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherProfileActivity extends BaseActivity implements View.OnClickListener {


    @Bind(R.id.listview)
    ListView listView;
    @Bind(R.id.btn_what)
    ImageView btnWhat;
    @Bind(R.id.btn_start_lesson)
    View startLessonBtn;
    @Bind(R.id.btn_start_lesson_text)
    TextView startLessonText;

    /**
     * initView creates these four adapters and adds them to adapterArray in this order: profile at
     * 0, course at 1, circle at 2, evaluation at 3.
     */
    TeacherProfileAdapter profileAdapter;
    CourseAdapter courseAdapter;
    FriendCircleAdapter friendCircleAdapter;
    EvaluationListAdapter evaluationAdapter;
    String uid;
    String name;
    String avatar;
    String courses;
    String language_name;
    String voice_url;
    /**
     * Indexed by the checked radio button's position among the radio group's children.
     */
    ArrayList<BaseAdapter> adapterArray;
    View evaluateView;
    ImageView genderImage;
    ImageView nationImage;
    TextView evaluateViewText;
    /**
     * Rebuilt by onShowCallback from the response's course names and shown after language_name.
     */
    StringBuffer stringBuffer;
    ImageView soundImage;
    TextView type_text;

    TextView teachingage, tvInfo;
    TextView tvVisitCount, tvClassTime, tvStudentCount,tvPraiseRate;
    RadioGroup radioGroup;
    LinearLayout liveLayout, cuttingLine;
    LinearLayout layoutOne, layoutTwo;
    ImageView image1, image2;
    TextView title1, title2;
    TextView state1, state2;
    TextView count1, count2;
    RelativeLayout moreLayout;

    ImageView tabLine;
    /**
     * Hands the response's topic array to the circle tab's adapter; on failure it only shows the
     * message.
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

    /**
     * Loads the course array into the course tab's adapter and refreshes it.
     */
    private final ApiJsonResponse courseListRequest = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            TLog.log("课程的信息" + response.toString());
            courseAdapter.setDataSource(response);
            courseAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Number of entries in the last live list response; read when the second tab is checked to
     * decide how many live slots show.
     */
    int liveCount;

    /**
     * Holds the last live list response; onClick opens its first or second element.
     */
    private JSONArray jsonArray = new JSONArray();
    private final ApiJsonResponse liveListRequest = new ApiJsonResponse() {

        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
        }

        // Only elements 0 and 1 fill the two header slots; later elements count toward liveCount
        // but are not shown.
        @Override
        public void onApiSuccess(JSONArray response) {
            TLog.log("直播的信息" + response.toString());
            jsonArray = response;
            liveCount = response.length();

            String visit_count, state, startTime, pic_url_1, course_name;
            for (int i = 0; i < response.length(); i++) {
                JSONObject jsonObject = response.optJSONObject(i);
                visit_count = jsonObject.optString("visit_count");
                state = jsonObject.optString("live_state");
                startTime = jsonObject.optString("live_start_time");
                pic_url_1 = jsonObject.optString("pic_url_1");
                course_name = jsonObject.optString("course_name");
                if (i == 0) {
                    title1.setText(course_name);
                    ImageLoader.getInstance().displayImage(pic_url_1, image1);
                    setTextContent(state1, count1, visit_count, state, startTime);
                }
                if (i == 1) {
                    title2.setText(course_name);
                    ImageLoader.getInstance().displayImage(pic_url_1, image2);
                    setTextContent(state2, count2, visit_count, state, startTime);
                }
            }

        }
    };
    private final ApiJsonResponse evaluationListRequest = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            // The header summary is built from the two counts, so 5 and 3 give
            // "5个有内容的评价，3个系统默认评价"; the evaluations array then goes to the evaluation tab's
            // adapter.
            int defaultCommentCount = response.optInt("default_eval_count");
            int commentCount = response.optInt("evaluated_count");
            evaluateViewText.setText(commentCount + "个有内容的评价，" + defaultCommentCount + "个系统默认评价");
            JSONArray array = response.optJSONArray("evaluations");
            evaluationAdapter.setDataSource(array);
            evaluationAdapter.notifyDataSetChanged();
        }
    };
    DisplayImageOptions imageOptions;


    RelativeLayout image_layout;
    ImageView ivAvatar;
    TextView kecheng;

    @Override

    protected int getLayoutId() {
        return R.layout.activity_teacher_profile;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Runs before initView and reads the teacher extras that initView and the later callbacks
        // use.
        super.init(savedInstanceState);
        AppUtil.umengEvent(aty,"umeng_teacher_profile_page");
        adapterArray = new ArrayList<>();
        // Created once here and released in onDestroy; the sound button resets it before each
        // clip.
        mediaPlayer = new MediaPlayer();
        Bundle bundle = getIntent().getExtras();
        uid = bundle.getString("uid");
        name = bundle.getString("name");
        avatar = bundle.getString("avatar");
        voice_url = bundle.getString("voice_url");
        courses = bundle.getString("courses");
        language_name = bundle.getString("language_name");
        // One error image serves as the stub, empty-URI, loading and failure placeholder; RGB_565
        // stores two bytes per pixel.
        imageOptions = new DisplayImageOptions.Builder().showStubImage(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .showImageOnLoading(R.mipmap.load_img_error)
                .showImageOnFail(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true).build();


    }


    @Override
    protected void initView() {

        // The title bar starts transparent, with a white title and back icon, matching the scroll
        // listener's state for offset zero.
        initActionBar(name);
        titleBarView.setBackgroundColor(Color.TRANSPARENT);
        barTitleView.setTextColor(Color.WHITE);
        leftImageView.setImageResource(R.mipmap.nav_back_white);

        courseAdapter = new CourseAdapter(aty);
        profileAdapter = new TeacherProfileAdapter(aty);
        friendCircleAdapter = new FriendCircleAdapter(aty);
        evaluationAdapter = new EvaluationListAdapter(aty);

        adapterArray.add(profileAdapter);
        adapterArray.add(courseAdapter);
        adapterArray.add(friendCircleAdapter);
        adapterArray.add(evaluationAdapter);
        // The detail views live in this header, so they are looked up on headerView rather than on
        // the activity.
        View headerView = LayoutInflater.from(aty).inflate(R.layout.item_teacher_header, null);
        listView.addHeaderView(headerView);
        image1 = (ImageView) headerView.findViewById(R.id.iamge1);
        image2 = (ImageView) headerView.findViewById(R.id.image2);
        count1 = (TextView) headerView.findViewById(R.id.count1);
        count2 = (TextView) headerView.findViewById(R.id.count2);
        state1 = (TextView) headerView.findViewById(R.id.state1);
        state2 = (TextView) headerView.findViewById(R.id.state2);
        title1 = (TextView) headerView.findViewById(R.id.titl1);
        title2 = (TextView) headerView.findViewById(R.id.title2);

        layoutOne = (LinearLayout) headerView.findViewById(R.id.layout_one);
        layoutTwo = (LinearLayout) headerView.findViewById(R.id.layout_two);
        moreLayout = (RelativeLayout) headerView.findViewById(R.id.more_layout);
        layoutOne.setOnClickListener(this);
        layoutTwo.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        evaluateView = headerView.findViewById(R.id.ly_yx);
        genderImage = (ImageView) headerView.findViewById(R.id.gender_image);
        nationImage = (ImageView) headerView.findViewById(R.id.nation_image);
        evaluateViewText = (TextView) headerView.findViewById(R.id.txt_evalua_title);
        ivAvatar = (ImageView) headerView.findViewById(R.id.img_avatar);
        soundImage = (ImageView) headerView.findViewById(R.id.sound_image);
        image_layout = (RelativeLayout) headerView.findViewById(R.id.image_layout);
        type_text = (TextView) headerView.findViewById(R.id.type_text);
        liveLayout = (LinearLayout) headerView.findViewById(R.id.live_layout);
        kecheng = (TextView) headerView.findViewById(R.id.kecheng);
        cuttingLine = (LinearLayout) headerView.findViewById(R.id.cutting_line);
        tvInfo = (TextView) headerView.findViewById(R.id.txt_info);
        tvVisitCount = (TextView) headerView.findViewById(R.id.txt_visit_count);
        tvClassTime = (TextView) headerView.findViewById(R.id.txt_class_time);
        tvStudentCount = (TextView) headerView.findViewById(R.id.txt_student_count);
        tvPraiseRate = (TextView) headerView.findViewById(R.id.txt_praise_rate);
        teachingage = (TextView) headerView.findViewById(R.id.txt_teachingage);
        radioGroup = (RadioGroup) headerView.findViewById(R.id.RadioGroup);

        tabLine = (ImageView) headerView.findViewById(R.id.tab_line);

        ViewGroup.LayoutParams params = tabLine.getLayoutParams();

        // The underline gets an equal share of the screen width per tab, so a 1080-pixel screen
        // with four buttons gives 270 pixels.
        params.width = (int) TDevice.getScreenWidth() / radioGroup.getChildCount();
        tabLine.setLayoutParams(params);


        // The avatar is loaded twice: once into the avatar view, and once as a bitmap that is
        // box-blurred into the header's background.
        if (!TextUtils.isEmpty(avatar)) {

            ImageLoader.getInstance().displayImage(avatar, ivAvatar, imageOptions);
            //设置背景图片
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // getScrollY is 0 only while the first row sits at the top; any scroll past that
                // turns the bar white with a black title and dark back icon.
                int h = getScrollY();
                if (h > 0) {
                    titleBarView.setBackgroundColor(Color.WHITE);

                    barTitleView.setTextColor(Color.BLACK);

                    leftImageView.setImageResource(R.mipmap.navbar_back_icon);

                } else {
                    titleBarView.setBackgroundColor(Color.TRANSPARENT);

                    barTitleView.setTextColor(Color.WHITE);

                    leftImageView.setImageResource(R.mipmap.nav_back_white);

                }

            }
        });

        // The sound button is made visible only when the intent supplied a non-empty voice URL.
        if (voice_url != null) {
            if (!voice_url.equals("")) {
                soundImage.setVisibility(View.VISIBLE);
            }

        }



        soundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is refused while AppContext reports a real-time audio call.
                if (AppContext.isRealAudio()) {
                    showToast("实时语音通话中，请挂断后使用");
                    return;
                }
                // A tap while the clip plays stops it and restores the play icon. Otherwise the
                // player is reset so a new data source can be set, then prepared asynchronously.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    soundImage.setImageResource(R.mipmap.personal_broadcast);

                } else {
                    try {
                        soundImage.setImageResource(R.mipmap.personal_stop);
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(voice_url);
                        mediaPlayer.prepareAsync();
                        // Playback starts only once preparation finishes, and completion restores
                        // the play icon.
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
                        e.printStackTrace();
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



        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The checked button's position in the group decides both which header sections
                // show and which adapter the list gets.
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) group.findViewById(radioButtonId);
                int index = group.indexOfChild(rb);

                TLog.log("click===" + index);

                // The evaluation summary appears only on the fourth tab.
                if (index == 3) {
                    evaluateView.setVisibility(View.VISIBLE);
                } else {
                    evaluateView.setVisibility(View.GONE);
                }

                // On the second tab the live block follows liveCount. With none, it and the
                // divider are hidden. With one, only the first slot shows and the second is
                // INVISIBLE, so it still takes space. With two or more, both slots show.
                if (index == 1) {
                    kecheng.setVisibility(View.VISIBLE);
                    if (liveCount == 0) {
                        cuttingLine.setVisibility(View.GONE);
                        liveLayout.setVisibility(View.GONE);
                    } else if (liveCount == 1) {
                        liveLayout.setVisibility(View.VISIBLE);
                        layoutOne.setVisibility(View.VISIBLE);
                        layoutTwo.setVisibility(View.INVISIBLE);
                        cuttingLine.setVisibility(View.VISIBLE);
                    } else {
                        liveLayout.setVisibility(View.VISIBLE);
                        layoutOne.setVisibility(View.VISIBLE);
                        layoutTwo.setVisibility(View.VISIBLE);
                        cuttingLine.setVisibility(View.VISIBLE);
                    }
                } else {
                    cuttingLine.setVisibility(View.GONE);
                    liveLayout.setVisibility(View.GONE);
                    kecheng.setVisibility(View.GONE);
                }


                // Swapping the adapter replaces the list rows below the shared header.
                BaseAdapter adapter = adapterArray.get(index);
                if (adapter != null) {
                    listView.setAdapter(adapter);
                    adapterArray.get(index).notifyDataSetChanged();
                }
                AnimatorSet set = new AnimatorSet();


                // The underline slides over 100 ms to index times the slot width, so index 2 with
                // 270-pixel slots ends at x=540.
                int x = (int) TDevice.getScreenWidth() / radioGroup.getChildCount();
                set.play(ObjectAnimator.ofFloat(tabLine, "x", tabLine.getX(), x * index));
                set.setDuration(100).start();
            }
        };

        // The listener is registered before the first tab is checked, so checking it runs the
        // listener and installs the first adapter at startup.
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);

        RadioButton button = (RadioButton) radioGroup.findViewById(R.id.btn_tab1);
        button.setChecked(true);


        courseAdapter.setOnItemClickListener(new CourseAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Reads the tapped course from the adapter's data and copies its fields into
                // extras for CourseDetailsActivity. introduce is sent under both "introduce" and
                // "courseIntroduce", and pic_url_1 under both "shareImage" and "pic_url_1".
                JSONObject json = courseAdapter.getDataSource().optJSONObject(position);
                String url = json.optString("detail_url");
                String courseNo = json.optString("course_no");
                // These locals shadow the activity's uid, name and avatar fields, so the extras
                // carry the course's own values.
                String uid = json.optString("uid");
                String name = json.optString("name");
                String avatar = json.optString("profile_image_url");
                Intent intent = new Intent(aty, CourseDetailsActivity.class);

                intent.putExtra("introduce", json.optString("introduce"));
                intent.putExtra("is_discount", json.optString("is_discount"));
                intent.putExtra("course_fee", json.optString("course_fee"));
                intent.putExtra("discount_fee", json.optString("discount_fee"));

                intent.putExtra("url", url);
                intent.putExtra("courseNo", courseNo);
                intent.putExtra("uid", uid);
                intent.putExtra("name", name);
                intent.putExtra("avatar", avatar);
                intent.putExtra("shareImage", json.optString("pic_url_1"));
                intent.putExtra("shareTitle", json.optString("course_name"));


                // 课程的信息
                intent.putExtra("lessonTime", json.optString("lesson_time"));


                intent.putExtra("enrollmentCount", json.optString("enrollment_count"));
                intent.putExtra("courseIntroduce", json.optString("introduce"));
                intent.putExtra("pic_url_1", json.optString("pic_url_1"));
                intent.putExtra("pic_url_2", json.optString("pic_url_2"));
                intent.putExtra("pic_url_3", json.optString("pic_url_3"));

                startActivity(intent);


            }
        });

        friendCircleAdapter.setOnItemClickListener(new FriendCircleAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The whole circle item goes to CircleDetailActivity as JSON text under "data".
                JSONObject data = friendCircleAdapter.getDataSource().optJSONObject(position);
                Intent intent = new Intent(aty, CircleDetailActivity.class);
                intent.putExtra("data", data.toString());
                startActivity(intent);

            }
        });



        // These are sent last, after every adapter and listener exists; each callback fills its
        // own adapter or header views whenever its response arrives, in any order.
        HttpApi.courseSystemList.teacherCourseList(aty, uid, 0, courseListRequest);
        HttpApi.courseSystemList.teacherCourseList(aty, uid, "2", AppContext.getUid(), 0, liveListRequest);
        // showHandler shows a cancelable wait dialog while the teacher detail request runs.
        HttpApi.teacher.show(aty, uid, showHandler);
        HttpApi.circle.circleSpecial(aty, uid, 0, circleListRequest);
        HttpApi.evaluation.list(aty, uid, 0, 2, evaluationListRequest);
    }

    MediaPlayer mediaPlayer;

    @Override
    protected void onPause() {
        // Only the profile adapter's player is stopped on pause; the voice clip player is left as
        // it is until onDestroy.
        super.onPause();
        profileAdapter.stopPlayer();
    }


    /**
     * Fills one live slot. A visit count of "0" hides the count view, and any other value shows
     * it, for example "12人". State 1 shows a slice of the start time plus "开播", 2 shows "直播中" and
     * 3 shows "回放", each with its own background. Any other state sets empty text and leaves the
     * background unchanged.
     */
    public void setTextContent(TextView stateView, TextView countView, String visitCount, String state, String startTime) {
        if (visitCount.equals("0")) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
            countView.setText(visitCount + "人");
        }

        String steateText = "";
        if (state.equals("1")) {
            // Keeps characters 5 through 15 of startTime, an 11-character slice, so startTime
            // needs at least 16 characters.
            steateText = startTime.substring(5, 16) + " 开播";
            stateView.setBackgroundResource(R.drawable.box_style8);
        } else if (state.equals("2")) {
            steateText = "直播中";
            stateView.setBackgroundResource(R.drawable.box_style7);
        } else if (state.equals("3")) {
            steateText = "回放";
            stateView.setBackgroundResource(R.drawable.box_style9);
        }
        stateView.setText(steateText);
    }

    /**
     * Handles the teacher detail request: a wait dialog from start to finish, a toast on failure,
     * and onShowCallback on success.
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
            TLog.log("教师资料" + response.toString());
            onShowCallback(response);
        }
    };

    /**
     * Fills the header from the teacher detail response and sets the start-lesson button's label
     * and action. The local courses array shadows the courses field taken from the intent.
     */
    protected void onShowCallback(JSONObject json) {
        // 课程
        stringBuffer = new StringBuffer();
        JSONArray courses = json.optJSONArray("courses");
        for (int i = 0; i < courses.length(); i++) {
            JSONObject temp = courses.optJSONObject(i);
            String name = temp.optString("name");
            // Each name is prefixed by a space, so names A and B give " A B", which is appended
            // directly after language_name below.
            stringBuffer.append(" " + name);
        }

        int info = json.optInt("gender");
        String national_flag_url = json.optString("national_flag_url");

        // Gender 1 picks the male icon; any other value, including a missing gender read as 0,
        // picks the female icon.
        if (info == 1) {
            genderImage.setImageResource(R.mipmap.abouteacher_icon_ma);
        } else {
            genderImage.setImageResource(R.mipmap.teacher_profile_female);
        }

        ImageLoader.getInstance().displayImage(national_flag_url, nationImage);
        tvInfo.setText(" 教学资历 " + json.optString("teaching_age"));
        tvVisitCount.setText(json.optString("visit_count"));
        tvClassTime.setText(json.optString("class_time"));
        tvStudentCount.setText(json.optString("student_count"));
        tvPraiseRate.setText(json.optString("praise_rate"));

        teachingage.setText(json.optString("language_name") + stringBuffer.toString());

        profileAdapter.setDataSource(json);


        json.optInt("is_translate");

        // user_type 1 gives "教师", with "翻译者" added when is_translate is nonzero. user_type 2 gives
        // "翻译者". Any other type leaves the label unchanged.
        if (json.optInt("user_type") == 1) {
            int ist = json.optInt("is_translate");
            if (ist == 0) {
                type_text.setText("教师");
            } else {
                type_text.setText("教师  翻译者");
            }
        } else if (json.optInt("user_type") == 2) {
            type_text.setText("翻译者");
        }


        // A missing or non-positive price_hour shows "免费"; a price of 80 shows "计时课(￥80/1小时)".
        int price = json.optInt("price_hour");
        if (price <= 0) {
            startLessonText.setText("免费");
        } else {
            startLessonText.setText("计时课(￥" + price + "/1小时)");
        }

        // Same flow as doSend. Without a login it opens LoginActivity and stays here. With a login
        // it opens TalkActivity with the uid, name and avatar fields from the intent, then
        // finishes this activity.
        startLessonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.umengEvent(aty, "umeng_teacher_profile_sendMsg");
                if (!AppContext.isLogin()) {
                    Intent intent = new Intent(aty, LoginActivity.class);
                    startActivity(intent);
                    return;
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
     * Estimates the scroll offset from the first visible child, treating each row above it as that
     * child's height. Position 0 with top -30 gives 30; position 2 with top -10 and height 100
     * gives 210. With no child it returns 0.
     */
    public int getScrollY() {
        int h = 0;
        View c = listView.getChildAt(0);
        if (c != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int top = c.getTop();

            h = -top + firstVisiblePosition
                    * c.getHeight();
        }
        return h;
    }


    @Override
    protected void onDestroy() {
        // The player is released and nulled before super.onDestroy so its native resources are
        // freed with the activity.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroy();
    }

    /**
     * Bound to btn_send by the generated view binder rather than by initView.
     */
    @OnClick(R.id.btn_send)
    public void doSend() {
        AppUtil.umengEvent(aty, "umeng_teacher_profile_sendMsg");
        if (!AppContext.isLogin()) {
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);
            return;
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

    @Override
    public void onClick(View v) {
        // Handles the header's two live slots and the "more" link. The slots open the first or
        // second element of the last live list response, and the link opens the teacher's full
        // live list.
        switch (v.getId()) {

            case R.id.layout_one:

                setJsonContent(jsonArray.optJSONObject(0));

                break;

            case R.id.layout_two:

                setJsonContent(jsonArray.optJSONObject(1));

                break;

            case R.id.more_layout:
                Intent intent = new Intent(TeacherProfileActivity.this, TeacherLiveListActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);

                break;

            default:
                break;
        }
    }


    public void setJsonContent(JSONObject json) {
        Intent intent;
        // enrollment_state 1 opens LivePlayerActivity and any other value opens
        // LiveDetailActivity; both receive the same extras.
        if (json.optInt("enrollment_state") == 1) {
            intent = new Intent(aty, LivePlayerActivity.class);
        } else {
            intent = new Intent(aty, LiveDetailActivity.class);
        }

        intent.putExtra("uid", json.optString("uid"));
        intent.putExtra("name", json.optString("name"));
        intent.putExtra("avatar", json.optString("profile_image_url"));
        intent.putExtra("url", json.optString("detail_url"));
        intent.putExtra("share_url", json.optString("share_url"));
        intent.putExtra("enrollment_state", json.optString("enrollment_state"));
        intent.putExtra("course_no", json.optString("course_no"));
        // Fees are sent as floats, 0 when the value is absent or not numeric.
        intent.putExtra("course_fee", (float) json.optDouble("course_fee", 0));
        intent.putExtra("discount_fee", (float) json.optDouble("discount_fee", 0));
        intent.putExtra("shareImage", json.optString("pic_url_1"));
        intent.putExtra("course_name", json.optString("course_name"));

        intent.putExtra("roomId", json.optString("room_id"));


        intent.putExtra("live_start_time", json.optString("live_start_time"));
        intent.putExtra("live_end_time", json.optString("live_end_time"));
        intent.putExtra("live_state", json.optString("live_state"));  //1.直播未开始，2，直播中，3.直播结束
        intent.putExtra("rtmp_ds_url", json.optString("rtmp_ds_url"));
        // Playback URLs are sent as the array's JSON text, or as an empty string when the array is
        // empty.
        JSONArray jsonArray = json.optJSONArray("playback_urls");
        String url = "";
        if (jsonArray.length() > 0) {
            url = jsonArray.toString();
        }

        intent.putExtra("playback_url", url);

        startActivity(intent);

    }

}

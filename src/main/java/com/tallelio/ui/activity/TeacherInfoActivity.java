/*
 * Shows one teacher's profile from values passed in the starting Intent, then fills the screen
 * from two server requests. init copies the extras into fields, and initView reads them while
 * building the list header, the tabs, the voice-clip player and the avatar images. initView then
 * sends the profile and evaluation requests, whose handlers write into the header views and the
 * two adapters. The tabs switch which adapter the list shows, and the title bar changes colour
 * once the list has scrolled. One MediaPlayer serves the whole screen; onPause stops it and
 * onDestroy releases it.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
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
import com.tallelio.ui.adapter.EvaluationListAdapter;
import com.tallelio.ui.adapter.TeacherProfileAdapter;
import com.tallelio.util.AppUtil;
import com.tallelio.util.BitmapBoxBlur;
import com.tallelio.util.TDevice;
import com.wefika.flowlayout.FlowLayout;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

public class TeacherInfoActivity extends BaseActivity {
    /**
     * Hosts the header view plus whichever of the two adapters the tabs select.
     */
    @Bind(R.id.listview)
    ListView listView;
    @Bind(R.id.btn_pirce)
    TextView btnPirce;
    /**
     * These header views are looked up in initView before the requests are sent, so the response
     * handlers can write to them.
     */
    TextView tvInfo;
    TextView tvVisitCount;
    TextView tvClassTime;
    TextView tvStudentCount;
    TextView tvPraiseRate;
    TextView teachingage;
    TextView type_text;

    /**
     * Both adapters are created once in initView. The radio group only changes which one listView
     * shows, so data set on the hidden adapter is kept until its tab is picked again.
     */
    TeacherProfileAdapter infoAdapter;
    EvaluationListAdapter evaluationAdapter;

    ImageView ivAvatar;

    ImageView soundImage;

    RadioButton tab_info;
    RadioButton tab_evalua;

    FlowLayout evaluaTags;

    /**
     * Copied from the Intent extras in init. uid keys both requests and the chat screen, and
     * voice_url and avatar drive the audio button and the images.
     */
    String uid;
    String name;
    String avatar;
    String voice_url;
    String courses;
    String language_name;


    RelativeLayout image_layout;

    /**
     * Each tap resets and re-prepares this player; onPause stops it, and onDestroy releases it and
     * sets the field to null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Handles the profile request. It shows a cancelable wait dialog while the request runs, hides
     * it on finish, toasts the server message on failure, and passes the JSON to onShowCallback on
     * success.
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
        public void onApiFailure(int errorNo, String strMsg) {
            showToast(strMsg);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            onShowCallback(response);
        }
    };

    /**
     * Handles the evaluation request. It puts the count on the evaluation tab, adds one tag view
     * per entry in "tags" to the flow layout, and gives the "evaluations" array to
     * evaluationAdapter.
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int errorNo, String strMsg) {
            showToast(strMsg);
        }

        @Override
        public void onApiSuccess(JSONObject response) {

            int total_count = response.optInt("evaluated_count");
            // A count of 0, or a missing key (optInt returns 0), leaves the tab with its layout
            // label. A count of 12 gives 评价(12).
            if (total_count > 0) {
                tab_evalua.setText("评价(" + total_count + ")");
            }

            // Every tag view shares this one LayoutParams, whose 7dp right and bottom margins
            // space the tags in the flow.
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, (int) TDevice.dpToPixel(7), (int) TDevice.dpToPixel(7));
            JSONArray labelArray = response.optJSONArray("tags");
            // If the response has no "tags" key, optJSONArray returns null and no tags are added.
            for (int i=0;labelArray != null && i<labelArray.length();i++){
                JSONObject labelOb = labelArray.optJSONObject(i);
                int labelCount = labelOb.optInt("count");
                TextView txtTag = (TextView) LayoutInflater.from(aty).inflate(R.layout.txt_tag3, null);
                // A tag with name X and count 3 reads X(3); a zero or missing count shows only the
                // name.
                if (labelCount>0){
                    txtTag.setText(labelOb.optString("name")+"("+labelCount+")");
                }else{
                    txtTag.setText(labelOb.optString("name"));
                }
                txtTag.setLayoutParams(lp);
                evaluaTags.addView(txtTag);
            }


            JSONArray array = response.optJSONArray("evaluations");
            evaluationAdapter.setDataSource(array);
            // This redraws listView only while evaluationAdapter is the adapter it shows;
            // otherwise the data appears when the tab is picked.
            evaluationAdapter.notifyDataSetChanged();
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mediaPlayer = new MediaPlayer();
        Bundle bundle = getIntent().getExtras();
        uid = bundle.getString("uid");
        name = bundle.getString("name");
        avatar = bundle.getString("avatar");
        voice_url = bundle.getString("voice_url");
        courses = bundle.getString("courses");
        language_name = bundle.getString("language_name");

        AppUtil.umengEvent(aty, "umeng_teacher_profile_page");
    }

    /**
     * Fills the header from the profile JSON. A gender of 2 shows 女 and any other value shows 男,
     * followed by the age: gender 2 and age 30 give "女 30岁".
     */
    protected void onShowCallback(JSONObject response) {
        String info;
        if (response.optInt("gender") == 2) {
            info = "女";
        } else {
            info = "男";
        }

        info += " " + response.optInt("age") + "岁";
        tvInfo.setText(info);


        // The counts are read with optString, so the server's text is shown unchanged and a
        // missing key leaves the view blank.
        tvVisitCount.setText(response.optString("visit_count"));
        tvClassTime.setText(response.optString("class_time"));
        tvStudentCount.setText(response.optString("student_count"));
        tvPraiseRate.setText(response.optString("praise_rate"));
        teachingage.setText(response.optString("language_name")+" 教学资历 "+response.optString("teaching_age"));

        // The whole profile object becomes the data for the profile tab.
        infoAdapter.setDataSource(response);

        response.optInt("is_translate");
        // user_type 1 shows 教师, with 翻译者 added when is_translate is non-zero. user_type 2 shows
        // only 翻译者. Any other value leaves type_text as it was.
        if (response.optInt("user_type") == 1) {
            int ist = response.optInt("is_translate");
            if (ist == 0) {
                type_text.setText("教师");
            } else {
                type_text.setText("教师  翻译者");
            }
        } else if (response.optInt("user_type") == 2) {
            type_text.setText("翻译者");
        }

        // The hourly price is shown exactly as the server sends it, after a ￥ sign.
        btnPirce.setText("￥" + response.optString("price_hour"));


    }

    /**
     * The order matters: the header and adapters are set up first, then the header views,
     * listeners and images, and the two requests last, after every view their handlers touch has
     * been looked up.
     */
    @Override
    protected void initView() {

        initActionBar(name);

        // The bar starts transparent, with a white title and back icon over the header image; the
        // scroll listener below switches between the two looks.
        titleBarView.setBackgroundColor(0);
        barTitleView.setTextColor(Color.WHITE);
        leftImageView.setImageResource(R.mipmap.nav_back_white);

        infoAdapter = new TeacherProfileAdapter(aty);
        evaluationAdapter = new EvaluationListAdapter(aty);

        View headView = LayoutInflater.from(aty).inflate(R.layout.item_teacher_header, null);
        // The header is added before setAdapter, and it stays above both adapters when the tabs
        // swap them.
        listView.addHeaderView(headView);
        listView.setAdapter(infoAdapter);
        infoAdapter.notifyDataSetChanged();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Runs on every scroll callback. Any offset above 0 gives a white bar with a black
                // title and dark back icon; back at the top, the transparent look returns.
                if (getScrollY() > 0) {
                    titleBarView.setBackgroundColor(Color.WHITE);
                    barTitleView.setTextColor(Color.BLACK);
                    leftImageView.setImageResource(R.mipmap.navbar_back_icon);
                } else {
                    titleBarView.setBackgroundColor(0);
                    barTitleView.setTextColor(Color.WHITE);
                    leftImageView.setImageResource(R.mipmap.nav_back_white);

                }

            }
        });

        headView.findViewById(R.id.ly_yx);


        ivAvatar = (ImageView) headView.findViewById(R.id.img_avatar);

        soundImage = (ImageView) headView.findViewById(R.id.sound_image);
        image_layout = (RelativeLayout) headView.findViewById(R.id.image_layout);

        type_text = (TextView) headView.findViewById(R.id.type_text);
        tab_evalua = (RadioButton) headView.findViewById(R.id.tab_evalua);
        // The tabs swap the list between the evaluations (评价) and the profile rows.
        ((RadioGroup) headView.findViewById(R.id.RadioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking the evaluation tab shows evaluationAdapter; any other checked id shows
                // infoAdapter.
                listView.setAdapter(checkedId == R.id.tab_evalua ? evaluationAdapter : infoAdapter);
            }
        });
        evaluaTags = (FlowLayout) headView.findViewById(R.id.evalua_tags);
        // The play button is made visible only when a non-empty voice URL was passed; otherwise it
        // keeps the visibility set in the header layout.
        if(null != voice_url && !voice_url.equals("")){
            soundImage.setVisibility(View.VISIBLE);
        }

        soundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is refused while AppContext reports a live audio call.
                if(AppContext.isRealAudio()){
                    showToast("实时语音通话中，请挂断后使用");
                    return;
                }
                // A tap during playback stops it and restores the play icon. Otherwise the player
                // is reset, pointed at voice_url and prepared asynchronously; onPrepared starts
                // it, and onCompletion restores the icon.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    soundImage.setImageResource(R.mipmap.personal_broadcast);
                    return;
                } else {
                    try {
                        soundImage.setImageResource(R.mipmap.personal_stop);
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(voice_url);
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
                        e.printStackTrace();
                    }
                }

            }
        });



        // Options for the background load: every placeholder is load_img_error, images are cached
        // in memory and on disk and decoded as RGB_565, and the target is reset before loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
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

        // The avatar URL is used twice: KJBitmap shows it in ivAvatar, and ImageLoader loads it
        // again below to build the blurred header background.
        KJBitmap kjb = new KJBitmap();
        kjb.display(ivAvatar, avatar);

        // The background is requested only for a non-empty avatar URL.
        if (avatar != null && !avatar.equals("")) {

            ImageLoader.getInstance().loadImage(avatar, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // BoxBlurFilter turns the loaded bitmap into a blurred Drawable, which becomes
                    // image_layout's background.
                    Drawable Bitmap = BitmapBoxBlur.BoxBlurFilter(loadedImage);

                    image_layout.setBackgroundDrawable(Bitmap);
                }
            });
        }

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  =new Intent(aty,ImageBowerActivity.class);
                // The viewer receives a one-element URL array under the key "url".
                String url[] = {avatar};
                intent.putExtra("url",url);
                startActivity(intent);
            }
        });

        tvInfo = (TextView) headView.findViewById(R.id.txt_info);
        tvVisitCount = (TextView) headView.findViewById(R.id.txt_visit_count);
        tvClassTime = (TextView) headView.findViewById(R.id.txt_class_time);
        tvStudentCount = (TextView) headView.findViewById(R.id.txt_student_count);
        tvPraiseRate = (TextView) headView.findViewById(R.id.txt_praise_rate);
        teachingage = (TextView) headView.findViewById(R.id.txt_teachingage);

        // The two handlers write to different views, so their responses can arrive in either
        // order.
        HttpApi.teacher.show(aty, uid, showHandler);

        HttpApi.evaluation.list(aty, uid, 0, 2, listHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the screen is left, and the play icon is restored.
        mediaPlayer.stop();
        soundImage.setImageResource(R.mipmap.personal_broadcast);
    }

    @OnClick(R.id.btn_send)
    public void doSend() {
        AppUtil.umengEvent(aty, "umeng_teacher_profile_sendMsg");

        if (AppContext.isLogin()) {
            Intent intent = new Intent(aty, TalkActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("name", name);
            bundle.putString("avatar", avatar);
            intent.putExtras(bundle);

            startActivity(intent);

            finish();
        } else {
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // release frees the player's resources, and the field is set to null after it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Estimates the scroll offset from the first visible child, taking every row to be that
     * child's height. With first position 3, height 200 and top -50, it returns 3*200+50 = 650.
     * With no children, it returns 0.
     */
    public int getScrollY() {
        int height = 0;
        View c = listView.getChildAt(0);
        if (c != null) {
            int firstPosition = listView.getFirstVisiblePosition();
            height = firstPosition * c.getHeight() + (-c.getTop());
        }
        return height;
    }
}

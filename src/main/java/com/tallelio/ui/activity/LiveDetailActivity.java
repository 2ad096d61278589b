/*
 * Shows a live course's detail screen built from the extras of the launching Intent, and lets the
 * user buy, join or replay the course and share it to WeChat. init copies the extras into fields,
 * fills the views, and starts two course API requests whose handlers later fill in the teacher
 * info and audience text. It also builds the picture banner and preloads the share image into
 * shareBitmap. onResume picks which one of three action buttons to show, and their click methods
 * pass the stored fields on to the login, payment or player screens. The share icon opens the
 * dialog only once shareLink and shareBitmap are both set, and the dialog's callbacks send them
 * through WeixinShareManager.
 */
package com.tallelio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.circle.v195.OnLinePayActivity;
import com.tallelio.ui.widget.ShareWeixinDialog;
import com.tallelio.util.AppUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;
import com.tallelio.util.WeixinShareManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

import java.util.ArrayList;

import org.json.JSONObject;

public class LiveDetailActivity extends BaseActivity implements ShareWeixinDialog.ShareWeixinDialogListener {

    @Bind(R.id.convenientBanner)
    ConvenientBanner bannerView;
    @Bind(R.id.txt_course_name)
    TextView courseNameView;
    @Bind(R.id.txt_course_price1)
    TextView txt_course_price1;
    @Bind(R.id.txt_course_price)
    TextView txtCoursePrice;
    @Bind(R.id.teacher_head)
    ImageView teacherHead;
    @Bind(R.id.txt_teacher_name)
    TextView txtTeacherName;
    @Bind(R.id.txt_course_type)
    TextView txtcourseIntroduction;
    @Bind(R.id.course_introduce)
    TextView forPepoel;
    @Bind(R.id.btn_buy_live)
    TextView btnBuy;
    @Bind(R.id.btn_go_live)
    TextView btnGo;
    @Bind(R.id.btn_playback)
    TextView btnPlayback;
    @Bind(R.id.more_layout)
    RelativeLayout moreLayout;
    @Bind(R.id.txt_teacher_info)
    TextView txtTeacherInfo;


    String url;

    //轮播图片链接
    ArrayList<String> bannerArray;
    //"0" 表示未购买
    String enrollmentState;
    //3-直播回放
    String liveState;
    /**
     * Text shown in txtcourseIntroduction.
     */
    String introduce;

    //零时存放老师的个人信息，用于跳转到其他的Activity
    String teacherId;
    String teacherName;
    String teacherAvatar;

    //直播ID
    String courseNo;
    //直播价
    float courseFee;
    /**
     * Shown as the main price only when isDiscount is set and not "0"; courseFee is then shown
     * struck through.
     */
    float discountFee;
    //房间名
    String roomId;
    //分享链接
    String shareLink;
    //分享图片
    String shareImage;

    //分享窗口
    ShareWeixinDialog shareWindow;
    //分享图片Bitmap
    Bitmap shareBitmap;

    /**
     * Shared by the share-image preload and every banner page.
     */
    DisplayImageOptions imageOptions;

    private IWXAPI api;

    String courseName;

    //有无折扣
    private String isDiscount;

    /**
     * The start and end times are only forwarded to the player screen in onGo.
     */
    String liveStartTime;
    String liveEndTime;

    /**
     * Forwarded under the key rtmp_ds_url, the same key it is read from.
     */
    String playUrl;
    String playBackUrl;


    /**
     * Handles the courseLiveDetail response. optString returns "" for a missing key, so the
     * teacher info becomes empty text instead of showing "null".
     */
    private final ApiJsonResponse liveDetailHandler = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            TLog.log(response.toString());
            String teacher_introduce = response.optString("teacher_introduce");
            txtTeacherInfo.setText(teacher_introduce);
        }
    };


    /**
     * Handles the courseDetail response by filling the audience text. A missing key gives "" for
     * the same reason as above.
     */
    private final ApiJsonResponse detailHander = new ApiJsonResponse() {
        @Override
        public void onApiFailure(int code, String msg) {
            showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONObject jsonObject) {
            String for_people = jsonObject.optString("for_people");
            forPepoel.setText(for_people);
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_details;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        AppUtil.umengEvent(aty, "umeng_live_detail_page");

        // setFlags replaces all paint flags with strike-through alone, so the original price is
        // drawn crossed out.
        txt_course_price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");

        // One error image covers the stub, empty-URL, loading and failure states. RGB_565 uses 2
        // bytes per pixel instead of 4, and images are cached both in memory and on disk.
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

        // Precondition: the launcher must supply extras. Every read below goes through this
        // bundle.
        Bundle bundle = getIntent().getExtras();

        url = bundle.getString("url");

        teacherId = bundle.getString("uid");
        teacherName = bundle.getString("name");
        txtTeacherName.setText(teacherName);

        teacherAvatar = bundle.getString("avatar");
        ImageLoader.getInstance().displayImage(teacherAvatar, teacherHead);

        enrollmentState = bundle.getString("enrollment_state");
        roomId = bundle.getString("roomId");
        isDiscount = bundle.getString("is_discount");
        liveState = bundle.getString("live_state");
        courseNo = bundle.getString("course_no");

        // Bundle.getFloat returns 0 when the key is absent or holds another type, so a missing fee
        // shows as "￥0.0".
        courseFee = bundle.getFloat("course_fee");
        discountFee = bundle.getFloat("discount_fee");

        shareLink = bundle.getString("share_url");
        shareImage = bundle.getString("shareImage");
        introduce = bundle.getString("introduce");
        txtcourseIntroduction.setText(introduce);

        courseName = bundle.getString("course_name");
        courseNameView.setText(courseName);

        liveStartTime = bundle.getString("live_start_time");
        liveEndTime = bundle.getString("live_end_time");

        playUrl = bundle.getString("rtmp_ds_url");
        playBackUrl = bundle.getString("playback_url");


        bannerArray = new ArrayList<>();

        String pic_url_1 = bundle.getString("pic_url_1");
        String pic_url_2 = bundle.getString("pic_url_2");
        String pic_url_3 = bundle.getString("pic_url_3");

        // Only non-empty URLs are added, keeping the order 1, 2, 3, so the banner has between zero
        // and three pages.
        if (pic_url_1 != null && !pic_url_1.equals("")) {
            bannerArray.add(pic_url_1);
        }
        if (pic_url_2 != null && !pic_url_2.equals("")) {
            bannerArray.add(pic_url_2);
        }
        if (pic_url_3 != null && !pic_url_3.equals("")) {
            bannerArray.add(pic_url_3);
        }


        // The request runs asynchronously and fills txtTeacherInfo when it succeeds.
        HttpApi.course.courseLiveDetail(this, courseNo, AppContext.getUid(), liveDetailHandler);


        // Example: with isDiscount "1", courseFee 99.0 and discountFee 49.0, the main price reads
        // "￥49.0" and the struck-through "￥99.0" is visible. With isDiscount null or "0", the main
        // price reads "￥ 99.0" and the struck view is made INVISIBLE, so it still keeps its space.
        if (!"0".equals(isDiscount) && isDiscount != null) {
            txtCoursePrice.setText("￥" + discountFee);
            txt_course_price1.setVisibility(View.VISIBLE);
            txt_course_price1.setText("￥" + courseFee);
        } else {
            txtCoursePrice.setText("￥ " + courseFee);
            txt_course_price1.setVisibility(View.INVISIBLE);
        }

        HttpApi.courseSystemList.courseDetail(this, courseNo, detailHander);


        // Each banner page is drawn by a NetworkImageHolderView for one URL from bannerArray.
        bannerView.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, bannerArray);

        // The indicator dots and looping are set only when there are two or more pages. With zero
        // or one picture, the banner neither loops nor shows dots.
        if (bannerArray.size() > 1) {
            bannerView.setPageIndicator(new int[]{R.drawable.page_point_style, R.drawable.page_point_style2})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            bannerView.setCanLoop(true);
        } else
            bannerView.setCanLoop(false);

        // Preloads the share image in the background. Only onLoadingComplete stores it, so after a
        // failure shareBitmap stays null and the share icon keeps showing the wait toast.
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
            public void onLoadingCancelled(String s, View view) {

            }
        });

        // Opens the teacher profile using the teacher values read from the extras.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(aty, TeacherProfileActivity.class);
                intent.putExtra("uid", teacherId);
                intent.putExtra("name", teacherName);
                intent.putExtra("avatar", teacherAvatar);
                startActivity(intent);
            }
        });


    }


    /**
     * As an inner class, the holder can use the activity's imageOptions. createView makes the
     * holder's single ImageView, and UpdateUI then loads the page's URL into it.
     */
    public class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            // Caps the height at 200 dp converted to pixels. FIT_XY stretches the picture to fill
            // the view.
            imageView.setMaxHeight((int) TDevice.dpToPixel(200));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // Setting the placeholder first keeps a reused view from showing the previous page's
            // picture while the new one loads.
            imageView.setImageResource(R.mipmap.load_img_error);
            ImageLoader.getInstance().displayImage(data, imageView, imageOptions);
        }
    }


    @Override
    protected void initView() {
        initActionBar("直播课详情", R.mipmap.course_details_share);

        shareWindow = ShareWeixinDialog.newInstance();
        shareWindow.setShareWeixinDialogListener(this);


        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs both the link and the preloaded bitmap; until both exist, only a
                // wait toast is shown.
                if (TextUtils.isEmpty(shareLink) || shareBitmap == null) {
                    showToast("资源加载中，请稍候分享");
                } else {
                    shareWindow.show(getFragmentManager(), "shareDialog");
                }
            }
        });
    }


    /**
     * Leaves exactly one of the three buttons visible. A non-empty AppContext.UPDATEBUTTON forces
     * btnGo and is then cleared, so it affects only one call. Otherwise, enrollmentState "0" shows
     * buy, liveState "3" shows playback, and anything else shows go. Example: with enrollmentState
     * "1" and liveState "3", only btnPlayback shows.
     */
    public void updateButton() {

        //先将所有按钮至为不可见
        btnBuy.setVisibility(View.GONE);
        btnGo.setVisibility(View.GONE);
        btnPlayback.setVisibility(View.GONE);

        if (!AppContext.UPDATEBUTTON.equals("")) {
            btnGo.setVisibility(View.VISIBLE);
            AppContext.UPDATEBUTTON = "";
        } else {
            if ("0".equals(enrollmentState)) {
                btnBuy.setVisibility(View.VISIBLE);
            } else if ("3".equals(liveState)) {
                //播放视频
                btnPlayback.setVisibility(View.VISIBLE);

            } else {
                //播放直播
                btnGo.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        hideWaitDialog();
        // Runs on every return to this screen, so the buttons reflect any change in the shared
        // AppContext flag.
        updateButton();

        // The shared ticket values are reset each time this screen comes to the front.
        AppContext.ticketNo = "";
        AppContext.ticketFee = "";

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.btn_buy_live)
    public void onBuyLive() {
        TLog.log("购买课程");
        // Checks run in order: a user who is not logged in goes to login, a user in a lesson only
        // gets a toast, and everyone else goes to payment.
        if (!AppContext.isLogin()) {
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);
        } else if (AppContext.getInstance().isLessonning()) {
            showToast("正在上课中，请下课后购买课程");
        } else {
            // Fees are passed as floats, and type 3 is the value this screen sends to
            // OnLinePayActivity.
            Intent intent = new Intent(this, OnLinePayActivity.class);
            intent.putExtra("is_discount", isDiscount);
            intent.putExtra("courseFee", courseFee);
            intent.putExtra("shareImage", shareImage);
            intent.putExtra("courseName", courseName);
            intent.putExtra("teacherName", teacherName);
            intent.putExtra("courseNo", courseNo);
            intent.putExtra("type", 3);
            intent.putExtra("uid", teacherId);
            intent.putExtra("discountFee",discountFee);


            startActivity(intent);
        }
    }

    @OnClick({R.id.btn_go_live, R.id.btn_playback})
    public void onGo() {
        TLog.log("进入直播");
        // A user who is not logged in is sent to login and stays on this screen afterwards.
        if (!AppContext.isLogin()) {
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);
        } else {
            // The player receives these values under mostly the same keys init reads them from,
            // such as course_no and rtmp_ds_url.
            Intent intent = new Intent(aty, LivePlayerActivity.class);
            intent.putExtra("uid", teacherId);
            intent.putExtra("name", teacherName);
            intent.putExtra("avatar", teacherAvatar);
            intent.putExtra("share_url", shareLink);
            intent.putExtra("enrollment_state", enrollmentState);
            intent.putExtra("live_state", liveState);
            intent.putExtra("course_no", courseNo);
            intent.putExtra("course_fee", courseFee);
            intent.putExtra("discount_fee", discountFee);
            intent.putExtra("shareImage", shareImage);
            intent.putExtra("course_name", courseName);
            intent.putExtra("roomId", roomId);
            intent.putExtra("live_start_time", liveStartTime);
            intent.putExtra("live_end_time", liveEndTime);
            intent.putExtra("rtmp_ds_url", playUrl);
            intent.putExtra("playback_url", playBackUrl);

            startActivity(intent);
            // finish removes this screen, so going back from the player skips the detail page.
            finish();
        }

    }

    @Override
    public void sendFriend() {
        WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
        TLog.log("分享好友");

        // Logs the share event with Umeng analytics before sharing.
        UMPlatformData umdata = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, "user_id");
        MobclickAgent.onSocialEvent(aty, umdata);

        // 0: 分享给好友
        wsm.share(0, shareLink, courseName, courseName, shareBitmap);

    }

    @Override
    public void sendCircle() {
        WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
        TLog.log("分享朋友圈");

        UMPlatformData umdata = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, "user_id");
        MobclickAgent.onSocialEvent(aty, umdata);

        // 1: 分享到朋友圈
        wsm.share(1, shareLink, courseName, courseName, shareBitmap);
    }

}

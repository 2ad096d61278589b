/*
 * Builds the home tab from one index request: a featured video player, a grid of live-course cards
 * and a list of recorded-course themes, each with its own card grid. initView registers with
 * EventBus, looks up the views and attaches the player listener. onResume, pullToRefresh and a
 * BuyLiveCourseEvent all call requestData, whose success callback clears and rebuilds both
 * sections. Each card is made by createCardView and filled by setCardView, and a click on it opens
 * a player or detail screen with the course fields as extras. The player listener only requests
 * orientation changes; ConfigurationChangedEvent then moves the PlayView between the fragment's
 * video container and the activity's.
 */
package com.tallelio.ui.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseFragment;
import com.tallelio.event.BuyLiveCourseEvent;
import com.tallelio.event.ConfigurationChangedEvent;
import com.tallelio.ui.activity.LiveDetailActivity;
import com.tallelio.ui.activity.LivePlayerActivity;
import com.tallelio.ui.adapter.LiveListActivity;
import com.tallelio.ui.home.activity.TeacherLiveCourseListActivity;
import com.tallelio.ui.widget.playView.PlayView;
import com.tallelio.ui.widget.scrollablelayout.ScrollableHelper;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeOneFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {
  View rootView;
  ScrollView recyclerView;
  TextView playCourseName;
  PlayView playView;
  RelativeLayout liveLayout;
  public GridLayout liveGrid;
  public LinearLayout recordLayout;
  ImageView liveImgView;
  LayoutInflater inflater;
  String playName;
  /**
   * Cover image of the featured video, stored by each successful request. onResume passes it back
   * to the player.
   */
  private String playImgUrl;
  /**
   * Portrait home of the player inside this fragment's layout. activityVideoParentView is found by
   * the same id through the activity window's decor view and holds the player in landscape.
   */
  ViewGroup fragmentVideoParentView;
  ViewGroup activityVideoParentView;

  @Override
  protected void initView(View rootView) {

    // Registration lets both onEventMainThread handlers receive events; onDestroy unregisters
    // before destroying the player.
    EventBus.getDefault().register(this);

    // Kept for createCardView, which inflates every card with it.
    inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    this.rootView = rootView;

    recyclerView = (ScrollView)rootView.findViewById(R.id.recyclerView);

    playCourseName = (TextView)rootView.findViewById(R.id.play_course_name);

    liveLayout = (RelativeLayout)rootView.findViewById(R.id.home_live_relativeLayout);
    liveGrid = (GridLayout) rootView.findViewById(R.id.grid_live);
    recordLayout = (LinearLayout)rootView.findViewById(R.id.record_list);
    liveImgView = (ImageView)rootView.findViewById(R.id.img_live);

    playView = (PlayView)rootView.findViewById(R.id.playview);
    playView.setPlayViewListener(getPlayViewListener());

    View btnLiveMore = rootView.findViewById(R.id.btn_live_more);
    // The "more" button opens the full live list with no extras.
    btnLiveMore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getContext(), LiveListActivity.class);
        startActivity(intent);
      }
    });

    fragmentVideoParentView = (ViewGroup) rootView.findViewById(R.id.video_parent);
    activityVideoParentView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(R.id.video_parent);
  }

  public void setPausePlay() {

    // LIVES is set to "auto" on every call, even when nothing is paused.
    AppContext.LIVES = "auto";

    // Playback is paused only when a player exists and AppContext.LIVE equals "BOFANG".
    if (playView != null && AppContext.LIVE.equals("BOFANG")){
      playView.pausePlay();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // 页面返回时刷新数据
    requestData();

    if (playView != null && playImgUrl != null){
      playView.autoPlay(false,playImgUrl);
    }
  }

  private void requestData() {

    HttpApi.common.index(getActivity(), AppContext.getUid(),new ApiJsonResponse()
    {
      @Override
      public void onApiFailure(int code, String msg) {
        super.onApiFailure(code, msg);
      }
      @Override
      public void onFinish() {
        refreshComplete();
      }
      @Override
      public void onApiSuccess(JSONObject response) {
        // A play_info type of 0 marks a live stream whose address is live_url.rtmp_ds_url. Any
        // other type is played from play_url.
        boolean isLive = false;
        String playUrl = "";
        JSONObject playInfo = response.optJSONObject("play_info");
        String title = playInfo.optString("course_name");
        playImgUrl = playInfo.optString("pic_url");
        playCourseName.setText(title);
        int count = playInfo.optInt("play_count");
        if (playInfo.optInt("type") == 0){
          isLive = true;
          JSONObject json = playInfo.optJSONObject("live_url");
          playUrl = json.optString("rtmp_ds_url");
        }else {
          isLive = false;
          playUrl = playInfo.optString("play_url");
        }

        TLog.log("首页视频播放地址"+playUrl);

        // The player is restarted only when the address changes, so a refresh that returns the
        // same featured video leaves playback running. stopPlay is skipped while the player has no
        // address yet.
        if(!playView.getPlayUrl().equals(playUrl)) {
          if(!TextUtils.isEmpty(playView.getPlayUrl())) {
            playView.stopPlay();
          }
          playView.setPlayUrl(isLive, playUrl);
          playView.autoPlay(false,playImgUrl);
        }

        // Title and play count are refreshed on every response, even when the address is
        // unchanged.
        playView.setTitle(title);
        playView.setPlayCount(count);

        JSONArray liveInfo = response.optJSONArray("live_info");
        // 移除所有直播子节点
        liveGrid.removeAllViews();
        // The whole live section is hidden when live_info is empty. Its grid is cleared either
        // way.
        if (liveInfo.length() ==0){
          liveLayout.setVisibility(View.GONE);
        }else {
          liveLayout.setVisibility(View.VISIBLE);
        }

        // Live cards are built with type 0 and the state badge shown. The index i sets the card's
        // padding side.
        for(int i = 0; i < liveInfo.length(); i++) {
          JSONObject json = liveInfo.optJSONObject(i);
          View cardView = createCardView(i);
          setCardView(json,cardView,0,true);
          liveGrid.addView(cardView);
        }

        JSONArray recordInfo = response.optJSONArray("record_info");
        // Clearing first keeps repeated refreshes from stacking duplicate theme rows.
        recordLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(aty);
        // Each recorded theme gets its own inflated row and card grid. Its cards use type 1 and
        // show the enrollment count instead of a state badge.
        for(int i = 0; i < recordInfo.length(); i++) {
          JSONObject object=recordInfo.optJSONObject(i);
          View view = inflater.inflate(R.layout.item_teacher_recordcourse,null);
          TextView teacherNameView = (TextView)view.findViewById(R.id.txt_teacher);
          String teacherName =object.optString("theme_title");
          teacherNameView.setText(teacherName);
          JSONArray themeArray = object.optJSONArray("theme_list");
          GridLayout gridLayout = (GridLayout)view.findViewById(R.id.grid_live);
          // j restarts at 0 for each theme, so padding alternates within each grid on its own.
          for(int j = 0; j < themeArray.length(); j++) {
            JSONObject theme = themeArray.optJSONObject(j);
            View cardView = createCardView(j);
            setCardView(theme,cardView,1,false);
            gridLayout.addView(cardView);
          }
          View moreBtn = view.findViewById(R.id.btn_teacher_more);
          // The theme JSON is kept as the button's tag. The click listener reads theme_id and
          // theme_title back from the clicked view and opens that theme's course list.
          moreBtn.setTag(object);
          moreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
              JSONObject o = (JSONObject) view.getTag();
              String themeId = o.optString("theme_id");
              String title = o.optString("theme_title");
              Intent intent = new Intent(getContext(), TeacherLiveCourseListActivity.class);
              intent.putExtra("themeId",themeId);
              intent.putExtra("title",title);
              startActivity(intent);
            }
          });
          recordLayout.addView(view);
        }
      }
    });
  }

  /**
   * Inflates one course card with wrap_content size and a 5dp pad on one side. Even indices pad on
   * the right and odd ones on the left. Cards 0 and 1 therefore get 5dp each on their facing
   * sides, a 10dp gap between them.
   */
  public View createCardView(int i) {
    View view = inflater.inflate(R.layout.item_live_card,null);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    int w = (int) TDevice.dpToPixel(5);
    if(i % 2 == 0) {
      view.setPadding(0,0,w,0);
    }else {
      view.setPadding(w,0,0,0);
    }
    view.setLayoutParams(params);
    return view;
  }

  /**
   * Fills a card from one course JSON object. type 0 means a live card and 1 a recorded one, which
   * changes the extras sent on click. isStateVisibility chooses between a live-state badge and the
   * enrollment count.
   */
  public void setCardView(final JSONObject json,View cardView,final int type,boolean isStateVisibility) {
    TextView courName=(TextView)cardView.findViewById(R.id.text_course_name);
    TextView dateText=(TextView)cardView.findViewById(R.id.date_text);
    TextView priceText=(TextView)cardView.findViewById(R.id.price_text);
    courName.setText(json.optString("course_name"));
    String live_start_time = json.optString("live_start_time");
    String is_discount = json.optString("is_discount");
    String discount_fee = json.optString("discount_fee");
    String course_fee =  json.optString("course_fee");
    //日期时间
    if(!"".equals(live_start_time)) {
      // Shows only the first 10 characters of a non-empty live_start_time. An empty value leaves
      // the layout's default text.
      dateText.setText(live_start_time.substring(0,10));
    }
    // Price rule. is_discount "1" with discount_fee "0" shows 免费 in green. is_discount "1" with
    // discount_fee "9.9" shows "￥9.9" in red. Any other is_discount shows ￥ plus course_fee in
    // red. Every branch skips the price when the card has no price_text view.
    if("1".equals(is_discount)) {
      if("0".equals(discount_fee)) {
        if(priceText != null) {
          priceText.setText("免费");
          priceText.setTextColor(aty.getResources().getColor(R.color.green));
        }
      }else {
        if(priceText != null) {
          priceText.setText("￥" + discount_fee);
          priceText.setTextColor(aty.getResources().getColor(R.color.red));
        }
      }
    }else {
      if(priceText != null) {
        priceText.setText("￥" + course_fee);
        priceText.setTextColor(aty.getResources().getColor(R.color.red));
      }
    }

    String url = json.optString("pic_url_1");
    ImageView imgView = (ImageView)cardView.findViewById(R.id.course_pic);
    // The cover is loaded asynchronously by the shared ImageLoader from pic_url_1.
    ImageLoader.getInstance().displayImage(url,imgView);

    TextView countView = (TextView)cardView.findViewById(R.id.enrollment_count);
    if(!isStateVisibility) {
      // Example: an enrollment_count of "12" shows "12人已报名". This is set only on cards without a
      // state badge.
      countView.setText(json.optString("enrollment_count") + "人已报名");
    }
    // 直播课程状态直播状态 0-未开播 1-等待上课 2-直播中 3-回放
    int state = json.optInt("live_state");
    String steateText="";
    TextView stateView = (TextView)cardView.findViewById(R.id.txt_state);
    // State 1 shows characters 5 to 15 of live_start_time followed by " 开播". States 2 and 3 get
    // fixed labels and backgrounds. Any other state, such as 0, keeps an empty label on the
    // layout's default background.
    if(isStateVisibility) {
      if(state == 1) {
        String str = json.optString("live_start_time");
        steateText = str.substring(5,16)+" 开播";
        stateView.setBackgroundResource(R.drawable.box_style8);
      }else if(state == 2) {
        steateText = "直播中";
        stateView.setBackgroundResource(R.drawable.box_style7);
      }else if(state == 3) {
        steateText = "回放";
        stateView.setBackgroundResource(R.drawable.box_style9);
      }
    }else {
      stateView.setVisibility(View.GONE);
    }

    stateView.setText(steateText);

    // Cards with enrollment_state 1 open LivePlayerActivity. All others open LiveDetailActivity.
    // Both receive the same extras.
    cardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = null;
        //这里判断是否是报名的课程
        if(json.optInt("enrollment_state") == 1) {
          intent = new Intent(aty, LivePlayerActivity.class);
        }else {
          intent = new Intent(aty, LiveDetailActivity.class);
        }
        intent.putExtra("uid",json.optString("uid"));
        intent.putExtra("name",json.optString("name"));
        // 封面图片
        intent.putExtra("pic_url_1",json.optString("pic_url_1"));
        intent.putExtra("pic_url_2",json.optString("pic_url_2"));
        intent.putExtra("pic_url_3",json.optString("pic_url_3"));
        // 课程简介
        intent.putExtra("introduce",json.optString("introduce"));
        // 是否有折扣 0-没有 1-有
        intent.putExtra("is_discount",json.optString("is_discount"));
        // 头像地址
        intent.putExtra("avatar",json.optString("profile_image_url"));
        // 课程详情地址
        intent.putExtra("url",json.optString("detail_url"));
        intent.putExtra("share_url",json.optString("share_url"));
        // 用户有无报名该课程
        intent.putExtra("enrollment_state",json.optString("enrollment_state"));

        intent.putExtra("course_no", json.optString("course_no"));
        // An empty or non-numeric fee gives 0.
        intent.putExtra("course_fee", (float) json.optDouble("course_fee", 0));
        intent.putExtra("discount_fee", (float) json.optDouble("discount_fee", 0));
        intent.putExtra("shareImage", json.optString("pic_url_1"));
        intent.putExtra("course_name", json.optString("course_name"));

          // Room id and start/end times are sent for both card types.
          intent.putExtra("roomId",json.optString("room_id"));
          intent.putExtra("live_start_time", json.optString("live_start_time"));
          intent.putExtra("live_end_time", json.optString("live_end_time"));
          // A live card passes its own live_state and rtmp_ds_url. playback_urls is sent as a
          // serialized JSON array when it has elements, otherwise as "".
          if(type == 0) {
            try {
              intent.putExtra("live_state", json.optString("live_state"));
              intent.putExtra("rtmp_ds_url",json.optString("rtmp_ds_url"));
              JSONArray array = json.optJSONArray("playback_urls");
              String playbackUrl = "";
              if(array.length() > 0) {
                playbackUrl = array.toString();
              }
              intent.putExtra("playback_url",playbackUrl);
            }catch (Exception e) {
              e.printStackTrace();
            }
          }else {
            // A recorded card is always sent as live_state "3". Its play_url is wrapped as a
            // one-element array [{"mp4_url": play_url}]. The try is needed because JSONObject.put
            // declares JSONException.
            intent.putExtra("live_state", "3");
            try {
              JSONArray array = new JSONArray();
              JSONObject object = new JSONObject();
              object.put("mp4_url",json.optString("play_url"));
              array.put(object);
              intent.putExtra("playback_url", array.toString());
            }catch (Exception e) {
              e.printStackTrace();
            }
          }
        startActivity(intent);
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_main_home_one;
  }

  public static HomeOneFragment newInstance() {
    HomeOneFragment f = new HomeOneFragment();
    return f;
  }

  @Override
  public View getScrollableView() {
    return recyclerView;
  }

  @Override
  public void onDestroy() {

    EventBus.getDefault().unregister(this);
    // The player is released before the fragment finishes its own teardown.
    playView.destroy();
    super.onDestroy();
  }

  @Override
  public void pullToRefresh() {
    requestData();
  }

  @Override
  public void refreshComplete() {
    if(getParentFragment() instanceof MainHomeFragment) {
      ((MainHomeFragment) getParentFragment()).refreshComplete();
    }
  }

  public PlayView.PlayViewListener getPlayViewListener() {
    // Back and min-screen request portrait and full screen requests landscape. onShare only logs.
    // Moving the player between containers is left to the ConfigurationChangedEvent handler.
    return new PlayView.PlayViewListener() {
      @Override
      public void onBack(PlayView playView) {
        // 后退切换竖屏
        TLog.log("后退全屏====");
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

      @Override
      public void onFullScreen(PlayView playView) {
        TLog.log("点击全屏====");
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }

      @Override
      public void onMinScreen(PlayView playView) {
        // 切换竖屏
        TLog.log("切换竖屏====");
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

      @Override
      public void onShare(PlayView playView) {
        TLog.log("分享====");

      }

      @Override
      public void onPlayEnd(PlayView playView) {
        // After playback ends, portrait is requested only when the screen is currently landscape.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
          getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
      }
    };
  }

  /**
   * 购买直播课程后刷新首页
   * @param event
   */
  public void onEventMainThread(BuyLiveCourseEvent event) {
    TLog.log("HomeOneFragment == 购买了直播课程刷新数据");
    // Reloading brings in each card's new enrollment_state, which decides whether a click opens
    // the player or the detail screen.
    requestData();
  }

  /**
   * 首页视频横竖屏切换
   * @param event
   */
  public void onEventMainThread(ConfigurationChangedEvent event) {
    // 获取屏幕方向
    int mCurrentOrientation = getResources().getConfiguration().orientation;
    // Portrait moves the player back into the fragment's container and landscape moves it into the
    // activity's. Removal comes first because a view can have only one parent. updateState then
    // runs in its new container. Any other orientation leaves the player where it is.
    if(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
      TLog.log("HOmeOne 竖屏 portrait");
      activityVideoParentView.removeView(playView);
      fragmentVideoParentView.addView(playView);
      playView.updateState();
    }else if(mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
      TLog.log("HOmeOne 横屏 landscape");
      fragmentVideoParentView.removeView(playView);
      activityVideoParentView.addView(playView);
      playView.updateState();
    }
  }
}

/*
 * Shows one circle topic in a list header, with its author, text, pictures and voice clip, and
 * pages its replies below it through CircleDetailAdapter. The topic's basic fields come from a
 * JSON string in the "data" intent extra. A detail request then fills in the content, pictures,
 * share link and counts, and a paged comment request fills the list. A reply, typed or recorded,
 * is built into a ReplyModel; a voice clip is uploaded first and the returned URL replaces the
 * local path before the reply is posted. commentLevel, followId, parentId and parentUserId are
 * shared state: item clicks point them at a comment or child reply, and a posted reply points them
 * back at the topic.
 */
package com.tallelio.ui.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.api.response.ApiTextReponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.chat.InputHelper;
import com.tallelio.chat.OnSendReplyListener;
import com.tallelio.chat.bean.Emojicon;
import com.tallelio.chat.bean.Faceicon;
import com.tallelio.chat.widget.ReplyChatKeyboard;
import com.tallelio.ui.activity.ImageBowerActivity;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.circle.adapter.CircleDetailAdapter;
import com.tallelio.ui.circle.adapter.CircleDetailGridViewAdapter;
import com.tallelio.ui.circle.model.ReplyModel;
import com.tallelio.ui.circle.v195.NewCirclePublishActivity;
import com.tallelio.ui.view.CircleBottmPopWin;
import com.tallelio.ui.widget.AudioRecordButton;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.ui.widget.ShareWeixinDialog;
import com.tallelio.ui.widget.SoundFileView;
import com.tallelio.ui.widget.SoundMessageView;
import com.tallelio.util.AppUtil;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;
import com.tallelio.util.WeixinShareManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子详情
 *
 */
public class CircleDetailActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.OnLoadMore {

    @Bind(R.id.swipe_ly)
    SwipeRefreshLayout swRefreshLayout;//刷新
    @Bind(R.id.listview)
    LoadMoreListView listView;
    /**
     * Holds the reply list as a JSONArray. Item clicks read entries from getDataSource() by
     * position.
     */
    CircleDetailAdapter adapter;
    ImageView imageView;
    private GridView gridView;
    /**
     * These header views come from item_circle_deatil_header. initView assigns them, and the
     * detail answer writes into them.
     */
    TextView nameView;
    TextView timeView;
    TextView titleView;
    TextView contentView;
    TextView followCountView;
    TextView mCallView, mBrowseView;
    ImageView btn_more;
    ShareWeixinDialog shareWeixinPopupWindow;
    CircleBottmPopWin circleBottmPopWin;//底部弹出更多按钮
    private IWXAPI api;
    /**
     * Counts the replies posted from this screen since it opened. It is added to the server's
     * follow_count to show the total.
     */
    int followCount = 0;
    private CircleDetailGridViewAdapter circleDetailGridViewAdapter;
    @Bind(R.id.bottom_replay_bar)
    ReplyChatKeyboard bottomReplyBar;
    private AudioRecordButton mRecordButton;
    /**
     * Topic fields. topic_id through type are read from the "data" extra in init; user_name,
     * content, time, follow_count, sharelink and created_at come from the detail answer. Until
     * then each holds "" or 0.
     */
    String topic_id = "";
    String title = "";
    String user_id = "";
    String user_name = "";
    String profile_image_url = "";
    String time = "";
    int follow_count = 0;
    String image_url = "";
    int like_count = 0;
    String voice_url = "";
    int voice_time = 0;
    int type = 0;
    String content = "";
    String sharelink = "";
    String created_at = "";
    /**
     * Sets the reply depth sent with each new reply. 1 replies to the topic, 2 to a comment (set
     * in onCommentClick) and 3 to a child reply (set in onReplyClick). A reply that went through
     * sets it back to 1.
     */
    int commentLevel = 1;
    /**
     * Target of the next reply, copied into each ReplyModel. All three at "0" means the topic
     * itself. onCommentClick and onReplyClick set them from the picked entry.
     */
    String followId = "0";
    String parentId = "0";
    String parentUserId = "0";
    /**
     * Zero-based reply page last requested. Page 0 replaces the list; higher pages append to it.
     */
    private int page = 0;
    private JSONArray picArray;
    /**
     * Picture URLs shown in the header grid. The same list goes to the image browser and to the
     * edit screen.
     */
    private ArrayList<String> picList = new ArrayList<>();
    SoundFileView soundFileView;
    /**
     * Drawable level set on the topic like icon. It follows likeCountIndex and stops at 5.
     */
    private int level = 0;
    /**
     * Number of topic likes that succeeded while this screen was open.
     */
    private int likeCountIndex;
    private KeyEvent event;
    /**
     * Position of the list entry being replied to, copied into each ReplyModel.
     */
    int parentIndex;
    /**
     * Shown in the reply hint and sent as the ReplyModel targetName.
     */
    public String parentUserName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_detail;
    }

    /**
     * Reads the topic's basic fields, routes finished recordings to send(), creates and registers
     * the WeChat API object and wires the topic like button.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        //列表点击分析,关注详情
        AppUtil.umengEvent(aty, "umeng_follow_detail");

        // A finished recording goes straight to send(), using whatever reply target is set at that
        // moment.
        mRecordButton = bottomReplyBar.getAudioRecordButton();
        mRecordButton.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinished(int seconds, String filePath) {
                CircleDetailActivity.this.send(filePath, seconds);
            }
        });
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID",
                true);
        api.registerApp("YOUR_WEIXIN_APP_ID");

        String data = getIntent().getExtras().getString("data");
        // optString and optInt give "" or 0 for absent keys, so each field keeps a usable value. A
        // parse failure only prints the stack trace and leaves every default in place.
        try {
            JSONObject json = new JSONObject(data);
            topic_id = json.optString("topic_id");
            title = json.optString("title");
            user_id = json.optString("user_id");
            profile_image_url = json.optString("profile_image_url");
            image_url = json.optString("image_url");
            like_count = json.optInt("like_count");
            voice_url = json.optString("voice_url");
            voice_time = json.optInt("voice_time");
            type = json.optInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The count view is only made visible here. With a count of 0 it keeps its visibility from
        // the layout.
        if (like_count > 0) {
            bottomReplyBar.getLikeCountView().setVisibility(View.VISIBLE);
        }
        // A count of three or more digits shows its first digit and two dots: 150 shows "1..", and
        // 99 shows "99".
        String likeCount = like_count + "";
        if (likeCount.length() >= 3) {
            bottomReplyBar.getLikeCountView().setText(likeCount.charAt(0) + "..");
        } else {
            bottomReplyBar.getLikeCountView().setText(likeCount);
        }
        bottomReplyBar.getRelativeLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not logged in, opens the login screen and sends no like.
                if (!AppContext.isLogin()) {
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(aty, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Likes the topic itself, with type 1 and an empty reply id. A reply like
                    // (onLikeClick) sends type 2 with the reply's ids.
                    HttpApi.circle.like(aty, AppContext.getUid(), topic_id, "",
                            1, new ApiJsonResponse() {
                        @Override
                        public void onApiSuccess(JSONArray response) {
                            // The shown count goes up by one locally; it is not taken from the
                            // response.
                            like_count++;
                            String likeCount = like_count + "";
                            if (likeCount.length() >= 3) {
                                bottomReplyBar.getLikeCountView().setText(likeCount.charAt(0) + "..");
                            } else {
                                bottomReplyBar.getLikeCountView().setText(likeCount);
                            }
                            likeCountIndex++;
                            bottomReplyBar.getLikeCountView().setVisibility(View.VISIBLE);
                            // The first four successful likes map to levels 1 to 4, and every
                            // later like to 5, so the icon's drawable steps up with each like in
                            // this session.
                            if (likeCountIndex == 1) {
                                level = 1;
                            } else if (likeCountIndex == 2) {
                                level = 2;
                            } else if (likeCountIndex == 3) {
                                level = 3;
                            } else if (likeCountIndex == 4) {
                                level = 4;
                            } else if (likeCountIndex >= 5) {
                                level = 5;
                            }
                            bottomReplyBar.getLikeImage().getDrawable().setLevel(level);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void requestCircleDetailData() {
        // The answer is handled by CircleDetailHandler.
        HttpApi.circle.circleDetail(this, AppContext.getUid(), topic_id, CircleDetailHandler);
    }

    /**
     * Fills in the fields the intent extra lacks and shows them. It writes into header views that
     * initView looks up after starting this request.
     */
    private final ApiJsonResponse CircleDetailHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {

        }

        @Override
        public void onApiFailure(int code, String msg) {
            AppContext.showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            TLog.log("圈子详情新数据JSONObject" + response.toString());
            user_name = response.optString("user_name");
            content = response.optString("content");
            picArray = response.optJSONArray("pic");
            sharelink = response.optString("shareLink");
            created_at = response.optString("created_at");
            time = response.optString("time");
            follow_count = response.optInt("follow_count");
            // view_count is read as a string and shown as it is.
            String view_count = response.optString("view_count");
            mCallView.setText(follow_count + "");
            mBrowseView.setText(view_count);
            contentView.setText(content);
            nameView.setText(user_name);
            timeView.setText(time);
            followCountView.setText("全部" + follow_count + "条回复");
            // Image URLs are appended to picList and the list is never cleared. A second success
            // adds the same images again. A missing "pic" array adds no images.
            for (int i = 0; picArray != null && i < picArray.length(); i++) {
                picList.add(picArray.optString(i));
            }
            // Each success builds a new grid adapter, then sets the grid height from the measured
            // rows.
            circleDetailGridViewAdapter = new CircleDetailGridViewAdapter(CircleDetailActivity.this, picList);
            gridView.setAdapter(circleDetailGridViewAdapter);
            setListViewHeightBasedOnChildren(gridView);
            circleDetailGridViewAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Builds the list header and starts the detail and first reply requests. It also wires
     * sharing, the owner's more menu, the picture grid, refresh, load-more and the reply bar.
     */
    @Override
    protected void initView() {
        initActionBar();
        // Inflated with a null parent. Its child views are looked up below and kept as fields.
        final View headerView = LayoutInflater.from(aty).inflate(
                R.layout.item_circle_deatil_header, null);
        requestCircleDetailData();


        // Paired with destoryPlayer in onDestroy.
        SoundMessageView.createPlayer();

        leftImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(R.mipmap.share_black);
        rightImageView.setVisibility(View.VISIBLE);

        shareWeixinPopupWindow = ShareWeixinDialog
                .newInstance();
        shareWeixinPopupWindow.setShareWeixinDialogListener(getShareClick());


        // The header is added before setAdapter at the end of this method, which ListView needs on
        // older Android versions. Passing false makes it not selectable, so taps on it are not
        // list item clicks.
        listView.addHeaderView(headerView, null, false);
        nameView = (TextView) headerView.findViewById(R.id.txt_name);
        mCallView = (TextView) headerView.findViewById(R.id.call_texts);
        mBrowseView = (TextView) headerView.findViewById(R.id.circle_browses);
        btn_more = (ImageView) headerView.findViewById(R.id.btn_more);
        // The more button shows only to a logged-in user whose uid matches the topic author's
        // user_id from the extra. An empty uid never matches.
        if (!AppContext.getUid().equals("") && user_id.equals(AppContext.getUid())) {
            btn_more.setVisibility(View.VISIBLE);
            btn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The pop-up takes two handlers: the first edits the topic, the second deletes
                    // it.
                    circleBottmPopWin = new CircleBottmPopWin(aty, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            circleBottmPopWin.dismiss();
                            // Edit passes the current pictures, title, text, voice clip and topic
                            // id to the publish screen, then closes this one.
                            Intent intent = new Intent(CircleDetailActivity.this, NewCirclePublishActivity.class);
                            intent.putExtra("imageArray", picList);
                            intent.putExtra("title", title);
                            intent.putExtra("content", content);
                            intent.putExtra("profile_play_total_time", voice_time);
                            intent.putExtra("voice_url", voice_url);
                            intent.putExtra("topicId", topic_id);
                            startActivity(intent);
                            CircleDetailActivity.this.finish();

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            circleBottmPopWin.dismiss();
                            DialogUtil.getConfirmDialog(aty, "确定删除这个话题么？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // onFinish hides the wait dialog on success and on failure
                                    // alike. Only success closes the screen.
                                    showWaitDialog("正在删除");
                                    HttpApi.circle.deleteTopic(aty, AppContext.getUid(), topic_id, new ApiJsonResponse() {
                                        @Override
                                        public void onFinish() {
                                            hideWaitDialog();
                                        }

                                        @Override
                                        public void onApiFailure(int code, String msg) {
                                            AppContext.showToast(msg);
                                        }

                                        @Override
                                        public void onApiSuccess(JSONArray response) {
                                            CircleDetailActivity.this.finish();
                                            AppContext.showToast("删除完成");
                                        }
                                    });
                                }
                            }).show();
                        }
                    });
                    circleBottmPopWin.showAtLocation(headerView, Gravity.BOTTOM, 0, 0);
                }
            });

        } else {
            btn_more.setVisibility(View.GONE);
        }
        timeView = (TextView) headerView.findViewById(R.id.txt_time);
        titleView = (TextView) headerView.findViewById(R.id.txt_title);
        contentView = (TextView) headerView.findViewById(R.id.txt_content);
        imageView = (ImageView) headerView.findViewById(R.id.image);
        gridView = (GridView) headerView.findViewById(R.id.gv);
        // Opens the image browser on all pictures, starting at the tapped one. The position maps
        // straight to picList because the grid adapter is built from that list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] toBeStored = picList.toArray(new String[picList.size()]);
                Intent intent1 = new Intent(CircleDetailActivity.this, ImageBowerActivity.class);
                intent1.putExtra("url", toBeStored);
                intent1.putExtra("index", position);
                startActivity(intent1);
            }
        });
        // The grid has no adapter yet at this point, so this call returns at once; the detail
        // answer sets the height once the pictures are known.
        setListViewHeightBasedOnChildren(gridView);
        followCountView = (TextView) headerView.findViewById(R.id.txt_follow_count);
        soundFileView = (SoundFileView) headerView.findViewById(R.id.circle_sound_view);
        titleView.setText(title);
        contentView.setText(content);
        nameView.setText(user_name);
        timeView.setText(time);
        followCountView.setText("全部" + follow_count + "条回复");
        // The voice view is hidden when the extra has no voice_url.
        if (voice_url.equals("")) {
            soundFileView.setVisibility(View.GONE);
        } else {
            soundFileView.setVisibility(View.VISIBLE);
        }
        soundFileView.setTime(voice_time);
        soundFileView.setPath(voice_url);

        // Every image state falls back to the default head icon. RGB_565 uses half the memory of
        // ARGB_8888 per bitmap.
        ImageLoader.getInstance().displayImage(profile_image_url, imageView,
                new DisplayImageOptions.Builder()
                        .showStubImage(R.mipmap.icon_head)
                        .showImageForEmptyUri(R.mipmap.icon_head)
                        .showImageOnLoading(R.mipmap.icon_head)
                        .showImageOnFail(R.mipmap.icon_head)
                        .showImageForEmptyUri(R.mipmap.icon_head)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .resetViewBeforeLoading(true).build());

        // Item clicks, load-more, pull-to-refresh and the reply bar are all wired before the first
        // reply page is requested.
        adapter = new CircleDetailAdapter(this);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(getItemClick());
        listView.setLoadMoreListen(this);
        swRefreshLayout.setOnRefreshListener(this);
        listView.setOnTouchListener(getOnTouchListener());
        bottomReplyBar.setOnSendReplyListener(getOnSendReplyListener());
        // page is still 0 here, so the first answer replaces the list.
        requestData();


    }

    @Override
    protected void onDestroy() {
        // Releases the shared sound player created in initView.
        SoundMessageView.destoryPlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops voice playback and closes the reply bar's panel and keyboard when the screen
        // leaves the foreground.
        soundFileView.onPause();

        bottomReplyBar.hideLayout();
        bottomReplyBar.hideKeyboard(aty);
        super.onPause();
    }

    /**
     * Any touch on the list closes the reply panel and keyboard. Returning false lets the list
     * still scroll and take clicks.
     */
    private View.OnTouchListener getOnTouchListener() {

        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (bottomReplyBar != null) {
                    bottomReplyBar.hideLayout();
                    bottomReplyBar.hideKeyboard(aty);
                }

                return false;
            }
        };
    }

    /**
     * Requests the reply page held in page. onFinish stops the refresh spinner, turns
     * pull-to-refresh back on and ends the load-more state, on success or failure.
     */
    public void requestData() {
        HttpApi.circle.commentList(aty, AppContext.getUid(), topic_id, page,
                new ApiJsonResponse() {

                    @Override
                    public void onFinish() {
                        if (swRefreshLayout != null) {
                            swRefreshLayout.setVisibility(View.VISIBLE);
                            swRefreshLayout.setRefreshing(false);
                            swRefreshLayout.setEnabled(true);
                            listView.onLoadComplete();
                        }
                    }

                    @Override
                    public void onApiFailure(int code, String msg) {
                        // A failure is only logged. The list keeps what it had.
                        TLog.log(msg);
                    }

                    @Override
                    public void onApiSuccess(JSONArray response) {
                        // Page 0 replaces the data and turns load-more back on.
                        if (page == 0) {
                            adapter.setDataSource(response);
                            listView.setLoadMoreListen(CircleDetailActivity.this);
                        } else {
                            // An empty later page means there is no more data, so load-more is
                            // turned off. A first page turns it back on.
                            if (response.length() == 0) {
                                listView.setLoadMoreListen(null);
                                return;
                            }
                            adapter.addDataSource(response);
                        }
                        listView.onLoadComplete();
                    }
                });
    }

    /**
     * page goes up before the request, so the answer is treated as a later page and appended.
     * Example: after the first page, page goes from 0 to 1.
     */
    @Override
    public void loadMore() {
        page++;
        requestData();
    }


    @Override
    public void onRefresh() {
        // Going back to page 0 makes the answer replace the list and turn load-more back on.
        swRefreshLayout.setRefreshing(true);
        page = 0;
        requestData();
    }

    /**
     * Opens image_url on its own in the image browser. An empty URL does nothing.
     */
    public View.OnClickListener getPhotoViewClick() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!"".equals(image_url)) {
                    Intent intent = new Intent(aty, ImageBowerActivity.class);
                    String[] url = {image_url};
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        };
    }


    /**
     * Both share paths send the header avatar bitmap, the title, the share link and up to 100
     * characters of content. They differ only in the first argument to share: 0 in sendFriend and
     * 1 in sendCircle.
     */
    public ShareWeixinDialog.ShareWeixinDialogListener getShareClick() {

        return new ShareWeixinDialog.ShareWeixinDialogListener() {

            @Override
            public void sendFriend() {
                TLog.log("分享好友");
                WeixinShareManager wsm = WeixinShareManager
                        .getInstance(aty);
                // The cast needs the avatar view's drawable to be a BitmapDrawable.
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                // Cuts the share text to its first 100 characters. This changes a copy, not
                // content itself.
                String shareContent = content;
                if (shareContent.length() > 100) {
                    shareContent = shareContent.substring(0, 100);
                }
                wsm.share(0, sharelink, title, shareContent, bitmap);

            }

            @Override
            public void sendCircle() {
                TLog.log("分享朋友圈");
                WeixinShareManager wsm = WeixinShareManager
                        .getInstance(aty);
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                String shareContent = content;
                if (shareContent.length() > 100) {
                    shareContent = shareContent.substring(0, 100);
                }
                wsm.share(1, sharelink, title, shareContent, bitmap);

            }
        };
    }

    /**
     * Callbacks from the adapter's rows. Each position indexes adapter.getDataSource().
     */
    public OnItemClickListener getItemClick() {
        return new OnItemClickListener() {

            @Override
            public void onSoundClick(View view, int position) {
                // While a real-time voice call is active, playback is refused with a toast.
                if (AppContext.isRealAudio()) {
                    showToast("实时语音通话中，请挂断后使用");
                } else {
                    TLog.log("点击播放跟读声音");
                }
            }

            @Override
            public void onLikeClick(View view, final int position) {
                // The entry is read before the login check. On success it is changed in place, so
                // the adapter shows the like without a reload.
                final JSONObject json = adapter.getDataSource().optJSONObject(
                        position);
                if (!AppContext.isLogin()) {
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(aty, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // A reply like sends type 2 with the entry's targetId and id.
                    HttpApi.circle.like(aty, AppContext.getUid(),
                            json.optString("targetId"), json.optString("id"),
                            2, new ApiJsonResponse() {
                                @Override
                                public void onApiSuccess(JSONArray response) {
                                    try {
                                        // Example: like_count 4 becomes 5 and is_like becomes 1,
                                        // on the same JSONObject the adapter draws from.
                                        json.put("is_like", 1);
                                        int count = json.optInt("like_count");
                                        json.put("like_count", count + 1);
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }

            }

            @Override
            public void onCommentClick(View view, int position) {
                if (!AppContext.isLogin()) {
                    Intent intent = new Intent(aty, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Reply to a comment: followId and parentId both take the comment's id, and
                    // the hint will name its replier.
                    parentIndex = position;
                    JSONObject json = adapter.getDataSource().optJSONObject(
                            position);
                    followId = json.optString("id");
                    parentId = json.optString("id");
                    parentUserId = json.optString("replierId");
                    parentUserName = json.optString("replierName");
                    commentLevel = 2;
                    showBottomReplyBar();
                }
            }

            @Override
            public void onReplyClick(View view, int position, int childPosition) {
                if (!AppContext.isLogin()) {
                    Intent intent = new Intent(aty, LoginActivity.class);
                    startActivity(intent);
                } else {
                    TLog.log("position==" + position + "childPosition" + childPosition);
                    // Reply to a child reply: followId stays the top comment's id. parentId,
                    // parentUserId and parentUserName come from the child at childPosition in the
                    // "children" array.
                    parentIndex = position;
                    JSONObject json = adapter.getDataSource().optJSONObject(
                            position);
                    JSONArray array = json.optJSONArray("children");
                    JSONObject object = array.optJSONObject(childPosition);
                    followId = json.optString("id");
                    parentId = object.optString("id");
                    parentUserId = object.optString("replierId");
                    parentUserName = object.optString("replierName");
                    commentLevel = 3;
                    showBottomReplyBar();
                }
            }
        };

    }

    /**
     * Click callbacks the adapter raises for each row. In onReplyClick, childPosition indexes the
     * row's "children" array.
     */
    public interface OnItemClickListener {
        void onSoundClick(View view, int position);

        void onLikeClick(View view, int position);

        void onCommentClick(View view, int position);

        void onReplyClick(View view, int position, int childPosition);
    }

    /**
     * Sends a voice-only reply to the current target. The file is uploaded first, and the upload
     * callback posts the reply. An empty path does nothing. A missing file sends no request, but
     * the reply bar still closes.
     */
    public void send(String soundPath, int soundTime) {
        if (!AppContext.isLogin()) {
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);
        } else {
            TLog.log("soundPath:" + soundPath);
            if (!TextUtils.isEmpty(soundPath)) {
                ReplyModel model = new ReplyModel();
                model.uid = AppContext.getUid();
                model.topicId = topic_id;
                model.followId = followId;
                model.soundPath = soundPath;
                model.soundTime = soundTime;
                model.level = commentLevel;
                model.comment = "";
                model.parentId = parentId;
                model.parentUserId = parentUserId;
                model.targetName = parentUserName;
                model.parentIndex = parentIndex;
                model.replierName = AppContext.getName();
                model.replierUrl = AppContext.getAvatar();
                File file = new File(soundPath);
                if (file.exists()) {
                    try {
                        TLog.log("上传声音文件：" + file.getName() + " size:" + file.length());
                        HttpApi.file.soundUpload(aty, file, soundTime + "",
                                getUploadSoundListener(model));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                bottomReplyBar.hideKeyboard(aty);
                bottomReplyBar.hideLayout();
            }
        }
    }

    /**
     * Reply bar callbacks. Only emoji input and the three-argument send have any effect.
     */
    public OnSendReplyListener getOnSendReplyListener() {

        return new OnSendReplyListener() {

            @Override
            public void selectedFunction(int index) {
            }

            @Override
            public void selectedEmoji(Emojicon emoji) {
                EditText editText = bottomReplyBar.getEditTextBox();
                InputHelper.input2OSC(editText, emoji);
            }

            @Override
            public void selectedFace(Faceicon content) {
            }

            @Override
            public void selectedBackSpace(Emojicon back) {
            }

            @Override
            public void send(String content) {
            }

            // Sends text, voice or both; at least one must be non-empty. Text over 500 characters
            // shows a toast and sends nothing. A text-only reply is posted at once. A voice reply
            // is uploaded first and carries the text along in the model.
            @Override
            public void send(String soundPath, int soundTime, String content) {
                if (!AppContext.isLogin()) {
                    Intent intent = new Intent(aty, LoginActivity.class);
                    startActivity(intent);
                } else {
                    TLog.log("soundPath:" + soundPath);
                    TLog.log("content:" + content);

                    if (!TextUtils.isEmpty(soundPath) || !TextUtils.isEmpty(content)) {
                        if (content.length() > 500) {
                            showToast("字符长度不能超过500");
                        } else {
                            if (content.length() > 0) {
                                // Non-empty text goes through AppUtil.buildTalkContent before it
                                // is put into the model.
                                content = AppUtil.buildTalkContent(content);
                            }
                            ReplyModel model = new ReplyModel();
                            model.uid = AppContext.getUid();
                            model.topicId = topic_id;
                            model.followId = followId;
                            model.soundPath = soundPath;
                            model.soundTime = soundTime;
                            model.level = commentLevel;
                            model.comment = content;
                            model.parentId = parentId;
                            model.parentUserId = parentUserId;
                            model.targetName = parentUserName;
                            model.parentIndex = parentIndex;
                            model.replierName = AppContext.getName();
                            model.replierUrl = AppContext.getAvatar();
                            if (TextUtils.isEmpty(soundPath)) {
                                //没声音.直接评论文字
                                sendReply(model);
                            } else {//有声音
                                File file = new File(soundPath);
                                if (file.exists()) {
                                    try {
                                        TLog.log("上传声音文件：" + file.getName() + " size:" + file.length());
                                        HttpApi.file.soundUpload(aty, file, soundTime + "", getUploadSoundListener(model));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // The bar closes once the reply is handed off, before any answer
                            // arrives. A missing sound file also ends here with nothing sent.
                            bottomReplyBar.hideKeyboard(aty);
                            bottomReplyBar.hideLayout();
                        }
                    }
                }
            }
        };
    }

    /**
     * Text-only send used by the Enter key. It reads the reply box directly and posts with an
     * empty sound path and a time of 0.
     */
    private void doSendTxtMessage() {
        if (!AppContext.isLogin()) {
            Intent intent = new Intent(aty, LoginActivity.class);
            startActivity(intent);
        } else {
            String content = bottomReplyBar.getEditTextBox().getText().toString();
            if (!TextUtils.isEmpty(content)) {
                if (content.length() > 500) {
                    showToast("字符长度不能超过500");
                } else {
                    if (content.length() > 0) {
                        content = AppUtil.buildTalkContent(content);
                    }
                    ReplyModel model = new ReplyModel();
                    model.uid = AppContext.getUid();
                    model.topicId = topic_id;
                    model.followId = followId;
                    model.soundPath = "";
                    model.soundTime = 0;
                    model.level = commentLevel;
                    model.comment = content;
                    model.parentId = parentId;
                    model.parentUserId = parentUserId;
                    model.targetName = parentUserName;
                    model.parentIndex = parentIndex;
                    model.replierName = AppContext.getName();
                    model.replierUrl = AppContext.getAvatar();
                    //没声音.直接评论文字
                    sendReply(model);
                    bottomReplyBar.hideKeyboard(aty);
                    bottomReplyBar.hideLayout();
                }
            }
        }
    }


    /**
     * Posts the model's request params. getCommentCircleListener updates the list and the counters
     * on success.
     */
    public void sendReply(ReplyModel model) {
        HttpApi.circle.commentCircle(aty, model.toRequestParams(),
                getCommentCircleListener(model));
    }

    /**
     * Upload callback for a voice reply; onStart and onFinish show and hide the wait dialog around
     * it. Success needs err_code "0" in the JSON body. The returned url then replaces the local
     * path in the model, and the reply is posted. Any other err_code shows the server's msg and
     * posts nothing.
     */
    public ApiTextReponse getUploadSoundListener(final ReplyModel model) {
        return new ApiTextReponse() {

            @Override
            public void onFinish() {
                hideWaitDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog("发布中...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    if (!"0".equals(json.optString("err_code"))) {
                        showToast(json.optString("msg"));
                        return;
                    }
                    model.soundPath = json.optString("url");
                    sendReply(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // A transport failure shows a toast. The reply is not posted.
                showToast("发送失败");
                throwable.printStackTrace();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                TLog.log("语音上传:" + bytesWritten + "/" + totalSize);
            }
        };
    }

    /**
     * On success the model gets its reply_id and is added through addReplyModel, so the list shows
     * the new reply without a reload.
     */
    public ApiJsonResponse getCommentCircleListener(final ReplyModel model) {

        return new ApiJsonResponse() {

            @Override
            public void onApiFailure(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                showToast("回复成功");
                bottomReplyBar.getEditTextBox().setText("");
                model.replyId = response.optString("reply_id");
                adapter.addReplyModel(model);
                // The next reply goes to the topic again unless a comment is picked anew.
                commentLevel = 1;
                followId = parentId = parentUserId = "0";
                bottomReplyBar.getEditTextBox().setHint("想说点什么...");
                // Example: with follow_count 12 from the server, a second reply posted here shows
                // 14 in both views.
                followCount++;
                int ds = follow_count + followCount;
                followCountView.setText("共" + ds + "条回复");
                mCallView.setText(ds + "");
            }
        };
    }


    @OnClick(R.id.title_bar_right_imageview)
    public void onShare(View v) {
        // Sharing needs WeChat installed and a non-empty sharelink. Only the detail answer sets
        // sharelink.
        if (!api.isWXAppInstalled()) {
            showToast("手机中没有安装微信客户端");
        } else {
            if ("".equals(sharelink)) {
                showToast("没有加载完成数据，稍后再试！");
            } else {
                shareWeixinPopupWindow.show(getFragmentManager(), "shareDialog");
            }
        }
    }

    @OnClick(R.id.title_bar_left_imageview)
    public void onBack() {
        finish();
    }

    //显示底部回复栏
    public void showBottomReplyBar() {
        bottomReplyBar.setVisibility(View.VISIBLE);
        bottomReplyBar.getEditTextBox().requestFocus();
        // Level 1 shows the default hint. Levels 2 and 3 show a hint naming parentUserName.
        if (commentLevel == 1) {
            bottomReplyBar.getEditTextBox().setHint("想说点什么...");
        } else {
            bottomReplyBar.getEditTextBox().setHint("回复" + parentUserName);
        }
        TDevice.showSoftKeyboard(bottomReplyBar.getEditTextBox());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Every Enter key-down sends the reply box text and is consumed, so Enter never reaches
        // the focused view. Other keys, and Enter key-up, go through the normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            doSendTxtMessage();
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    //动态  计算gridview 高度
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        // Sets the grid's height to the sum of one measured item per row of 4. Example: 6 pictures
        // measure items 0 and 4, giving two rows. An adapter with 0 pictures gives height 0.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int col = 4;//每行显示数量
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i = i + col) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both sides, so each item reports its natural
            // size. Only the first item of each row is measured, so every row is taken to be that
            // item's height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

}

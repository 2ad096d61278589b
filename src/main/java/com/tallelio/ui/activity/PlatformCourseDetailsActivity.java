/*
 * Shows one platform course: a header with banner, price range, lesson length, sales count and a
 * material PDF, above a paged list of teachers who offer it, each row leading to a purchase or a
 * chat. Launch extras seed the course fields; requestData sends the teacher page to listHandler
 * and the purchase state into responseJson and the share fields. Refresh and onResume restart at
 * page 0, and loadMore advances pageIndex, which decides whether rows are replaced or appended.
 * Payment goes through a balance-or-WeChat dialog, payHandler's order request and a WXPayEvent
 * from EventBus, registered in init and dropped in onDestroy.
 */
package com.tallelio.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.ApiHttpClient;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.event.WXPayEvent;
import com.tallelio.ui.circle.v195.OnLinePayActivity;
import com.tallelio.ui.home.adapter.TeacherCourseAdapter;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.ui.widget.ShareWeixinDialog;
import com.tallelio.util.AppUtil;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;
import com.tallelio.util.WeixinShareManager;
import com.tallelio.wxapi.Util;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh, load-more and share-dialog listener, so onRefresh, loadMore, sendFriend
 * and sendCircle are wired to this instance in init and initView.
 */
public class PlatformCourseDetailsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMore, ShareWeixinDialog.ShareWeixinDialogListener{

    @Bind(R.id.swipe_ly) SwipeRefreshLayout swip;
    @Bind(R.id.listView) LoadMoreListView listView;

    /**
     * WeChat API handle created in init; used for the install and version checks and to send the
     * payment request.
     */
    private IWXAPI api;

    String url;
    String shareLink;//分享链接
    /**
     * Image URL from the launch extras; its preloaded bitmap becomes shareBitmap, and it is also
     * passed on to the payment screen.
     */
    String shareImage;
    String shareTitle;
    String shareContent;
    TeacherCourseAdapter adapter;
    ConvenientBanner bannerView;
    ArrayList<String> bannerArray;

    TextView btnMaterial;
    TextView coursePriceView;
    TextView courseTimeView;
    TextView courseNameView;

    //课程参数
    String lessonTime;// 课程时长
    String courseNo;
    String teacherId;
    String teacherName;
    String teacherAvatar;
    /**
     * courseFee and discountFee come from the extras as strings; auditionPrice is filled from the
     * purchase-state response and prices the trial order type.
     */
    float courseFee;
    float discountFee;
    float auditionPrice;
    String sprice;
    private String is_discount;
    String balance; //用户余额
    String purchaseNo;  //申购编号
    String pdfUrl;      //资料路径
    String pdfTitle;    //资料标题
    long fileSize;
    String trade_no;

    /**
     * Zero-based page of the teacher list; 0 replaces the rows, higher pages append. loadMore
     * raises it before the request and a failed later page lowers it back.
     */
    int pageIndex;
    DisplayImageOptions imageOptions;
    /**
     * Set only when the shareImage preload completes; until then the share button refuses to open
     * the dialog.
     */
    Bitmap shareBitmap;
    ShareWeixinDialog shareWindow;

    static final int COURSEORDERTYPETRYLISTEN = 1; //试听
    static final int COURSEORDERTYPECOURSE = 2; //课程
    /**
     * Chooses the price in showPayOption: COURSEORDERTYPECOURSE uses the course or discount fee,
     * any other value the audition price.
     */
    int orderType;

    /**
     * Row of the teacher list last clicked; balanceBuy marks this row bought. Stays -1 until a row
     * is clicked.
     */
    private int index = -1;
    /**
     * Latest purchase-state response. It starts empty, so optInt reads 0 for both purchase flags
     * and a row click is refused until the first response arrives.
     */
    private JSONObject responseJson = new JSONObject();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_platform_course_details;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Registered first so each WXPayEvent reaches onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        api.registerApp("YOUR_WEIXIN_APP_ID");

        // The extras must be present, since getExtras is dereferenced directly, and Float.valueOf
        // throws on a missing or non-numeric course_fee or discount_fee.
        Bundle bundle = this.getIntent().getExtras();
        url = bundle.getString("url");
        courseNo = bundle.getString("courseNo");
        teacherId = bundle.getString("uid");
        teacherName = bundle.getString("name");
        teacherAvatar = bundle.getString("avatar");
        courseFee = Float.valueOf(bundle.getString("course_fee"));
        discountFee = Float.valueOf(bundle.getString("discount_fee"));
        shareImage = bundle.getString("shareImage");
        shareTitle = bundle.getString("shareTitle");
        lessonTime = bundle.getString("lessonTime");
        is_discount = bundle.getString("is_discount");
        // Always three banner pages, one per pic_url extra, whether or not each extra is set.
        bannerArray = new ArrayList<String>();
        bannerArray.add(bundle.getString("pic_url_1"));
        bannerArray.add(bundle.getString("pic_url_2"));
        bannerArray.add(bundle.getString("pic_url_3"));

        listView.setLoadMoreListen(this);
        swip.setOnRefreshListener(this);
        
        // Shared by the share preload and the banner holders: the error image is shown while
        // loading, on failure and for an empty URI, and results are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .showImageOnLoading(R.mipmap.load_img_error)
                .showImageOnFail(R.mipmap.load_img_error)
                .showImageForEmptyUri(R.mipmap.load_img_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)//设置图片在下载前是否重置，复位
                .build();

        // Loads the share image with no target view only to keep the bitmap for WeChat sharing; a
        // failure leaves shareBitmap null.
        ImageLoader.getInstance().loadImage(shareImage, imageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {
            }
            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
            }
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                shareBitmap = loadedImage;
            }
            @Override
            public void onLoadingCancelled(String uri, View view) {
            }
        });

    }

    @Override
    protected void initView() {
        // Starts with the transparent look, white back and share icons on the mask image with an
        // empty title; onScroll switches it once the list is scrolled.
        initActionBar("");
        titleBarView.setBackgroundResource(R.mipmap.nav_mask_layer);
        barTitleView.setTextColor(Color.WHITE);
        leftImageView.setImageResource(R.mipmap.nav_back_white);
        rightImageView.setImageResource(R.mipmap.share_icon);
        shareWindow = ShareWeixinDialog.newInstance();
        shareWindow.setShareWeixinDialogListener(this);
        // Sharing needs both the link from the purchase-state response and the preloaded bitmap;
        // otherwise a wait-and-retry toast is shown.
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(shareLink) && shareBitmap != null) {
                    shareWindow.show(getFragmentManager(), "shareDialog");
                }else{
                    showToast("资源加载中，请稍候分享");
                }
            }
        });

        // The course header is added as the list's first row before the adapter is set, so it
        // scrolls with the teachers, and the header fields below are looked up inside it.
        View headerView = LayoutInflater.from(aty).inflate(R.layout.platform_course_details_header,null);
        listView.addHeaderView(headerView);
        coursePriceView = (TextView)headerView.findViewById(R.id.txt_course_price);
        courseTimeView = (TextView)headerView.findViewById(R.id.txt_course_time);
        courseNameView = (TextView)headerView.findViewById(R.id.txt_course_name);
        btnMaterial = (TextView)headerView.findViewById(R.id.btn_material);
        bannerView =(ConvenientBanner)headerView.findViewById(R.id.convenient_banner);

        // Banner pages come from bannerArray, each drawn by a new NetworkImageHolderView, with two
        // dot drawables as the page indicator.
        bannerView.setPages(
                new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, bannerArray)
                .setPageIndicator(new int[]{R.drawable.page_point_style, R.drawable.page_point_style2})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        // Set once from the launch extra; a later course_name from the purchase state changes only
        // the share title.
        courseNameView.setText(shareTitle);
        btnMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(aty,MaterialPdfActivity.class);
                // pdfUrl is filled only by listHandler from the response's material object, so the
                // viewer opens only after a first page has arrived.
                if(TextUtils.isEmpty(pdfUrl)){
                    showToast("不能打开这个文件");
                } else {
                    intent.putExtra("url",pdfUrl);
                    intent.putExtra("title",pdfTitle);
                    intent.putExtra("size",fileSize);
                    startActivity(intent);
                }
            }
        });

        adapter =  new TeacherCourseAdapter(aty);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TeacherCourseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view,int position) {
               // Kept before the login check so a later balanceBuy marks the clicked row.
               index = position;
                //未登录，提示登录
                if(!AppContext.isLogin()){
                    Intent intent = new Intent(aty, LoginActivity.class);
                    startActivity(intent);
                    return;
                }

                // Refused only when both purchase-state flags are 0; either flag at 1 lets the
                // click through.
                if(responseJson.optInt("allow_buy") == 0 && responseJson.optInt("is_purchase_course") == 0){
                    showToast("不能购买此课程");
                    return;
                }

                JSONObject json = adapter.getDataSource().optJSONObject(position) ;
                // is_buy 0 starts a purchase; any other value opens a chat with that row's
                // teacher.
                int isBuy = json.optInt("is_buy");
                //未购买，进入支付；已购买，与老师联系
                if(isBuy == 0){
                    TLog.log("购买");
                    // No purchase while a lesson is running in the app.
                    if (AppContext.getInstance().isLessonning()) {
                        showToast("正在上课中，请下课后购买课程");
                        return;
                    }
                    orderType = COURSEORDERTYPECOURSE;
                    Intent intent = new Intent(PlatformCourseDetailsActivity.this, OnLinePayActivity.class);
                    // The pay screen gets this row's hourly price, 0 when missing, and the row
                    // teacher's uid, with type 4.
                    intent.putExtra("courseFee",(float) json.optDouble("price_hour", 0));
                    intent.putExtra("shareImage",shareImage);
                    intent.putExtra("courseName",shareTitle);
                    intent.putExtra("teacherName",json.optString("name"));
                    intent.putExtra("is_discount",is_discount);
                    intent.putExtra("courseNo",courseNo);
                    intent.putExtra("type",4);
                    intent.putExtra("uid",json.optString("uid"));
                    intent.putExtra("discountFee",discountFee);
                    startActivity(intent);
                }else{
                    TLog.log("联系老师");
                    Intent intent = new Intent(aty,TalkActivity.class);
                    Bundle bundle = new Bundle();
                    // The teacher of this row: a platform course has no teacher of its own.
                    bundle.putString("uid",json.optString("uid"));
                    bundle.putString("name",json.optString("name"));
                    bundle.putString("avatar",json.optString("profile_image_url"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any scroll past the very top, including into the header, gives the solid white
                // bar with dark icons and a title; back at 0 the transparent look returns.
                if(getScrollY() > 0){
                    barTitleView.setText("课程详情");
                    titleBarView.setBackgroundColor(Color.WHITE);
                    barTitleView.setTextColor(Color.BLACK);
                    leftImageView.setImageResource(R.mipmap.navbar_back_icon);
                    rightImageView.setImageResource(R.mipmap.share_black);
                } else{
                    barTitleView.setText("");
                    titleBarView.setBackgroundResource(R.mipmap.nav_mask_layer);
                    barTitleView.setTextColor(Color.WHITE);
                    leftImageView.setImageResource(R.mipmap.nav_back_white);
                    rightImageView.setImageResource(R.mipmap.share_white);
                }
            }
        });
    }

    /**
     * 请求数据
     */
    public void requestData() {
        // Two independent requests: the teacher page goes to listHandler, the purchase state to
        // the inline handler below, and they may finish in either order.
        HttpApi.teacherList.courseTeacherList(aty,pageIndex,courseNo,AppContext.getUid(),listHandler);

        HttpApi.courseSystem.purchaseState(aty,AppContext.getUid(),courseNo,new ApiJsonResponse() {

            @Override
            public void onApiSuccess(JSONObject response) {
                // Kept whole so onItemClick can read allow_buy and is_purchase_course.
                responseJson = response;
                shareLink = response.optString("share_link");
                shareTitle = response.optString("course_name");
                shareContent = response.optString("introduce");
                String str = responseJson.optString("audition_price");
                // An empty audition_price keeps the previous auditionPrice, 0 at first.
                if(!TextUtils.isEmpty(str)) {
                    auditionPrice = Float.valueOf(str);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Shows the spinner even when the refresh is started from code; listHandler.onFinish hides
        // it.
        if (swip != null) {
            swip.setRefreshing(true);
        }
        // Page 0 makes listHandler replace the rows instead of appending.
        pageIndex = 0;
        requestData();
    }

    @Override
    public void loadMore() {
        // Advanced before the request; listHandler's failure path steps it back so the same page
        // is asked again, e.g. 1 to 2, failure, back to 1.
        pageIndex ++;
        requestData();
    }

    /**
     * Estimates the list's scroll offset in pixels as the first visible row's hidden top plus one
     * row height per row above it, which assumes equal row heights. E.g. first visible position 2,
     * top -10, height 100 gives 10 + 200 = 210; at the top, position 0 with top 0, it is 0. An
     * empty list also gives 0.
     */
    public int getScrollY() {
        int scrollY = 0;
        //监听listview滚动状态的时候，先判断是否存在第一个元素
        View c = listView.getChildAt(0);
        if(c != null){
            //根据第一个可见元素估算滚动距离
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int top = c.getTop();
            scrollY = -top + firstVisiblePosition * c.getHeight();
        }
        return scrollY;

    }
    /**
     * Handles each teacher-list page; onFinish runs after success or failure and stops the refresh
     * spinner.
     */
    private final ApiJsonResponse listHandler = new ApiJsonResponse() {
        @Override
        public void onFinish() {if(swip != null)swip.setRefreshing(false);}

        @Override
        public void onApiFailure(int errorCode, String message) {
            showToast(message);
            // Only later pages are rolled back; a failed page 0 keeps the current rows.
            if (pageIndex > 0) {
                pageIndex--;
                listView.onLoadComplete();
            }
            if (adapter.getDataSource().length() ==0) {
            }
        }
        @Override
        public void onApiSuccess(JSONObject response) {
            if(swip != null) swip.setEnabled(true);
            JSONArray array = response.optJSONArray("teachers");
            // With no rows shown and none returned, only the header is filled: price range, lesson
            // length with sales count, and the material fields, leaving the list empty. E.g. min
            // 99 and max 199 give ￥99-￥199.
            if(adapter.getCount() == 0 && array.length() == 0){
                JSONObject objectPrices = response.optJSONObject("prices");
                sprice =  "￥" +objectPrices.optString("min")  + "-￥" + objectPrices.optString("max");
                coursePriceView.setText(sprice);
                courseTimeView.setText(lessonTime + "分钟 | 已售" + response.optString("buy_count") + "份");
                JSONObject  objectMaterial = response.optJSONObject("material");
                pdfUrl = objectMaterial.optString("pdf_url");
                pdfTitle = objectMaterial.optString("title");
                fileSize = objectMaterial.optLong("file_size");
            }
            else if (pageIndex == 0) {
                JSONObject objectPrices = response.optJSONObject("prices");
                String price =  "￥" +objectPrices.optString("min")  + "-￥" + objectPrices.optString("max");
                coursePriceView.setText(price);
                courseTimeView.setText(lessonTime + "分钟 | 已售" + response.optString("buy_count") + "份");
                JSONObject  objectMaterial = response.optJSONObject("material");
                pdfUrl = objectMaterial.optString("pdf_url");
                pdfTitle = objectMaterial.optString("title");
                fileSize = objectMaterial.optLong("file_size");
                adapter.setDataSource(array);
                adapter.notifyDataSetChanged();
            }else{
                // Later pages are appended without touching the header.
                adapter.addDataSource(array);
            }
            // Ends the list's load-more state in every success branch.
            listView.onLoadComplete();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Closes a wait dialog left open by the payment flow when returning to this screen.
        hideWaitDialog();
        // From the first page again: a later page would be appended a second time.
        pageIndex = 0;
        requestData();
    }

    /**
     * Banner page: createView makes one ImageView capped at 200dp and stretched to fill; UpdateUI
     * is called per page position with that page's URL.
     */
    public class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setMaxHeight((int) TDevice.dpToPixel(200));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // The placeholder is set first so the view does not keep an earlier image while the
            // new one loads.
            imageView.setImageResource(R.mipmap.load_img_error);
            ImageLoader.getInstance().displayImage(data, imageView,imageOptions);
        }

    }

    /**
     * Fetches the account balance, then opens the payment choice; the wait dialog is hidden when
     * the request finishes either way.
     */
    public void queryBalance(){
        HttpApi.courseSystem.viewBalance(aty,AppContext.getUid(),new ApiJsonResponse(){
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
                balance = response.optString("balance");
                showPayOption();
            }
        });
    }

    /**
     * 显示支付选项
     */
    public void showPayOption(){
        // Dialog positions: 0 is account balance, 1 is WeChat Pay.
        final String items[] = {"账户余额", "微信支付"};
        DialogUtil.getSelectDialog(aty,"",items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                float price;
                // E.g. courseFee 99 with discountFee 79 charges 79; a discountFee of 0 charges 99.
                // Any other orderType charges auditionPrice.
                if(orderType == COURSEORDERTYPECOURSE) {
                    price = discountFee > 0 ? discountFee : courseFee;
                }else{
                    price = auditionPrice;
                }
                if (which == 0) {
                    TLog.log("账户余额（" + balance + "）元");
                    // A balance below the price asks to recharge that price by WeChat, e.g.
                    // balance 50 against 79 recharges 79; otherwise it pays from the balance with
                    // way 1. balance must parse as a number here.
                    if(Float.valueOf(balance) < price){
                        alertAskRecharge(price);
                    }else{
                        balanceBuy("1");
                    }
                } else if (which == 1) {
                    TLog.log("微信支付");
                        weixinBuy(price);
                }
            }
        }).show();
    }

    /**
     * 弹出是否充值框
     */
    public void alertAskRecharge(final float fee){
        DialogUtil.getConfirmDialog(aty, "余额不足是否充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same checks as weixinBuy: WeChat must be installed and report an API level at or
                // above the fixed minimum before an order is created.
                if (!api.isWXAppInstalled()) {
                    showToast("手机中没有安装微信客户端");
                } else {
                    // 微信支付所需的最低SDK版本
                    final boolean supportPay = api.getWXAppSupportAPI()
                            >= 570425345;
                    if(supportPay) {
                        // Creates a recharge order for the full fee through payHandler; the later
                        // WXPayEvent completes the purchase.
                        HttpApi.pay.wxOrder(aty, AppContext.getUid(), fee, "对话世界充值", "3", payHandler);
                    }else{
                        showToast("您目前版本的微信不支持此功能");
                    }
                }
            }
        }).show();
    }

    /**
     * 购买课程,使用余额购买
     */
    public void balanceBuy(String way){
        // Pays purchaseNo from the balance; way is 1 for a direct balance purchase and 2 after a
        // WeChat recharge. On success the clicked row's is_buy becomes 1 and the list is redrawn,
        // so the next click on that row opens a chat. Failures are only logged.
        HttpApi.courseSystem.balancePayment(aty, AppContext.getUid(), purchaseNo, way, "", "", new ApiJsonResponse() {
            @Override
            public void onApiFailure(int code, String msg) {
                TLog.log(msg);
            }
            @Override
            public void onApiSuccess(JSONObject response) {
                showToast("购买成功");
                JSONObject object = adapter.getDataSource().optJSONObject(index);
                try {
                    object.put("is_buy","1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 微信支付
     */
    public void weixinBuy(final float fee){
        if (!api.isWXAppInstalled()) {
            showToast("手机中没有安装微信客户端");
        } else {
            // 微信支付所需的最低SDK版本
            final boolean supportPay = api.getWXAppSupportAPI()
                    >= 570425345;
            if(supportPay) {
                // payHandler shows the wait dialog and carries the order on to the WeChat client.
                HttpApi.pay.wxOrder(this, AppContext.getUid(), fee, "对话世界充值", "3", payHandler);
            }else{
                showToast("您目前版本的微信不支持此功能");
            }
        }
    }

    /**
     * Called by EventBus on the main thread for each posted WXPayEvent while registered; data is
     * reloaded first whatever the result.
     */
    public void onEventMainThread(WXPayEvent event) {
        hideWaitDialog();
        requestData();
        BaseResp resp = event.resp;
        // 5：微信支付回调
        if (resp.getType() == 5) {
            // errCode 0 is success; any other code is reported as a failed recharge.
            if (resp.errCode == 0 ) {
                AppUtil.umengEvent(aty, "umeng_charge_sucess");
                // Only an order of this screen is paid here; OnLinePayActivity pays its own.
                if (purchaseNo != null) {
                    balanceBuy("2");
                }
            } else {
                AppContext.showToast("充值失败");
            }
        }
    }

    /**
     * Handles the server's WeChat order: onStart shows the wait dialog, which on success stays up
     * until onResume or onEventMainThread hides it.
     */
    ApiJsonResponse payHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            TLog.log("开始充值");
            showWaitDialog("正在充值");
        }

        @Override
        public void onApiFailure(int errorCode, String message) {
            TLog.log(message);
            hideWaitDialog();
            AppContext.showToast(message);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            String url="http://wxpay.weixin.qq.com/pub_v2/app/app_pay.php";
            TLog.log("获取订单中...");
            // trade_no is kept on the activity; the other three fields build the pay request.
            trade_no = response.optString("trade_no");
            final String prepay_id = response.optString("prepay_id");
            final String nonce_str = response.optString("nonce_str");
            final String timestamp = response.optString("timestamp");
            RequestParams params = new RequestParams();
            params.put("plat","android");
            // The PayReq is sent only after this GET succeeds; its body is not read, and the
            // request is built from the server's order fields.
            ApiHttpClient.getHttpClient().get(aty, url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    hideWaitDialog();
                    TLog.log("充值不成功"+responseString);
                    AppContext.showToast("充值不成功");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Util.BuildCallAppParams turns the order fields into a PayReq, and sendReq
                    // hands it to the WeChat client.
                    PayReq req = Util.BuildCallAppParams(prepay_id, nonce_str, timestamp);
                    TLog.log("正常调起支付:"+req.sign);
                    api.sendReq(req);
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistered before super so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void sendFriend() {
        // Records the share as a Umeng social event, then shares the link, title, introduction and
        // preloaded bitmap.
        WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
        TLog.log("分享好友");
        UMPlatformData um = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, "user_id");
        MobclickAgent.onSocialEvent(aty, um);
        // 0：分享给好友
        wsm.share(0, shareLink,shareTitle,shareContent,shareBitmap);

    }

    @Override
    public void sendCircle() {
        // Same as sendFriend, but to the Moments scene.
        WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
        TLog.log("分享朋友圈");
        UMPlatformData um = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, "user_id");
        MobclickAgent.onSocialEvent(aty, um);
        // 1：分享到朋友圈
        wsm.share(1, shareLink,shareTitle,shareContent,shareBitmap);
    }
}

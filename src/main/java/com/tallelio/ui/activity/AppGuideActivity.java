/*
 * Shows a full-screen guide banner of remote images with a skip countdown, then sends the user on
 * to HomeActivity. The pages and their per-page models come from the launching intent or, when
 * none are passed, from a server call whose reply builds both lists. A worker thread ticks once a
 * second and posts the remaining seconds to a main-thread handler, which updates the skip label
 * and leaves at zero. The shared mflag and mCount fields let onPause stop the count and onResume
 * pick it up again. Buttons save the current page image to storage or share it through a dialog
 * that calls back into sendFriend or sendCircle.
 */
package com.tallelio.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.ui.circle.model.DisplayModel;
import com.tallelio.ui.widget.ShareWeixinDialog;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;
import com.tallelio.util.WeixinShareManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own countdown Runnable and as the listener the share dialog calls back when the user
 * picks a target.
 */
public class AppGuideActivity extends Activity implements ShareWeixinDialog.ShareWeixinDialogListener,Runnable{
    /**
     * Set before leaving for login or a share so that onPause and onDestroy keep this activity
     * alive; onResume clears it again.
     */
    private boolean isFinish = false;
    ConvenientBanner bannerView;
    TextView jumpView;
    TextView saveView;
    TextView shareView;
    ShareWeixinDialog shareWindow;
    /**
     * Seconds left on the skip countdown, decremented by the worker after each tick; -1 when the
     * intent gives no time and no server reply has set it, which makes run exit at once.
     */
    private int mCount ;
    private Thread mThread;
    /**
     * Keeps the run loop going; clearing it ends the loop at its next check, and onResume or
     * mPauseTimer set it again.
     */
    private boolean mflag;
    private Handler mainHandler;
    /**
     * These share fields are copied from the current page's model by the share button and read
     * later by sendFriend and sendCircle.
     */
    private String shareType;
    private String shareUrl;
    private String title;
    private String desc;
    private String imageUrl;
    private IWXAPI api;
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Holds one model per banner page; click handlers look entries up by banner position, so its
     * order has to match the page URL list.
     */
    ArrayList<DisplayModel> models = new ArrayList<DisplayModel>();
    DisplayImageOptions options;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 21) {//透明状态栏
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);

        }
        setContentView(R.layout.activity_app_guide);
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd");
        String mCurrentDate = simpleDateFormat.format(date);
        //将 对话框显示状态置为false
        AppContext.set(mCurrentDate,false);

        bannerView = (ConvenientBanner)findViewById(R.id.convenientBanner);
        jumpView = (TextView) findViewById(R.id.jump_text);
        saveView = (TextView) findViewById(R.id.save_text);
        shareView = (TextView) findViewById(R.id.share_text);
        // Runs on the main thread, so the worker posts here instead of touching views; message 1
        // carries the remaining seconds in arg1.
        mainHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        int arg1 = msg.arg1;
                        // At zero the flag stops the worker and the user goes home; with mCount 3
                        // the worker posts 3, 2, 1, 0 one second apart, so the jump comes about
                        // four seconds after start.
                        if(arg1==0){
                            mflag=false;
                            finish();
                            Intent intent = new Intent(AppGuideActivity.this,HomeActivity.class);
                            startActivity(intent);
                        }
                        Log.d("Kodulf", "Handler arg1=" + arg1);
                        Log.d("Kodulf", "TestView  =" + jumpView.getText().toString());
                        jumpView.setText("跳过 " + String.valueOf(arg1)+"s");
                        break;
                }
            }
        };
        initView();
    }
    /**
     * Reads the intent extras, builds the image options and the Weixin API handle, wires the three
     * buttons, then either requests pages from the server or sets them up from the extras at once.
     */
    protected void initView() {

        // Without the extra the pages come from the server into the empty list.
        if (getIntent().hasExtra("models")) {
            models = this.getIntent().getParcelableArrayListExtra("models");
        }
        list = this.getIntent().getStringArrayListExtra("list");
        mCount = this.getIntent().getIntExtra("time", -1);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.load_img_error)//等待图片加载
                .showImageOnFail(R.mipmap.load_img_error)   // 加载失败图片
                .showImageForEmptyUri(R.mipmap.load_img_error) // uri为null或为空
                .cacheInMemory(true)  // 缓存到内存中
                .cacheOnDisk(true)    // 缓存到SDcard中
                .bitmapConfig(Bitmap.Config.RGB_565)// 图像的加载类型
                .build();
        // The registered API handle is what onShare asks whether the Weixin client is installed.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        shareWindow = ShareWeixinDialog.newInstance();
        shareWindow.setShareWeixinDialogListener(this);
        // A separate option set for the save button, which loads into a listener rather than a
        // view; with memory and disk caching a page already shown can come from cache.
        final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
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
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner's current item indexes models, so the saved image is the one on
                // screen; the bitmap arrives asynchronously and is written by saveMyBitmap.
                int pos = bannerView.getCurrentItem();
                String imageUrl = models.get(pos).getImg_file();

                ImageLoader.getInstance().loadImage(imageUrl, imageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        saveMyBitmap(loadedImage);
                    }
                });
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshots the page's share data into fields because the dialog's callbacks run
                // later and get no position.
                int pos = bannerView.getCurrentItem();
                DisplayModel model = models.get(pos);
                shareType = model.getShare_type();
                desc = model.getShare_desc();
                title = model.getShare_title();
                shareUrl = model.getShare_url();
                imageUrl = model.getImg_file();
               onShare();
            }
        });


        jumpView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Clearing the flag before leaving lets the worker's loop end at its next check.
                mflag=false;
                finish();
                Intent intent = new Intent(AppGuideActivity.this,HomeActivity.class);
                startActivity(intent);
            }
        });
        // Server path: pages, models and the countdown are filled in by displayHandler when the
        // reply arrives.
        if(models==null||models.size()==0){
            HttpApi.coupon.display(this, displayHandler);
        }else{
            // Intent path: the label shows the full time before the first tick.
            jumpView.setText("跳过 " + String.valueOf(mCount)+"s");

            bannerView.setPages(
                    new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            return new NetworkImageHolderView();
                        }
                    }, list)
                    .setPageIndicator(new int[]{R.drawable.page_point_style, R.drawable.page_point_style2})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            // The auto-turn interval is in milliseconds; 2000000 ms is about 33 minutes between
            // automatic turns.
            bannerView.startTurning(2000000);
            // A single page has nothing to swipe to, so manual paging is turned off.
            if(list.size()==1){
                bannerView.setManualPageable(false);
            }

            bannerView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    // is_login "0" marks a page open to everyone; any other value sends a
                    // logged-out user to LoginActivity first. Going home from here leaves isFinish
                    // false, so the following onPause finishes this activity.
                    DisplayModel model = models.get(position);
                    String isLogin = model.getIsLogin();
                    if("0".equals(isLogin)){
                        if ("1".equals(model.getOpen_type())) {
                            startActivity(new Intent(AppGuideActivity.this, HomeActivity.class));
                        }
                    }else{
                        if(!AppContext.isLogin()){
                            // isFinish keeps this activity while login is open, and the cleared
                            // flag pauses the countdown until onResume restarts it.
                            isFinish = true;
                            mflag = false;
                            Intent intent = new Intent(AppGuideActivity.this, LoginActivity.class);
                            intent.putExtra("guide","guide");
                            startActivity(intent);
                        }else{
                            if ("1".equals(model.getOpen_type())) {
                                startActivity(new Intent(AppGuideActivity.this, HomeActivity.class));
                            }
                        }
                    }
                }
            });
           // Created but not started: onResume runs after onCreate and starts it through
           // mPauseTimer, since mThread is no longer null.
           mThread = new Thread(this);
        }

    }
    @Override
    public void sendFriend() {
        WeixinShareManager wsm = WeixinShareManager.getInstance(this);
        TLog.log("分享好友");
        UMPlatformData weixinData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, "user_id");
        MobclickAgent.onSocialEvent(AppGuideActivity.this, weixinData);
        int type = 0;
        // Share type "1" sends the page image by URL; any other value, including the empty string
        // optString gives for a missing key, sends a webpage card with title, description and
        // link.
        if("1".equals(shareType)){
            wsm.shareByWeixin(wsm.new ShareContentPic(), type, imageUrl);
        }else{
            wsm.shareByWeixin(wsm.new ShareContentWebpage(title, desc, shareUrl), type, "");
        }
        // Keeps this activity alive when the share opens the Weixin app and pauses this one.
        isFinish = true;

    }

    @Override
    public void sendCircle() {
        WeixinShareManager wsm = WeixinShareManager.getInstance(this);
        TLog.log("分享朋友圈");
        UMPlatformData wxCircleData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, "user_id");
        MobclickAgent.onSocialEvent(AppGuideActivity.this, wxCircleData);
        int type = 1;
        if("1".equals(shareType)){
            wsm.shareByWeixin(wsm.new ShareContentPic(), type, imageUrl);
        }else{
            wsm.shareByWeixin(wsm.new ShareContentWebpage(title, desc, shareUrl), type, "");
        }
        isFinish = true;
    }
    /**
     * Fills the banner from the server reply and starts the countdown. The reply comes after
     * onResume has already run with a null mThread, so it starts the thread itself.
     */
    private final ApiJsonResponse displayHandler = new ApiJsonResponse(){

        @Override
        public void onApiSuccess(JSONObject response) {
            // optInt yields 0 for a missing valid_time, so the first tick posts 0 and goes home
            // after about one second.
            int validTime = response.optInt("valid_time");
            jumpView.setText("跳过 " + String.valueOf(validTime) + "s");
            mCount = validTime;
            response.optInt("is_show");
            response.optInt("id");
            response.optInt("view_num");
            response.optString("title");
            JSONArray jsonArray = response.optJSONArray("info");
            // A local list of URLs; the field list keeps whatever the intent gave.
            List<String> list = new ArrayList<String>();
            for(int i = 0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String img_file = jsonObject.optString("img_file");
                list.add(img_file) ;
                String desc = jsonObject.optString("desc");

                String is_login = jsonObject.optString("is_login");
                String share_type = jsonObject.optString("share_type");
                String share_url = jsonObject.optString("share_url");
                String share_title = jsonObject.optString("share_title");
                String share_desc = jsonObject.optString("share_desc");
                String open_type = jsonObject.optString("open_type");
                String open_url = jsonObject.optString("open_url");

                DisplayModel model = new DisplayModel(is_login,img_file, desc, share_type, share_title, share_url, share_desc,open_type,open_url);
                // Models are appended in the same order as the URLs, keeping page position and
                // model index aligned.
                models.add(model);
            }
            bannerView.setPages(
                    new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            return new NetworkImageHolderView();
                        }
                    }, list)
                    .setPageIndicator(new int[]{R.drawable.page_point_style, R.drawable.page_point_style2})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            bannerView.startTurning(2000000);
            if(list.size()==1){
                bannerView.setManualPageable(false);
            }

            bannerView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    DisplayModel model = models.get(position);
                    String isLogin = model.getIsLogin();
                    if("0".equals(isLogin)){
                        if ("1".equals(model.getOpen_type())) {
                            startActivity(new Intent(AppGuideActivity.this, HomeActivity.class));
                        }
                    }else{
                        if(!AppContext.isLogin()){
                            isFinish = true;
                            mflag = false;
                            Intent intent = new Intent(AppGuideActivity.this, LoginActivity.class);
                            intent.putExtra("guide","guide");
                            startActivity(intent);
                        }else{
                            if ("1".equals(model.getOpen_type())) {
                                startActivity(new Intent(AppGuideActivity.this, HomeActivity.class));
                            }
                        }
                    }
                }
            });

            mThread = new Thread(AppGuideActivity.this);
            // The new thread is not alive yet, so mPauseTimer sets the flag and starts it.
            mPauseTimer();
        }

        @Override
        public void onApiFailure(int status, String message) {
            TLog.log(message);
            AppContext.showToast(message);
        }
    };
    /**
     * 启动倒计时线程，线程已在运行时则停止计时
     */
    public  void mPauseTimer(){
        Log.d("Kodulf", "mThread state" + mThread.getState());
        Log.d("Kodulf", "mThread toString" + mThread.toString());
        if (!mThread.isAlive()){
            mflag = true;
            // A Thread can be started only once, so a finished one is replaced by a fresh Thread
            // over this same Runnable, while a never-started one is started as is.
            if(mThread.getState()== Thread.State.TERMINATED){
                mThread = new Thread(this);
                mThread.start();
            }else{
                mThread.start();
            }

        }else{
            // An alive thread is not interrupted; it posts its current tick and then sees the
            // cleared flag.
            mflag=false;
        }
    }
   /**
     * 用网络图片显示轮播页的Holder
     */
    public class NetworkImageHolderView implements Holder<String>{
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setMaxHeight((int)TDevice.dpToPixel(200));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // Holders are reused across pages, so the placeholder clears the previous page's image
            // before the new one loads.
            imageView.setImageResource(R.mipmap.load_img_error);
            ImageLoader.getInstance().displayImage(data, imageView, options);
        }
    }

    @Override
    public void run() {
        while (mflag) {
            if (mCount >= 0) {
                try {
                    // An interrupt is only printed; the tick still posts and counts down.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Message message = Message.obtain();
                message.what = 1;
                message.arg1 = mCount;
                mainHandler.sendMessage(message);

                Log.d("Kodulf", "mCount=" + mCount--);
            } else {
                //当计时到零的时候，让它停止。
                break;
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        isFinish = false;
        mflag = true;
        if (mThread != null) {
            mPauseTimer();
        }

    }

    @Override
    protected void   onPause() {
        super.onPause();
        mflag = false;
        if(!isFinish){
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mflag = false;
        if(!isFinish){
            finish();
        }
    }
    /**
     * Re-encodes the loaded bitmap as quality-100 JPEG and decodes it back, then names the file by
     * the current time in milliseconds; a null bitmap is ignored with no message.
     */
    public void saveMyBitmap(Bitmap bmp) {
        Bitmap bitmap = null;
        if (bmp != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();// 初始化一个流对象
            // 把bitmap100%高质量压缩 到 output对象里
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
            long time = System.currentTimeMillis();
            TLog.log("时间"+time);
            saveMyBitmap(time+"", bitmap);
        }
    }
    /**
     * Errors from createNewFile are ignored, and if the stream cannot be opened the method returns
     * without a toast.
     */
    public void saveMyBitmap(String bitName, Bitmap mBitmap) {
        File f = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH + bitName + ".jpg");
        try {
            f.createNewFile();
        } catch (IOException e) {

        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppContext.showToast("保存成功");
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri uri = Uri.fromFile(f);
        intent.setData(uri);
        sendBroadcast(intent);// 通知媒体库扫描新图片
    }
    /**
     * Needs the Weixin client installed; a page whose share_url is empty shows no dialog, and the
     * user's choice in the dialog comes back through sendFriend or sendCircle.
     */
    public void onShare(){
        if(!api.isWXAppInstalled()){
            AppContext.showToast("手机中没有安装微信客户端");
        }else {
           if(!"".equals(shareUrl)){
                shareWindow.show(getFragmentManager(),"shareDialog");
           }
       }
    }
}

/*
 * Sends shares to WeChat through one lazily created IWXAPI registered under APP_ID. Callers get
 * the single instance and pass a ShareContentWebpage, or any other ShareContent together with an
 * image URL, to shareByWeixin. Pages go straight to share. Pictures are first downloaded by
 * ImageLoader and sent from its callback. Both paths end in send, which stamps the request and
 * maps scene 0 to a chat and any other value to the moments feed.
 */
package com.tallelio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares a web page or a picture to WeChat: scene 0 is a chat with a friend, 1 the moments feed.
 */
public class WeixinShareManager {
    private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
    /**
     * Created on the first getInstance call and then reused, so the context given to later calls
     * is ignored.
     */
    private static WeixinShareManager instance;
    private final Context context;
    private final IWXAPI api;

    private WeixinShareManager(Context context) {
        // Keeping the application context means the long-lived instance holds on to no activity.
        this.context = context.getApplicationContext();
        // The third argument asks the SDK to check the app's signature.
        api = WXAPIFactory.createWXAPI(this.context, APP_ID, true);
        // Registered once here, so every later send goes out under APP_ID.
        api.registerApp(APP_ID);
    }

    public static WeixinShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeixinShareManager(context);
        }
        return instance;
    }

    /**
     * The content classes are inner, not static, so they are created from a manager, as in
     * manager.new ShareContentWebpage(...).
     */
    public abstract class ShareContent {
    }

    public class ShareContentWebpage extends ShareContent {
        final String title;
        final String desc;
        final String url;
        /**
         * 0 means no thumbnail; the three-argument constructor passes 0.
         */
        final int iconRes;

        public ShareContentWebpage(String title, String desc, String url) {
            this(title, desc, url, 0);
        }

        public ShareContentWebpage(String title, String desc, String url, int iconRes) {
            this.title = title;
            this.desc = desc;
            this.url = url;
            this.iconRes = iconRes;
        }
    }

    /**
     * The picture at the image URL given to shareByWeixin.
     */
    public class ShareContentPic extends ShareContent {
    }

    /**
     * A web page with its title, description and thumbnail.
     */
    public void share(int scene, String link, String title, String desc, Bitmap thumb) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = link;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = desc;
        // With no thumbnail, the message is sent without a thumb image.
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        send(message, scene);
    }

    public void shareByWeixin(ShareContent content, final int scene, String imageUrl) {
        if (content instanceof ShareContentWebpage) {
            ShareContentWebpage page = (ShareContentWebpage) content;
            // A resource id of 0 is never decoded; the page is shared with a null icon.
            Bitmap icon = page.iconRes == 0 ? null
                    : BitmapFactory.decodeResource(context.getResources(), page.iconRes);
            share(scene, page.url, page.title, page.desc, icon);
        } else {
            // Any content that is not a web page is treated as a picture, and imageUrl is loaded.
            // The send happens later, on the loader's callback. Only onLoadingComplete is
            // overridden, so nothing is sent when loading fails.
            ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    WXMediaMessage message = new WXMediaMessage(new WXImageObject(loadedImage));
                    // The full bitmap goes as the image, and a filtered 150 by 150 copy goes as
                    // the thumbnail, whatever the picture's aspect ratio.
                    message.setThumbImage(Bitmap.createScaledBitmap(loadedImage, 150, 150, true));
                    send(message, scene);
                }
            });
        }
    }

    private void send(WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tags the request with the send time in milliseconds, as text.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // Only 0 chooses a chat; 1 and every other value go to the timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }
}

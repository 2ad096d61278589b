/*
 * Shows the result of receiving a red package: the amount passed in by the launching intent, plus
 * the current user's avatar and name read from AppContext. The share button first checks that the
 * WeChat client is installed, then opens ShareWeixinDialog, which calls back sendFriend or
 * sendCircle on this activity. Both callbacks log an analytics event and share the same webpage
 * card.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.widget.ShareWeixinDialog;
import com.tallelio.util.TLog;
import com.tallelio.util.WeixinShareManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

public class RedPackageReceiveActivity extends BaseActivity implements ShareWeixinDialog.ShareWeixinDialogListener {

	@Bind(R.id.img_avatar)
	ImageView avatarView;
	@Bind(R.id.txt_name)
	TextView nameView;
	@Bind(R.id.txt_fee)
	TextView feeView;

	String fee;
	
	DisplayImageOptions headerOptions;

	ShareWeixinDialog shareWindow;
	private IWXAPI api; // iwxapi 是第三方app和微信通信的openapi接口

	@Override
	protected int getLayoutId() {
		return R.layout.activity_red_package_receive;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		// Requires the launching intent to carry extras holding a "fee" string; getExtras()
		// returns null when there are none, and this line would then throw.
		fee = getIntent().getExtras().getString("fee");
		// Every placeholder (stub, loading, empty URI, failure) is the same default head icon, so
		// a missing avatar URL looks the same as one still loading.
		headerOptions = new DisplayImageOptions.Builder().showStubImage(R.mipmap.icon_head).showImageForEmptyUri(R.mipmap.icon_head)
				.showImageOnLoading(R.mipmap.icon_head).showImageOnFail(R.mipmap.icon_head).showImageForEmptyUri(R.mipmap.icon_head)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
	}

	@Override
	protected void initView() {
		// Uses fee and headerOptions, which are set in init, so init must have run before this.
		ImageLoader.getInstance().displayImage(AppContext.getAvatar(), avatarView, headerOptions);
		nameView.setText(AppContext.getName());
		feeView.setText(fee);
		// The dialog is created once and reused for every share tap. Registering this activity as
		// its listener routes the user's choice to sendFriend or sendCircle.
		shareWindow = ShareWeixinDialog.newInstance();
		shareWindow.setShareWeixinDialogListener(this);
	}

	@OnClick(R.id.btn_back)
	public void onBack() {
		finish();
	}

	@OnClick(R.id.btn_share)
	public void onShare() {
		if (!api.isWXAppInstalled()) {
			AppContext.showToast("手机中没有安装微信客户端");
			return;
		}
		shareWindow.show(getFragmentManager(), "shareDialog");
	}
	@OnClick(R.id.btn_view)
	public void onView() {
		// 查看资金详情
		Intent intent = new Intent(aty, MyAccountActivity.class);
		startActivity(intent);
	}

	@Override
	public void sendFriend() {
		WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
		TLog.log("分享好友");
		// type is 0 here and 1 in sendCircle, and it is the only share argument that differs
		// between the two.
		int type = 0;
		UMPlatformData um_platform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, "user_id");
		MobclickAgent.onSocialEvent(aty, um_platform);
		// The description embeds fee exactly as received: a fee of "5" makes the text offer a 5
		// yuan red package.
		wsm.shareByWeixin(wsm.new ShareContentWebpage("领红包，开启语言之旅", "对话世界送你" + fee + "元现金红包，任选老师进行免费学语言，快来领取吧！", "http://www.app.example/share.html", R.mipmap.wechat_share_coupon),
				type, "");
	}

	@Override
	public void sendCircle() {
		WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
		TLog.log("分享朋友圈");
		int type = 1;
		UMPlatformData um_platform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, "user_id");
		MobclickAgent.onSocialEvent(aty, um_platform);
		wsm.shareByWeixin(wsm.new ShareContentWebpage("领红包，开启语言之旅", "对话世界送你" + fee + "元现金红包，任选老师进行免费学语言，快来领取吧！", "http://www.app.example/share.html", R.mipmap.wechat_share_coupon),
				type, "");

	}

}

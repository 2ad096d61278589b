/*
 * Shows one course and lets the user try or buy it. init fills the header, price and a three-image
 * banner from the launching intent's extras, and initView then requests the user's purchase state
 * and the course detail from the server. The purchase-state JSON is kept in responseJson and
 * drives both setBuyButton's labels and visibilities and the branches of onBuy and onBuyTry, which
 * lead to login, the online pay screen or the teacher chat. Payment by balance or WeChat goes
 * through showPayOption, weixinBuy and payHandler, and WeChat results come back as a WXPayEvent
 * over EventBus. Sharing to WeChat is allowed only once both the share link and the share image
 * have loaded.
 */
package com.tallelio.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.joooonho.SelectableRoundedImageView;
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
import com.tallelio.ui.widget.ShareWeixinDialog;
import com.tallelio.util.AppUtil;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;
import com.tallelio.util.WeixinShareManager;
import com.tallelio.wxapi.Util;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class CourseDetailsActivity extends BaseActivity implements
		ShareWeixinDialog.ShareWeixinDialogListener {
	/**
	 * Read from the course_fee extra. Shown and charged when is_discount is "0".
	 */
	float courseFee;
	/**
	 * Read from the discount_fee extra. Used whenever is_discount is anything other than "0".
	 */
	float discountFee;
	/**
	 * Parsed from the purchase-state response's audition_price. It stays at its previous value, 0
	 * at first, when that field is empty.
	 */
	float auditionPrice;
	/**
	 * Set by onBuyTry or onBuy to one of the COURSEORDERTYPE constants. showPayOption reads it to
	 * choose between the course price and the audition price.
	 */
	int orderType;
	/**
	 * Passed to balancePayment. onEventMainThread pays by balance after a WeChat payment only
	 * while this is non-null.
	 */
	String purchaseNo;
	String url;
	String courseName;
	String shareImage;
	String lessonTime;
	/**
	 * Filled when shareImage finishes loading. The share button refuses to open the dialog while
	 * this is null.
	 */
	Bitmap shareBitmap;
	ShareWeixinDialog shareWindow;
	String shareTitle;
	String shareContent;
	/**
	 * Comes from share_link in the purchase-state response, so sharing waits for that request.
	 */
	String shareLink;
	ArrayList<String> bannerArray;

	/**
	 * Set from the WeChat order response in payHandler.
	 */
	String trade_no;
	private IWXAPI api;

	/**
	 * Kept as the server's string and parsed with Float.valueOf in showPayOption, so a non-numeric
	 * value throws there.
	 */
	String balance;// 余额
	String courseNo;
	String teacherId;
	String teacherName;
	String teacherAvatar;
	/**
	 * The string "0" means full price; any other value, including null, selects discountFee.
	 */
	String is_discount;

	/**
	 * The latest purchase-state response. It is null until that request succeeds, and onBuy,
	 * onBuyTry and setBuyButton all read their flags from it.
	 */
	JSONObject responseJson;
	/**
	 * These fields are assigned by the view binder's bind against the layout from getLayoutId.
	 */
	@Bind(R.id.layout_try_unbuy)
	View layoutTryUnBuyView;
	@Bind(R.id.layout_try_buy)
	View layoutTryBugView;
	@Bind(R.id.btn_start_try_txt)
	TextView btnStartTxtView;
	@Bind(R.id.btn_buy_course)
	TextView btnBuy;
	@Bind(R.id.btn_buy_course2)
	TextView btnBuy2;
	@Bind(R.id.btn_buy_course3)
	TextView btnBuy3;
	@Bind(R.id.tip)
	View tipView;
	@Bind(R.id.txt_tip)
	TextView tipTxtView;
	@Bind(R.id.txt_course_name)
	TextView courseNameView;
	@Bind(R.id.txt_course_time)
	TextView courseTimeView;
	@Bind(R.id.txt_course_type)
	TextView txtCourseType;
	@Bind(R.id.txt_course_price)
	TextView coursePriceView;
	@Bind(R.id.teacher_head)
	SelectableRoundedImageView teacherHeadView;
	@Bind(R.id.txt_teacher_name)
	TextView teacherNameView;
	@Bind(R.id.txt_teacher_info)
	TextView teacherInfoView;
	@Bind(R.id.course_introduce)
	TextView courseIntroduceView;
	@Bind(R.id.more_layout)
	RelativeLayout moreLayout;
	@Bind(R.id.convenientBanner)
	ConvenientBanner bannerView;
	@Bind(R.id.for_pepoel)
	TextView forPeople;
	/**
	 * Shared by the banner pages and the share-image load. It shows the same error image while
	 * loading, for an empty URI and on failure.
	 */
	DisplayImageOptions imageOptions;
	DisplayImageOptions options;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_course_details;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Registration lets onEventMainThread receive WXPayEvent. It is paired with the unregister
		// in onDestroy.
		super.init(savedInstanceState);
		EventBus.getDefault().register(this);
		// The app id given to createWXAPI and to registerApp must be the same string, or WeChat
		// will not route pay and share calls to this app.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		AppUtil.umengEvent(aty, "umeng_study_class_detail");

		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving memory per banner
		// bitmap. resetViewBeforeLoading clears a reused view before each load.
		imageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.load_img_error)
				.showImageForEmptyUri(R.mipmap.load_img_error)
				.showImageOnLoading(R.mipmap.load_img_error)
				.showImageOnFail(R.mipmap.load_img_error)
				.showImageForEmptyUri(R.mipmap.load_img_error)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();// 构建完成

		// The activity must be started with extras. course_fee and discount_fee must be numeric
		// strings, because Float.valueOf throws on null or bad text; for example, "99" gives
		// 99.0f.
		Bundle bundle = this.getIntent().getExtras();
		url = bundle.getString("url");
		courseNo = bundle.getString("courseNo");
		teacherId = bundle.getString("uid");
		teacherName = bundle.getString("name");
		teacherAvatar = bundle.getString("avatar");
		courseFee = Float.valueOf(bundle.getString("course_fee"));
		discountFee = Float.valueOf(bundle.getString("discount_fee"));
		// Only the learn tab's list passes course_name; the others pass the name as shareTitle.
		courseName = bundle.getString("course_name", bundle.getString("shareTitle"));
		is_discount = bundle.getString("is_discount");
		shareImage = bundle.getString("shareImage");
		lessonTime = bundle.getString("lessonTime");
		String enrollmentCount = bundle.getString("enrollmentCount");
		String courseIntroduce = bundle.getString("courseIntroduce");
		shareTitle = bundle.getString("shareTitle");

		ImageLoader.getInstance().displayImage(teacherAvatar, teacherHeadView);
		// The title comes from the shareTitle extra. The later server course_name replaces
		// shareTitle only for sharing; this view is not updated.
		courseNameView.setText(shareTitle);
		// Example: lessonTime "45" and enrollmentCount "120" give "45分钟 | 已售120份". A missing extra
		// prints as "null".
		courseTimeView.setText(lessonTime + "分钟 | 已售" + enrollmentCount + "份");
		// Example: is_discount "1", courseFee 199 and discountFee 99 display "99.0元", because
		// float concatenation keeps the ".0".
		float fee = "0".equals(is_discount) ? courseFee : discountFee;
		coursePriceView.setText(fee + "元");
		teacherNameView.setText(teacherName);
		courseIntroduceView.setText(courseIntroduce);
		// The banner always has three entries. A missing pic_url extra adds null, which the loader
		// shows as the empty-URI image.
		bannerArray = new ArrayList<String>();
		bannerArray.add(bundle.getString("pic_url_1"));
		bannerArray.add(bundle.getString("pic_url_2"));
		bannerArray.add(bundle.getString("pic_url_3"));

		// The creator builds one NetworkImageHolderView per page, and the banner passes each page
		// its URL from bannerArray.
		bannerView.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {

			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, bannerArray)
				.setPageIndicator(
						new int[] { R.drawable.page_point_style,
								R.drawable.page_point_style2 })
				.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

		// This load has no target view, so only onLoadingComplete matters. On failure or cancel,
		// shareBitmap stays null and sharing stays blocked.
		ImageLoader.getInstance().loadImage(shareImage, imageOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						shareBitmap = loadedImage;
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		// Opens the teacher profile with the same uid, name and avatar extras this screen
		// received.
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

	@Override
	protected void initView() {
		// The right-hand action bar icon is the share button wired below.
		initActionBar("课程详情", R.mipmap.course_details_share);
		shareWindow = ShareWeixinDialog.newInstance();
		shareWindow.setShareWeixinDialogListener(this);
		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the server link and the image bitmap come from asynchronous loads, so
				// sharing is refused until both have arrived.
				if (TextUtils.isEmpty(shareLink) || shareBitmap == null) {
					showToast("资源加载中，请稍候分享");
				} else {
					shareWindow.show(getFragmentManager(), "shareDialog");
				}
			}
		});

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.load_img_error)
				.showImageOnFail(R.mipmap.load_img_error)
				.showImageForEmptyUri(R.mipmap.load_img_error).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 构建完成

		requestData();
		showWaitDialog("加载中...");
	}

	/**
	 * Sends two independent requests with no set order between their replies. It runs again after
	 * a balance purchase and on every WXPayEvent, so the buttons reflect the latest purchase
	 * state.
	 */
	public void requestData() {
		HttpApi.courseSystem.purchaseState(aty, AppContext.getUid(), courseNo, new ApiJsonResponse() {
					@Override
					public void onApiSuccess(JSONObject response) {
						responseJson = response;
						shareLink = response.optString("share_link");
						shareTitle = response.optString("course_name");
						shareContent = response.optString("introduce");
						// Read after responseJson is assigned from the same response, so both
						// names refer to the same object.
						String str = responseJson.optString("audition_price");
						
						if(!TextUtils.isEmpty(str)){
							auditionPrice = Float.valueOf(str);
						}
						
						// Runs last, so responseJson is already set when setBuyButton reads it.
						setBuyButton(response);
					}
				});
		HttpApi.courseSystemList.courseDetail(this, courseNo, detailHander);

	}

	/**
	 * Fills the three detail texts. optString returns "" for a missing key, so an absent field
	 * shows blank rather than failing.
	 */
	private final ApiJsonResponse detailHander = new ApiJsonResponse() {
		@Override
		public void onApiFailure(int code, String msg) {
			showToast(msg);
		}

		@Override
		public void onApiSuccess(JSONObject response) {
			String course_scope = response.optString("course_scope");
			String for_people = response.optString("for_people");
			String teacher_introduce = response.optString("teacher_introduce");
			teacherInfoView.setText(teacher_introduce);
			txtCourseType.setText(course_scope);
			forPeople.setText(for_people);
		}
	};

	/**
	 * Opens the chat with the teacher and finishes this screen, so Back does not return here.
	 */
	@OnClick(R.id.btn_start_try)
	public void onTry() {
		Intent intent = new Intent(aty, TalkActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid", teacherId);
		bundle.putString("name", teacherName);
		bundle.putString("avatar", teacherAvatar);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * After login, the purchase goes ahead only when is_purchase_audition is 0 and no lesson is in
	 * progress. An audition already bought does nothing here. The pay screen receives courseFee
	 * and discountFee, not auditionPrice.
	 */
	@OnClick({ R.id.btn_buy_try })
	public void onBuyTry() {
		if (!AppContext.isLogin()) {
			Intent intent = new Intent(aty, LoginActivity.class);
			startActivity(intent);
		} else {
			int isAuditionState = responseJson.optInt("is_purchase_audition");
			if (isAuditionState == 0) {
				if (AppContext.getInstance().isLessonning()) {
					CourseDetailsActivity.this.showToast("正在上课中，请下课后购买课程");
				} else {
					orderType = COURSEORDERTYPETRYLISTEN;
					Intent intent = new Intent(this, OnLinePayActivity.class);
					intent.putExtra("courseFee", courseFee);
					intent.putExtra("shareImage", shareImage);
					intent.putExtra("courseName", courseName);
					intent.putExtra("teacherName", teacherName);
					intent.putExtra("courseNo", courseNo);
					intent.putExtra("type", orderType);
					intent.putExtra("uid", teacherId);
					intent.putExtra("is_discount", is_discount);
					intent.putExtra("discountFee", discountFee);
					startActivity(intent);
				}

			}
		}
	}

	/**
	 * Sent to OnLinePayActivity as the "type" extra and compared in showPayOption.
	 */
	static final int COURSEORDERTYPETRYLISTEN = 1;
	static final int COURSEORDERTYPECOURSE = 2;

	/**
	 * Branch table after login: allow_buy 0 with is_purchase_course 0 shows the cannot-buy toast,
	 * is_purchase_course 0 opens the pay screen unless a lesson is running, and any other value
	 * opens the teacher chat. optInt returns 0 for a missing key, so missing flags mean cannot
	 * buy.
	 */
	@OnClick({ R.id.btn_buy_course, R.id.btn_buy_course2, R.id.btn_buy_course3 })
	public void onBuy() {
		if (!AppContext.isLogin()) {
			Intent intent = new Intent(aty, LoginActivity.class);
			startActivity(intent);
		} else {
			int allowBuy = responseJson.optInt("allow_buy");
			int isBuy = responseJson.optInt("is_purchase_course");

			// Example: allow_buy 1 and is_purchase_course 0 lead to the pay screen, while
			// allow_buy 0 and is_purchase_course 1 lead to the chat.
			if (allowBuy == 0 && isBuy == 0) {
				showToast("不能购买此课程");
			} else {
				int isBuyState = responseJson.optInt("is_purchase_course");
				if (isBuyState == 0) {
					if (AppContext.getInstance().isLessonning()) {
						CourseDetailsActivity.this.showToast("正在上课中，请下课后购买课程");
					} else {
						orderType = COURSEORDERTYPECOURSE;
						Intent intent = new Intent(this,OnLinePayActivity.class);
						intent.putExtra("courseFee", courseFee);
						intent.putExtra("shareImage", shareImage);
						intent.putExtra("courseName", courseName);
						intent.putExtra("teacherName", teacherName);
						intent.putExtra("courseNo", courseNo);
						intent.putExtra("is_discount", is_discount);
						intent.putExtra("type", orderType);
						intent.putExtra("discountFee", discountFee);
						intent.putExtra("uid", teacherId);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(aty, TalkActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", teacherId);
					bundle.putString("name", teacherName);
					bundle.putString("avatar", teacherAvatar);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	/**
	 * When has_audition is 0, only btnBuy3 is made visible. Otherwise the audition block switches
	 * between its unbought layout with a price tip and its bought layout with a start or done
	 * label.
	 */
	public void setBuyButton(final JSONObject response) {
		// 试听
		if (response.optInt("has_audition") == 0) {
			btnBuy3.setVisibility(View.VISIBLE);
		} else {
			int isAuditionState = response.optInt("is_purchase_audition");
			if (isAuditionState == 0) {
				layoutTryUnBuyView.setVisibility(View.VISIBLE);
				tipView.setVisibility(View.VISIBLE);
				// Example: audition_time "10" and audition_price "5" give "10分钟/5元".
				String str = response.optString("audition_time")
						+ "分钟/"
						+ response.optString("audition_price") + "元";
				tipTxtView.setText(str);
			} else {
				tipView.setVisibility(View.GONE);
				layoutTryUnBuyView.setVisibility(View.GONE);
				layoutTryBugView.setVisibility(View.VISIBLE);
				
				if (responseJson.optInt("is_audition_state") == 0) {
					btnStartTxtView.setText("开始试听");
				} else {
					btnStartTxtView.setText("已试听");
				}
			}
		}

		// The three label cases need is_purchase_course 0, or 1 with is_purchase_state 0 or 1. Any
		// other combination leaves the previous label in place.
		if (response.optInt("is_purchase_course") == 0) {
			setBuyTitle("购买课程");
		} else if (response.optInt("is_purchase_course") == 1
				&& response.optInt("is_purchase_state") == 0) {
			setBuyTitle("开始学习");
		} else if (response.optInt("is_purchase_course") == 1
				&& response.optInt("is_purchase_state") == 1) {
			setBuyTitle("正在学习中...");
		}
	}

	/**
	 * Writes the same text to all three buy buttons, so whichever one setBuyButton left visible
	 * shows the current state.
	 */
	public void setBuyTitle(String content) {
		btnBuy.setText(content);
		btnBuy2.setText(content);
		btnBuy3.setText(content);
	}

	/**
	 * When the balance arrives it opens the payment choice. onFinish hides the wait dialog on both
	 * success and failure.
	 */
	public void queryBalance() {// 查询余额
		HttpApi.courseSystem.viewBalance(aty, AppContext.getUid(),
				new ApiJsonResponse() {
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
	 * The price is the full or discounted course fee for a course order, and auditionPrice
	 * otherwise. Item 0 pays by balance, item 1 by WeChat. Example: balance "50" against price 99
	 * goes to alertAskRecharge(99).
	 */
	public void showPayOption() {
		DialogUtil.getSelectDialog(aty, "", new String[] { "账户余额", "微信支付" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						float price = 0;
						if (orderType == COURSEORDERTYPECOURSE) {
							price = "0".equals(is_discount) ? courseFee :discountFee;
						} else {
							price = auditionPrice;
						}
						if (which == 0) {
							TLog.log("账户余额（" + balance + "）元");
							if (Float.valueOf(balance) < price) {
								alertAskRecharge(price);
							} else {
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
	 * After confirming, it repeats weixinBuy's install and version checks, then orders a WeChat
	 * top-up for the full price passed in, not the shortfall.
	 */
	public void alertAskRecharge(final float fee) {
		DialogUtil.getConfirmDialog(aty, "余额不足是否充值",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (api.isWXAppInstalled() == false) {
							showToast("手机中没有安装微信客户端");
						} else {
							boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
							if (isPaySupported == false) {
								showToast("您目前版本的微信不支持此功能");
							} else {
								HttpApi.pay.wxOrder(aty, AppContext.getUid(),
										fee, "对话世界充值", "3", payHandler);

							}
						}
					}
				}).show();
	}

	/**
	 * The ticket number and fee are read from AppContext; onResume clears both to "". Success
	 * reloads the purchase state so the buttons change. Failure is only logged.
	 */
	public void balanceBuy(String payType) {// 余额
		HttpApi.courseSystem.balancePayment(aty, AppContext.getUid(),
				purchaseNo, payType, AppContext.ticketNo,
				AppContext.ticketFee, new ApiJsonResponse() {
					@Override
					public void onApiFailure(int code, String msg) {
						TLog.log(msg);
					}

					@Override
					public void onApiSuccess(JSONObject response) {
						showToast("购买成功");
						requestData();
					}
				});
	}

	/**
	 * WeChat must be installed and must report an API level of at least PAY_SUPPORTED_SDK_INT
	 * before an order is placed.
	 */
	public void weixinBuy(float fee) {// 微信
		if (api.isWXAppInstalled() == false) {
			showToast("手机中没有安装微信客户端");
		} else {
			boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
			if (isPaySupported == false) {
				showToast("您目前版本的微信不支持此功能");
			} else {
				HttpApi.pay.wxOrder(this, AppContext.getUid(), fee, "对话世界充值",
						"3", payHandler);
			}
		}
	}

	/**
	 * Payment runs in two steps. The server order returns prepay_id, nonce_str and timestamp, and
	 * after the GET below succeeds a PayReq is built from them and sent to WeChat. The outcome
	 * arrives later as a WXPayEvent, which also hides the wait dialog that onStart shows.
	 */
	ApiJsonResponse payHandler = new ApiJsonResponse() {
		@Override
		public void onStart() {
			TLog.log("开始充值");
			showWaitDialog("正在充值");
		}

		@Override
		public void onApiFailure(int code, String msg) {
			TLog.log(msg);
			hideWaitDialog();
			AppContext.showToast(msg);
		}

		@Override
		public void onApiSuccess(JSONObject response) {
			// This local url shadows the url field that init read from the extras.
			String url = "http://wxpay.weixin.qq.com/pub_v2/app/app_pay.php";
			TLog.log("获取订单中...");
			trade_no = response.optString("trade_no");
			final String prepay_id = response.optString("prepay_id");
			final String nonce_str = response.optString("nonce_str");
			final String timestamp = response.optString("timestamp");
			RequestParams params = new RequestParams();
			params.put("plat", "android");
			// The GET response body is not read. Only its success decides whether the pay request
			// is sent.
			ApiHttpClient.getHttpClient().get(aty, url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
									  String responseString, Throwable throwable) {
					hideWaitDialog();
					TLog.log("充值不成功" + responseString);
					AppContext.showToast("充值不成功");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  String responseString) {
					PayReq req = Util.BuildCallAppParams(prepay_id, nonce_str,
							timestamp);
					TLog.log("正常调起支付:" + req.sign);
					// Hands the signed request to the WeChat app. Nothing returns here; the result
					// comes back through onEventMainThread.
					api.sendReq(req);
				}
			});
		}
	};

	/**
	 * The banner advances every 5000 ms, or 5 seconds, while visible. Ticket values are reset each
	 * time the screen resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		hideWaitDialog();
		bannerView.startTurning(5000);
		AppContext.ticketNo = "";
		AppContext.ticketFee = "";
	}

	/**
	 * Declared as an inner class so UpdateUI can reach the activity's imageOptions. createView
	 * runs before UpdateUI, which relies on imageView being set.
	 */
	public class NetworkImageHolderView implements Holder<String> {
		private ImageView imageView;

		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			// The maximum height is 200 dp converted to pixels for the current screen density.
			imageView.setMaxHeight((int) TDevice.dpToPixel(200));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}

		@Override
		public void UpdateUI(Context context, final int position, String data) {
			// The error image is set first so a reused page does not show its previous picture
			// while the new one loads.
			imageView.setImageResource(R.mipmap.load_img_error);
			ImageLoader.getInstance().displayImage(data, imageView,
					CourseDetailsActivity.this.imageOptions);
		}
	}

	/**
	 * Stops the auto-turn that onResume started, so the banner does not keep scrolling in the
	 * background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		bannerView.stopTurning();
	}

	/**
	 * Records the share as a WeChat friends social event in analytics before sending it.
	 */
	@Override
	public void sendFriend() {
		WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
		TLog.log("分享好友");
		UMPlatformData plat = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, "user_id");
		MobclickAgent.onSocialEvent(aty, plat);
		// 0: share to a WeChat chat
		wsm.share(0, shareLink, shareTitle, shareContent, shareBitmap);
	}

	/**
	 * Same as sendFriend except for the analytics platform and the share target.
	 */
	@Override
	public void sendCircle() {
		WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
		TLog.log("分享朋友圈");
		UMPlatformData plat = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, "user_id");
		MobclickAgent.onSocialEvent(aty, plat);
		// 1: share to WeChat moments
		wsm.share(1, shareLink, shareTitle, shareContent, shareBitmap);
	}

	/**
	 * EventBus calls this on the main thread by its method name. The state is refreshed for every
	 * event, but only responses of type 5 are acted on. A balance purchase follows a successful
	 * WeChat payment only when purchaseNo is set.
	 */
	public void onEventMainThread(WXPayEvent event) {
		hideWaitDialog();
		requestData();
		BaseResp resp = event.resp;
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {//成功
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
	 * Unregisters before super.onDestroy so no WXPayEvent reaches a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}



}

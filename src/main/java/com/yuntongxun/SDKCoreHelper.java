/*
 * Manages the SDK's device lifecycle: initialization, login, connection state and logout. init
 * starts SDK initialization, or goes straight to onInitialized when the SDK is already
 * initialized. onInitialized registers the listeners, makes IMChattingHelper the chat receiver,
 * turns off call sounds and logs in with the current user id. Connection callbacks update mConnect
 * and mKickOff. A forced-offline error is posted as an RtmpEvent, and a successful login triggers
 * a check for an ongoing lesson. Static accessors pass through the SDK's managers.
 */
package com.yuntongxun;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.db.MessageModel;
import com.tallelio.event.RtmpEvent;
import com.tallelio.util.TLog;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDKCoreHelper implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener, ECDevice.OnLogoutListener {

	public static final String TAG = "SDKCoreHelper";

	private ECInitParams mInitParams;
	private static SDKCoreHelper sInstance;
	private Context mContext;
	/**
	 * Starts as CONNECT_FAILED until init sets CONNECTING. onConnectState overwrites it, and both
	 * logout paths reset it.
	 */
	private ECDevice.ECConnectState mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
	private ECInitParams.LoginMode mMode = ECInitParams.LoginMode.FORCE_LOGIN;
	/**
	 * Static. It is set only in onConnectState and cleared by init, logout, onLogout and release.
	 */
	private static boolean mKickOff = false;

	private SDKCoreHelper() {
	}

	public static SDKCoreHelper getInstance() {
		if (sInstance == null) {
			sInstance = new SDKCoreHelper();
		}
		return sInstance;
	}

	/**
	 * The getInstance call only makes sure the singleton exists; the flag is read directly.
	 */
	public static boolean isKickOff() {
		getInstance();
		return mKickOff;
	}
	
	public static void init(Context contex) {
		init(contex, ECInitParams.LoginMode.AUTO);
	}

	/**
	 * The passed context is ignored and the application context is stored instead, so no Activity
	 * is held. The mode is stored before initialization because onInitialized reads it when
	 * logging in.
	 */
	public static void init(Context context, ECInitParams.LoginMode mode) {
		getInstance();
		mKickOff = false;
		Context ctx = AppContext.getInstance().getApplicationContext();
		getInstance().mMode = mode;
		getInstance().mContext = ctx;
		// When the SDK is already initialized, onInitialized is called directly, so a repeat login
		// goes through the same setup; mConnect keeps its previous value in that case.
		if (!ECDevice.isInitialized()) {
			getInstance().mConnect = ECDevice.ECConnectState.CONNECTING;
			ECDevice.initial(ctx, getInstance());
		} else {
			getInstance().onInitialized();
		}
	}

	@Override
	public void onInitialized() {
		// FLAG_ACTIVITY_NEW_TASK is needed because the answer screen is started from outside an
		// Activity. FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this
		// intent's extras.
		Intent intent = new Intent(getInstance().mContext, VoIPAnswerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent mPendingIntent = PendingIntent.getActivity(getInstance().mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		ECDevice.setPendingIntent(mPendingIntent);
		ECDevice.setOnChatReceiveListener(IMChattingHelper.getInstance());
		ECDevice.setOnDeviceConnectListener(this);
		ECVoIPSetupManager setupManager = ECDevice.getECVoIPSetupManager();
		if (setupManager != null) {
			setupManager.setIncomingSoundEnabled(false);
			setupManager.setOutgoingSoundEnabled(false);
			setupManager.setDisconnectSoundEnabled(false);
			setupManager.setAudioConfigEnabled(ECVoIPSetupManager.AudioType.AUDIO_EC, true, ECVoIPSetupManager.AudioMode.EC_Conference);
		}
		// The params object is reused across logins and reset, so nothing from a previous user
		// remains. onLogout sets it to null, which forces a new one to be created.
		if (mInitParams == null) {
			mInitParams = ECInitParams.createParams();
		}
		mInitParams.reset();
		mInitParams.setUserid(AppContext.getUid());// 登陆Id
		mInitParams.setAppKey("YOUR_EC_APP_KEY"); // 开发者中心注册的App Key
		mInitParams.setToken("YOUR_EC_APP_TOKEN"); // 开发者中心注册的App Token
		mInitParams.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
		mInitParams.setMode(getInstance().mMode);
		// Login happens only when the params validate, but VoIPCallHelper.setUserInfo runs either
		// way.
		if (mInitParams.validate()) {
			ECDevice.login(mInitParams);
			TLog.log("ECDevice.login");
		}
		
		VoIPCallHelper.setUserInfo();
	}

	@Override
	public void onConnect() {
		TLog.log("==onConnect");
	}

	@Override
	public void onDisconnect(ECError error) {
		TLog.log("==onDisconnect");
	}

	@Override
	public void onConnectState(ECDevice.ECConnectState state, ECError error) {
		mConnect = state;
		// Only a failed connection with code 175004 marks the account as kicked off and notifies
		// the UI through an RtmpEvent of type 1016. Other failures only update mConnect.
		if (state == ECDevice.ECConnectState.CONNECT_FAILED && error.errorCode == 175004) {//异地登陆
			mKickOff = true;
			if (error.errorCode == 175004) {
				TLog.log("==帐号异地登陆"+error.errorMsg);
				RtmpEvent event = new RtmpEvent();
				event.type = 1016;//账号异地登陆
				event.content  = error.errorMsg;
				EventBus.getDefault().post(event);
			} else {
				TLog.log("==其他登录失败,错误码："+error.errorMsg);
			}
		} else if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
			TLog.log("==登陆成功");
			//检查当前老师是否有在上课
			 HttpApi.user.list(AppContext.getInstance(),AppContext.getUid(), new ApiJsonResponse(){


				@Override
				public void onApiSuccess(JSONObject response) {
					JSONArray list  = response.optJSONArray("list");
					// Only the first entry that has lesson_info is examined, because the loop
					// breaks after one lookup whether or not a message was found. The query takes
					// the newest local MessageModel of type 1009 exchanged between this user and
					// that teacher. If one exists, the lesson timer starts and the desk is shown
					// using AppContext's current teacher fields.
					for (int i = 0; i < list.length(); i++) {
						JSONObject json = list.optJSONObject(i).optJSONObject("lesson_info");
						if(json==null) continue;
						String teacherId = json.optString("teacher_uid");
						From from = new Select().from(MessageModel.class).orderBy("created_at desc").where("userid = ? and type = ? and (sender_uid = ? or receiver_uid= ?)", AppContext.getUid(),Integer.valueOf(1009),teacherId,teacherId).limit(1);
						TLog.log("SQL:"+from.toSql());
						TLog.log("有课=========");
						MessageModel model = (MessageModel) from.executeSingle();
						if(model!=null){
							AppContext.getInstance().startLessonTimer(model);
							AppContext.getInstance().showLessonDesk(AppContext.currentTeacherId, AppContext.currentTeacherName, AppContext.currentTeacherAvatar, "1");
						}
						break;
					}
				}

				 
			 });
			
		}
	}
	
	public static ECDevice.ECConnectState getConnectState() {
		return getInstance().mConnect;
	}

	@Override
	public void onLogout() {
		// Called by the SDK when logout completes. It clears the connection state and the login
		// params so the next onInitialized builds them afresh.
		getInstance().mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
		mKickOff = false;
		if (mInitParams != null && mInitParams.getInitParams() != null) {
			mInitParams.getInitParams().clear();
		}
		mInitParams = null;
	}

	@Override
	public void onError(Exception exception) {
		TLog.log("ECSDK couldn't start失败: " + exception.getMessage());
		ECDevice.unInitial();
	}

	/**
	 * 主帐号登出
	 */
	public static void logout(boolean isNotice) {
		// Local state is reset before the SDK is asked to log out, and this singleton is passed as
		// the logout listener so onLogout also runs. isNotice selects IN_NOTIFY or NOT_NOTIFY.
		getInstance().mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
		mKickOff = false;
		// 退出
		ECDevice.logout(isNotice ? ECDevice.NotifyMode.IN_NOTIFY : ECDevice.NotifyMode.NOT_NOTIFY, getInstance());
		ECDevice.unInitial();
		release();
	}

	/**
	 * Only clears the kick-off flag; the singleton and its params are kept.
	 */
	public static void release() {
		getInstance();
		mKickOff = false;
	}

	public boolean isSupportMedia() {
		return ECDevice.isSupportMedia();
	}

	public static ECChatManager getECChatManager() {
		ECChatManager ecChatManager = ECDevice.getECChatManager();
		return ecChatManager;
	}

	public static ECGroupManager getECGroupManager() {
		return ECDevice.getECGroupManager();
	}

	public static ECDeskManager getECDeskManager() {
		return ECDevice.getECDeskManager();
	}

	public static ECVoIPCallManager getVoIPCallManager() {
		return ECDevice.getECVoIPCallManager();
	}

	public static ECVoIPSetupManager getVoIPSetManager() {
		return ECDevice.getECVoIPSetupManager();
	}

	/**
	 * Returns the SDK's initialization state, not anything about the UI.
	 */
	public static boolean isUIShowing() {
		return ECDevice.isInitialized();
	}

}

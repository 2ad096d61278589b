/*
 * Bridges the SDK's chat manager and the app's EventBus. Outgoing messages are built as a JSON
 * object that carries the sender's identity from AppContext. That JSON is serialized into the body
 * of a text ECMessage and sent through a lazily created singleton, whose ChatManagerListener
 * forwards send results to an optional OnMessageReportCallback. Incoming text and desk messages
 * are parsed back from the same JSON layout into RtmpEvent objects, and group notices are wrapped
 * in ReceiveGroupEvent; both are posted on the default EventBus. SDKCoreHelper registers this
 * instance as the chat receive listener once the SDK initializes.
 */
package com.yuntongxun;

import com.tallelio.AppContext;
import com.tallelio.db.MessageModel;
import com.tallelio.event.ReceiveGroupEvent;
import com.tallelio.event.RtmpEvent;
import com.tallelio.util.TLog;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class IMChattingHelper implements OnChatReceiveListener, ECChatManager.OnDownloadMessageListener {

	private static final String TAG = "ECSDK_Demo.IMChattingHelper";
	// 最多重试3次
	private static final int MAX_SYNC_RETRY = 3;

	/**
	 * Re-read from SDKCoreHelper before every send, so a manager that only exists after the SDK
	 * finishes initializing is picked up. It may be null, and destroy sets it to null.
	 */
	private ECChatManager mChatManager;
	private ChatManagerListener mListener;
	private boolean isSyncOffline = false;
	private OnMessageReportCallback mOnMessageReportCallback;
	
	/**
	 * Holds the last version the SDK reported through onServicePersonVersion, and is 0 until then.
	 */
	public int mServicePersonVersion = 0;
	

	/**
	 * Keyed by message id. retryDownload stores entries here and destroy clears them. The map is
	 * static, so it outlives a destroyed instance unless cleared.
	 */
	private static HashMap<String, SyncMsgEntry> syncMessage = new HashMap<String, SyncMsgEntry>();

	private static IMChattingHelper sInstance = null;

	/**
	 * Creates the instance on first use, and again after destroy has reset it to null.
	 */
	public static IMChattingHelper getInstance() {
		if (sInstance == null) {
			sInstance = new IMChattingHelper();
		}
		return sInstance;
	}

	private IMChattingHelper() {
		mChatManager = SDKCoreHelper.getECChatManager();
		mListener = new ChatManagerListener();
	}

	private void checkChatManager() {
		mChatManager = SDKCoreHelper.getECChatManager();
	}
	
	
	/**
	 * Builds the wire format that OnReceivedMessage reads back, so the key names here must match
	 * the ones read there. send_flag is always "0" and send_device is always "android". content is
	 * put as given, so a JSONObject content nests while a String stays a string. Exceptions are
	 * only printed, so a failed put returns a partly filled object.
	 */
	public static JSONObject createSendMessageParams(int type, long createDate,String chatId, String targetId,Object content){
		JSONObject json = new JSONObject();
		try {
			json.put("target_id", targetId);
			json.put("content", content);
			json.put("create_date", createDate);
			json.put("chat_id", chatId);
			json.put("send_flag", "0");
			json.put("send_id", AppContext.getUid());
			json.put("send_name",AppContext.getName());
			json.put("send_icon", AppContext.getAvatar());
			json.put("send_device", "android");
			json.put("type", type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Uses the current time as create_date and an empty chat_id.
	 */
	public static boolean sendChatMessage(int type,String targetId,Object content) {
		JSONObject json = createSendMessageParams(type, System.currentTimeMillis(),"", targetId, content);
		return sendChatMessage(json);
	}
	
	
	public static boolean sendChatMessage(int type,long createDate,String targetId,Object content) {
		JSONObject json = createSendMessageParams(type, createDate, "", targetId, content);
		return sendChatMessage(json);
	}
	
	
	/**
	 * Maps MessageModel fields onto the JSON keys: receiver_uid becomes target_id, created_at
	 * becomes create_date, and chatId becomes chat_id.
	 */
	public static boolean sendChatMessage(MessageModel model) {
		JSONObject json = createSendMessageParams(model.type, model.created_at,model.chatId, model.receiver_uid, model.content);
		return sendChatMessage(json);
	}
	
	/**
	 * The recipient and timestamp are read back out of the JSON, so a missing target_id gives an
	 * empty recipient and a missing create_date gives 0. When no chat manager is available nothing
	 * is sent, but true is returned either way. The real outcome arrives later through
	 * ChatManagerListener.
	 */
	private static boolean sendChatMessage(JSONObject json) {
		getInstance().checkChatManager();
		ECChatManager manager = getInstance().mChatManager;
		if (manager != null) {
			ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
			ECTextMessageBody msgBody = new ECTextMessageBody(json.toString());
			msg.setTo(json.optString("target_id"));
			msg.setMsgTime(json.optLong("create_date"));
			msg.setBody(msgBody);
			msg.setDirection(ECMessage.Direction.SEND);
			manager.sendMessage(msg, getInstance().mListener);
		}
		return true;
	}
	

	/**
	 * Clears the shared sync map and drops the singleton, so the next getInstance builds a fresh
	 * one with a newly fetched manager. A callback set through setOnMessageReportCallback belongs
	 * to the old instance and must be set again.
	 */
	public void destroy() {
		if (syncMessage != null) {
			syncMessage.clear();
		}
		mListener = null;
		mChatManager = null;
		sInstance = null;
	}

	

	public void getPersonInfo() {
		
	}
	
	

	/**
	 * Stored on the current singleton, which is created here if none exists.
	 */
	public static void setOnMessageReportCallback(OnMessageReportCallback callback) {
		getInstance().mOnMessageReportCallback = callback;
	}

	/**
	 * Receives the SDK's send results and passes the error through unchanged to whichever callback
	 * the outer instance holds at that moment. The callback must inspect the error itself.
	 */
	private class ChatManagerListener implements ECChatManager.OnSendMessageListener {

		@Override
		public void onSendMessageComplete(ECError error, ECMessage msg) {
			if (msg == null) {
				return;
			}

			if (msg == null) {
				return;
			}

			if (mOnMessageReportCallback != null) {
				mOnMessageReportCallback.onMessageReport(error, msg);
			}

		}

		@Override
		public void onProgress(String msgId, int totalByte, int progressByte) {
			TLog.log("[IMChattingHelper - onProgress] msgId：" + msgId + " ,total：" + totalByte + " ,progress:"
					+ progressByte);
		}
	}

	public void onOfflineMessageCount(int count) {
		TLog.log("onOfflineMessageCount:" + count);
	}

	/**
	 * Only logs, and always returns 0 to the SDK.
	 */
	public int onGetOfflineMessage() {
		TLog.log("onGetOfflineMessage");
		return 0;
	}

	public void onReceiveOfflineMessage(List<ECMessage> msgs) {
		TLog.log("onReceiveOfflineMessage");
	}

	public void onReceiveOfflineMessageCompletion() {
		TLog.log("onReceiveOfflineMessageCompletion");
	}

	@Override
	public void onServicePersonVersion(int version) {
		mServicePersonVersion = version;
	}
	
	@Override
	public void onReceiveDeskMessage(ECMessage msg) {
		TLog.log("[onReceiveDeskMessage] show notice true");
		// Desk messages go through the same parsing and posting path as ordinary received
		// messages.
		OnReceivedMessage(msg);
	}

	@Override
	public void onSoftVersion(String version, int updateMode) {

	}

	
	
	public static interface OnMessageReportCallback {

		public void onMessageReport(ECError error, ECMessage msg);
		public void onPushMessage(String msgId, List<ECMessage> msgs);
	}

	/**
	 * Tracks retry state for one message download. retryCount starts at 1 and MAX_SYNC_RETRY is 3.
	 * The first retry raises the count to 2, the second raises it to 3, and after that
	 * isRetryLimit is true, so two retries happen in total.
	 */
	public class SyncMsgEntry {

		ECMessage msg;
		boolean showNotice = false;
		boolean thumbnail = false;
		private int retryCount = 1;

		public SyncMsgEntry(boolean showNotice, boolean thumbnail, ECMessage msg) {
			this.showNotice = showNotice;
			this.msg = msg;
			this.thumbnail = thumbnail;
		}

		public void increase() {
			retryCount++;
		}

		public boolean isRetryLimit() {
			return this.retryCount >= MAX_SYNC_RETRY;
		}
	}

	@Override
	public void OnReceivedMessage(ECMessage msg) {
			if (msg != null) {
			TLog.log("[OnReceivedMessage]=================================================");
			ECMessage.Type type = msg.getType();
			// Only text bodies are handled; messages of any other type are dropped without an
			// event.
			if (type == ECMessage.Type.TXT) {

				ECTextMessageBody textMessageBody = (ECTextMessageBody) msg.getBody();
				String content = textMessageBody.getMessage();
				
				TLog.log("[OnReceivedMessage]" + content);
				RtmpEvent event = new RtmpEvent();
				try {
					// A body that is not valid JSON throws here; the exception is printed and no
					// event is posted. Keys that are missing come back as an empty string or 0.
					JSONObject json = new JSONObject(content);
					event.content = json.optString("content");
					event.flag = json.optString("send_flag");
					event.time = json.optLong("create_date");
					event.sendId =	json.optString("send_id");
					event.sendName = json.optString("send_name");
					event.sendIcon = json.optString("send_icon");
					event.device = json.optString("send_device");
					event.targetId = json.optString("target_id");
					event.type = json.optInt("type");//消息类型
					event.chatId = json.optString("chat_id");
					EventBus.getDefault().post(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	@Override
	public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice) {
		TLog.log("OnReceiveGroupNoticeMessage");
		// A null notice produces no event.
		if (notice != null) {
			ReceiveGroupEvent event = new ReceiveGroupEvent();
			event.notice = notice;
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public void onDownloadMessageComplete(ECError error, ECMessage msg) {
		
	}

	@Override
	public void onProgress(String msgId, int totalByte, int progressByte) {
		TLog.log("[IMChattingHelper - onProgress] msgId: " + msgId + " , totalByte: " + totalByte + " , progressByte:" + progressByte);
	}

	/**
	 * Returns without doing anything once the retry limit is reached. Otherwise it raises the
	 * count and requests either the thumbnail or the full media again, with this object as the
	 * download listener. It then stores the entry under the message id.
	 */
	private void retryDownload(SyncMsgEntry entry) {
		if (entry == null || entry.msg == null) {
			return;
		}
		if (entry.isRetryLimit()) {
			return;
		}
		entry.increase();
		if (mChatManager != null) {
			if (entry.thumbnail) {
				mChatManager.downloadThumbnailMessage(entry.msg, this);
			} else {
				mChatManager.downloadMediaMessage(entry.msg, this);
			}
		}
		syncMessage.put(entry.msg.getMsgId(), entry);
	}

	@Override
	public void onReceiveMessageNotify(ECMessageNotify notify) {
		TLog.log("onReceiveMessageNotify");
	}

}

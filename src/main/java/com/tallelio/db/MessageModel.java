/*
 * ActiveAndroid row for the message table holding one chat message: owning user, chat id, sender,
 * receiver, a numeric type, a delivery state and its content. The type and state codes are the
 * MSG_TYPE_ and MSG_STATE_ constants. The full constructor fills a new message for the current
 * user and stamps its local creation time, while the no-argument one leaves fields empty. isSend
 * and getContentText derive display facts from the stored fields.
 */
package com.tallelio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.tallelio.AppContext;
import com.tallelio.util.AppUtil;

import java.io.Serializable;

@Table(name = "message")
public class MessageModel extends Model implements Serializable {
    /**
     * Values stored in state.
     */
    public final static int MSG_STATE_SUCCESS = 1;
    public final static int MSG_STATE_FAIL = 2;
    public final static int MSG_STATE_SENDING = 3;

    /**
     * Values stored in type, which getContentText passes with content to AppUtil.getTalkContent.
     */
    public final static int MSG_TYPE_TEXT = 1001;
    public final static int MSG_TYPE_PHOTO = 1002;
    public final static int MSG_TYPE_SOUND = 1003;
    public final static int MSG_TYPE_FILE = 1004;
    public final static int MSG_TYPE_TEACHLIB = 1007;
    public final static int MSG_TYPE_CHARING_ISSTART = 1008;
    public final static int MSG_TYPE_CHARING_START = 1009;
    public final static int MSG_TYPE_CHARING_END = 1010;
    public final static int MSG_TYPE_MAtCH = 1011;
    public final static int MSG_TYPE_ACCOUNT = 1013;
    public final static int MSG_TYPE_SYSTEM = 1014;
    public final static int MSG_TYPE_CHARING_DISABLE = 1015;
    public final static int MSG_TYPE_LOGIN_FAILED = 1016;
    public final static int MSG_TYPE_EVALUTION = 1023;
    public final static int MSG_TYPE_LEARNHISTORY = 1024;
    public final static int MSG_TYPE_TRANSFER = 1025;
    public final static int MSG_TYPE_REWARD = 1026;
    public final static int MSG_TYPE_FOLLOW = 1028;
    public final static int MSG_TYPE_RECALL = 1029;

    public final static int MSG_TYPE_BL_PRAISE = 5005;//点赞
    public final static int MSG_TYPE_BL_FORBID = 5006;//禁言
    public final static int MSG_TYPE_BL_ONLINE_COUNT = 5007;//在线人数


    @Column(name = "userid")
    public String userid;

    @Column(name = "chat_id")
    public String chatId;

    @Column(name = "sender_uid")
    public String sender_uid;// 发送者id

    @Column(name = "receiver_uid")
    public String receiver_uid;// 接收者id

    @Column(name = "type")
    public int type;// msg_type

    @Column(name = "content")
    public String content;

    @Column(name = "state")
    public int state;

    /**
     * Time supplied by the caller, kept apart from local_create_at, which the constructor takes
     * from the device clock.
     */
    @Column(name = "created_at")
    public long created_at;
    // 本地缓存 本地创建时间
    @Column(name = "local_create_at")
    public long local_create_at;

    /**
     * Starts as an empty string rather than null.
     */
    @Column(name = "trans_text")
    public String transText = ""; // 翻译文本

    @Column(name = "sound_unread")
    public boolean sound_unread; // 语音是否未读

    // 控制是否翻译文本可见
    public boolean transVisible = false;

    /**
     * Leaves userid null until it is set.
     */
    public MessageModel() {

    }

    /**
     * Sets userid to the current uid from AppContext, so a message whose senderID equals that uid
     * counts as sent in isSend; sound_unread and transVisible start false.
     */
    public MessageModel(String senderID, String receiverID, int type, int state, String content, long time) {
        this.userid = AppContext.getUid();
        this.sender_uid = senderID;
        this.receiver_uid = receiverID;
        this.type = type;
        this.content = content;
        this.state = state;
        created_at = time;

        transVisible = false;
        local_create_at = System.currentTimeMillis();
        sound_unread = false;
    }

    /**
     * True when the owning user is the sender; userid must be non-null, so objects built with the
     * no-argument constructor need it set first.
     */
    public boolean isSend() {
        return this.userid.equals(this.sender_uid);
    }

    /**
     * 获取listview中要显示的信息内容
     */
    public String getContentText() {
        return AppUtil.getTalkContent(content, type);
    }
}

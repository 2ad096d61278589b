/*
 * Keeps one shared RTMP client that logs in with the current uid and token, exchanges private
 * messages, and publishes or plays Speex audio over a single stream. Connection attempts run on a
 * Timer and wait 1200 ms longer after each failed attempt, up to 150 tries, while a closed
 * connection is rebuilt and retried at once when autoConnection is set. Outgoing messages are
 * saved as RtmpModel rows; each successful connect retries the user's unfinished rows and then
 * fetches the user's lessons. Server calls reach ClientHandler, which posts private messages as
 * RtmpEvent on EventBus.
 */
package com.tallelio.rtmp;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.bugtags.library.Bugtags;
import com.smaxe.uv.client.INetConnection;
import com.smaxe.uv.client.INetStream;
import com.smaxe.uv.stream.MediaData;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.db.MessageModel;
import com.tallelio.db.RtmpModel;
import com.tallelio.event.RtmpEvent;
import com.tallelio.util.AppUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtmpApi  {
    // 网络连接类
    public UltraNetStream netStream = null;
    public UltraNetConnection connection = null;
    public OnConnListener mConnListener = null;
    // 音频
    public AudioCenter audioCenter = null;
    private RtmpMediaData rtmpMediaData = null;
    /**
     * Counts reconnects scheduled since the last reset; with the cap of 150 the last delay is 149
     * * 1200 + 1200 = 180000 ms.
     */
    public int retryCount = 0;
    public int retryMaxCount = 150;
    //自动连接
    public boolean autoConnection = true;

    public volatile static RtmpApi instance;
    /**
     * Double-checked locking: the volatile field makes the finished instance visible to other
     * threads, and the lock lets only one thread construct it here.
     */
    public static RtmpApi getInstance() {
        if (instance == null) {
            synchronized(RtmpApi.class) {
                if (instance == null) {
                    instance = new RtmpApi();
                }
            }
        }
        return instance;
    }

    /**
     * Runs init so connection and audioCenter exist before other methods run, since those methods
     * use them without null checks.
     */
    public RtmpApi(){
        init();
    }

    /**
     * Builds a new connection, audio center and media sink on each call, whether from the
     * constructor, from reconnect or after a closed connection; earlier objects are replaced, and
     * the new connection gets fresh handler and listener objects.
     */
    public void init() {
        // 初始化网络连接
        connection = new UltraNetConnection();
        connection.configuration().put("inactivityTimeout", 30);
        connection.configuration().put("rcvBufSize", 256 * 1024);
        connection.configuration().put("sndBufSize", 256 * 1024);
        connection.configuration().put("streamBufSize", 256 * 1024);

        // 初始化音频
        audioCenter = new AudioCenter();
        rtmpMediaData = new RtmpMediaData();
        rtmpMediaData.setDataChangeListener(new RtmpMediaData.OnMediaDataListener() {
            @Override
            public void onAudioData(MediaData mediaData) {
                try {
                    InputStream is = mediaData.read();
                    byte[] audioData = new byte[is.available()];
                    int re = is.read(audioData);
                    // A zero-byte read forwards nothing; otherwise the first byte is skipped, so
                    // 21 bytes read become a 20-byte array copied from index 1.
                    if (re != 0) {
                        // 去掉第一个字节后交给音频处理
                        byte[] realAudioData = new byte[re - 1];
                        System.arraycopy(audioData, 1, realAudioData, 0, re - 1);
                        audioCenter.putData(realAudioData);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        connection.client(new ClientHandler());
        connection.addEventListener(new NetConnectionListener());
    }

    /**
     * 链接服务器
     */
    public void connect(){
        // Resets the back-off so the next Connect.Failed waits 1200 ms again; this attempt itself
        // is scheduled 1 ms out.
        retryCount = 0;
        connect(1);
    }

    /**
     * Handles Connect.Failed: below retryMaxCount it closes a still-open connection, rebuilds
     * through init and schedules the next attempt; at the cap it rebuilds, purges the timer and
     * resets the count without scheduling, so attempts stop until a connect method runs again.
     */
    public void reconnect(){
        if(retryCount < retryMaxCount) {
            if( connection != null && connection.connected()){
                connection.close();
                connection = null;
            }
            init();

            // Delays grow linearly: retryCount 0 waits 1200 ms, 1 waits 2400 ms, 4 waits 6000 ms.
            long d = retryCount*1200+1200;//每次尝试递增时间
            connect(d);
            retryCount ++;
        }else {
            init(); //清理连接对象
            timer.purge();
            com.tallelio.util.TLog.log("RTMP 尝试了"+retryCount+"次，没连接成功");
            retryCount = 0;
        }
    }

    /**
     * One Timer thread runs every attempt; task holds the latest pending one so it can be
     * cancelled before a new one is queued.
     */
    Timer timer = new Timer();
    TimerTask task = null;
    /**
     * Cancels any pending attempt, returns when already connected, and otherwise schedules a
     * connect after delay milliseconds; setting autoConnection to true means a later closed
     * connection reconnects.
     */
    public void connect(long delay){
        autoConnection = true;

        if (task != null){
            com.tallelio.util.TLog.log("RTMP 取消连接task");
            task.cancel();
            task = null;
        }

        if(connected()){
            com.tallelio.util.TLog.log("RTMP 已连接");
            return;
        }

        task = new TimerTask() {
            public void run() {
                try{
                    // An empty URL, uid or token only logs and ends the attempt; nothing
                    // reschedules it here.
                    if( TextUtils.isEmpty(AppConfig.RTMP_URL)){
                        com.tallelio.util.TLog.log("RTMP URL NULL");
                    }else if(TextUtils.isEmpty(AppContext.getUid())){
                        com.tallelio.util.TLog.log("RTMP UID NULL");
                    }else if(TextUtils.isEmpty(AppContext.getToken())){
                        com.tallelio.util.TLog.log("RTMP TOKEN NULL");
                    } else{
                        Object[] object = {AppContext.getUid(),AppContext.getToken()};
                        com.tallelio.util.TLog.log("RTMP 开启连接 uid:"+object[0]+" url:"+AppConfig.RTMP_URL );
                        // Runs on the Timer thread with arguments uid then token; the outcome
                        // arrives as a status code in NetConnectionListener.onNetStatus, and an
                        // exception is reported to Bugtags without a retry.
                        connection.connect(AppConfig.RTMP_URL , object);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Bugtags.sendException(e);
                    com.tallelio.util.TLog.log("RTMP 连接异常，连接失败");
                }

            }
        };
        com.tallelio.util.TLog.log("RTMP "+delay+"毫秒后启动,第"+retryCount+"次连接" );
        timer.schedule(task, delay);
    }

    /**
     * 断开取接
     */
    public void disconnect(){
        // Closes the connection but leaves the pending task, retryCount and autoConnection
        // unchanged.
        if(connection != null){
            connection.close();
        }
    }

    /**
     * 是否连接
     * @return true为已连接,false为未连接
     */
    public boolean connected(){
        return connection.connected();
    }

    /**
     * Retries one cached row with the same server method and argument order as sendPrivateMsg. A
     * true result deletes the row; any other result leaves it stored, so the next successful
     * connect retries it again.
     */
    public void reSendPrivateMsg(final RtmpModel data){

        //超过5分钟，客户端不提供重发机制。
        if(System.currentTimeMillis() - data.time >= 1000*60*5){
            com.tallelio.util.TLog.log("RTMP resend 消息已过期，取消重发 >>> sendName:"+data.sendName +" sendId:"+data.sendID+" targetId:"+data.targetID+"  type:"+data.type+" time:"+data.time+" msg:"+data.msg);
            data.delete();
            return;
        }
        com.tallelio.util.TLog.log("RTMP resend >>> sendName:"+data.sendName +" sendId:"+data.sendID+" targetId:"+data.targetID+"  type:"+data.type+" time:"+data.time+" msg:"+data.msg);

        RtmpResponder responder = new RtmpResponder() {
            @Override
            public void onResult(Object o) {
                com.tallelio.util.TLog.log("RTMP 重发 onResult:"+o.toString());
                // Comparing through toString makes both a Boolean true and the string "true" count
                // as success.
                if(o.toString().equals("true")){
                    com.tallelio.util.TLog.log("RTMP 重发送成功");
                    RtmpModel user = (RtmpModel)this.getUserData();
                    user.state = 1;
                    user.delete();
                }else{
                    com.tallelio.util.TLog.log("RTMP 重发送失败"+o.toString());
                }
            }

            @Override
            public void onStatus(Map<String, Object> map) {
                com.tallelio.util.TLog.log("RTMP 重发 onStatus:"+map.toString());
            }
        };
        responder.setUserData(data);

        connection.call("MsgService.sendPrivateMsg", responder,data.sendID,data.targetID,data.type,data.msg,data.time,data.sendName);
    }
    /**
     * 发送公共信息
     */
    public void sendPublishMsg(){


    }

    /**
     * 发送私信，未连接时先缓存并启动连接
     */
    public void sendPrivateMsg(final String sendID,final String sendName,final String targetID,final int type,final String msg, final long time){
        //增加缓存

        com.tallelio.util.TLog.log("RTMP send >>> sendName:"+sendName +" sendId:"+sendID+" targetId:"+targetID+"  type:"+type+" time:"+time+" msg:"+msg);
        // Each message is saved under the current uid, the same filter the resend query uses after
        // a successful connect.
        RtmpModel data = new RtmpModel();
        data.userid = AppContext.getUid();
        data.sendID = sendID;
        data.sendName = sendName;
        data.targetID = targetID;
        data.type = type;
        data.msg = msg;
        data.time = time;


        // Offline: the row waits with state 2 and a connect starts; the resend after
        // Connect.Success sends it unless it has expired by then.
        if(!connected()){
            com.tallelio.util.TLog.log("RTMP 发送数据时未连接，保存发送数据到缓存中，并启动RTMP连接");
            data.state = 2;
            data.save();
            connect();
        }else{
            // Online: the row is saved with state 3 during the call. A true result deletes it,
            // another result while still connected keeps state 3, and one after the connection
            // dropped sets state 2; rows in states 2 and 3 are both resent later.
            data.state = 3;
            data.save();

            RtmpResponder responder = new RtmpResponder() {
                @Override
                public void onResult(Object o) {
                    com.tallelio.util.TLog.log("RTMP onResult:"+o.toString());
                    if(o.toString().equals("true")){
                        com.tallelio.util.TLog.log("RTMP 发送成功");
                        RtmpModel user = (RtmpModel)this.getUserData();
                        user.state = 1;
                        user.delete();
                    }else if (connected()){
                        com.tallelio.util.TLog.log("RTMP 发送失败，对方不在线"+o.toString());
                    }else {
                        com.tallelio.util.TLog.log("RTMP 发送失败，没有连接"+o.toString());
                        //发送失败 状态改变为2，等待重试。
                        RtmpModel user = (RtmpModel)this.getUserData();
                        user.state = 2;
                        user.save();

                    }
                }

                @Override
                public void onStatus(Map<String, Object> map) {
                    com.tallelio.util.TLog.log("RTMP onStatus:"+map.toString());
                }
            };
            responder.setUserData(data);

            connection.call("MsgService.sendPrivateMsg",responder, sendID,targetID,type,msg,time,sendName);
        }
    }
    /**
     * 注册监听
     * @param listener
     */
    public void setOnConnListener ( OnConnListener  listener){
        mConnListener = listener;
    }


    public interface OnConnListener{
        public void onConnectSuccess();
    }
    /*******************************************
     *
     *           音频操作  音频操作　音频操作　音频操作　音频操作　音频操作　音频操作　音频操作　音频操作
     *
     *******************************************/

    public void publishAudio(String audioName) {
        // Does nothing when not connected; otherwise it replaces the shared netStream, so a
        // playing stream is closed, attaches audioCenter as the source, starts capture and
        // publishes under audioName with type record.
        if (connection.connected()) {
            com.tallelio.util.TLog.log( "开始发布声音"+audioName);
            if (netStream != null) {
                netStream.close();
                netStream = null;
            }

            netStream = new UltraNetStream(connection);
            netStream.addEventListener(new NetStreamListener());
            // 打开设备音频
            netStream.attachAudio(audioCenter);
            audioCenter.publishSpeexAudio();
            netStream.publish(audioName, "record");
        }
    }

    public void stopPublish(){
        // Capture stops even when the connection is down. netStream is only closed while
        // connected and when a stream exists.
        audioCenter.stopPublish();
        if (connection.connected() && netStream != null) {
            com.tallelio.util.TLog.log( "停止发布声音");
            netStream.close();
            netStream = null;
        }
    }

    /**
     * Does nothing when not connected; otherwise it replaces the shared netStream, starts playback
     * in audioCenter and plays channelId into rtmpMediaData.
     */
    public void playAudio(String channelId) {
        if (connection.connected()) {
            com.tallelio.util.TLog.log("开始播放声音"+channelId );
            if (netStream != null) {
                netStream.close();
                netStream = null;
            }
            netStream = new UltraNetStream(connection);
            netStream.addEventListener(new NetStreamListener());
            // 打开设备音频
            audioCenter.playSpeexAudio();
            netStream.play(rtmpMediaData, channelId);
        }
    }

    /**
     * Stops only local playback in audioCenter and leaves netStream open; NetStreamListener calls
     * this on Play.Stop and Play.Failed.
     */
    public void stopPlay(){
        if(audioCenter.isPlaying){
            audioCenter.stopPlay();
        }
        com.tallelio.util.TLog.log("停止播放声音");
    }

    /*******************************************
     *
     *           Listener Class
     *
     *******************************************/
    private class NetConnectionListener extends INetConnection.ListenerAdapter {

        public void onAsyncError(final INetConnection source, final String cause, final Exception e) {
            super.onAsyncError(source, cause, e);
            com.tallelio.util.TLog.log("RTMP #onAsyncError: ");
        }

        public void onIOError(final INetConnection source, final String cause) {
            super.onIOError(source, cause);
            com.tallelio.util.TLog.log("RTMP #onIOError: ");

        }

        /**
         * Expects a code entry in info. Success runs the listener, resend and lesson lookup;
         * Failed goes to reconnect with its back-off; Closed rebuilds and reconnects; Rejected and
         * other codes only log.
         */
        public void onNetStatus(final INetConnection source, final Map<String, Object> info) {

            final String result = info.get("code").toString();
            com.tallelio.util.TLog.log("RTMP #onNetStatus: " + result);

            if ("NetConnection.Connect.Success".equals(result)) {
                if(mConnListener != null){
                    mConnListener.onConnectSuccess();
                    if (task != null){
                        com.tallelio.util.TLog.log("RTMP 取消连接task");
                        task.cancel();
                        task = null;
                    }
                }
                // Selects the user's rows whose state is not 1, which includes both cached (2) and
                // in-flight (3) messages, and passes each to reSendPrivateMsg.
                List<RtmpModel> ms = new Select()
                        .from(RtmpModel.class)
                        .where("userid = ?",AppContext.getUid())
                        .and("state <> ?", 1)
                        .execute();


                for (final RtmpModel user : ms) {
                    reSendPrivateMsg(user);
                }
                // Posting arg1 0 runs the lesson lookup on m_handler's thread instead of inside
                // this callback.
                Message m = m_handler.obtainMessage();
                m.arg1 = 0;
                m_handler.sendMessage(m);

            }else{
                if ("NetConnection.Connect.Failed".equals(result)) {
                    //连接失败
                    reconnect();
                } else {
                    if ("NetConnection.Connect.Rejected".equals(result)){
                    } else {
                        if ("NetConnection.Connect.Closed".equals(result)) {
                            AppUtil.umengEvent(AppContext.context(),"umeng_qa_rtmp_failed");
                            if(!"".equals(AppContext.currentLessonId)) {
                                AppUtil.umengEvent(AppContext.context(),"umeng_qa_class_failed");
                            }
                            // Two analytics events precede this, the second only when
                            // currentLessonId is not empty (a null id also passes). The back-off
                            // resets and connect() retries 1 ms out instead of 1200 ms.
                            retryCount=0;
                            init();
                            if(autoConnection) {
                                connect();
                            }else{
                                com.tallelio.util.TLog.log("登录异常，断开连接");
                            }
                        }
                    }
                }

            }
        }

    }

    /**
     * Built without a Looper argument, so it handles messages on the thread that created this
     * RtmpApi, which must have a Looper. For arg1 0 it fetches the user's list over HTTP and, for
     * the first entry with lesson_info, finds the latest type 1009 message exchanged with that
     * entry's teacher.
     */
    final Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.arg1 == 0){
                HttpApi.user.list(AppContext.getInstance(), AppContext.getUid(), new ApiJsonResponse() {
                    @Override
                    public void onApiSuccess(JSONObject result) {

                        JSONArray json = result.optJSONArray("list");

                        // The loop ends at the first entry with lesson_info whether or not a
                        // message is found; entries without it are skipped.
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject o  = json.optJSONObject(i);

                            JSONObject o2 = o.optJSONObject("lesson_info");
                            if(o2 == null) continue;

                            String teacherId = o2.optString("teacher_uid");
                            String studentId = o2.optString("student_uid");
                            String lessonId = o2.optString("lesson_id");
                            int begin_seconds = o2.optInt("begin_seconds");

                            //取与该老师最近的一条课程消息
                            From d = new Select()
                                    .from(MessageModel.class)
                                    .orderBy("created_at desc")
                                    .where("userid = ? and type = ? and (sender_uid = ? or receiver_uid= ?)", AppContext.getUid(), 1009, teacherId,teacherId)
                                    .limit(1);
                            com.tallelio.util.TLog.log("SQL:"+d.toSql());

                            com.tallelio.util.TLog.log( "有课=========");
                            MessageModel mm = d.executeSingle();
                            // When a message exists, the lesson timer starts from it and the desk
                            // opens with the teacher fields held in AppContext.
                            if( mm != null){
                                AppContext.getInstance().startLessonTimer(mm);
                                AppContext.getInstance().showLessonDesk(AppContext.currentTeacherId ,AppContext.currentTeacherName ,AppContext.currentTeacherAvatar ,"1");
                            }
                            break;
                        }
                    }

                });
            }
        }
    };

    /**
     * Its public methods are what the server can call on this client; the onBWCheck and onBWDone
     * overloads cover calls with no argument, an array or one object, and do no more than log.
     */
    private static class ClientHandler {

        public void getVideoInfo(String uid, String teacherId, String id){
            com.tallelio.util.TLog.log("RTMP getVideoInfo:"+uid + " ++ "+ teacherId +" ++ "+ id );
        }
        public void rejected(String uid , String name){
            com.tallelio.util.TLog.log("RTMP rejected:"+uid + " ++ "+ name );
        }
        public void addMember(String uid, String name){
            com.tallelio.util.TLog.log("RTMP addMember:"+uid + " ++ "+ name );
        }
        public void Info(String content){
            com.tallelio.util.TLog.log("RTMP Info:" + content );
        }

        public void onBWCheck(){
            com.tallelio.util.TLog.log("RTMP onBWCheck()");
        }

        public void onBWCheck(Object[] paramArrayOfObject){
            com.tallelio.util.TLog.log("RTMP onBWCheck(Object[] paramArrayOfObject)");
        }

        public void onBWCheck(Object paramArrayOfObject){
            com.tallelio.util.TLog.log("RTMP onBWCheck(Object params)");
        }
        public void onBWDone(){
            com.tallelio.util.TLog.log("RTMP onBWDone()");
        }
        public void onBWDone(Object[] paramArrayOfObject){
            com.tallelio.util.TLog.log("RTMP onBWDone(Object[] paramArrayOfObject)");
        }
        public void onBWDone(Object paramArrayOfObject){
        }

        // public 房间消息
        public void receive_public( String data){

        }
        /**
         * Forwards with an empty sendName.
         */
        public void receive_private(String sendID,String targetID,int type,String msg, long time){
            this.receive_private( sendID, targetID, type, msg, time, "");
        }
        //接收其他人消息
        public void receive_private( String data){
            try {
                JSONObject o = new JSONObject(data);

                String sendID = o.getString("sendID");
                String targetID = o.getString("targetID");
                int type = o.getInt("sendType");
                String msg = o.getString("msg");
                long time = o.getLong("time");

                String sendName = o.getString("sendName");

                this.receive_private(sendID ,targetID ,type ,msg ,time ,sendName);

            }catch (JSONException e){
                e.printStackTrace();
            }

        }
        /**
         * Posts one RtmpEvent on the default EventBus per message; type 9999 posts nothing.
         */
        public void receive_private( String sendID,String targetID,int type,String msg, long time,String sendName){
            /**
             * 推送格式
             * sendID:发送者id
             * sendName:发送者名称
             * targetID:目标id
             * type:消息类型
             * msg:消息内容
             * time:消息时间
             */

            com.tallelio.util.TLog.log("RTMP receive <<< sendName:"+sendName +" sendId:"+sendID+" targetId:"+targetID+"  type:"+type+" time:"+time+" msg:"+msg);

            if(type != 9999){

                RtmpEvent re = new RtmpEvent();

                // A sendID like "pc:42" gives device "pc" and sendId "42"; with "a:b:c" only the
                // first two parts are used. ":42" fails the > 0 test, so the whole string becomes
                // sendId and device stays unset.
                if(sendID.indexOf(":") > 0 ){
                    String[] arr = sendID.split(":");
                    re.device = arr[0];
                    re.sendId = arr[1];
                }else{
                    re.sendId = sendID ;
                }

                re.sendName = sendName;
                re.targetId = targetID;

                re.content = msg;
                re.type = type;

                //消息发生时间
                re.time = time;

                EventBus.getDefault().post(re);
            }

        }
    }

    /**
     * Logs every stream status; only Play.Stop and Play.Failed act, by stopping local playback.
     */
    private class NetStreamListener extends INetStream.ListenerAdapter {

        public void onNetStatus(final INetStream source, final Map<String, Object> info) {

            final String code = info.get("code").toString();
            com.tallelio.util.TLog.log("RTMP NetStream#onNetStatus:"+info.toString());
            if ("NetStream.Publish.Start".equals(code)) {

            } else if ("NetStream.Unpublish.Success".equals(code)) {
            } else if ("NetStream.Record.Start".equals(code)) {
            } else if ("NetStream.Record.Stop".equals(code)) {

            } else if ("NetStream.Play.Start".equals(code)) {

            } else if ("NetStream.Play.Reset".equals(code)) {

            } else if ("NetStream.Play.Complete".equals(code)) {

            } else if ("NetStream.Play.PublishNotify".equals(code)) {

            } else if ("NetStream.Play.UnpublishNotify".equals(code)) {
            } else if ("NetStream.Play.Stop".equals(code)) {
                stopPlay();
            } else if ("NetStream.Play.Failed".equals(code)){
                stopPlay();
            }
        }

    }

}

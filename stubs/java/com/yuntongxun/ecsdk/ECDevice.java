/* Stand-in for the Yuntongxun ECSDK's ECDevice (not served): a plain in-process "cloud" with no server.
 * initial/login/logout answer on the main looper; the managers route messages and calls only inside this
 * process (see ECChatManager and ECVoIPCallManager). */
package com.yuntongxun.ecsdk;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ECDevice {

    public enum ECConnectState {
        CONNECT_FAILED, CONNECTING, CONNECT_SUCCESS
    }

    public enum NotifyMode {
        IN_NOTIFY, NOT_NOTIFY
    }

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);

        void onConnectState(ECConnectState state, ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    private static final ECChatManager chatManager = new ECChatManager();
    private static final ECGroupManager groupManager = new ECGroupManager();
    private static final ECDeskManager deskManager = new ECDeskManager();
    private static final ECVoIPCallManager callManager = new ECVoIPCallManager();
    private static final ECVoIPSetupManager setupManager = new ECVoIPSetupManager();

    static Context context;
    /** The user id of the current login, null when nobody is logged in. */
    static String userId;
    static PendingIntent pendingIntent;
    static OnChatReceiveListener chatListener;
    private static OnECDeviceConnectListener connectListener;
    private static boolean initialized;

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Always succeeds at once and never calls onError, unlike the real SDK, whose initialisation
     * can fail.
     */
    public static void initial(Context ctx, final InitListener listener) {
        context = ctx.getApplicationContext();
        initialized = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
            }
        });
    }

    public static void unInitial() {
        initialized = false;
        userId = null;
        pendingIntent = null;
        chatListener = null;
        connectListener = null;
    }

    /**
     * Any user id is accepted with no server and no credential check, so the connect listener only
     * ever sees CONNECT_SUCCESS; the real SDK can report CONNECT_FAILED.
     */
    public static void login(ECInitParams params) {
        userId = params.getUserid();
        post(new Runnable() {
            @Override
            public void run() {
                if (connectListener != null) {
                    connectListener.onConnectState(ECConnectState.CONNECT_SUCCESS, new ECError(200, ""));
                }
            }
        });
    }

    public static void logout(NotifyMode mode, final OnLogoutListener listener) {
        userId = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLogout();
                }
            }
        });
    }

    /** No media engine runs in this stand-in. */
    public static boolean isSupportMedia() {
        return false;
    }

    public static void setPendingIntent(PendingIntent intent) {
        pendingIntent = intent;
    }

    public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
        chatListener = listener;
    }

    public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        connectListener = listener;
    }

    public static ECChatManager getECChatManager() {
        return chatManager;
    }

    public static ECGroupManager getECGroupManager() {
        return groupManager;
    }

    public static ECDeskManager getECDeskManager() {
        return deskManager;
    }

    public static ECVoIPCallManager getECVoIPCallManager() {
        return callManager;
    }

    public static ECVoIPSetupManager getECVoIPSetupManager() {
        return setupManager;
    }
}

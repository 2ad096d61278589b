/* Stand-in for the Yuntongxun ECSDK's ECChatManager (not served). sendMessage always completes with
 * error code 200, then routes in-process: a message addressed to the logged-in user, or to a group the
 * logged-in user has joined and sent by someone else (setFrom), is delivered to the OnChatReceiveListener
 * on the main looper. A message without a sender gets the logged-in user as its sender. Messages to
 * anyone else are only sent. */
package com.yuntongxun.ecsdk;

public class ECChatManager {

    public interface OnSendMessageListener {
        void onSendMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    public interface OnDownloadMessageListener {
        void onDownloadMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    ECChatManager() {
    }

    public void sendMessage(final ECMessage msg, final OnSendMessageListener listener) {
        String me = ECDevice.userId;
        if (msg.getForm() == null) {
            msg.setFrom(me);
        }
        boolean deliver = me != null && (me.equals(msg.getTo())
                || (!me.equals(msg.getForm()) && ECDevice.getECGroupManager().isMember(msg.getTo(), me)));
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSendMessageComplete(new ECError(200, ""), msg);
                }
            }
        });
        if (deliver) {
            final ECMessage received = msg.receivedCopy();
            ECDevice.post(new Runnable() {
                @Override
                public void run() {
                    if (ECDevice.chatListener != null) {
                        ECDevice.chatListener.OnReceivedMessage(received);
                    }
                }
            });
        }
    }

    /**
     * Fetches no file: the message comes back unchanged with code 200, whereas the real SDK
     * downloads the thumbnail or media to a local file.
     */
    public void downloadThumbnailMessage(ECMessage msg, OnDownloadMessageListener listener) {
        downloaded(msg, listener);
    }

    public void downloadMediaMessage(ECMessage msg, OnDownloadMessageListener listener) {
        downloaded(msg, listener);
    }

    private void downloaded(final ECMessage msg, final OnDownloadMessageListener listener) {
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadMessageComplete(new ECError(200, ""), msg);
                }
            }
        });
    }
}

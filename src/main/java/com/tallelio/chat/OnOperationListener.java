/*
 * These are called from FaceCategroyAdapter's pages. The send button passes the message box text,
 * the delete cell passes null, and a more-page cell passes its position.
 */
package com.tallelio.chat;

import com.tallelio.chat.bean.Emojicon;
import com.tallelio.chat.bean.Faceicon;

/**
 * What the chat keyboard's pages report to the screen: send, a face or emoji picked, the emoji
 * page's delete key, and a "more" function (0 learning record, 1 material library).
 */
public interface OnOperationListener {

    void send(String content);

    void selectedFace(Faceicon content);

    void selectedEmoji(Emojicon emoji);

    void selectedBackSpace(Emojicon back);

    void selectedFunction(int index);
}

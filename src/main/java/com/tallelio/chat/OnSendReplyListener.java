/*
 * Repeats OnOperationListener's callbacks in a different order and adds a three-argument send, so
 * one reply can carry a voice clip next to its text.
 */
package com.tallelio.chat;

import com.tallelio.chat.bean.Emojicon;
import com.tallelio.chat.bean.Faceicon;

/**
 * What the reply bar of a circle topic (ReplyChatKeyboard) hands to its screen.
 */
public interface OnSendReplyListener {
    void selectedFunction(int index);

    void selectedEmoji(Emojicon emoji);

    void selectedFace(Faceicon content);

    void selectedBackSpace(Emojicon back);

    void send(String content);

    /**
     * A reply: a recorded clip (path and seconds, or "" and 0) and/or text.
     */
    void send(String soundPath, int soundTime, String content);
}

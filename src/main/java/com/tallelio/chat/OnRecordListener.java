/*
 * RecordPage calls these from the button's touch events; onEnter and onExit fire only when the
 * finger crosses the button's edge, not on every move.
 */
package com.tallelio.chat;

import android.view.View;

/**
 * The hold-to-record button of the chat keyboard: pressed, released (inRange is false when the
 * finger left the button), cancelled, and the finger moving back onto or off the button.
 */
public interface OnRecordListener {

    void onDown(View view);

    void onUp(View view, boolean inRange);

    void onCancel(View view);

    void onEnter(View view);

    void onExit(View view);
}

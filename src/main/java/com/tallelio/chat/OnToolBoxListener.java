/*
 * One callback for screens that must react when that panel appears.
 */
package com.tallelio.chat;

/**
 * Told when the chat keyboard opens its bottom panel.
 */
public interface OnToolBoxListener {

    void onShowFace();
}

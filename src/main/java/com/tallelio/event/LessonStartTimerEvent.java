/*
 * Carries one MessageModel together with a time string for listeners.
 */
package com.tallelio.event;

import com.tallelio.db.MessageModel;

public class LessonStartTimerEvent{
    public MessageModel model;
    public String time;
}

/*
 * Carries one MessageModel to whatever handles this timer event.
 */
package com.tallelio.event;

import com.tallelio.db.MessageModel;

public class LessonInvateTimerEvent {
    public MessageModel model;
}

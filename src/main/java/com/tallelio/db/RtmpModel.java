/*
 * ActiveAndroid row for the rtmp table recording one message with its type, text, target, sender
 * id and name, time and state; it has no methods.
 */
package com.tallelio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "rtmp")
public class RtmpModel extends Model {
    /**
     * These share the values 1, 2 and 3 of MessageModel's MSG_STATE_ constants.
     */
    public final static int RTMP_STATE_SUCCESS = 1;
    public final static int RTMP_STATE_FAIL = 2;
    public final static int RTMP_STATE_SENDING = 3;

    @Column(name = "userid")
    public String userid;

    @Column(name = "type")
    public int type;

    @Column(name = "msg")
    public String msg;

    @Column(name = "targetID")
    public String targetID;

    @Column(name = "sendid")
    public String sendID;

    @Column(name = "sendName")
    public String sendName;

    @Column(name = "time")
    public long time;

    @Column(name = "state")
    public int state;
}

/*
 * Has the same fields as RtmpEvent except chatId and flag: type, content, sender fields, device,
 * time and targetId.
 */
package com.tallelio.event;

public class RtmpPublicEvent {
    public int type;//消息类型
    public String content;
    public String sendName;
    public String sendId;//用户id
    public String sendIcon;
    public String device;
    public long time;
    public String targetId;
}

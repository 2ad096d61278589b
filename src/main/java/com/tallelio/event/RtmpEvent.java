/*
 * Plain holder of one message's type code, content, sender name, id and icon, device, time,
 * chatId, targetId and flag.
 */
package com.tallelio.event;

public class RtmpEvent {
    public int type;//消息类型
    public String content;
    public String sendName;
    public String sendId;
    public String sendIcon;
    public String device;
    public long time;
    public String chatId;
    public String targetId;
    public String flag;
}

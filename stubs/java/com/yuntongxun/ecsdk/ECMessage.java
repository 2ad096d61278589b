/* Stand-in for the Yuntongxun ECSDK's ECMessage (not served): an IM message with id, type, direction,
 * sender ("from", read with getForm as in the SDK), receiver ("to"), time and body. */
package com.yuntongxun.ecsdk;

import java.util.UUID;

public class ECMessage {

    public enum Type {
        TXT
    }

    public enum Direction {
        SEND, RECEIVE
    }

    private String msgId;
    private Type type;
    private Direction direction = Direction.SEND;
    private String from;
    private String to;
    private long msgTime;
    private ECMessageBody body;

    public static ECMessage createECMessage(Type type) {
        ECMessage msg = new ECMessage();
        msg.type = type;
        msg.msgId = UUID.randomUUID().toString();
        return msg;
    }

    /** The copy that the receiving side gets. */
    ECMessage receivedCopy() {
        ECMessage msg = new ECMessage();
        msg.msgId = msgId;
        msg.type = type;
        msg.direction = Direction.RECEIVE;
        msg.from = from;
        msg.to = to;
        msg.msgTime = msgTime;
        msg.body = body;
        return msg;
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public String getForm() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public ECMessageBody getBody() {
        return body;
    }

    public void setBody(ECMessageBody body) {
        this.body = body;
    }
}

/*
 * Responder base that carries one object between a call and its result, here the RtmpModel row
 * RtmpApi attaches before each send.
 */
package com.tallelio.rtmp;

import com.smaxe.uv.Responder;

public abstract  class RtmpResponder implements Responder  {
    /**
     * 用于传递数据
     */
    private Object userData;

    /**
     * 设置用户数据
     *
     * @param userData 数据
     */
    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * 取得用户数据
     */
    public Object getUserData() {
        return userData;
    }
}

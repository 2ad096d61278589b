/*
 * Holds the fields of one reply and turns them into HTTP request parameters for posting it.
 * toRequestParams adds the voice fields only when a sound path is set and puts every other field
 * as it stands.
 */
package com.tallelio.ui.circle.model;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

public class ReplyModel {
    public String replyId;
    public String followId;
    public String topicId;
    public String replierUrl;
    public String replierName;
    public String targetName;
    public String uid;
    /**
     * A new reply starts with this display time until the server supplies one.
     */
    public String time = "刚刚";
    public String soundPath;
    public int isLike = 0;
    public int likeCount = 0;
    public int soundTime;
    public int parentIndex;
    public int level;
    public String comment;
    public String parentId;
    public String parentUserId;

    public RequestParams toRequestParams() {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("topic_id", topicId);
        params.put("follow_id", followId);
        // voice_url and voice_time are sent together or not at all, so soundTime is ignored when
        // soundPath is null or empty.
        if (!TextUtils.isEmpty(soundPath)) {
            params.put("voice_url", soundPath);
            params.put("voice_time", soundTime);
        }
        params.put("level", level);
        params.put("comment", comment);
        params.put("parent_id", parentId);
        params.put("parent_user_id", parentUserId);
        return params;
    }
}

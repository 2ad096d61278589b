/*
 * ActiveAndroid row for the nofication table summarising one conversation partner: profile fields,
 * online flag, unread count and last message. set copies these from a JSON object, and userid
 * defaults to the current uid from AppContext.
 */
package com.tallelio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.tallelio.AppContext;
import com.tallelio.util.AppUtil;

import org.json.JSONObject;

@Table(name = "nofication")
public class NoficationModel extends Model {
    @Column(name = "userid")
    public String userid = AppContext.getUid();
    @Column(name = "tel")
    public int tel;
    @Column(name = "uid")
    public String uid;
    @Column(name = "country_code")
    public int country_code;
    @Column(name = "profile_image_url")
    public String profile_image_url;
    @Column(name = "name")
    public String name;
    @Column(name = "is_online")
    public int is_online;
    @Column(name = "unread_count")
    public int unread_count;
    @Column(name = "last_message_timestamp")
    public long last_message_timestamp;
    @Column(name = "last_message_time")
    public String last_message_time;
    @Column(name = "last_message")
    public String last_message;
    @Column(name = "user_type")
    public String user_type;

    /**
     * Uses opt getters, so a missing key gives an empty string or 0 instead of an exception; json
     * itself must be non-null.
     */
    public void set(JSONObject json) {
        this.uid = json.optString("uid");
        this.tel = json.optInt("tel");
        this.country_code = json.optInt("country_code");
        this.profile_image_url = json.optString("profile_image_url");
        this.name = json.optString("name");
        this.is_online = json.optInt("is_online");
        this.unread_count = json.optInt("unread_count");
        this.last_message_timestamp = json.optLong("last_message_timestamp");
        this.last_message_time = json.optString("last_message_time");
        this.user_type = json.optString("user_type");

        // last_message is stored as display text: the nested object's content and type go through
        // AppUtil.getTalkContent, and a missing or non-object last_message becomes an empty
        // string, never null.
        JSONObject message = json.optJSONObject("last_message");
        if(message!=null){
            String content = message.optString("content");
            int type = message.optInt("type");
            last_message = AppUtil.getTalkContent(content, type);
        }else{
            last_message = "";
        }

    }
}

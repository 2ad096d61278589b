/*
 * ActiveAndroid row for the teacher table holding a teacher profile that set fills from a JSON
 * object, flattening the courses array into one string of names. isShow has no column, so it lives
 * only in memory and starts false on every new object.
 */
package com.tallelio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "teacher")
public class TeacherModel extends Model {

    @Column(name = "is_online")
    public int is_online;

    @Column(name = "uid")
    public String uid;

    public boolean isShow = false;

    @Column(name = "tel")
    public int tel;

    @Column(name = "voice_url")
    public String voice_url;

    @Column(name = "profile_image_url")
    public String profile_image_url;

    @Column(name = "country_code")
    public int country_code;

    @Column(name = "name")
    public String name;

    @Column(name = "price_hour")
    public int price_hour;

    @Column(name = "class_time")
    public int class_time;

    @Column(name = "courses")
    public String courses; // 课程信息

    @Column(name = "introduce")
    public String introduce;

    @Column(name = "teaching_age")
    public String teaching_age;

    @Column(name = "teacher_type")
    public int teacher_type;

    @Column(name = "language")
    public String language;

    @Column(name = "language_name")
    public String language_name;

    @Column(name = "country_id")
    public int country_id;

    @Column(name = "national_flag_url")
    public String national_flag_url;


    public boolean isIsShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * Every key is read with opt getters, so missing keys become empty strings or 0; json must be
     * non-null, and isShow is left unchanged.
     */
    public void set(JSONObject json) {
        this.uid = json.optString("uid");
        this.tel = json.optInt("tel");
        this.voice_url = json.optString("voice_url");
        this.profile_image_url = json.optString("profile_image_url");
        this.country_code = json.optInt("country_code");
        this.name = json.optString("name");
        this.price_hour = json.optInt("price_hour");
        this.class_time = json.optInt("class_time");
        // A missing courses array or a non-object entry is skipped. Every name is followed by a
        // comma, so ["A","B"] gives "A,B," with a comma at the end.
        JSONArray arr = json.optJSONArray("courses");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null) sb.append(o.optString("name")).append(",");
        }
        // A missing or empty array leaves courses as an empty string, not null.
        this.courses = sb.toString();
        this.introduce = json.optString("introduce");
        this.is_online = json.optInt("is_online");
        this.teaching_age = json.optString("teaching_age");
        this.teacher_type = json.optInt("teacher_type");
        this.language = json.optString("language");
        this.country_id = json.optInt("country_id");
        this.language_name = json.optString("language_name");
        this.national_flag_url = json.optString("national_flag_url");
    }
}

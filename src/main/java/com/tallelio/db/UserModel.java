/*
 * Maps one row of the ActiveAndroid table login_user, which holds a user's profile, language
 * choices, coupon and balance amounts, counters and 0/1 flags. set overwrites every column from a
 * server JSON object. Callers then persist the row with save(), as AccountSecurityActivity does
 * after changing a bind flag. That activity also fetches the row whose userid matches the
 * logged-in uid. Two static helpers convert gender between the int code and a display character.
 */
package com.tallelio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "login_user")
public class UserModel extends Model{

    /**
     * Holds the server's "uid" value, and lookups match on this column.
     */
    @Column(name = "userid")
    public String userid = "";
    @Column(name = "profile_image_url")
    public String profile_image_url = "";
    @Column(name = "name")
    public String name = "";
    @Column(name = "birthday")
    public String birthday = "";
    @Column(name = "mother_language_id")
    public String mother_language_id = "";
    @Column(name = "mother_language")
    public String mother_language = "";
    @Column(name = "learn_language")
    public String learn_language = "";
    @Column(name = "learn_language_id")
    public String learn_language_id = "";
    @Column(name = "tel")
    public String tel = "";
    @Column(name = "country_code")
    public String country_code = "";
    /**
     * Stored as an integer code; genderStr shows 1 as 男 and any other value as 女.
     */
    @Column(name = "gender")
    public int gender;
    @Column(name = "has_pay_password")
    public int has_pay_password;
    @Column(name = "coupon")
    public float coupon;
    @Column(name = "balance")
    public float balance;
    @Column(name = "evaluated_count")
    public int evaluated_count;
    @Column(name = "un_read_eval_count")
    public int un_read_eval_count;
    @Column(name = "class_time")
    public int class_time;
    @Column(name = "praise_total_count")
    public int praise_total_count;
    @Column(name = "is_online")
    public int is_online;
    @Column(name = "is_special")
    public int is_special;
    @Column(name = "has_circle_notice")
    public int has_circle_notice;
    @Column(name = "un_read_learning_record_count")
    public int un_read_learning_record_count;

    /**
     * 0 means no phone is bound, and AccountSecurityActivity treats any other value as bound.
     */
    @Column(name = "is_bindTel")
    public int is_bindTel;
    /**
     * 0 means WeChat is unbound; any other value is treated as bound, and a WXBindEvent sets it to
     * 1.
     */
    @Column(name = "is_bindWeChat")
    public int is_bindWeChat;

    /**
     * Fills every column from a server JSON object; missing keys become "" for strings and 0 for
     * numbers, so absent fields overwrite old values. The JSON key "uid" maps to userid. coupon
     * and balance are read with optDouble, so a fractional amount such as 12.5 is kept when
     * stored as float.
     */
    public void set(JSONObject json){
        userid = json.optString("uid");
        profile_image_url = json.optString("profile_image_url");
        name = json.optString("name");
        birthday = json.optString("birthday");
        mother_language = json.optString("mother_language");
        mother_language_id = json.optString("mother_language_id");
        learn_language = json.optString("learn_language");
        learn_language_id = json.optString("learn_language_id");
        tel = json.optString("tel");
        country_code = json.optString("country_code");

        gender = json.optInt("gender");
        has_pay_password = json.optInt("has_pay_password");
        coupon = (float) json.optDouble("coupon", 0);
        balance = (float) json.optDouble("balance", 0);

        evaluated_count = json.optInt("evaluated_count");
        un_read_eval_count = json.optInt("un_read_eval_count");
        class_time = json.optInt("class_time");
        praise_total_count = json.optInt("praise_total_count");
        is_online = json.optInt("is_online");
        is_special = json.optInt("is_special");
        has_circle_notice = json.optInt("has_circle_notice");

        un_read_learning_record_count = json.optInt("un_read_learning_record_count");

        is_bindTel = json.optInt("is_bindTel");
        is_bindWeChat = json.optInt("is_bindWeChat");
    }

    /**
     * Only 1 gives 男; 0, 2 or any other code gives 女, so genderStr(0) returns 女.
     */
    public static String genderStr(int gender){
        return gender == 1?"男":"女";
    }

    /**
     * This is the string inverse of genderStr: 男 gives "1", and anything else gives "2", null
     * included, because the literal is the receiver of equals.
     */
    public static String genderValue(String g){
        return "男".equals(g)?"1":"2";
    }
}

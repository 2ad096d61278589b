/*
 * ActiveAndroid row for the learn_info table storing JSON object text per userid with a time.
 */
package com.tallelio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "learn_info")
public class LearnInfoModel extends Model {
    @Column(name = "userid")
    public String userid;

    @Column(name = "data")
    public String data;

    /**
     * Unlike the other cache models, time has no default and stays 0 until set.
     */
    @Column(name = "time")
    public long time;


    /**
     * Parses data on each call; invalid JSON is logged and gives an empty object.
     */
    public JSONObject getJsonData() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }
}

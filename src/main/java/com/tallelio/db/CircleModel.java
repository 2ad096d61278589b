/*
 * ActiveAndroid row for the circle table holding raw JSON text in data with its save time and a
 * date string. getData parses data on each call and returns an empty object when data is null or
 * not valid JSON, so callers never get null.
 */
package com.tallelio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "circle")
public class CircleModel extends Model {
    @Column(name = "data")
    public String data;
    @Column(name = "time")
    public long time = System.currentTimeMillis();   //存储时间

    @Column(name = "date")
    public String date;


    public JSONObject getData() {
        JSONObject jsonObject;

        try {
            jsonObject = data == null ? new JSONObject() : new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }
}

/*
 * ActiveAndroid row for the learning_class table caching JSON array text with a page number and
 * save time.
 */
package com.tallelio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;

@Table(name = "learning_class")
public class ClassModel extends Model {
    @Column(name = "data")
    public String data;
    @Column(name = "time")
    public long time = System.currentTimeMillis();   //存储时间
    @Column(name = "page")
    public int page;


    /**
     * Parses data anew on each call; text that is not a valid JSON array is logged and yields an
     * empty array.
     */
    public JSONArray getData() {
        JSONArray jsonObject;
        try {
            jsonObject = new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONArray();
        }
        return jsonObject;
    }
}

/*
 * ActiveAndroid row for the learning_reacord_detail table caching one page of JSON array text per
 * user and teacher_id.
 */
package com.tallelio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.tallelio.AppContext;

import org.json.JSONArray;
import org.json.JSONException;

@Table(name = "learning_reacord_detail")
public class LearningRecordDetailModel extends Model {

    @Column(name = "userid")
    public String userid = AppContext.getUid();

    @Column(name = "data")
    public String data;

    @Column(name = "time")
    public long time = System.currentTimeMillis();   //存储时间

    @Column(name = "page")
    public int page;

    @Column(name = "teacher_id")
    public String teacher_id;


    /**
     * Parses data on each call; unparseable text is logged and returns an empty array.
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

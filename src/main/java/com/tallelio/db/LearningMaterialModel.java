/*
 * ActiveAndroid row for the learning_material table caching one page of JSON array text per user.
 */
package com.tallelio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.tallelio.AppContext;

import org.json.JSONArray;
import org.json.JSONException;

@Table(name = "learning_material")
public class LearningMaterialModel extends Model {

    @Column(name = "userid")
    public String userid = AppContext.getUid();

    @Column(name = "data")
    public String data;

    @Column(name = "time")
    public long time = System.currentTimeMillis();   //存储时间

    @Column(name = "page")
    public int page;


    /**
     * Null data returns an empty array before any parsing; invalid text is logged and also yields
     * an empty array, so the result is never null.
     */
    public JSONArray getData() {
        JSONArray jsonObject;
        if (data == null) {
            return new JSONArray();
        }
        try {
            jsonObject = new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONArray();
        }
        return jsonObject;
    }
}

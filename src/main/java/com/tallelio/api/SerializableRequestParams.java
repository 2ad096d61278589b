/*
 * Keeps a RequestParams alongside a plain string map, so values set through put can be read back
 * with get.
 */
package com.tallelio.api;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SerializableRequestParams implements Serializable {


    private RequestParams params;
    /**
     * Records only values passed to put. add and setParams leave it unchanged, so get returns null
     * for keys added any other way.
     */
    Map<String, String> map = new HashMap<String, String>();

    public SerializableRequestParams() {
        super();
        params = new RequestParams();
    }

    public RequestParams getParams() {
        return params;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public void put(String key, String value) {
        this.params.put(key, value);
        map.put(key, value);
    }

    public void add(String key, String value) {
        this.params.add(key, value);
    }

    public String get(String key) {
        return map.get(key);
    }
}

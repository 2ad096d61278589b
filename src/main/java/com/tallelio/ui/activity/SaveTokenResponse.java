/*
 * Handles the reply to saving the push token; only success is overridden, and it is logged, while
 * the task argument is unused.
 */
package com.tallelio.ui.activity;

import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.util.TLog;

import org.json.JSONObject;

class SaveTokenResponse extends ApiJsonResponse {

    SaveTokenResponse(RegisterSuccessTask task) {

    }

    @Override
    public void onApiSuccess(JSONObject response) {
        TLog.log("注册push token 成功");
    }

}

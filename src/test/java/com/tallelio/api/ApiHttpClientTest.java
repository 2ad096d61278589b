/*
 * Checks how the API client handles its access token, using a stub server. A request made without
 * a token fetches one and then replays the request. A refused token sends the server's code and
 * message to the failure callback. A stopped server's failure reaches the same handler. Each test
 * calls getLanguages and polls until the shared handler has filled result.
 */
package com.tallelio.api;

import com.tallelio.AppContext;
import com.tallelio.StubServer;
import com.tallelio.api.response.ApiJsonResponse;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class ApiHttpClientTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * Slot 0 holds the success JSON or the failure code, and slot 1 holds the failure message.
     * Every test polls slot 0, so a failure has to set it as well.
     */
    private final Object[] result = new Object[2];

    private final ApiJsonResponse handler = new ApiJsonResponse() {
        @Override
        public void onApiSuccess(JSONObject response) {
            result[0] = response;
        }

        @Override
        public void onApiFailure(int code, String msg) {
            result[0] = code;
            result[1] = msg;
        }
    };

    @Test
    public void withoutTokenFetchesOneAndReplaysTheRequest() {
        HttpApi.common.getLanguages(handler);
        StubServer.waitFor(() -> result[0] != null);

        JSONObject data = (JSONObject) result[0];
        assertEquals("英语", data.optJSONArray("languages").optJSONObject(0).optString("name"));
        assertNotEquals("", AppContext.getToken());
    }

    @Test
    public void refusalGoesToFailureWithServerCodeAndMessage() {
        AppContext.setToken("revoked");
        HttpApi.common.getLanguages(handler);
        StubServer.waitFor(() -> result[0] != null);

        assertEquals(10001, result[0]);
        assertEquals("access_token无效", result[1]);
    }

    @Test
    public void aFailedTokenFetchReachesTheRequestsHandler() {
        // With the stub API down, the token fetch itself fails, and this request's handler must
        // still be called.
        server.api.stop();
        HttpApi.common.getLanguages(handler);
        StubServer.waitFor(() -> result[0] != null);

        assertEquals("网络请求失败", result[1]);
    }
}

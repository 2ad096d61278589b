/*
 * API server stand-in: the token, the opening pages and the start-up data.
 */
package stub.server;

import org.json.JSONObject;

class CommonRoutes {

    static void register(ApiServer server) {
        Store store = server.store;
        // The client's id, grant and secret are compared as the app sends them.
        server.route(Routes.TOKEN_PATH, r -> {
            JSONObject client = store.object("client");
            if (!client.optString("a").equals(r.param("a")) || !client.optString("b").equals(r.param("b"))
                    || !client.optString("c").equals(r.param("c"))) {
                throw new ApiServer.ApiError(10000, "客户端认证失败");
            }
            return new JSONObject().put("access_token", store.issueToken());
        });
        server.route("app/coopen_list", r -> store.object("coopen"));
        server.route("common/init", r -> {
            JSONObject init = store.object("init");
            init.put("languages", store.table("languages"));
            init.put("teacher_count", String.valueOf(store.table("teachers").length()));
            return init;
        });
        server.route("translation/get_languages", r -> new JSONObject().put("languages", store.table("languages")));
    }
}

/*
 * API server stand-in: accounts (codes, register, login, profile, password, WeChat and phone
 * binding), learning level and courses, uploads, the version check, satisfaction and feedback.
 * Users live in the "users" table; a user's password, WeChat open id, level and courses are kept
 * in the row and never answered.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

class AccountRoutes {
    private static final Random RANDOM = new Random();
    /** Row fields that no answer shows. */
    private static final String[] HIDDEN = {"password", "weixin_open_id", "level_id", "course_ids", "push_token"};

    static void register(ApiServer server) {
        Store store = server.store;

        // The code is kept per phone; the app compares what the user types with the "captcha".
        server.route("user/check", r -> {
            String tel = r.need("tel");
            if (!r.param("type").isEmpty() && store.find("users", "tel", tel) == null) {
                throw new ApiServer.ApiError(10010, "该手机号未注册");
            }
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            JSONObject row = store.find("captchas", "tel", tel);
            if (row == null) {
                row = new JSONObject().put("tel", tel);
                store.table("captchas").put(row);
            }
            row.put("captcha", code);
            return new JSONObject().put("captcha", code);
        });
        server.route("user/create", r -> {
            String tel = r.need("tel");
            if (store.find("users", "tel", tel) != null) {
                throw new ApiServer.ApiError(10011, "该手机号已注册");
            }
            JSONObject code = store.find("captchas", "tel", tel);
            if (code == null || !code.optString("captcha").equals(r.param("token"))) {
                throw new ApiServer.ApiError(10012, "验证码错误");
            }
            store.remove("captchas", code);
            JSONObject user = new JSONObject().put("uid", store.newId()).put("tel", tel)
                    .put("country_code", r.param("country_code")).put("password", checkPassword(r.param("password")))
                    .put("name", "").put("is_bindTel", "1").put("is_bindWeChat", "0");
            store.table("users").put(user);
            return new JSONObject().put("uid", user.getString("uid"));
        });
        server.route("user/login", r -> {
            JSONObject user = store.find("users", "tel", r.need("tel"));
            if (user == null) {
                throw new ApiServer.ApiError(10013, "该手机号未注册");
            }
            if (!user.optString("password").equals(r.param("password"))) {
                throw new ApiServer.ApiError(10014, "密码错误");
            }
            return profile(store, user);
        });
        server.route("user/logout", r -> {
            user(store, r).remove("push_token");
            return null;
        });
        server.route("user/save_token", r -> {
            user(store, r).put("push_token", r.param("token"));
            return null;
        });
        server.route("user/show", r -> profile(store, user(store, r)));
        server.route("user/update", r -> {
            JSONObject user = user(store, r);
            for (String field : new String[]{"name", "profile_image_url", "birthday", "gender"}) {
                if (!r.param(field).isEmpty()) {
                    user.put(field, r.param(field));
                }
            }
            for (String field : new String[]{"mother_language", "learn_language"}) {
                if (!r.param(field).isEmpty()) {
                    JSONObject language = store.find("languages", "abbreviate", r.param(field));
                    if (language == null) {
                        throw new ApiServer.ApiError(10020, "不支持的语言 " + r.param(field));
                    }
                    user.put(field, r.param(field)).put(field + "_id", language.getString("id"));
                }
            }
            return view(user);
        });
        server.route("user/update_password", r -> {
            JSONObject user = store.find("users", "tel", r.need("tel"));
            if (user == null) {
                throw new ApiServer.ApiError(10013, "该手机号未注册");
            }
            if (r.params.containsKey("old_password") && !user.optString("password").equals(r.param("old_password"))) {
                throw new ApiServer.ApiError(10016, "原密码错误");
            }
            user.put("password", checkPassword(r.param("password")));
            return new JSONArray();
        });

        // Not bound: an empty list; bound: the user.
        server.route("weixin/check_bind", r -> {
            JSONObject user = store.find("users", "weixin_open_id", r.need("weixin_open_id"));
            return user == null ? new JSONArray() : view(user);
        });
        // "uid" is the user to bind (or, from the bind-phone step after a WeChat sign-in, the
        // phone); without it WeChat signs up a new user.
        server.route("weixin/add_bind", r -> {
            String openId = r.need("weixin_open_id");
            JSONObject bound = store.find("users", "weixin_open_id", openId);
            String who = r.param("uid");
            JSONObject user;
            if (who.isEmpty()) {
                user = bound != null ? bound : newUser(store);
            } else {
                user = store.find("users", "uid", who);
                if (user == null) {
                    user = store.find("users", "tel", who);
                }
                if (user == null) {
                    user = newUser(store).put("tel", who).put("country_code", "86").put("is_bindTel", "1");
                }
            }
            if (bound != null && bound != user) {
                throw new ApiServer.ApiError(10017, "该微信已绑定其他账号");
            }
            user.put("weixin_open_id", openId).put("is_bindWeChat", "1");
            return new JSONObject().put("uid", user.getString("uid"));
        });
        server.route("weixin/bind_tel", r -> {
            JSONObject user = user(store, r);
            String tel = r.need("tel");
            JSONObject other = store.find("users", "tel", tel);
            if (other != null && other != user) {
                throw new ApiServer.ApiError(10011, "该手机号已注册");
            }
            user.put("tel", tel).put("country_code", "86").put("password", checkPassword(r.param("password")))
                    .put("is_bindTel", "1");
            return null;
        });
        // Type 1 removes the phone, 2 WeChat; the other one must stay to log in with.
        server.route("weixin/remove_telOrWeChat", r -> {
            JSONObject user = user(store, r);
            boolean phone = "1".equals(r.param("type"));
            if (!phone && !"2".equals(r.param("type"))) {
                throw new ApiServer.ApiError(10002, "type 应为 1 或 2");
            }
            if (!"1".equals(user.optString(phone ? "is_bindWeChat" : "is_bindTel"))) {
                throw new ApiServer.ApiError(10018, phone ? "请先绑定微信" : "请先绑定手机");
            }
            if (phone) {
                user.remove("tel");
                user.put("is_bindTel", "0");
            } else {
                user.remove("weixin_open_id");
                user.put("is_bindWeChat", "0");
            }
            return new JSONArray();
        });

        server.route("level/level_list", r -> {
            JSONArray levels = new JSONArray();
            for (JSONObject level : store.where("levels", "language_id", r.param("language_id"))) {
                levels.put(level);
            }
            return levels;
        });
        server.route("level/save_level", r -> {
            JSONObject user = user(store, r);
            String id = r.param("level_id");
            if (!id.isEmpty() && store.find("levels", "id", id) == null) {
                throw new ApiServer.ApiError(10019, "没有这个等级");
            }
            user.put("level_id", id);
            return null;
        });
        server.route("level/save_course", r -> {
            JSONObject user = user(store, r);
            for (String id : r.param("course_id").split(",")) {
                if (!id.isEmpty() && store.find("course_types", "course_id", id) == null) {
                    throw new ApiServer.ApiError(10019, "没有这个课程");
                }
            }
            user.put("course_ids", r.param("course_id"));
            return null;
        });
        server.route("level/learning_info", r -> {
            JSONObject user = user(store, r);
            JSONObject info = new JSONObject();
            JSONObject level = store.find("levels", "id", user.optString("level_id"));
            if (level != null) {
                info.put("user_level", new JSONObject().put("id", level.getString("id")).put("name", level.getString("level_name")));
            }
            JSONArray courses = new JSONArray();
            for (String id : user.optString("course_ids").split(",")) {
                JSONObject course = store.find("course_types", "course_id", id);
                if (course != null) {
                    courses.put(new JSONObject().put("id", id).put("name", course.getString("course_name")));
                }
            }
            return info.put("user_course", courses);
        });
        // The courses under a language (parent_id = language id) or under a course.
        server.route("course/course_list", r -> {
            JSONArray courses = new JSONArray();
            for (JSONObject course : store.where("course_types", "parent_id", r.param("parent_id"))) {
                courses.put(course);
            }
            return courses;
        });

        server.route("file/image_file_upload", r -> new JSONObject().put("relative_url", server.keep(r, "Filedata"))
                .put("image_width", r.param("image_width")).put("image_height", r.param("image_height")));
        // The newest release the server knows of; the app compares its version_code with its own.
        server.route("app_version/check_version_info", r -> {
            JSONObject newest = null;
            for (JSONObject release : store.rows("app_version")) {
                if (newest == null || release.optInt("version_code") > newest.optInt("version_code")) {
                    newest = release;
                }
            }
            return newest;
        });
        server.route("personal_setting/set_satisfaction", r -> {
            int satisfaction = r.intParam("satisfaction", -1);
            if (satisfaction < 0 || satisfaction > 10) {
                throw new ApiServer.ApiError(10002, "满意度应为 0 到 10");
            }
            store.table("satisfaction").put(new JSONObject().put("uid", user(store, r).getString("uid")).put("satisfaction", satisfaction));
            return new JSONArray();
        });
        server.route("feedback/create", r -> {
            store.table("feedback").put(new JSONObject().put("uid", r.param("uid"))
                    .put("content", r.need("content")).put("contact", r.need("contact")));
            return new JSONArray();
        });
    }

    /** The user named by the "uid" field. */
    private static JSONObject user(Store store, ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject user = store.find("users", "uid", r.need("uid"));
        if (user == null) {
            throw new ApiServer.ApiError(10015, "用户不存在");
        }
        return user;
    }

    private static JSONObject newUser(Store store) throws JSONException {
        JSONObject user = new JSONObject().put("uid", store.newId()).put("name", "").put("is_bindTel", "0");
        store.table("users").put(user);
        return user;
    }

    private static String checkPassword(String password) throws ApiServer.ApiError {
        if (password.length() < 6 || password.length() > 16) {
            throw new ApiServer.ApiError(10021, "密码长度应为6-16位");
        }
        return password;
    }

    /**
     * The user as login and user/show answer: the row with the wallet's balance and pay-password
     * state, and the count of its unread learning records.
     */
    private static JSONObject profile(Store store, JSONObject user) throws JSONException {
        JSONObject wallet = WalletRoutes.wallet(store, user.optString("uid"));
        return view(user).put("balance", wallet.optString("balance"))
                .put("has_pay_password", wallet.optString("pay_password").isEmpty() ? "0" : "1")
                .put("un_read_learning_record_count", LessonRoutes.unreadRecords(store, user.optString("uid")));
    }

    /** The row as answers show it. */
    static JSONObject view(JSONObject user) throws JSONException {
        JSONObject view = new JSONObject();
        for (java.util.Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!java.util.Arrays.asList(HIDDEN).contains(key)) {
                view.put(key, user.opt(key));
            }
        }
        return view;
    }
}

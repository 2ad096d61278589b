/*
 * API server stand-in: the live room. A live course's detail (course_systems), who is muted in its room
 * (live_gags), the room's chat kept by the server (live_messages: sender, type, rich-text content, time;
 * history gives the text messages) and the course's materials (live_materials).
 * Seeds: live_gags, live_messages, live_materials.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class LiveRoutes {
    /** How many of the latest messages the first history load gives. */
    static final int HISTORY_SIZE = 50;

    static void register(ApiServer server) {
        final Store store = server.store;

        server.route("course_system/course_live_detail", r -> new JSONObject()
                .put("teacher_introduce", live(store, r.need("course_no")).optString("teacher_introduce")));
        server.route("live/show_gag_state", r -> new JSONObject()
                .put("is_gag", gagged(store, live(store, r.need("course_no")), r.param("student_uid")) ? 1 : 0));
        server.route("group_chat/create", r -> {
            JSONObject course = live(store, r.need("course_no"));
            String sender = r.need("sender_uid");
            if (gagged(store, course, sender)) {
                throw new ApiServer.ApiError(10061, "你被禁言了");
            }
            JSONObject message = new JSONObject().put("message_id", store.newId())
                    .put("course_no", course.optString("course_no")).put("sender_uid", sender)
                    .put("type", r.need("type")).put("content", r.param("content"))
                    .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            store.table("live_messages").put(message);
            return new JSONObject().put("message_id", message.optString("message_id"));
        });
        // The room's text messages, oldest first: between start_time and end_time when given, and only
        // the latest ones on the first load (is_init 1).
        server.route("group_chat/chat_history_list", r -> {
            String start = r.param("start_time");
            String end = r.param("end_time");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject message : store.where("live_messages", "course_no", live(store, r.need("course_no")).optString("course_no"))) {
                String at = message.optString("created_at");
                if ("1001".equals(message.optString("type")) && (start.isEmpty() || at.compareTo(start) >= 0)
                        && (end.isEmpty() || at.compareTo(end) <= 0)) {
                    found.add(message);
                }
            }
            int from = "1".equals(r.param("is_init")) ? Math.max(0, found.size() - HISTORY_SIZE) : 0;
            JSONArray rows = new JSONArray();
            for (JSONObject message : found.subList(from, found.size())) {
                JSONObject sender = person(store, message.optString("sender_uid"));
                rows.put(new JSONObject(message.toString())
                        .put("sender_name", sender == null ? "" : sender.optString("name"))
                        .put("image_url", sender == null ? "" : sender.optString("profile_image_url")));
            }
            return rows;
        });
        server.route("learning_material/course_material_list", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject material : store.where("live_materials", "course_no", live(store, r.need("course_no")).optString("course_no"))) {
                rows.put(new JSONObject(material.toString())
                        .put("content", material.optJSONObject("content").toString()));
            }
            return rows;
        });
    }

    /** A live course (teaching_way 2). */
    static JSONObject live(Store store, String courseNo) throws ApiServer.ApiError {
        JSONObject course = store.find("course_systems", "course_no", courseNo);
        if (course == null || !"2".equals(course.optString("teaching_way"))) {
            throw new ApiServer.ApiError(10060, "直播课不存在");
        }
        return course;
    }

    static boolean gagged(Store store, JSONObject course, String uid) {
        for (JSONObject gag : store.where("live_gags", "course_no", course.optString("course_no"))) {
            if (gag.optString("uid").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** A student, else a teacher, or null. */
    static JSONObject person(Store store, String uid) {
        JSONObject user = store.find("users", "uid", uid);
        return user != null ? user : store.find("teachers", "uid", uid);
    }
}

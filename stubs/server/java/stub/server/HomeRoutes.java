/*
 * API server stand-in: the home tab's pages (common/index and common/recommend_course_info), computed
 * from the courses, their teachers and the student's purchases.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeRoutes {

    static void register(ApiServer server) {
        Store store = server.store;
        // Page one: a featured video (a class on air, else the first recording), the live classes to
        // come or on air, and the recordings grouped by theme.
        server.route("common/index", r -> {
            String uid = r.param("uid");
            List<JSONObject> live = new ArrayList<>();
            Map<String, JSONArray> themes = new LinkedHashMap<>();
            JSONObject featured = null;
            for (JSONObject course : store.where("course_systems", "teaching_way", "2")) {
                JSONObject row = CourseRoutes.view(store, course, uid);
                String state = course.optString("live_state");
                if ("1".equals(state) || "2".equals(state)) {
                    live.add(row);
                    if ("2".equals(state) && !course.optString("rtmp_ds_url").isEmpty()) {
                        featured = row;
                    }
                } else if ("3".equals(state) && !course.optString("record_theme_id").isEmpty()) {
                    row.put("play_url", firstRecording(course));
                    themes.computeIfAbsent(course.optString("record_theme_id"), k -> new JSONArray()).put(row);
                    if (featured == null) {
                        featured = row;
                    }
                }
            }
            JSONObject play = new JSONObject();
            if (featured != null) {
                boolean onAir = "2".equals(featured.optString("live_state"));
                play.put("course_name", featured.optString("course_name"))
                        .put("pic_url", featured.optString("pic_url_1"))
                        .put("play_count", featured.optInt("visit_count"))
                        .put("type", onAir ? 0 : 1)
                        .put("live_url", new JSONObject().put("rtmp_ds_url", featured.optString("rtmp_ds_url")))
                        .put("play_url", onAir ? "" : featured.optString("play_url"));
            }
            JSONArray records = new JSONArray();
            if ("1".equals(r.param("has_record_theme"))) {
                for (Map.Entry<String, JSONArray> theme : themes.entrySet()) {
                    JSONObject info = store.find("record_themes", "theme_id", theme.getKey());
                    records.put(new JSONObject().put("theme_id", theme.getKey())
                            .put("theme_title", info == null ? "" : info.optString("theme_title"))
                            .put("theme_list", theme.getValue()));
                }
            }
            return new JSONObject().put("play_info", play).put("live_info", Store.page(live, 0, 4))
                    .put("record_info", records);
        });
        // Pages two to four: the courses of the teaching ranges each page recommends.
        server.route("common/recommend_course_info", r -> {
            JSONObject page = store.find("recommendations", "type", r.need("type"));
            if (page == null) {
                throw new ApiServer.ApiError(10060, "没有这个推荐");
            }
            List<String> ranges = Arrays.asList(page.optString("teaching_range_id").split(","));
            JSONArray info = new JSONArray();
            for (JSONObject course : store.rows("course_systems")) {
                if ("1".equals(course.optString("teaching_way")) && ranges.contains(course.optString("teaching_range_id"))
                        && page.optString("course_type").equals(course.optString("course_type"))) {
                    JSONObject range = store.find("course_types", "course_id", course.optString("teaching_range_id"));
                    info.put(CourseRoutes.view(store, course, r.param("uid"))
                            .put("teaching_range", range == null ? "" : range.optString("course_name"))
                            .put("class_type", "0".equals(course.optString("course_type")) ? 0 : 1));
                }
            }
            return new JSONObject().put("info", info).put("teaching_range_id", page.optString("teaching_range_id"));
        });
    }

    private static String firstRecording(JSONObject course) {
        JSONArray playback = course.optJSONArray("playback_urls");
        JSONObject first = playback == null ? null : playback.optJSONObject(0);
        return first == null ? "" : first.optString("mp4_url");
    }
}

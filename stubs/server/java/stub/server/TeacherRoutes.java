/*
 * API server stand-in: teachers. The lists and profiles come from the teachers table, the
 * evaluations from the evaluations table, a teacher's courses and a platform course's teachers from
 * course_systems (with the students' purchases), and the random match keeps its state in
 * teacher_matches.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class TeacherRoutes {
    /** How long a match waits before an online teacher takes it. */
    static final long MATCH_DELAY_MS = 3000;

    static void register(ApiServer server) {
        Store store = server.store;
        server.route("teacher_list/teacher_search_list", r -> search(store, r));
        server.route("teacher_list/search_list", r -> search(store, r));
        server.route("teacher/show", r -> {
            JSONObject teacher = teacher(store, r.need("uid"));
            teacher.put("visit_count", teacher.optInt("visit_count") + 1);
            return new JSONObject(teacher.toString()).put("praise_rate", praiseRate(store, teacher.optString("uid")));
        });
        server.route("teacher_list/course_teacher_list", r -> {
            JSONObject course = CourseRoutes.course(store, r.need("course_no"));
            List<JSONObject> teachers = new ArrayList<>();
            JSONArray uids = course.optJSONArray("teachers");
            int min = Integer.MAX_VALUE, max = 0;
            for (int i = 0; uids != null && i < uids.length(); i++) {
                JSONObject teacher = new JSONObject(teacher(store, uids.optString(i)).toString());
                teacher.put("is_buy", boughtFrom(store, r.param("student_uid"), course.optString("course_no"), teacher.optString("uid")) ? 1 : 0);
                teachers.add(teacher);
                min = Math.min(min, teacher.optInt("price_hour"));
                max = Math.max(max, teacher.optInt("price_hour"));
            }
            JSONObject material = course.optJSONObject("material");
            return new JSONObject()
                    .put("teachers", Store.page(teachers, r.intParam("page", 0), r.intParam("pre_page_count", 20)))
                    .put("prices", new JSONObject().put("min", teachers.isEmpty() ? 0 : min).put("max", max))
                    .put("buy_count", course.optString("enrollment_count"))
                    .put("material", material == null ? new JSONObject() : material);
        });
        server.route("course_system_list/teacher_course_list", r -> {
            JSONObject teacher = teacher(store, r.need("teacher_uid"));
            String way = r.param("teaching_way");
            List<JSONObject> courses = new ArrayList<>();
            for (JSONObject course : store.where("course_systems", "uid", teacher.optString("uid"))) {
                if (way.isEmpty() || way.equals(course.optString("teaching_way"))) {
                    courses.add(CourseRoutes.view(store, course, r.param("student_uid")));
                }
            }
            return Store.page(courses, r.intParam("page", 0), r.intParam("pre_page_count", 30));
        });
        server.route("evaluation/evaluation_list", r -> {
            String uid = r.need("uid");
            boolean given = "1".equals(r.param("type"));
            List<JSONObject> rows = store.where("evaluations", given ? "sender_uid" : "receiver_uid", uid);
            int withContent = 0;
            Map<String, Integer> tagCounts = new LinkedHashMap<>();
            List<JSONObject> shown = new ArrayList<>();
            for (JSONObject row : rows) {
                if (!row.optString("content").isEmpty()) {
                    withContent++;
                }
                JSONArray tags = row.optJSONArray("tags");
                for (int i = 0; tags != null && i < tags.length(); i++) {
                    tagCounts.merge(tags.optString(i), 1, Integer::sum);
                }
                JSONObject item = new JSONObject(row.toString());
                if (given) {
                    // What I wrote is shown under the teacher it was about.
                    JSONObject teacher = store.find("teachers", "uid", row.optString("receiver_uid"));
                    if (teacher != null) {
                        item.put("name", teacher.optString("name")).put("profile_image_url", teacher.optString("profile_image_url"));
                    }
                }
                shown.add(0, item);
            }
            JSONArray tags = new JSONArray();
            for (Map.Entry<String, Integer> tag : tagCounts.entrySet()) {
                tags.put(new JSONObject().put("name", tag.getKey()).put("count", tag.getValue()));
            }
            return new JSONObject()
                    .put("evaluated_count", withContent)
                    .put("default_eval_count", rows.size() - withContent)
                    .put("tags", tags)
                    .put("evaluations", Store.page(shown, r.intParam("page", 0), r.intParam("pre_page_count", 100)));
        });
        server.route("teacher_match/match_teacher", r -> {
            String student = r.need("student_uid");
            JSONObject match = store.find("teacher_matches", "student_uid", student);
            if (match == null) {
                match = new JSONObject().put("student_uid", student);
                store.table("teacher_matches").put(match);
            }
            match.put("state", "matching").put("started_at", System.currentTimeMillis())
                    .put("keywords", r.param("keywords")).put("teacher_uid", "");
            JSONArray notified = new JSONArray();
            for (JSONObject teacher : online(store)) {
                notified.put(teacher.optString("uid"));
            }
            return notified;
        });
        server.route("teacher_match/show_match_info", r -> {
            JSONObject match = store.find("teacher_matches", "student_uid", r.need("student_uid"));
            if (match == null || "stopped".equals(match.optString("state"))) {
                throw new ApiServer.ApiError(10005, "没有进行中的匹配");
            }
            List<JSONObject> online = online(store);
            if ("matching".equals(match.optString("state")) && !online.isEmpty()
                    && System.currentTimeMillis() - match.optLong("started_at") >= MATCH_DELAY_MS) {
                match.put("state", "matched").put("teacher_uid", online.get(0).optString("uid"));
            }
            if ("matched".equals(match.optString("state"))) {
                return new JSONObject().put("match_count", -1)
                        .put("teacher_info", teacher(store, match.optString("teacher_uid")));
            }
            return new JSONObject().put("match_count", online.size());
        });
        server.route("teacher_match/stop_match_teacher", r -> {
            JSONObject match = store.find("teacher_matches", "student_uid", r.need("student_uid"));
            if (match != null && "matching".equals(match.optString("state"))) {
                match.put("state", "stopped");
            }
            return new JSONArray();
        });
    }

    private static JSONObject teacher(Store store, String uid) throws ApiServer.ApiError {
        JSONObject teacher = store.find("teachers", "uid", uid);
        if (teacher == null) {
            throw new ApiServer.ApiError(10004, "没有这个老师");
        }
        return teacher;
    }

    private static List<JSONObject> online(Store store) {
        return store.where("teachers", "is_online", "1");
    }

    /** Share of the teacher's evaluations with four or five stars, "100%" when there are none. */
    private static String praiseRate(Store store, String uid) {
        List<JSONObject> rows = store.where("evaluations", "receiver_uid", uid);
        int good = 0;
        for (JSONObject row : rows) {
            if (row.optInt("evaluate_type") >= 4) {
                good++;
            }
        }
        return (rows.isEmpty() ? 100 : good * 100 / rows.size()) + "%";
    }

    /** Whether the student bought the platform course with this teacher (a trial doesn't count). */
    private static boolean boughtFrom(Store store, String student, String courseNo, String teacherUid) {
        for (JSONObject row : store.where("purchases", "course_no", courseNo)) {
            if (row.optString("student_uid").equals(student) && teacherUid.equals(row.optString("teacher_uid"))
                    && !"1".equals(row.optString("class_type"))) {
                return true;
            }
        }
        return false;
    }

    /** The teachers that pass every filter the request carries, sorted by order_type, one page. */
    private static JSONArray search(Store store, ApiServer.Request r) {
        String keywords = r.param("keywords").toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject teacher : store.rows("teachers")) {
            if (given(r, "gender") && !r.param("gender").equals(teacher.optString("gender"))
                    || given(r, "language_id") && !r.param("language_id").equals(teacher.optString("language_id"))
                    || "1".equals(r.param("is_other_language")) && "1".equals(teacher.optString("language_id"))
                    || given(r, "course_name") && !has(teacher, "courses", "name", r.param("course_name"))
                    || given(r, "teaching_range_id") && !has(teacher, "courses", "course_id", r.param("teaching_range_id"))
                    || given(r, "teaching_tag_id") && !has(teacher, "teaching_tags", "course_id", r.param("teaching_tag_id"))
                    || !keywords.isEmpty() && !searchText(teacher).contains(keywords)) {
                continue;
            }
            found.add(teacher);
        }
        Comparator<JSONObject> order;
        switch (r.param("order_type")) {
            case "2": // 人气
                order = Comparator.comparingInt(t -> -t.optInt("visit_count"));
                break;
            case "3": // 评价
                order = Comparator.comparingInt(t -> -Integer.parseInt(praiseRate(store, t.optString("uid")).replace("%", "")));
                break;
            case "4": // 价格从低到高
                order = Comparator.comparingInt(t -> t.optInt("price_hour"));
                break;
            case "5": // 价格从高到低
                order = Comparator.comparingInt(t -> -t.optInt("price_hour"));
                break;
            default: // 在线的在前
                order = Comparator.comparingInt(t -> -t.optInt("is_online"));
        }
        Collections.sort(found, order);
        return Store.page(found, r.intParam("page", 0), r.intParam("pre_page_count", 30));
    }

    private static boolean given(ApiServer.Request r, String name) {
        return !r.param(name).isEmpty() && !"0".equals(r.param(name));
    }

    private static boolean has(JSONObject teacher, String list, String field, String value) {
        JSONArray items = teacher.optJSONArray(list);
        for (int i = 0; items != null && i < items.length(); i++) {
            if (value.equals(items.optJSONObject(i).optString(field))) {
                return true;
            }
        }
        return false;
    }

    private static String searchText(JSONObject teacher) {
        StringBuilder text = new StringBuilder(teacher.optString("name")).append(' ')
                .append(teacher.optString("language_name")).append(' ').append(teacher.optString("introduce"));
        for (String list : new String[]{"courses", "teaching_tags"}) {
            JSONArray items = teacher.optJSONArray(list);
            for (int i = 0; items != null && i < items.length(); i++) {
                text.append(' ').append(items.optJSONObject(i).optString("name"));
            }
        }
        JSONArray tags = teacher.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            text.append(' ').append(tags.optJSONObject(i).optString("tag"));
        }
        return text.toString().toLowerCase(Locale.ROOT);
    }
}

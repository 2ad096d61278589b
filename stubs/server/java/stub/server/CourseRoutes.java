/*
 * API server stand-in: the course system. Courses (course_systems: teacher, platform and live courses;
 * TeacherRoutes serves a teacher's courses and a platform course's teachers from the same table), the
 * learn tab's banners (banners), orders (course_orders, unpaid until paid) and bought courses
 * (purchases), paid from the wallet's balance (wallet_balances) with an optional coupon (wallet_tickets).
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class CourseRoutes {

    static void register(ApiServer server) {
        final Store store = server.store;

        server.route("course_system/banner_list", r -> {
            JSONArray banners = new JSONArray();
            for (JSONObject row : store.rows("banners")) {
                JSONObject banner = copy(row);
                JSONObject content = row.optJSONObject("content");
                banner.put("content", content.toString());
                if ("1".equals(row.optString("type"))) {
                    JSONObject course = view(store, course(store, content.optString("course_no")), "");
                    for (String field : new String[]{"course_no", "course_name", "course_fee", "discount_fee", "is_discount", "uid", "name",
                            "profile_image_url", "pic_url_1", "pic_url_2", "pic_url_3", "lesson_time", "enrollment_count",
                            "introduce", "detail_url"}) {
                        banner.put(field, course.optString(field));
                    }
                }
                banners.put(banner);
            }
            return banners;
        });
        // The one-to-one courses (teacher and platform courses) that pass the list's filters.
        server.route("course_system_list/search_list", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject course : store.where("course_systems", "teaching_way", "1")) {
                JSONObject row = view(store, course, "");
                if (matches(row, r)) {
                    found.add(row);
                }
            }
            sort(found, r.param("order_type"));
            return Store.page(found, r.intParam("page", 0), r.intParam("pre_page_count", 20));
        });
        server.route("course_system/theme_list", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject course : store.where("course_systems", "theme_id", r.need("theme_id"))) {
                found.add(view(store, course, ""));
            }
            return Store.page(found, r.intParam("page", 0), r.intParam("pre_page_count", 30));
        });
        server.route("course_system/course_detail", r -> {
            JSONObject course = course(store, r.need("course_no"));
            return new JSONObject().put("course_scope", course.optString("course_scope"))
                    .put("for_people", course.optString("for_people"))
                    .put("teacher_introduce", course.optString("teacher_introduce"));
        });
        server.route("course_system/purchase_state", r -> {
            JSONObject course = course(store, r.need("course_no"));
            String student = r.param("student_uid");
            JSONObject bought = bought(store, student, course.optString("course_no"), false);
            JSONObject trial = bought(store, student, course.optString("course_no"), true);
            return new JSONObject().put("course_name", course.optString("course_name"))
                    .put("introduce", course.optString("introduce"))
                    .put("share_link", store.root + "share.html?course_no=" + course.optString("course_no"))
                    .put("allow_buy", course.optInt("allow_buy"))
                    .put("has_audition", course.optInt("has_audition"))
                    .put("audition_price", course.optString("audition_price"))
                    .put("audition_time", course.optString("audition_time"))
                    .put("is_purchase_audition", trial == null ? 0 : 1)
                    .put("is_audition_state", trial != null && "2".equals(trial.optString("complete_state")) ? 1 : 0)
                    .put("is_purchase_course", bought == null ? 0 : 1)
                    .put("is_purchase_state", bought != null && "1".equals(bought.optString("complete_state")) ? 1 : 0);
        });

        // Live courses: the lists ask for "1" (not started or live) or "2" (over: the recordings).
        server.route("course_system_list/live_course_list", r -> {
            String state = r.param("live_state");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject course : store.where("course_systems", "teaching_way", "2")) {
                boolean over = "3".equals(course.optString("live_state"));
                if (state.isEmpty() || "1".equals(state) != over) {
                    found.add(view(store, course, r.param("student_uid")));
                }
            }
            return Store.page(found, r.intParam("page", 0), r.intParam("pre_page_count", 20));
        });
        server.route("live/show_live_course_info", r -> view(store, course(store, r.need("course_no")), r.param("uid")));
        server.route("course_system/course_record_list", r -> {
            List<JSONObject> records = new ArrayList<>();
            int count = 0;
            for (JSONObject course : store.where("course_systems", "record_theme_id", r.need("record_theme_id"))) {
                JSONObject row = view(store, course, r.param("uid"));
                JSONArray playback = course.optJSONArray("playback_urls");
                JSONObject first = playback == null ? null : playback.optJSONObject(0);
                row.put("play_url", first == null ? "" : first.optString("mp4_url"));
                records.add(row);
                count += course.optInt("enrollment_count");
            }
            return new JSONObject().put("record_info", Store.page(records, r.intParam("page", 0), r.intParam("pre_page_count", 30)))
                    .put("buy_count", String.valueOf(count));
        });

        // My courses: state "0" the ones being learnt, "1" the finished ones.
        server.route("course_system/course_state_list", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject purchase : store.where("purchases", "student_uid", r.need("uid"))) {
                boolean finished = "2".equals(purchase.optString("complete_state"));
                if ("1".equals(r.param("state")) == finished) {
                    found.add(myCourse(store, purchase));
                }
            }
            return Store.page(found, r.intParam("page", 0), r.intParam("pre_page_count", 30));
        });

        // class_type: 1 a trial, 2 a teacher course, 3 a live course, 4 a platform course with one of its teachers.
        server.route("course_system/purchase_course", r -> {
            String student = r.need("student_uid");
            JSONObject course = course(store, r.need("course_no"));
            String no = course.optString("course_no");
            String type = r.need("class_type");
            String teacher = course.optString("uid");
            float fee;
            if ("0".equals(course.optString("allow_buy"))) {
                throw new ApiServer.ApiError(10051, "不能购买此课程");
            } else if ("1".equals(type)) {
                if (!"1".equals(course.optString("has_audition"))) {
                    throw new ApiServer.ApiError(10052, "此课程没有试听");
                } else if (bought(store, student, no, true) != null) {
                    throw new ApiServer.ApiError(10053, "已购买试听");
                }
                fee = (float) course.optDouble("audition_price", 0);
            } else if ("4".equals(type)) {
                teacher = r.need("teacher_uid");
                JSONArray teachers = course.optJSONArray("teachers");
                if (teachers == null || !teachers.toString().contains("\"" + teacher + "\"")) {
                    throw new ApiServer.ApiError(10054, "该老师不教此课程");
                }
                for (JSONObject purchase : store.where("purchases", "course_no", no)) {
                    if (student.equals(purchase.optString("student_uid")) && teacher.equals(purchase.optString("teacher_uid"))) {
                        throw new ApiServer.ApiError(10053, "已购买此课程");
                    }
                }
                fee = (float) store.find("teachers", "uid", teacher).optDouble("price_hour", 0);
            } else {
                if (bought(store, student, no, false) != null) {
                    throw new ApiServer.ApiError(10053, "已购买此课程");
                }
                fee = price(course);
            }
            JSONObject order = new JSONObject().put("purchase_no", "P" + store.newId()).put("student_uid", student)
                    .put("course_no", no).put("class_type", type).put("teacher_uid", teacher).put("fee", money(fee))
                    .put("complete_time", "0").put("complete_state", "0");
            store.table("course_orders").put(order);
            return new JSONObject().put("purchase_no", order.optString("purchase_no")).put("fee", money(fee));
        });
        server.route("course_system/view_balance", r -> new JSONObject().put("balance",
                WalletRoutes.wallet(store, r.need("student_uid")).optString("balance")));
        server.route("course_system/balance_payment", r -> {
            String student = r.need("student_uid");
            JSONObject order = store.find("course_orders", "purchase_no", r.need("purchase_no"));
            if (order == null || !student.equals(order.optString("student_uid"))) {
                boolean paid = store.find("purchases", "purchase_no", r.param("purchase_no")) != null;
                throw new ApiServer.ApiError(paid ? 10056 : 10055, paid ? "订单已支付" : "订单不存在");
            }
            float fee = (float) order.optDouble("fee", 0);
            JSONObject ticket = null;
            if (!r.param("ticket_no").isEmpty()) {
                ticket = store.find("wallet_tickets", "ticket_no", r.param("ticket_no"));
                if (ticket == null || !student.equals(ticket.optString("uid")) || !usable(ticket)) {
                    throw new ApiServer.ApiError(10057, "优惠券不可用");
                }
            }
            float cost = ticket == null ? fee : Math.max(0, fee - (float) ticket.optDouble("ticket_fee", 0));
            JSONObject wallet = WalletRoutes.wallet(store, student);
            float left = (float) wallet.optDouble("balance", 0) - cost;
            if (left < 0) {
                throw new ApiServer.ApiError(10036, "余额不足");
            }
            JSONObject course = course(store, order.optString("course_no"));
            wallet.put("balance", money(left));
            if (ticket != null) {
                ticket.put("state", "1");
            }
            store.remove("course_orders", order);
            store.table("purchases").put(order.put("pay_way", r.param("pay_way")).put("paid_fee", money(cost))
                    .put("ticket_no", r.param("ticket_no")));
            course.put("enrollment_count", course.optInt("enrollment_count") + 1);
            store.table("wallet_transactions").put(new JSONObject().put("uid", student)
                    .put("title", course.optString("course_name")).put("total_fee", "-" + money(cost))
                    .put("description", "购买课程").put("trade_type", 0)
                    .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()))
                    .put("profile_image_url", view(store, course, "").optString("profile_image_url")));
            return new JSONObject().put("balance", money(left));
        });
    }

    static JSONObject course(Store store, String no) throws ApiServer.ApiError {
        JSONObject course = store.find("course_systems", "course_no", no);
        if (course == null) {
            throw new ApiServer.ApiError(10050, "课程不存在");
        }
        return course;
    }

    /** A course as the lists show it: its teacher's name, picture and gender, and whether the student enrolled. */
    static JSONObject view(Store store, JSONObject course, String student) throws JSONException {
        JSONObject row = copy(course);
        JSONObject teacher = store.find("teachers", "uid", course.optString("uid"));
        if (teacher != null) {
            row.put("name", teacher.optString("name")).put("profile_image_url", teacher.optString("profile_image_url"))
                    .put("gender", teacher.optString("gender"));
        }
        return row.put("enrollment_state", bought(store, student, course.optString("course_no"), false) == null ? "0" : "1");
    }

    /** The student's bought trial of the course, or the course itself (any other class type), or null. */
    static JSONObject bought(Store store, String student, String courseNo, boolean trial) {
        for (JSONObject purchase : store.where("purchases", "course_no", courseNo)) {
            if (student.equals(purchase.optString("student_uid")) && trial == "1".equals(purchase.optString("class_type"))) {
                return purchase;
            }
        }
        return null;
    }

    static JSONObject myCourse(Store store, JSONObject purchase) throws ApiServer.ApiError, JSONException {
        JSONObject course = course(store, purchase.optString("course_no"));
        JSONObject teacher = store.find("teachers", "uid", purchase.optString("teacher_uid"));
        boolean trial = "1".equals(purchase.optString("class_type"));
        return new JSONObject().put("course_no", course.optString("course_no"))
                .put("course_name", course.optString("course_name") + (trial ? "（试听）" : ""))
                .put("teaching_way", course.optString("teaching_way"))
                .put("lesson_time", course.optString(trial ? "audition_time" : "lesson_time"))
                .put("complete_time", purchase.optString("complete_time"))
                .put("complete_state", purchase.optString("complete_state"))
                .put("teacher_id", purchase.optString("teacher_uid"))
                .put("name", teacher == null ? "" : teacher.optString("name"))
                .put("profile_image_url", teacher == null ? "" : teacher.optString("profile_image_url"));
    }

    /** A coupon not used and not past its expiry date. */
    static boolean usable(JSONObject ticket) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        return "0".equals(ticket.optString("state")) && ticket.optString("expiry_date").compareTo(today) >= 0;
    }

    /** What the course costs: the discount price when it has one. */
    static float price(JSONObject course) {
        float discount = (float) course.optDouble("discount_fee", 0);
        return "1".equals(course.optString("is_discount")) && discount > 0 ? discount : (float) course.optDouble("course_fee", 0);
    }

    /** The filters the course lists send; an empty one filters nothing. */
    static boolean matches(JSONObject course, ApiServer.Request r) {
        String keywords = r.param("keywords");
        String tag = r.param("teaching_tag_id");
        return same(course, r, "course_type") && same(course, r, "language_id") && same(course, r, "gender")
                && (r.param("teaching_range_id").isEmpty()
                || ("," + r.param("teaching_range_id") + ",").contains("," + course.optString("teaching_range_id") + ","))
                && (tag.isEmpty() || tag.equals(course.optString("teaching_range_id")))
                && (!"1".equals(r.param("is_discount")) || "1".equals(course.optString("is_discount")))
                && (!"1".equals(r.param("is_other_language")) || !"1".equals(course.optString("language_id")))
                && (keywords.isEmpty() || course.optString("course_name").contains(keywords)
                || course.optString("introduce").contains(keywords) || course.optString("name").contains(keywords));
    }

    static boolean same(JSONObject course, ApiServer.Request r, String field) {
        return r.param(field).isEmpty() || r.param(field).equals(course.optString(field));
    }

    /** order_type: 2 most bought, 3 best rated, 4 cheapest first, 5 dearest first; else as listed. */
    static void sort(List<JSONObject> courses, String orderType) {
        Comparator<JSONObject> order = null;
        if ("2".equals(orderType)) {
            order = Comparator.comparingInt(c -> -c.optInt("enrollment_count"));
        } else if ("3".equals(orderType)) {
            order = Comparator.comparingDouble(c -> -c.optDouble("score", 0));
        } else if ("4".equals(orderType)) {
            order = Comparator.comparingDouble(CourseRoutes::price);
        } else if ("5".equals(orderType)) {
            order = Comparator.comparingDouble(c -> -price(c));
        }
        if (order != null) {
            Collections.sort(courses, order);
        }
    }

    static JSONObject copy(JSONObject row) throws JSONException {
        return new JSONObject(row.toString());
    }

    static String money(float value) {
        return String.format(Locale.US, "%.2f", value);
    }
}

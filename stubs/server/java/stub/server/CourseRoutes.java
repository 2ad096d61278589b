/*
 * API server stand-in: courses (platform, teacher and live courses), the learn tab's banners, course
 * purchases paid from the balance with an optional coupon, the balance itself, coupons (tickets),
 * top-up amounts and WeChat Pay orders (never paid: the WeChat stand-in always answers unpaid).
 * Seeds: courses, course_teachers, banners, purchases, balances, tickets, recharge_money.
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
import java.util.UUID;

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
                    JSONObject course = course(store, content.optString("course_no"));
                    for (String field : new String[]{"course_no", "course_name", "course_fee", "discount_fee", "uid", "name",
                            "profile_image_url", "pic_url_1", "pic_url_2", "pic_url_3", "lesson_time", "enrollment_count",
                            "introduce"}) {
                        banner.put(field, course.optString(field));
                    }
                }
                banners.put(banner);
            }
            return banners;
        });
        server.route("course_system_list/search_list", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject course : store.rows("courses")) {
                if ("1".equals(course.optString("teaching_way")) && matches(course, r)) {
                    found.add(course);
                }
            }
            sort(found, r.param("order_type"));
            return Store.page(found, r.intParam("page", 0), r.intParam("pre_page_count", 20));
        });
        server.route("course_system/theme_list", r -> Store.page(store.where("courses", "theme_id", r.need("theme_id")),
                r.intParam("page", 0), r.intParam("pre_page_count", 30)));
        server.route("course_system/course_detail", r -> {
            JSONObject course = course(store, r.need("course_no"));
            return new JSONObject().put("course_scope", course.optString("course_scope"))
                    .put("for_people", course.optString("for_people"))
                    .put("teacher_introduce", course.optString("teacher_introduce"));
        });
        server.route("course_system/purchase_state", r -> {
            JSONObject course = course(store, r.need("course_no"));
            String student = r.param("student_uid");
            JSONObject bought = paid(store, student, course.optString("course_no"), "2", "3", "4");
            JSONObject trial = paid(store, student, course.optString("course_no"), "1");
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
        server.route("teacher_list/course_teacher_list", r -> {
            JSONObject course = course(store, r.need("course_no"));
            List<JSONObject> teachers = store.where("course_teachers", "course_no", course.optString("course_no"));
            float min = Float.MAX_VALUE;
            float max = 0;
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject teacher : teachers) {
                float price = (float) teacher.optDouble("price_hour", 0);
                min = Math.min(min, price);
                max = Math.max(max, price);
                JSONObject row = copy(teacher);
                row.put("is_buy", paidWith(store, r.param("student_uid"), course.optString("course_no"),
                        teacher.optString("uid")) == null ? 0 : 1);
                rows.add(row);
            }
            JSONObject material = course.optJSONObject("material");
            return new JSONObject().put("teachers", Store.page(rows, r.intParam("page", 0), r.intParam("pre_page_count", 20)))
                    .put("prices", new JSONObject().put("min", teachers.isEmpty() ? "0" : money(min)).put("max", money(max)))
                    .put("buy_count", course.optString("enrollment_count"))
                    .put("material", material == null ? new JSONObject() : material);
        });
        server.route("course_system_list/teacher_course_list", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject course : store.where("courses", "uid", r.need("teacher_uid"))) {
                if (r.param("teaching_way").isEmpty() || r.param("teaching_way").equals(course.optString("teaching_way"))) {
                    found.add(enrolled(store, course, r.param("student_uid")));
                }
            }
            return Store.page(found, r.intParam("page", 0), r.intParam("pre_page_count", 30));
        });

        // Live courses (teaching_way 2): the lists ask for "1" (not started or live) or "2" (over, playback).
        server.route("course_system_list/live_course_list", r -> {
            String state = r.param("live_state");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject course : store.where("courses", "teaching_way", "2")) {
                boolean over = "3".equals(course.optString("live_state"));
                if (state.isEmpty() || "1".equals(state) != over) {
                    found.add(enrolled(store, course, r.param("student_uid")));
                }
            }
            return Store.page(found, r.intParam("page", 0), r.intParam("pre_page_count", 20));
        });
        server.route("live/show_live_course_info", r -> enrolled(store, course(store, r.need("course_no")), r.param("uid")));
        server.route("course_system/course_record_list", r -> {
            JSONArray records = new JSONArray();
            int count = 0;
            for (JSONObject course : store.where("courses", "record_theme_id", r.need("record_theme_id"))) {
                JSONObject row = enrolled(store, course, r.param("uid"));
                JSONArray playback = course.optJSONArray("playback_urls");
                JSONObject first = playback == null ? null : playback.optJSONObject(0);
                row.put("play_url", first == null ? "" : first.optString("mp4_url"));
                records.put(row);
                count += course.optInt("enrollment_count");
            }
            return new JSONObject().put("record_info", records).put("buy_count", String.valueOf(count));
        });

        // My courses: "0" the ones being learnt, "1" the finished ones.
        server.route("course_system/course_state_list", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject purchase : store.where("purchases", "student_uid", r.need("uid"))) {
                boolean finished = "2".equals(purchase.optString("complete_state"));
                if ("1".equals(purchase.optString("state")) && "1".equals(r.param("state")) == finished) {
                    found.add(myCourse(store, purchase));
                }
            }
            return Store.page(found, r.intParam("page", 0), r.intParam("pre_page_count", 30));
        });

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
                } else if (paid(store, student, no, "1") != null) {
                    throw new ApiServer.ApiError(10053, "已购买试听");
                }
                fee = (float) course.optDouble("audition_price", 0);
            } else if ("4".equals(type)) {
                teacher = r.need("teacher_uid");
                JSONObject row = null;
                for (JSONObject t : store.where("course_teachers", "course_no", no)) {
                    row = teacher.equals(t.optString("uid")) ? t : row;
                }
                if (row == null) {
                    throw new ApiServer.ApiError(10054, "该老师不教此课程");
                } else if (paidWith(store, student, no, teacher) != null) {
                    throw new ApiServer.ApiError(10053, "已购买此课程");
                }
                fee = (float) row.optDouble("price_hour", 0);
            } else {
                if (paid(store, student, no, "2", "3") != null) {
                    throw new ApiServer.ApiError(10053, "已购买此课程");
                }
                fee = price(course);
            }
            JSONObject purchase = new JSONObject().put("purchase_no", "P" + store.newId()).put("student_uid", student)
                    .put("course_no", no).put("class_type", type).put("teacher_uid", teacher).put("fee", money(fee))
                    .put("state", "0").put("complete_time", "0").put("complete_state", "0");
            store.table("purchases").put(purchase);
            return new JSONObject().put("purchase_no", purchase.optString("purchase_no")).put("fee", money(fee));
        });
        server.route("course_system/view_balance", r -> new JSONObject().put("balance",
                balance(store, r.need("student_uid")).optString("balance")));
        server.route("course_system/balance_payment", r -> {
            String student = r.need("student_uid");
            JSONObject purchase = store.find("purchases", "purchase_no", r.need("purchase_no"));
            if (purchase == null || !student.equals(purchase.optString("student_uid"))) {
                throw new ApiServer.ApiError(10055, "订单不存在");
            } else if ("1".equals(purchase.optString("state"))) {
                throw new ApiServer.ApiError(10056, "订单已支付");
            }
            float fee = (float) purchase.optDouble("fee", 0);
            JSONObject ticket = null;
            if (!r.param("ticket_no").isEmpty()) {
                ticket = store.find("tickets", "ticket_no", r.param("ticket_no"));
                if (ticket == null || !student.equals(ticket.optString("uid")) || !usable(ticket)) {
                    throw new ApiServer.ApiError(10057, "优惠券不可用");
                }
            }
            float cost = ticket == null ? fee : Math.max(0, fee - (float) ticket.optDouble("ticket_fee", 0));
            JSONObject balance = balance(store, student);
            float left = (float) balance.optDouble("balance", 0) - cost;
            if (left < 0) {
                throw new ApiServer.ApiError(10036, "余额不足");
            }
            balance.put("balance", money(left));
            if (ticket != null) {
                ticket.put("state", "1");
            }
            purchase.put("state", "1").put("pay_way", r.param("pay_way")).put("paid_fee", money(cost))
                    .put("ticket_no", r.param("ticket_no"));
            JSONObject course = course(store, purchase.optString("course_no"));
            course.put("enrollment_count", String.valueOf(course.optInt("enrollment_count") + 1));
            return new JSONObject().put("balance", money(left));
        });

        // Coupons: type "1" the usable ones, "2" the used or expired ones.
        server.route("ticket/ticket_list", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject ticket : store.where("tickets", "uid", r.need("uid"))) {
                if ("1".equals(r.param("type")) == usable(ticket)) {
                    found.add(ticket);
                }
            }
            return Store.page(found, r.intParam("page", 0), r.intParam("pre_page_count", 20));
        });

        server.route("activity/show_recharge_money_list", r -> store.table("recharge_money"));
        server.route("pay/create_wx_order", r -> {
            JSONObject order = new JSONObject().put("trade_no", "W" + store.newId()).put("uid", r.need("uid"))
                    .put("total_fee", r.need("total_fee")).put("type", r.param("type")).put("state", "0");
            store.table("wx_orders").put(order);
            return new JSONObject().put("trade_no", order.optString("trade_no"))
                    .put("prepay_id", "wx" + order.optString("trade_no"))
                    .put("nonce_str", UUID.randomUUID().toString().replace("-", ""))
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        });
        server.route("pay/query_wx_order", r -> {
            JSONObject order = store.find("wx_orders", "trade_no", r.need("trade_no"));
            if (order == null) {
                throw new ApiServer.ApiError(10058, "订单不存在");
            } else if (!"1".equals(order.optString("state"))) {
                throw new ApiServer.ApiError(10059, "订单未支付");
            }
            return new JSONArray().put(order);
        });
    }

    static JSONObject course(Store store, String no) throws ApiServer.ApiError {
        JSONObject course = store.find("courses", "course_no", no);
        if (course == null) {
            throw new ApiServer.ApiError(10050, "课程不存在");
        }
        return course;
    }

    /** The student's paid purchase of the course in one of the class types, or null. */
    static JSONObject paid(Store store, String student, String courseNo, String... types) {
        for (JSONObject purchase : store.where("purchases", "course_no", courseNo)) {
            if (student.equals(purchase.optString("student_uid")) && "1".equals(purchase.optString("state"))) {
                for (String type : types) {
                    if (type.equals(purchase.optString("class_type"))) {
                        return purchase;
                    }
                }
            }
        }
        return null;
    }

    /** The student's paid purchase of a platform course with one teacher, or null. */
    static JSONObject paidWith(Store store, String student, String courseNo, String teacher) {
        for (JSONObject purchase : store.where("purchases", "course_no", courseNo)) {
            if (student.equals(purchase.optString("student_uid")) && "1".equals(purchase.optString("state"))
                    && "4".equals(purchase.optString("class_type")) && teacher.equals(purchase.optString("teacher_uid"))) {
                return purchase;
            }
        }
        return null;
    }

    /** A course row with enrollment_state 1 when the student bought it. */
    static JSONObject enrolled(Store store, JSONObject course, String student) throws JSONException {
        return copy(course).put("enrollment_state",
                paid(store, student, course.optString("course_no"), "2", "3") == null ? "0" : "1");
    }

    static JSONObject myCourse(Store store, JSONObject purchase) throws ApiServer.ApiError, JSONException {
        JSONObject course = course(store, purchase.optString("course_no"));
        JSONObject teacher = course;
        for (JSONObject t : store.where("course_teachers", "course_no", course.optString("course_no"))) {
            teacher = t.optString("uid").equals(purchase.optString("teacher_uid")) ? t : teacher;
        }
        boolean trial = "1".equals(purchase.optString("class_type"));
        return new JSONObject().put("course_no", course.optString("course_no"))
                .put("course_name", course.optString("course_name") + (trial ? "（试听）" : ""))
                .put("teaching_way", course.optString("teaching_way"))
                .put("lesson_time", course.optString(trial ? "audition_time" : "lesson_time"))
                .put("complete_time", purchase.optString("complete_time"))
                .put("complete_state", purchase.optString("complete_state"))
                .put("teacher_id", purchase.optString("teacher_uid"))
                .put("name", teacher.optString("name"))
                .put("profile_image_url", teacher.optString("profile_image_url"));
    }

    static JSONObject balance(Store store, String uid) throws JSONException {
        JSONObject row = store.find("balances", "uid", uid);
        if (row == null) {
            row = new JSONObject().put("uid", uid).put("balance", "0.00");
            store.table("balances").put(row);
        }
        return row;
    }

    static boolean usable(JSONObject ticket) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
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

/*
 * API server stand-in: one-to-one lessons and what follows them. A lesson (lessons: lesson_id,
 * teacher_uid, student_uid, purchase_no "0" when paid from the balance, course_name, class_type,
 * state "1" running / "2" over, begin_at and end_at in ms, minutes, fee, chat_id of its end message,
 * is_student_eval, deleted) is paid by a bought course (the courses area's purchases) or by the minute
 * from the wallet's balance (wallet_balances) at the teacher's price_hour. Its start (1009) and end
 * (1010) go into the chat's messages; the start also reaches both sides through the IM stand-in. A
 * student's lesson orders are the one-to-one courses bought and the lessons paid from the balance;
 * the ones taken off the list are kept in lesson_orders_deleted. Evaluations go into evaluations
 * (the teachers area lists them), with tags from evaluation_tags; translation orders are the
 * translation area's translations; appeals are the chat area's appeals. Learning records
 * (learning_records, one a lesson, read or not) and learning materials (learning_materials; type 1
 * a web page, 2 a PDF) are seeded.
 */
package stub.server;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class LessonRoutes {

    static void register(ApiServer server) {
        final Store store = server.store;

        // The courses bought from this teacher that are not finished, then paying from the balance.
        server.route("lesson/show_purchased_courses", r -> {
            JSONObject teacher = teacher(store, r.need("teacher_uid"));
            JSONArray list = new JSONArray();
            for (JSONObject purchase : store.where("purchases", "student_uid", r.need("student_uid"))) {
                if (teacher.optString("uid").equals(purchase.optString("teacher_uid"))
                        && !"3".equals(purchase.optString("class_type")) && !"2".equals(purchase.optString("complete_state"))) {
                    list.put(new JSONObject().put("title", courseName(store, purchase))
                            .put("purchase_no", purchase.optString("purchase_no")));
                }
            }
            return list.put(new JSONObject().put("title", "余额支付（￥" + teacher.optString("price_hour") + "/小时）")
                    .put("purchase_no", "0"));
        });
        // The check is answered inside data: err_code 10036 when the balance is below an hour's price.
        server.route("lesson/view_balance", r -> {
            BigDecimal price = price(teacher(store, r.need("teacher_uid")));
            BigDecimal balance = new BigDecimal(WalletRoutes.wallet(store, r.need("student_uid")).optString("balance"));
            JSONObject answer = new JSONObject().put("balance", balance.toPlainString());
            if (balance.compareTo(price) < 0) {
                return answer.put("err_code", 10036).put("msg", "余额不足一小时课时费（￥" + price.toPlainString() + "），请先充值");
            }
            return answer.put("err_code", 0);
        });
        server.route("lesson/begin_lesson", r -> {
            JSONObject teacher = teacher(store, r.need("teacher_uid"));
            String teacherId = teacher.optString("uid");
            String student = r.need("student_uid");
            String purchaseNo = r.need("purchase_no");
            if (running(store, "student_uid", student) != null || running(store, "teacher_uid", teacherId) != null) {
                throw new ApiServer.ApiError(10031, "正在上课中");
            }
            String courseName;
            String classType;
            if ("0".equals(purchaseNo)) {
                if (new BigDecimal(WalletRoutes.wallet(store, student).optString("balance")).compareTo(minutePrice(teacher)) < 0) {
                    throw new ApiServer.ApiError(10036, "余额不足，请先充值");
                }
                courseName = "余额支付";
                classType = "0";
            } else {
                JSONObject purchase = store.find("purchases", "purchase_no", purchaseNo);
                if (purchase == null || !student.equals(purchase.optString("student_uid"))
                        || !teacherId.equals(purchase.optString("teacher_uid"))) {
                    throw new ApiServer.ApiError(10032, "没有购买这个课程");
                }
                courseName = courseName(store, purchase);
                classType = purchase.optString("class_type");
            }
            // The invitation is answered: it no longer waits.
            JSONObject invite = r.param("chat_id").isEmpty() ? null : store.find("messages", "chat_id", r.param("chat_id"));
            if (invite != null) {
                invite.put("content", new JSONObject(invite.optString("content")).put("expire_time", 0).toString());
            }
            long now = System.currentTimeMillis();
            JSONObject lesson = new JSONObject().put("lesson_id", store.newId()).put("teacher_uid", teacherId)
                    .put("student_uid", student).put("purchase_no", purchaseNo).put("course_name", courseName)
                    .put("class_type", classType).put("state", "1").put("begin_at", now).put("minutes", 0)
                    .put("fee", "0.00").put("chat_id", "").put("is_student_eval", 0).put("deleted", false);
            store.table("lessons").put(lesson);
            JSONObject content = new JSONObject().put("content", "开始上课：" + courseName)
                    .put("lesson_id", lesson.optString("lesson_id")).put("class_type", classType)
                    .put("course_name", courseName).put("purchase_no", purchaseNo);
            // The start is the teacher's message to the student, as the chat shows it.
            JSONObject message = message(store, teacherId, student, 1009, content);
            // Both sides hear of the start over IM, as of the app's own lesson messages.
            im(store, teacherId, student, message);
            im(store, student, teacherId, message);
            return new JSONObject().put("code", 0).put("lesson_id", lesson.optString("lesson_id"))
                    .put("chat_id", message.optString("chat_id")).put("create_at", message.optLong("created_at"))
                    .put("content", message.optString("content"));
        });
        // A running minute: one paid from the balance costs a sixtieth of the hour's price.
        server.route("lesson/deduction_cost", r -> {
            JSONObject lesson = lesson(store, r.need("lesson_id"));
            lesson.put("minutes", lesson.optInt("minutes") + 1);
            JSONObject wallet = WalletRoutes.wallet(store, lesson.optString("student_uid"));
            BigDecimal balance = new BigDecimal(wallet.optString("balance"));
            if ("0".equals(lesson.optString("purchase_no"))) {
                BigDecimal cost = minutePrice(teacher(store, lesson.optString("teacher_uid")));
                if (balance.compareTo(cost) < 0) {
                    throw new ApiServer.ApiError(10036, "余额不足，请先充值");
                }
                balance = balance.subtract(cost);
                wallet.put("balance", balance.toPlainString());
                lesson.put("fee", new BigDecimal(lesson.optString("fee")).add(cost).toPlainString());
            }
            return new JSONObject().put("balance", balance.toPlainString()).put("minutes", lesson.optInt("minutes"));
        });
        // The app reads a list here: the end message.
        server.route("lesson/end_lesson", r -> {
            JSONObject lesson = r.param("lesson_id").isEmpty()
                    ? running(store, "student_uid", r.need("student_uid")) : store.find("lessons", "lesson_id", r.param("lesson_id"));
            if (lesson == null || !"1".equals(lesson.optString("state"))) {
                throw new ApiServer.ApiError(10030, "课程已结束");
            }
            long now = System.currentTimeMillis();
            int minutes = (int) Math.max(lesson.optInt("minutes"), (now - lesson.optLong("begin_at") + 59999) / 60000);
            lesson.put("state", "2").put("end_at", now).put("minutes", minutes);
            String student = lesson.optString("student_uid");
            String teacher = lesson.optString("teacher_uid");
            String chatId = store.newId();
            JSONObject content = new JSONObject().put("content", "上课结束，本次上课" + minutes + "分钟")
                    .put("lesson_id", lesson.optString("lesson_id")).put("chat_id", chatId)
                    .put("class_type", lesson.optString("class_type")).put("course_name", lesson.optString("course_name"))
                    .put("purchase_no", lesson.optString("purchase_no")).put("is_student_eval", false);
            JSONObject message = message(store, student, teacher, 1010, content);
            message.put("chat_id", chatId);
            lesson.put("chat_id", chatId);
            return new JSONArray().put(new JSONObject().put("chat_id", chatId)
                    .put("create_at", message.optLong("created_at")).put("content", message.optString("content")));
        });

        // Lesson orders: the one-to-one courses bought (lesson_type "1", by purchase_no), then the
        // lessons paid from the balance (lesson_type "2"), newest first; deleted ones are left out.
        server.route("student/lesson_list", r -> {
            String student = r.need("uid");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject purchase : store.where("purchases", "student_uid", student)) {
                if (!"3".equals(purchase.optString("class_type")) && deleted(store, student, purchase.optString("purchase_no")) == null) {
                    found.add(0, courseRow(store, purchase));
                }
            }
            for (JSONObject lesson : store.where("lessons", "student_uid", student)) {
                if ("0".equals(lesson.optString("purchase_no")) && !lesson.optBoolean("deleted")) {
                    found.add(0, lessonRow(store, lesson));
                }
            }
            return Store.page(found, r.intParam("page", 0), r.intParam("pre_page_count", 30));
        });
        // A course not yet begun, or a lesson that is over, may be taken off the list.
        server.route("student/delete_lesson", r -> {
            String id = r.need("lesson_id");
            JSONObject purchase = store.find("purchases", "purchase_no", id);
            if ("1".equals(r.param("lesson_type")) && purchase != null) {
                if (!"0".equals(purchase.optString("complete_state"))) {
                    throw new ApiServer.ApiError(10034, "已开始学习的课程不能删除");
                }
                store.table("lesson_orders_deleted").put(new JSONObject()
                        .put("student_uid", purchase.optString("student_uid")).put("order_id", id));
                return new JSONArray();
            }
            JSONObject lesson = store.find("lessons", "lesson_id", id);
            if (lesson == null || lesson.optBoolean("deleted")) {
                throw new ApiServer.ApiError(10033, "上课记录不存在");
            }
            if ("1".equals(lesson.optString("state"))) {
                throw new ApiServer.ApiError(10034, "正在上课，不能删除");
            }
            lesson.put("deleted", true);
            return new JSONArray();
        });
        server.route("student/translation_list", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject order : store.where("translations", "student_uid", r.need("uid"))) {
                if (!order.optBoolean("student_deleted")) {
                    found.add(0, translationRow(store, order));
                }
            }
            return Store.page(found, r.intParam("page", 0), r.intParam("pre_page_count", 30));
        });
        server.route("student/delete_translation", r -> {
            JSONObject order = store.find("translations", "translation_id", r.need("translation_id"));
            if (order == null || order.optBoolean("student_deleted")) {
                throw new ApiServer.ApiError(10033, "翻译订单不存在");
            }
            order.put("student_deleted", true);
            return new JSONArray();
        });

        // Evaluations: the app reads a list as their answer.
        server.route("evaluation/get_evaluation_tags", r -> {
            JSONArray tags = new JSONArray();
            for (JSONObject tag : store.where("evaluation_tags", "type", r.param("type"))) {
                tags.put(new JSONObject().put("id", tag.optString("id")).put("content", tag.optString("content")));
            }
            return tags;
        });
        // A lesson that is over, or a course learnt to its end (its lesson_id is the purchase_no), is
        // evaluated once.
        server.route("evaluation/create", r -> {
            String student = r.need("sender_uid");
            String id = r.need("lesson_id");
            JSONObject lesson = store.find("lessons", "lesson_id", id);
            JSONObject course = lesson == null ? store.find("purchases", "purchase_no", id) : null;
            boolean over = lesson != null ? "2".equals(lesson.optString("state")) : course != null && "2".equals(course.optString("complete_state"));
            JSONObject done = lesson != null ? lesson : course;
            if (done == null || !over || !student.equals(done.optString("student_uid"))) {
                throw new ApiServer.ApiError(10035, "这节课不能评价");
            }
            if (lesson != null ? lesson.optInt("is_student_eval") != 0 : store.find("evaluations", "purchase_no", id) != null) {
                throw new ApiServer.ApiError(10037, "已经评价过了");
            }
            JSONObject evaluation = evaluate(store, student, done.optString("teacher_uid"), r);
            if (course != null) {
                evaluation.put("purchase_no", id);
                return new JSONArray();
            }
            evaluation.put("lesson_id", id);
            lesson.put("is_student_eval", 1);
            JSONObject end = store.find("messages", "chat_id", lesson.optString("chat_id"));
            if (end != null) {
                end.put("content", new JSONObject(end.optString("content")).put("is_student_eval", true).toString());
            }
            return new JSONArray();
        });
        server.route("evaluation/create_translation_eval", r -> {
            String student = r.need("sender_uid");
            JSONObject order = store.find("translations", "translation_id", r.need("translation_id"));
            if (order == null || !student.equals(order.optString("student_uid"))) {
                throw new ApiServer.ApiError(10035, "这个翻译不能评价");
            }
            if (store.find("evaluations", "translation_id", order.optString("translation_id")) != null) {
                throw new ApiServer.ApiError(10037, "已经评价过了");
            }
            evaluate(store, student, order.optString("teacher_uid"), r).put("translation_id", order.optString("translation_id"));
            return new JSONArray();
        });

        // Learning records: the teachers a student has records with, newest first, and one teacher's records.
        server.route("learning_record/record_list", r -> {
            Map<String, JSONObject> byTeacher = new LinkedHashMap<>();
            for (JSONObject record : records(store, r.need("uid"), null)) {
                String uid = record.optString("teacher_uid");
                JSONObject row = byTeacher.get(uid);
                if (row == null) {
                    JSONObject teacher = store.find("teachers", "uid", uid);
                    row = new JSONObject().put("uid", uid).put("name", teacher == null ? "" : teacher.optString("name"))
                            .put("profile_image_url", teacher == null ? "" : teacher.optString("profile_image_url"))
                            .put("updated_at", record.optString("created_at")).put("detail", record.optJSONArray("detail"))
                            .put("unread_count", 0);
                    byTeacher.put(uid, row);
                }
                if (!record.optBoolean("read")) {
                    row.put("unread_count", row.optInt("unread_count") + 1);
                }
            }
            return Store.page(new ArrayList<>(byTeacher.values()), r.intParam("page", 0), r.intParam("pre_page_count", 30));
        });
        server.route("learning_record/record_detail", r -> {
            JSONArray page = Store.page(records(store, r.need("uid"), r.need("teacher_uid")), r.intParam("page", 0), 10);
            JSONArray sections = new JSONArray();
            for (int i = 0; i < page.length(); i++) {
                JSONObject record = page.optJSONObject(i).put("read", true);
                sections.put(new JSONObject().put("name", record.optString("title"))
                        .put("created_at", record.optString("created_at")).put("detail", record.optJSONArray("detail")));
            }
            return sections;
        });

        // Learning materials: a teacher's, or with no teacher the whole library; content goes out as text.
        server.route("learning_material/material_list", r -> {
            String teacher = r.param("teacher_uid");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject material : store.rows("learning_materials")) {
                if (teacher.isEmpty() || teacher.equals(material.optString("teacher_uid"))) {
                    JSONObject owner = store.find("teachers", "uid", material.optString("teacher_uid"));
                    found.add(new JSONObject(material.toString()).put("content", material.optJSONObject("content").toString())
                            .put("name", owner == null ? "" : owner.optString("name"))
                            .put("profile_image_url", owner == null ? "" : owner.optString("profile_image_url")));
                }
            }
            return Store.page(found, r.intParam("page", 0), r.intParam("pre_page_count", 30));
        });
    }

    /** How many of a student's learning records are unread (user/show shows it). */
    static int unreadRecords(Store store, String uid) {
        int count = 0;
        for (JSONObject record : store.where("learning_records", "student_uid", uid)) {
            count += record.optBoolean("read") ? 0 : 1;
        }
        return count;
    }

    /** The lesson running between a student and a teacher, as user/user_list shows it, or null. */
    static JSONObject lessonInfo(Store store, String student, String teacher) throws JSONException {
        JSONObject lesson = running(store, "student_uid", student);
        if (lesson == null || !teacher.equals(lesson.optString("teacher_uid"))) {
            return null;
        }
        return new JSONObject().put("lesson_id", lesson.optString("lesson_id")).put("teacher_uid", teacher)
                .put("student_uid", student)
                .put("begin_seconds", (System.currentTimeMillis() - lesson.optLong("begin_at")) / 1000);
    }

    private static List<JSONObject> records(Store store, String student, String teacher) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : store.where("learning_records", "student_uid", student)) {
            if (teacher == null || teacher.equals(record.optString("teacher_uid"))) {
                found.add(record);
            }
        }
        Collections.sort(found, (a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
        return found;
    }

    private static JSONObject teacher(Store store, String uid) throws ApiServer.ApiError {
        JSONObject teacher = store.find("teachers", "uid", uid);
        if (teacher == null) {
            throw new ApiServer.ApiError(10020, "老师不存在");
        }
        return teacher;
    }

    private static BigDecimal price(JSONObject teacher) {
        return new BigDecimal(teacher.optString("price_hour", "0")).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal minutePrice(JSONObject teacher) {
        return price(teacher).divide(BigDecimal.valueOf(60), 2, RoundingMode.HALF_UP);
    }

    private static String courseName(Store store, JSONObject purchase) {
        JSONObject course = store.find("course_systems", "course_no", purchase.optString("course_no"));
        String name = course == null ? purchase.optString("course_no") : course.optString("course_name");
        return "1".equals(purchase.optString("class_type")) ? name + "（试听）" : name;
    }

    private static JSONObject running(Store store, String field, String uid) {
        for (JSONObject lesson : store.where("lessons", field, uid)) {
            if ("1".equals(lesson.optString("state"))) {
                return lesson;
            }
        }
        return null;
    }

    private static JSONObject lesson(Store store, String lessonId) throws ApiServer.ApiError {
        JSONObject lesson = store.find("lessons", "lesson_id", lessonId);
        if (lesson == null || !"1".equals(lesson.optString("state"))) {
            throw new ApiServer.ApiError(10030, "课程已结束");
        }
        return lesson;
    }

    /** A chat message as the chat area keeps it. */
    private static JSONObject message(Store store, String sender, String receiver, int type, JSONObject content)
            throws JSONException {
        JSONObject message = new JSONObject().put("chat_id", store.newId()).put("sender_uid", sender)
                .put("receiver_uid", receiver).put("type", type).put("content", content.toString())
                .put("created_at", System.currentTimeMillis()).put("isread", false);
        store.table("messages").put(message);
        return message;
    }

    /** A stored message handed to one side through the IM stand-in, in the form the app sends. */
    private static void im(Store store, String from, String to, JSONObject message) throws JSONException {
        JSONObject user = LiveRoutes.person(store, from);
        JSONObject body = new JSONObject().put("target_id", to).put("content", message.optString("content"))
                .put("create_date", message.optLong("created_at")).put("chat_id", message.optString("chat_id"))
                .put("send_flag", "0").put("send_id", from).put("send_name", user == null ? "" : user.optString("name"))
                .put("send_icon", user == null ? "" : user.optString("profile_image_url"))
                .put("send_device", "android").put("type", message.optInt("type"));
        ECMessage sent = ECMessage.createECMessage(ECMessage.Type.TXT);
        sent.setFrom(from);
        sent.setTo(to);
        sent.setMsgTime(message.optLong("created_at"));
        sent.setBody(new ECTextMessageBody(body.toString()));
        ECDevice.getECChatManager().sendMessage(sent, null);
    }

    private static JSONObject deleted(Store store, String student, String orderId) {
        for (JSONObject row : store.where("lesson_orders_deleted", "order_id", orderId)) {
            if (student.equals(row.optString("student_uid"))) {
                return row;
            }
        }
        return null;
    }

    /** A bought course as an order: not begun (1), being learnt (3) or learnt (4). */
    private static JSONObject courseRow(Store store, JSONObject purchase) throws JSONException {
        String no = purchase.optString("purchase_no");
        int state = "2".equals(purchase.optString("complete_state")) ? 4 : "1".equals(purchase.optString("complete_state")) ? 3 : 1;
        return orderRow(store, purchase.optString("teacher_uid")).put("lesson_id", no).put("lesson_type", "1").put("chat_id", "")
                .put("content", courseName(store, purchase)).put("total_price", purchase.optString("fee"))
                .put("created_at", purchase.optString("created_at")).put("state_code", state)
                .put("is_student_eval", store.find("evaluations", "purchase_no", no) == null ? 0 : 1)
                .put("appeal_state", appealed(store, "1", no) ? 1 : 0);
    }

    /** A lesson paid from the balance as an order: running (3) or over (4). */
    private static JSONObject lessonRow(Store store, JSONObject lesson) throws JSONException {
        boolean over = "2".equals(lesson.optString("state"));
        return orderRow(store, lesson.optString("teacher_uid")).put("lesson_id", lesson.optString("lesson_id"))
                .put("lesson_type", "2").put("chat_id", lesson.optString("chat_id"))
                .put("content", lesson.optString("course_name") + (over ? "，上课" + lesson.optInt("minutes") + "分钟" : ""))
                .put("total_price", lesson.optString("fee")).put("created_at", shown(lesson.optLong("begin_at")))
                .put("state_code", over ? 4 : 3).put("is_student_eval", lesson.optInt("is_student_eval"))
                .put("appeal_state", appealed(store, "1", lesson.optString("lesson_id")) ? 1 : 0);
    }

    private static JSONObject orderRow(Store store, String teacherUid) throws JSONException {
        JSONObject teacher = store.find("teachers", "uid", teacherUid);
        return new JSONObject().put("teacher_uid", teacherUid).put("teaching_way", 1)
                .put("name", teacher == null ? "" : teacher.optString("name"))
                .put("profile_image_url", teacher == null ? "" : teacher.optString("profile_image_url"));
    }

    private static JSONObject translationRow(Store store, JSONObject order) throws JSONException {
        JSONObject row = new JSONObject(order.toString());
        JSONObject translator = store.find("teachers", "uid", order.optString("teacher_uid"));
        return row.put("name", translator == null ? "" : translator.optString("name"))
                .put("profile_image_url", translator == null ? "" : translator.optString("profile_image_url"))
                .put("is_eval", store.find("evaluations", "translation_id", order.optString("translation_id")) == null ? 0 : 1)
                .put("appeal_state", appealed(store, "2", order.optString("translation_id")) ? 1 : 0);
    }

    private static boolean appealed(Store store, String classify, String id) {
        for (JSONObject appeal : store.where("appeals", "appealed_id", id)) {
            if (classify.equals(appeal.optString("classify"))) {
                return true;
            }
        }
        return false;
    }

    /** A new row of evaluations, in the shape the teachers' list reads. */
    private static JSONObject evaluate(Store store, String student, String teacher, ApiServer.Request r)
            throws ApiServer.ApiError, JSONException {
        int stars = r.intParam("evaluate_type", 0);
        if (stars < 1 || stars > 5) {
            throw new ApiServer.ApiError(10002, "请给老师打分");
        }
        JSONArray tags = new JSONArray();
        for (String id : r.param("tags_id").split(",")) {
            JSONObject tag = id.isEmpty() ? null : store.find("evaluation_tags", "id", id);
            if (tag != null) {
                tags.put(tag.optString("content"));
            }
        }
        JSONObject user = store.find("users", "uid", student);
        JSONObject evaluation = new JSONObject().put("evaluation_id", store.newId()).put("sender_uid", student)
                .put("receiver_uid", teacher).put("name", user == null ? "" : user.optString("name"))
                .put("profile_image_url", user == null ? "" : user.optString("profile_image_url"))
                .put("evaluate_type", stars).put("content", r.param("content")).put("tags", tags)
                .put("created_at", shown(System.currentTimeMillis()));
        store.table("evaluations").put(evaluation);
        return evaluation;
    }

    private static String shown(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ms));
    }
}

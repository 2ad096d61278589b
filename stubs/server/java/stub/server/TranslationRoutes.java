/*
 * API server stand-in: translation orders. The fields come from translation_fields, the balance
 * a reward is checked against and paid from is the wallet's (wallet_balances), and the orders are
 * kept in translations (translation_id, student_uid, teacher_uid, source_language,
 * target_language, content, picture_url, voice_url, field_id, field_name, money, state matching /
 * matched / stopped, started_at in ms, created_at as shown). An order is matched after
 * MATCH_DELAY_MS by the first online translator (a teacher with is_translate 1) who speaks one of
 * its two languages; the reward is then paid.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class TranslationRoutes {
    /** How long an order waits before a translator takes it. */
    static final long MATCH_DELAY_MS = 3000;

    static void register(ApiServer server) {
        Store store = server.store;
        server.route("translation/get_fields", r -> store.table("translation_fields"));
        server.route("translation/get_pay_balance", r -> new JSONObject()
                .put("balance", WalletRoutes.wallet(store, r.need("uid")).optString("balance")));
        server.route("translation/match_translation", r -> {
            String student = r.need("student_uid");
            if (r.param("content").isEmpty() && r.param("picture_url").isEmpty() && r.param("voice_url").isEmpty()) {
                throw new ApiServer.ApiError(10002, "请输入翻译内容");
            }
            JSONObject field = store.find("translation_fields", "id", r.param("field_id"));
            if (field == null) {
                throw new ApiServer.ApiError(10002, "请选择领域");
            }
            float money = money(r.param("money"));
            if (money <= 0) {
                throw new ApiServer.ApiError(10002, "请输入悬赏金额");
            }
            if (WalletRoutes.wallet(store, student).optDouble("balance", 0) < money) {
                throw new ApiServer.ApiError(10036, "余额不足");
            }
            JSONObject earlier = pending(store, student);
            if (earlier != null && "matching".equals(earlier.optString("state"))) {
                earlier.put("state", "stopped");
            }
            JSONObject order = new JSONObject().put("translation_id", store.newId()).put("student_uid", student)
                    .put("teacher_uid", "").put("source_language", r.need("source_language"))
                    .put("target_language", r.need("target_language")).put("content", r.param("content"))
                    .put("picture_url", r.param("picture_url")).put("voice_url", r.param("voice_url"))
                    .put("field_id", field.optString("id")).put("field_name", field.optString("name"))
                    .put("money", CourseRoutes.money(money)).put("state", "matching")
                    .put("started_at", System.currentTimeMillis())
                    .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            store.table("translations").put(order);
            return new JSONObject().put("translation_id", order.optString("translation_id"));
        });
        server.route("translation/show_match_info", r -> {
            JSONObject order = pending(store, r.need("student_uid"));
            if (order == null || "stopped".equals(order.optString("state"))) {
                throw new ApiServer.ApiError(10005, "没有进行中的翻译");
            }
            List<JSONObject> translators = translators(store, order);
            if ("matching".equals(order.optString("state")) && !translators.isEmpty()
                    && System.currentTimeMillis() - order.optLong("started_at") >= MATCH_DELAY_MS) {
                pay(store, order, translators.get(0));
            }
            if ("matched".equals(order.optString("state"))) {
                return new JSONObject().put("match_count", -1)
                        .put("teacher_info", store.find("teachers", "uid", order.optString("teacher_uid")));
            }
            return new JSONObject().put("match_count", translators.size());
        });
        server.route("translation/stop_match_teacher", r -> {
            JSONObject order = store.find("translations", "translation_id", r.need("translation_id"));
            if (order != null && "matching".equals(order.optString("state"))) {
                order.put("state", "stopped");
            }
            return new JSONArray();
        });
    }

    /** The student's newest order. */
    private static JSONObject pending(Store store, String student) {
        List<JSONObject> orders = store.where("translations", "student_uid", student);
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    /** Online translators who speak the order's source or target language. */
    private static List<JSONObject> translators(Store store, JSONObject order) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject teacher : store.where("teachers", "is_translate", "1")) {
            JSONObject language = store.find("languages", "id", teacher.optString("language_id"));
            String code = language == null ? "" : language.optString("abbreviate");
            if ("1".equals(teacher.optString("is_online")) && (code.equals(order.optString("source_language"))
                    || code.equals(order.optString("target_language")))) {
                found.add(teacher);
            }
        }
        return found;
    }

    /** The translator takes the order and the reward leaves the student's balance. */
    private static void pay(Store store, JSONObject order, JSONObject translator) throws Exception {
        JSONObject wallet = WalletRoutes.wallet(store, order.optString("student_uid"));
        float left = (float) wallet.optDouble("balance", 0) - (float) order.optDouble("money", 0);
        if (left < 0) {
            order.put("state", "stopped");
            throw new ApiServer.ApiError(10036, "余额不足");
        }
        wallet.put("balance", CourseRoutes.money(left));
        order.put("state", "matched").put("teacher_uid", translator.optString("uid"));
        // The order reaches the translator as a message of its own (type 1025) in the two's chat.
        ChatRoutes.send(store, order.optString("student_uid"), translator.optString("uid"), 1025, new JSONObject()
                .put("translation_id", order.optString("translation_id")).put("translation_content", order.optString("content"))
                .put("picture_url", order.optString("picture_url")).put("voice_url", order.optString("voice_url")).toString());
        store.table("wallet_transactions").put(new JSONObject().put("uid", order.optString("student_uid"))
                .put("title", translator.optString("name")).put("total_fee", "-" + order.optString("money"))
                .put("description", "翻译 " + order.optString("field_name")).put("trade_type", 0)
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()))
                .put("profile_image_url", translator.optString("profile_image_url")));
    }

    private static float money(String text) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

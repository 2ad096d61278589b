/*
 * API server stand-in: conversations, chat messages and the sound upload, translation from the word
 * list it ships, rewards and appeals.
 * Tables: relations (uid1 lists uid2 among its conversations), messages (chat_id, sender_uid,
 * receiver_uid, type, content, created_at in ms, isread), chat_notices (the notice accounts "2"
 * account notices and "6" circle notices), page_flags, rewards, appeals, words (en, zh, uk, us,
 * explains). People come from users (students) and teachers; the account notices are the wallet's
 * transactions (wallet_transactions, with its balances in wallet_balances).
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ChatRoutes {
    /** Messages a history page holds. */
    private static final int PAGE = 30;
    /** How long after sending a message may be recalled. */
    private static final long RECALL_WINDOW = 60 * 1000;
    private static final Pattern ENGLISH_WORD = Pattern.compile("[A-Za-z']+");

    private final Store store;
    private long lastTime;

    private ChatRoutes(Store store) {
        this.store = store;
    }

    static void register(ApiServer server) {
        final ChatRoutes chat = new ChatRoutes(server.store);
        final Store store = server.store;

        server.route("user/user_list", r -> chat.conversations(r.need("uid"), "1".equals(r.param("has_circle"))));
        server.route("user/delete_user_relationship", r -> {
            String uid = r.need("uid1");
            JSONObject relation = chat.relation(uid, r.need("uid2"));
            if (relation == null) {
                throw new ApiServer.ApiError(10020, "没有这个对话");
            }
            store.remove("relations", relation);
            JSONArray left = new JSONArray();
            for (JSONObject row : store.where("relations", "uid1", uid)) {
                left.put(row.optString("uid2"));
            }
            return left;
        });
        server.route("user/update_current_page_flg", r -> {
            String sender = r.need("sender_uid");
            String receiver = r.need("receiver_uid");
            boolean on = "1".equals(r.param("current_page_flg"));
            JSONObject flag = chat.pageFlag(receiver, sender);
            if (flag == null) {
                flag = new JSONObject().put("uid", receiver).put("page_uid", sender);
                store.table("page_flags").put(flag);
            }
            flag.put("on", on);
            if (on) {
                chat.markRead(sender, receiver);
            }
            boolean hasLesson = false;
            for (JSONObject lesson : store.where("lessons", "teacher_uid", sender)) {
                hasLesson |= receiver.equals(lesson.optString("student_uid")) && "1".equals(lesson.optString("state"));
            }
            return new JSONObject().put("has_lesson", hasLesson);
        });

        server.route("chat/create", r -> chat.create(r.need("sender_uid"), r.need("receiver_uid"),
                r.intParam("type", 0), r.need("content")));
        server.route("chat/chat_history_list", r -> chat.history(r.need("sender_uid"), r.need("receiver_uid"),
                r.intParam("is_init", 0), longParam(r, "start_time", 0), longParam(r, "end_time", Long.MAX_VALUE)));
        server.route("chat/update_isread_flg", r -> {
            chat.markRead(r.need("sender_uid"), r.need("receiver_uid"));
            return new JSONObject();
        });

        // The sound upload is served outside /v1 without a token; the app reads its answer as text
        // and keeps it whole as a voice message's content, reading time, url and name from its top.
        server.route("service/ServletService", r -> {
            String url = server.keep(r, "file");
            return new ApiServer.Flat(new JSONObject().put("time", r.param("time")).put("url", url)
                    .put("name", url.substring(url.lastIndexOf('/') + 1)));
        });

        // The app reads the translation service's own answer, {"data": {"translations": [...]}}.
        server.route("translate/by_google", r -> new JSONObject().put("data", new JSONObject().put("translations",
                new JSONArray().put(new JSONObject().put("translatedText", chat.translate(r.need("query"), r.param("to")))))));
        server.route("translate/by_youdao", r -> chat.lookUp(r.need("query").trim()));

        server.route("reward/create", r -> chat.reward(r.need("student_uid"), r.need("teacher_uid"),
                r.need("money"), r.param("postscript")));
        server.route("appeal/create", r -> {
            JSONObject appeal = new JSONObject().put("appeal_id", store.newId())
                    .put("classify", r.need("classify")).put("appealed_id", r.need("appealed_id"))
                    .put("student_uid", r.need("student_uid")).put("teacher_uid", r.param("teacher_uid"))
                    .put("content", r.need("content")).put("created_at", System.currentTimeMillis());
            for (int i = 1; i <= 9; i++) {
                if (!r.param("picture_" + i).isEmpty()) {
                    appeal.put("picture_" + i, r.param("picture_" + i));
                }
            }
            store.table("appeals").put(appeal);
            return new JSONObject().put("appeal_id", appeal.optString("appeal_id"));
        });
    }

    private static long longParam(ApiServer.Request r, String name, long defValue) {
        try {
            return Long.parseLong(r.param(name));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** A server time in ms, later than every one given before, so messages never share a time. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** A student, a teacher or a notice account. */
    private JSONObject person(String uid) {
        JSONObject person = LiveRoutes.person(store, uid);
        return person != null ? person : store.find("chat_notices", "uid", uid);
    }

    /** The ms of a transaction's "yyyy-MM-dd HH:mm" time. */
    private static long time(String shown) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(shown).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private JSONObject relation(String uid, String other) {
        for (JSONObject row : store.where("relations", "uid1", uid)) {
            if (other.equals(row.optString("uid2"))) {
                return row;
            }
        }
        return null;
    }

    private JSONObject pageFlag(String uid, String pageUid) {
        for (JSONObject row : store.where("page_flags", "uid", uid)) {
            if (pageUid.equals(row.optString("page_uid"))) {
                return row;
            }
        }
        return null;
    }

    /** The messages between a and b, oldest first. */
    private List<JSONObject> between(String a, String b) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : store.rows("messages")) {
            String s = m.optString("sender_uid");
            String t = m.optString("receiver_uid");
            if (s.equals(a) && t.equals(b) || s.equals(b) && t.equals(a)) {
                found.add(m);
            }
        }
        found.sort(Comparator.comparingLong(m -> m.optLong("created_at")));
        return found;
    }

    /** Marks what sender sent to receiver as read (account notices when sender is "2"). */
    private void markRead(String sender, String receiver) throws Exception {
        if ("2".equals(sender)) {
            for (JSONObject record : store.where("wallet_transactions", "uid", receiver)) {
                record.put("isread", true);
            }
        }
        for (JSONObject m : between(sender, receiver)) {
            if (sender.equals(m.optString("sender_uid"))) {
                m.put("isread", true);
            }
        }
    }

    private JSONObject conversations(String uid, boolean withCircle) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject relation : store.where("relations", "uid1", uid)) {
            String other = relation.optString("uid2");
            if ("6".equals(other) && !withCircle) {
                continue;
            }
            JSONObject user = person(other);
            JSONObject item = new JSONObject().put("uid", other)
                    .put("name", user == null ? other : user.optString("name"))
                    .put("profile_image_url", user == null ? "" : user.optString("profile_image_url"))
                    .put("user_type", user == null ? "0" : user.optString("user_type"))
                    .put("is_online", user == null ? 0 : user.optInt("is_online"))
                    .put("tel", user == null ? 0 : user.optInt("tel"))
                    .put("country_code", user == null ? 0 : user.optInt("country_code"));
            JSONObject last = null;
            int unread = 0;
            if ("2".equals(other)) {
                for (JSONObject record : store.where("wallet_transactions", "uid", uid)) {
                    last = new JSONObject().put("type", 1013).put("created_at", time(record.optString("created_at")))
                            .put("content", new JSONObject().put("content", record.optString("title") + " "
                                    + record.optString("total_fee") + "元").toString());
                    unread += record.optBoolean("isread") ? 0 : 1;
                }
            } else {
                for (JSONObject m : between(uid, other)) {
                    last = m;
                    unread += uid.equals(m.optString("receiver_uid")) && !m.optBoolean("isread") ? 1 : 0;
                }
            }
            item.put("unread_count", unread);
            item.put("lesson_info", LessonRoutes.lessonInfo(store, uid, other));
            if (last != null) {
                long time = last.optLong("created_at");
                item.put("last_message", new JSONObject().put("type", last.optInt("type"))
                        .put("content", last.optString("content")));
                item.put("last_message_timestamp", time);
                boolean today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(time))
                        .equals(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()));
                item.put("last_message_time", new SimpleDateFormat(today ? "HH:mm" : "MM-dd", Locale.CHINA)
                        .format(new Date(time)));
            }
            list.add(item);
        }
        list.sort(Comparator.comparingLong((JSONObject item) -> item.optLong("last_message_timestamp")).reversed());
        return new JSONObject().put("list", new JSONArray(list));
    }

    /** A message another path of the server sends, as chat/create stores it. */
    static JSONObject send(Store store, String sender, String receiver, int type, String content) throws Exception {
        return new ChatRoutes(store).create(sender, receiver, type, content);
    }

    private JSONObject create(String sender, String receiver, int type, String content) throws Exception {
        if (type == 1029) {
            JSONObject target = store.find("messages", "chat_id", content);
            if (target == null || !sender.equals(target.optString("sender_uid"))) {
                throw new ApiServer.ApiError(10040, "撤回失败");
            }
            if (System.currentTimeMillis() - target.optLong("created_at") > RECALL_WINDOW) {
                throw new ApiServer.ApiError(10041, "发出的消息超出1分钟无法撤回");
            }
            target.put("type", 1029).put("content", new JSONObject().put("chat_id", content).toString());
            return new JSONObject().put("chat_id", content).put("create_at", now());
        }
        if (type == 0) {
            throw new ApiServer.ApiError(10002, "缺少参数 type");
        }
        JSONObject flag = pageFlag(receiver, sender);
        JSONObject message = new JSONObject().put("chat_id", store.newId()).put("sender_uid", sender)
                .put("receiver_uid", receiver).put("type", type).put("content", content)
                .put("created_at", now()).put("isread", flag != null && flag.optBoolean("on"));
        store.table("messages").put(message);
        if (relation(sender, receiver) == null) {
            store.table("relations").put(new JSONObject().put("uid1", sender).put("uid2", receiver));
        }
        if (relation(receiver, sender) == null) {
            store.table("relations").put(new JSONObject().put("uid1", receiver).put("uid2", sender));
        }
        return new JSONObject().put("chat_id", message.optString("chat_id"))
                .put("create_at", message.optLong("created_at")).put("content", content);
    }

    /**
     * Newest first. is_init 1 with a start time gives everything since then (the chat catching
     * up); otherwise the page of messages before end_time. 10033 when the two never talked.
     */
    private JSONArray history(String a, String b, int isInit, long start, long end) throws Exception {
        List<JSONObject> all = between(a, b);
        if (all.isEmpty()) {
            throw new ApiServer.ApiError(10033, "没有聊天记录");
        }
        JSONArray page = new JSONArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject m = all.get(i);
            long time = m.optLong("created_at");
            if (time >= start && time <= end) {
                page.put(new JSONObject().put("chat_id", m.optString("chat_id"))
                        .put("sender_uid", m.optString("sender_uid")).put("receiver_uid", m.optString("receiver_uid"))
                        .put("type", m.optInt("type")).put("content", m.optString("content")).put("created_at", time));
                if (page.length() == PAGE && !(isInit == 1 && start > 0)) {
                    break;
                }
            }
        }
        return page;
    }

    /** Word by word from the word list: English words to Chinese, or Chinese (longest match) to English. */
    private String translate(String query, String to) {
        List<JSONObject> words = store.rows("words");
        StringBuilder out = new StringBuilder();
        if (to.startsWith("zh")) {
            List<int[]> spans = new ArrayList<>();
            Matcher m = ENGLISH_WORD.matcher(query);
            while (m.find()) {
                spans.add(new int[]{m.start(), m.end()});
            }
            int at = 0;
            boolean lastTranslated = false;
            for (int i = 0; i < spans.size(); ) {
                JSONObject best = null;
                int length = Math.min(3, spans.size() - i) + 1;
                while (best == null && --length > 0) {
                    String phrase = query.substring(spans.get(i)[0], spans.get(i + length - 1)[1]);
                    best = store.find("words", "en", phrase.toLowerCase(Locale.ROOT).replaceAll("\\s+", " "));
                }
                length = Math.max(length, 1);
                String gap = query.substring(at, spans.get(i)[0]);
                if (!(best != null && lastTranslated && gap.trim().isEmpty())) {
                    out.append(gap);
                }
                out.append(best == null ? query.substring(spans.get(i)[0], spans.get(i + length - 1)[1]) : best.optString("zh"));
                lastTranslated = best != null;
                at = spans.get(i + length - 1)[1];
                i += length;
            }
            return out.append(query.substring(at)).toString().trim();
        }
        int at = 0;
        while (at < query.length()) {
            JSONObject best = null;
            for (JSONObject word : words) {
                String zh = word.optString("zh");
                if (!zh.isEmpty() && query.startsWith(zh, at) && (best == null || zh.length() > best.optString("zh").length())) {
                    best = word;
                }
            }
            if (best != null) {
                if (out.length() > 0 && out.charAt(out.length() - 1) != ' ') {
                    out.append(' ');
                }
                out.append(best.optString("en")).append(' ');
                at += best.optString("zh").length();
            } else {
                out.append(query.charAt(at));
                at++;
            }
        }
        return out.toString().replaceAll(" +([,.!?，。！？])", "$1").trim();
    }

    /** Phonetics and meanings of a word in the list, with the list's phrases holding it. */
    private JSONObject lookUp(String query) throws Exception {
        JSONObject answer = new JSONObject().put("query", query);
        String key = query.toLowerCase(Locale.ROOT);
        JSONObject word = store.find("words", "en", key);
        if (word != null) {
            answer.put("basic", new JSONObject().put("uk-phonetic", word.optString("uk"))
                    .put("us-phonetic", word.optString("us")).put("explains", word.optJSONArray("explains")));
        }
        JSONArray web = new JSONArray();
        for (JSONObject phrase : store.rows("words")) {
            String en = phrase.optString("en");
            if (en.contains(" ") && (" " + en + " ").contains(" " + key + " ")) {
                web.put(new JSONObject().put("key", en).put("value", new JSONArray().put(phrase.optString("zh"))));
            }
        }
        if (web.length() > 0) {
            answer.put("web", web);
        }
        return answer;
    }

    /** Moves money from the student's balance to the teacher's and tells the teacher in the chat. */
    private JSONObject reward(String studentUid, String teacherUid, String moneyText, String postscript) throws Exception {
        double money;
        try {
            money = Double.parseDouble(moneyText);
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) {
            throw new ApiServer.ApiError(10035, "请输入赞赏金额");
        }
        JSONObject student = person(studentUid);
        JSONObject teacher = person(teacherUid);
        if (student == null || teacher == null) {
            throw new ApiServer.ApiError(10004, "用户不存在");
        }
        JSONObject wallet = WalletRoutes.wallet(store, studentUid);
        double balance = wallet.optDouble("balance", 0);
        if (balance < money) {
            throw new ApiServer.ApiError(10036, "余额不足，请先充值");
        }
        String amount = String.format(Locale.ROOT, "%.2f", money);
        wallet.put("balance", String.format(Locale.ROOT, "%.2f", balance - money));
        JSONObject teacherWallet = WalletRoutes.wallet(store, teacherUid);
        teacherWallet.put("balance", String.format(Locale.ROOT, "%.2f", teacherWallet.optDouble("balance", 0) + money));
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        store.table("wallet_transactions").put(new JSONObject().put("uid", studentUid).put("title", "赞赏")
                .put("total_fee", "-" + amount).put("description", "赞赏 " + teacher.optString("name")
                        + (postscript.isEmpty() ? "" : "：" + postscript))
                .put("created_at", date).put("trade_type", 3).put("isread", true));
        store.table("wallet_transactions").put(new JSONObject().put("uid", teacherUid).put("title", "收到赞赏")
                .put("total_fee", amount).put("description", student.optString("name")
                        + (postscript.isEmpty() ? "" : "：" + postscript))
                .put("created_at", date).put("trade_type", 3));
        String rewardId = store.newId();
        store.table("rewards").put(new JSONObject().put("reward_id", rewardId).put("student_uid", studentUid)
                .put("teacher_uid", teacherUid).put("money", amount).put("postscript", postscript));
        create(studentUid, teacherUid, 1026, new JSONObject().put("content", amount).toString());
        return new JSONObject().put("reward_id", rewardId).put("balance", wallet.optString("balance"));
    }
}

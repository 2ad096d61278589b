/*
 * API server stand-in: the circle (themes, topics with pictures and voice, comments with replies,
 * likes, the notices built from them, follow-readings).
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

class CircleRoutes {
    static final int PAGE_SIZE = 10;

    static void register(ApiServer server) {
        Store store = server.store;
        server.route("circle/theme_list", r -> store.table("circle_themes"));
        server.route("circle/topic_list", r -> {
            List<JSONObject> topics = new ArrayList<>();
            for (JSONObject t : newestFirst(store.rows("circle_topics"))) {
                if (r.param("theme_id").isEmpty() || r.param("theme_id").equals(t.optString("theme_id"))) {
                    topics.add(topic(store, t, r.param("uid")));
                }
            }
            return Store.page(topics, r.intParam("page", 0), PAGE_SIZE);
        });
        server.route("circle/topic_detail", r -> {
            JSONObject t = findTopic(store, r.need("topic_id"));
            t.put("view_count", t.optInt("view_count") + 1);
            return topic(store, t, r.param("uid"))
                    .put("shareLink", store.root + "share.html?topic_id=" + t.optString("topic_id"));
        });
        server.route("circle/comment_list", r -> {
            String topicId = findTopic(store, r.need("topic_id")).optString("topic_id");
            List<JSONObject> threads = new ArrayList<>();
            for (JSONObject c : newestFirst(store.where("circle_comments", "topic_id", topicId))) {
                if (c.optInt("level") == 1) {
                    JSONArray children = new JSONArray();
                    for (JSONObject child : newestFirst(store.where("circle_comments", "follow_id", c.optString("id")))) {
                        children.put(comment(store, child, r.param("uid")));
                    }
                    threads.add(comment(store, c, r.param("uid")).put("children", children));
                }
            }
            return Store.page(threads, r.intParam("page", 0), PAGE_SIZE);
        });
        server.route("circle/comment", r -> {
            String uid = r.need("uid");
            JSONObject t = findTopic(store, r.need("topic_id"));
            int level = r.intParam("level", 0);
            String followId = "0";
            String parentId = "0";
            String targetId = t.optString("user_id");
            if (level == 2 || level == 3) {
                JSONObject thread = store.find("circle_comments", "id", r.param("follow_id"));
                JSONObject parent = store.find("circle_comments", "id", r.param("parent_id"));
                boolean threadOk = thread != null && thread.optInt("level") == 1
                        && thread.optString("topic_id").equals(t.optString("topic_id"));
                boolean parentOk = parent != null && (level == 2 ? parent == thread
                        : parent.optString("follow_id").equals(r.param("follow_id")));
                if (!threadOk || !parentOk) {
                    throw new ApiServer.ApiError(20004, "回复的评论不存在");
                }
                followId = thread.optString("id");
                parentId = parent.optString("id");
                targetId = parent.optString("uid");
            } else if (level != 1) {
                throw new ApiServer.ApiError(10002, "参数错误 level");
            }
            if (r.param("comment").isEmpty() && r.param("voice_url").isEmpty()) {
                throw new ApiServer.ApiError(10002, "评论内容不能为空");
            }
            String id = store.newId();
            store.table("circle_comments").put(new JSONObject().put("id", id).put("topic_id", t.optString("topic_id"))
                    .put("follow_id", followId).put("parent_id", parentId).put("level", level).put("uid", uid)
                    .put("target_uid", targetId).put("comment", r.param("comment"))
                    .put("voice_url", r.param("voice_url")).put("voice_time", r.intParam("voice_time", 0))
                    .put("created_at", now()));
            return new JSONObject().put("reply_id", id);
        });
        // Type 1 likes a topic (target_id); every like counts, as the topic's like icon grows with
        // each. Type 2 likes a comment (id), once a person.
        server.route("circle/like", r -> {
            String uid = r.need("uid");
            String type = r.need("type");
            String target;
            if ("1".equals(type)) {
                target = findTopic(store, r.need("target_id")).optString("topic_id");
            } else if ("2".equals(type)) {
                JSONObject c = store.find("circle_comments", "id", r.need("id"));
                if (c == null) {
                    throw new ApiServer.ApiError(20004, "评论不存在");
                }
                target = c.optString("id");
                if (liked(store, "2", target, uid)) {
                    throw new ApiServer.ApiError(20003, "已经赞过了");
                }
            } else {
                throw new ApiServer.ApiError(10002, "参数错误 type");
            }
            store.table("circle_likes").put(new JSONObject().put("type", type).put("target_id", target)
                    .put("uid", uid).put("created_at", now()));
            return new JSONArray();
        });
        server.route("circle/delete_topic", r -> {
            JSONObject t = findTopic(store, r.need("topic_id"));
            if (!t.optString("user_id").equals(r.param("uid"))) {
                throw new ApiServer.ApiError(20002, "只能删除自己的话题");
            }
            for (JSONObject c : store.where("circle_comments", "topic_id", t.optString("topic_id"))) {
                store.remove("circle_comments", c);
            }
            for (JSONObject like : store.where("circle_likes", "target_id", t.optString("topic_id"))) {
                if ("1".equals(like.optString("type"))) {
                    store.remove("circle_likes", like);
                }
            }
            store.remove("circle_topics", t);
            return new JSONArray();
        });
        // A new topic, or with topic_id the owner's edit of one.
        server.route("circle/publish", r -> {
            String uid = r.need("uid");
            String title = r.need("title");
            String content = r.need("content");
            JSONObject t;
            if (r.param("topic_id").isEmpty()) {
                t = new JSONObject().put("topic_id", store.newId()).put("user_id", uid).put("type", "0")
                        .put("view_count", 0).put("created_at", now());
                store.table("circle_topics").put(t);
            } else {
                t = findTopic(store, r.param("topic_id"));
                if (!t.optString("user_id").equals(uid)) {
                    throw new ApiServer.ApiError(20002, "只能修改自己的话题");
                }
            }
            JSONArray pics = new JSONArray();
            for (int i = 1; i <= 9; i++) {
                if (!r.param("img_url" + i).isEmpty()) {
                    pics.put(r.param("img_url" + i));
                }
            }
            t.put("title", title).put("content", content).put("pic", pics).put("theme_id", r.param("theme_id"))
                    .put("voice_url", r.param("voice_url")).put("voice_time", r.intParam("voice_time", 0));
            return new JSONObject().put("topic_id", t.optString("topic_id"));
        });
        server.route("circle/user_topic_list", r -> {
            String uid = r.need("uid");
            List<JSONObject> topics = new ArrayList<>();
            for (JSONObject t : newestFirst(store.where("circle_topics", "user_id", uid))) {
                topics.add(topic(store, t, uid));
            }
            JSONObject person = person(store, uid);
            return new JSONObject().put("topic", Store.page(topics, r.intParam("page", 0), PAGE_SIZE))
                    .put("topic_count", String.valueOf(topics.size())).put("nickname", person.optString("name"))
                    .put("profile_image_url", person.optString("profile_image_url"));
        });
        server.route("circle/user_follow_list", r -> {
            String uid = r.need("uid");
            List<JSONObject> follows = new ArrayList<>();
            for (JSONObject f : newestFirst(store.where("circle_follows", "uid", uid))) {
                JSONObject t = store.find("circle_topics", "topic_id", f.optString("topic_id"));
                follows.add(new JSONObject().put("id", f.optString("id"))
                        .put("title", t == null ? "" : t.optString("title"))
                        .put("image_url", t == null ? "" : firstPic(t))
                        .put("follow_voiceUrl", f.optString("voice_url")).put("follow_voiceTime", f.optInt("voice_time"))
                        .put("follow_time", f.optString("created_at")).put("like_count", f.optInt("like_count")));
            }
            JSONObject person = person(store, uid);
            return new JSONObject().put("follow", Store.page(follows, r.intParam("page", 0), PAGE_SIZE))
                    .put("nickname", person.optString("name")).put("profile_image_url", person.optString("profile_image_url"));
        });
        // Notices: what others did to my topics, newest first.
        server.route("circle/comment_notice_list", r -> {
            String uid = r.need("uid");
            List<JSONObject> notices = new ArrayList<>();
            for (JSONObject c : newestFirst(store.rows("circle_comments"))) {
                JSONObject t = store.find("circle_topics", "topic_id", c.optString("topic_id"));
                if (t != null && !c.optString("uid").equals(uid)
                        && (t.optString("user_id").equals(uid) || c.optString("target_uid").equals(uid))) {
                    notices.add(notice(store, t, c).put("comment", c.optString("comment"))
                            .put("voice_url", c.optString("voice_url")).put("voice_time", c.optInt("voice_time")));
                }
            }
            return Store.page(notices, r.intParam("page", 0), PAGE_SIZE);
        });
        server.route("circle/like_notice_list", r -> {
            String uid = r.need("uid");
            List<JSONObject> notices = new ArrayList<>();
            for (JSONObject like : newestFirst(store.rows("circle_likes"))) {
                JSONObject t = store.find("circle_topics", "topic_id", like.optString("target_id"));
                if ("1".equals(like.optString("type")) && t != null && t.optString("user_id").equals(uid)
                        && !like.optString("uid").equals(uid)) {
                    notices.add(notice(store, t, like));
                }
            }
            return Store.page(notices, r.intParam("page", 0), PAGE_SIZE);
        });
    }

    private static JSONObject findTopic(Store store, String topicId) throws ApiServer.ApiError {
        JSONObject t = store.find("circle_topics", "topic_id", topicId);
        if (t == null) {
            throw new ApiServer.ApiError(20001, "话题不存在");
        }
        return t;
    }

    /** A topic as the lists and the detail screen read it, seen by uid. */
    private static JSONObject topic(Store store, JSONObject t, String uid) throws JSONException {
        String id = t.optString("topic_id");
        JSONObject person = person(store, t.optString("user_id"));
        return new JSONObject().put("topic_id", id).put("theme_id", t.optString("theme_id"))
                .put("user_id", t.optString("user_id")).put("user_name", person.optString("name"))
                .put("profile_image_url", person.optString("profile_image_url"))
                .put("title", t.optString("title")).put("content", t.optString("content"))
                .put("type", t.optString("type", "0")).put("pic", t.optJSONArray("pic") == null ? new JSONArray() : t.optJSONArray("pic"))
                .put("image_url", firstPic(t)).put("voice_url", t.optString("voice_url"))
                .put("voice_time", t.optInt("voice_time")).put("view_count", t.optInt("view_count"))
                .put("like_count", likes(store, "1", id, null)).put("is_like", likes(store, "1", id, uid) > 0 ? 1 : 0)
                .put("follow_count", store.where("circle_comments", "topic_id", id).size())
                .put("created_at", t.optString("created_at")).put("time", shortTime(t.optString("created_at")));
    }

    private static JSONObject comment(Store store, JSONObject c, String uid) throws JSONException {
        JSONObject replier = person(store, c.optString("uid"));
        JSONObject target = person(store, c.optString("target_uid"));
        return new JSONObject().put("id", c.optString("id")).put("level", c.optInt("level"))
                .put("replierId", c.optString("uid")).put("replierName", replier.optString("name"))
                .put("replierUrl", replier.optString("profile_image_url"))
                .put("targetId", c.optString("target_uid")).put("targetName", target.optString("name"))
                .put("comment", c.optString("comment")).put("voiceUrl", c.optString("voice_url"))
                .put("voiceTime", c.optInt("voice_time")).put("time", shortTime(c.optString("created_at")))
                .put("like_count", likes(store, "2", c.optString("id"), null))
                .put("is_like", liked(store, "2", c.optString("id"), uid) ? 1 : 0);
    }

    /** One notice row: who (row's uid) did something to topic t. */
    private static JSONObject notice(Store store, JSONObject t, JSONObject row) throws JSONException {
        JSONObject person = person(store, row.optString("uid"));
        return new JSONObject().put("uid", row.optString("uid")).put("user_name", person.optString("name"))
                .put("profile_image_url", person.optString("profile_image_url"))
                .put("topic_id", t.optString("topic_id")).put("topic_title", t.optString("title"))
                .put("image_url", firstPic(t)).put("created_at", row.optString("created_at"));
    }

    private static int likes(Store store, String type, String target, String uid) {
        int n = 0;
        for (JSONObject like : store.where("circle_likes", "target_id", target)) {
            if (type.equals(like.optString("type")) && (uid == null || uid.equals(like.optString("uid")))) {
                n++;
            }
        }
        return n;
    }

    private static boolean liked(Store store, String type, String target, String uid) {
        return !uid.isEmpty() && likes(store, type, target, uid) > 0;
    }

    /** A person's name and picture: a user, a teacher, or one of the circle's seeded people. */
    private static JSONObject person(Store store, String uid) {
        for (String table : new String[]{"users", "teachers", "circle_people"}) {
            JSONObject row = store.find(table, "uid", uid);
            if (row != null) {
                return row;
            }
        }
        return new JSONObject();
    }

    private static String firstPic(JSONObject t) {
        JSONArray pics = t.optJSONArray("pic");
        return pics == null || pics.length() == 0 ? "" : pics.optString(0);
    }

    /** By created_at, newest first; rows made in the same second, the later one first. */
    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        Collections.reverse(sorted);
        sorted.sort(Comparator.comparing((JSONObject row) -> row.optString("created_at")).reversed());
        return sorted;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** "2024-05-01 10:20:00" is shown as "05-01 10:20". */
    private static String shortTime(String createdAt) {
        return createdAt.length() >= 16 ? createdAt.substring(5, 16) : createdAt;
    }
}

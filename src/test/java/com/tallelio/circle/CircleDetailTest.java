/*
 * Exercises the detail screen of topic "1", which belongs to the signed-in student. Before each
 * test it signs in, opens the topic, takes the list header that shows the topic itself, and waits
 * for the two seeded comments. Tests act through clicks and touch events and check both the screen
 * and the rows the stub server stored. They cover viewing, likes, text and voice replies, which
 * comment a reply targets, and owner-only edit and delete.
 */
package com.tallelio.circle;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.ImageBowerActivity;
import com.tallelio.ui.circle.CircleDetailActivity;
import com.tallelio.ui.circle.v195.NewCirclePublishActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Circle.TALL_SCREEN)
public class CircleDetailTest {
    @Rule
    public StubServer server = new StubServer();

    CircleDetailActivity activity;
    ListView list;
    View header;

    @Before
    public void openMyLondonTopic() {
        Steps.login();
        activity = Circle.openTopic("1").get();
        list = activity.findViewById(R.id.listview);
        // For a header position, HeaderViewListAdapter returns the header's own view, so this is
        // the topic block the list shows and updates in place.
        header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        // The two rows are the seeded comments by Lily and Emma Wilson.
        StubServer.waitFor(() -> Circle.rows(list).size() == 2);
        // The screen asks for the topic again (its share link comes with that answer).
        StubServer.settle();
    }

    @Test
    public void showsTheTopicItsPicturesVoiceAndCommentsWithReplies() {
        assertEquals("伦敦第一周", text(header, R.id.txt_title));
        assertEquals("小明", text(header, R.id.txt_name));
        assertTrue(text(header, R.id.txt_content).startsWith("终于到了伦敦"));
        assertEquals("全部4条回复", text(header, R.id.txt_follow_count));
        assertEquals(View.VISIBLE, header.findViewById(R.id.circle_sound_view).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.btn_more).getVisibility());
        GridView pictures = header.findViewById(R.id.gv);
        assertEquals(5, pictures.getAdapter().getCount());

        List<View> rows = Circle.rows(list);
        // Removing "05-20 " leaves only name, time and comment text to compare.
        assertEquals("Lily|11:00|I miss London coffee so much.|", Circle.texts(rows.get(0)).replace("05-20 ", ""));
        String emma = Circle.texts(rows.get(1));
        assertTrue(emma, emma.startsWith("Emma Wilson|05-20 10:00|Lovely photos!"));
        // Emma's row also lists the replies under her comment; a voice reply shows its length,
        // here 3".
        assertTrue(emma, emma.contains("小明:谢谢老师，明天就试试！|Emma Wilson回复小明:|3\"|"));

        // Picks the third picture, so the viewer gets all five URLs and index 2, which points at
        // circle_pic3.png.
        pictures.performItemClick(null, 2, 2);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageBowerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(5, viewer.getStringArrayExtra("url").length);
        assertEquals(server.api.url() + "files/circle_pic3.png", viewer.getStringArrayExtra("url")[2]);
        assertEquals(2, viewer.getIntExtra("index", -1));

        // Opens the share dialog; frames let the DialogFragment attach before its view is read.
        activity.findViewById(R.id.title_bar_right_imageview).performClick();
        Circle.frames();
        DialogFragment share = (DialogFragment) activity.getFragmentManager().findFragmentByTag("shareDialog");
        share.getView().findViewById(R.id.btn_share_friend).performClick();
        Circle.frames();
        // Sharing to a friend dismisses the dialog, so its fragment is gone afterwards.
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("shareDialog"));
    }

    @Test
    public void likesTheTopicAndACommentAndRepliesByTextAndByVoice() throws Exception {
        // The topic's like count on the bottom bar, which the seeds set to 2.
        TextView likeCount = activity.findViewById(R.id.reply_like_count);
        assertEquals("2", likeCount.getText().toString());
        activity.findViewById(R.id.reply_like_layout).performClick();
        StubServer.waitFor(() -> "3".equals(likeCount.getText().toString()));

        // Rows are looked up again after each action, because the list may rebind or replace its
        // row views when data changes.
        CheckBox lilyLike = Circle.rows(list).get(0).findViewById(R.id.btn_like);
        lilyLike.performClick();
        StubServer.waitFor(() -> "1".equals(((CheckBox) Circle.rows(list).get(0).findViewById(R.id.btn_like)).getText().toString()));
        assertTrue(((CheckBox) Circle.rows(list).get(0).findViewById(R.id.btn_like)).isChecked());

        ((EditText) activity.findViewById(R.id.reply_edit)).setText("Thanks everyone!");
        activity.findViewById(R.id.reply_send).performClick();
        // A text reply raises the header count from 4 to 5 and shows up as the first row.
        StubServer.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("共5条回复", text(header, R.id.txt_follow_count));
        assertEquals("小明|刚刚|Thanks everyone!|", Circle.texts(Circle.rows(list).get(0)));

        // Switches the bottom bar to voice mode; frames let the record button appear.
        activity.findViewById(R.id.reply_mic).performClick();
        Circle.frames();
        View hold = activity.findViewById(R.id.reply_record_button);
        // Hold, advance the looper 3 s, release. uptimeMillis follows the looper clock, so the
        // press lasts 3 s and the stored voice_time is 3.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        Circle.waitAbout(Duration.ofSeconds(3));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        StubServer.waitFor(() -> "共6条回复".equals(text(header, R.id.txt_follow_count)));

        // The voice reply is the stored comment on topic 1 that has a voice_url and is from the
        // signed-in user.
        JSONObject voice = server.api.store.where("circle_comments", "topic_id", "1").stream()
                .filter(c -> !c.optString("voice_url").isEmpty() && Circle.ME.equals(c.optString("uid"))).findFirst().get();
        assertEquals(1, voice.optInt("level"));
        assertEquals(3, voice.optInt("voice_time"));
        assertTrue(voice.optString("voice_url").startsWith(server.api.url() + "files/"));
        assertEquals(View.VISIBLE, Circle.rows(list).get(0).findViewById(R.id.ly_sound).getVisibility());
        // Three stored likes target "1", matching the count of 3 the topic showed after the click.
        assertEquals(3, server.api.store.where("circle_likes", "target_id", "1").size());
    }

    @Test
    public void replyGoesToThePickedCommentOrReplyThenBackToTheTopic() {
        // Tapping Emma's comment makes her the target, which the hint shows.
        Circle.rows(list).get(1).findViewById(R.id.container_layout).performClick();
        EditText box = activity.findViewById(R.id.reply_edit);
        assertEquals("回复Emma Wilson", box.getHint().toString());
        send(box, "level two");
        // Read after send, because the list is refreshed and Emma's row now holds the first reply.
        View emmaReplies = Circle.rows(list).get(1).findViewById(R.id.reply_layout);
        ((android.view.ViewGroup) emmaReplies).getChildAt(0).performClick();
        // Tapping a reply under her comment targets that reply's author; after a send the hint
        // returns to the default, so the next message is a top-level comment.
        assertEquals("回复小明", box.getHint().toString());
        send(box, "level three");
        assertEquals("想说点什么...", box.getHint().toString());
        send(box, "level one");

        JSONObject two = comment("level two");
        assertEquals(2, two.optInt("level"));
        // A level-two reply names comment 201 (Emma's) both as follow_id and as parent_id, and her
        // uid 10001 as target.
        assertEquals("201", two.optString("follow_id"));
        assertEquals("201", two.optString("parent_id"));
        assertEquals("10001", two.optString("target_uid"));
        JSONObject three = comment("level three");
        assertEquals(3, three.optInt("level"));
        assertEquals("201", three.optString("follow_id"));
        assertEquals(Circle.ME, three.optString("target_uid"));
        assertEquals(1, comment("level one").optInt("level"));
        // A top-level comment carries follow_id "0".
        assertEquals("0", comment("level one").optString("follow_id"));
        // The new top-level comment goes first, pushing Emma's comment from index 1 to 2.
        assertTrue(Circle.texts(Circle.rows(list).get(2)).contains("小明:level two|"));
    }

    @Test
    public void topicLikesAddUpWhileACommentIsLikedOnce() {
        View like = activity.findViewById(R.id.reply_like_layout);
        like.performClick();
        // The count sits in the bottom bar outside the list, so it is read from the decor view;
        // each topic like adds one, 2 to 3 to 4.
        StubServer.waitFor(() -> "3".equals(text(activity.getWindow().getDecorView(), R.id.reply_like_count)));
        like.performClick();
        StubServer.waitFor(() -> "4".equals(text(activity.getWindow().getDecorView(), R.id.reply_like_count)));

        Circle.rows(list).get(1).findViewById(R.id.btn_like).performClick();
        // Eight stored likes mark the comment like as saved. Settling lets any follow-up requests
        // finish before the store holds exactly one like for comment 201.
        StubServer.waitFor(() -> server.api.store.rows("circle_likes").size() == 8);
        StubServer.settle();
        assertEquals(1, server.api.store.where("circle_likes", "target_id", "201").size());
        assertEquals("1", ((CheckBox) Circle.rows(list).get(1).findViewById(R.id.btn_like)).getText().toString());
    }

    @Test
    public void onlyTheOwnerEditsOrDeletesATopic() {
        // The owner menu on the header opens a popup; btn_action passes the topic's fields to the
        // editor and finishes this screen.
        header.findViewById(R.id.btn_more).performClick();
        latestPopup().findViewById(R.id.btn_action).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewCirclePublishActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("伦敦第一周", edit.getStringExtra("title"));
        assertEquals("1", edit.getStringExtra("topicId"));
        assertEquals(5, edit.getStringArrayListExtra("imageArray").size());
        assertEquals(server.api.url() + "files/circle_voice1.mp3", edit.getStringExtra("voice_url"));
        assertTrue(activity.isFinishing());

        // Reopened, because the editor step finished the first screen.
        activity = Circle.openTopic("1").get();
        header = ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.listview)).getAdapter()).getView(0, null, null);
        header.findViewById(R.id.btn_more).performClick();
        latestPopup().findViewById(R.id.btn_delete).performClick();
        // Frames let the confirmation dialog show; its positive button confirms the delete.
        Circle.frames();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.waitFor(() -> activity.isFinishing());
        assertEquals(null, server.api.store.find("circle_topics", "topic_id", "1"));

        View others = ((HeaderViewListAdapter) ((ListView) Circle.openTopic("2").get().findViewById(R.id.listview))
                .getAdapter()).getView(0, null, null);
        // Topic 2 belongs to someone else, so the menu button is GONE.
        assertEquals(View.GONE, others.findViewById(R.id.btn_more).getVisibility());
    }

    /**
     * Counts stored comments, sends, and waits for exactly one more, then settles so the refresh
     * that follows finishes before rows or hints are read.
     */
    private void send(EditText box, String text) {
        int before = server.api.store.rows("circle_comments").size();
        box.setText(text);
        activity.findViewById(R.id.reply_send).performClick();
        StubServer.waitFor(() -> server.api.store.rows("circle_comments").size() == before + 1);
        StubServer.settle();
    }

    /**
     * Returns the first stored comment whose text contains the given string; otherwise it fails
     * the test with an AssertionError naming that text.
     */
    private JSONObject comment(String text) {
        for (JSONObject c : server.api.store.rows("circle_comments")) {
            if (c.optString("comment").contains(text)) {
                return c;
            }
        }
        throw new AssertionError("no comment " + text);
    }

    /** The owner menu (the screen keeps it in its field circleBottmPopWin). */
    private View latestPopup() {
        Circle.frames();
        PopupWindow menu = ReflectionHelpers.getField(activity, "circleBottmPopWin");
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    /**
     * Finds the view by id under root and returns its text as a String.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

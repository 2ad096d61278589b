package com.tallelio.circle;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.ImageBowerActivity;
import com.tallelio.ui.circle.CircleDetailActivity;
import com.tallelio.ui.widget.SoundFileView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
        Circle.login();
        activity = Circle.openTopic("1").get();
        list = activity.findViewById(R.id.listview);
        header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        StubServer.waitFor(() -> Circle.rows(list).size() == 2);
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
        assertEquals("Lily|11:00|I miss London coffee so much.|", Circle.texts(rows.get(0)).replace("05-20 ", ""));
        String emma = Circle.texts(rows.get(1));
        assertTrue(emma, emma.startsWith("Emma Wilson|05-20 10:00|Lovely photos!"));
        assertTrue(emma, emma.contains("小明:谢谢老师，明天就试试！|Emma Wilson回复小明:|3\"|"));

        pictures.performItemClick(null, 2, 2);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageBowerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(5, viewer.getStringArrayExtra("url").length);
        assertEquals(server.api.url() + "files/circle_pic3.png", viewer.getStringArrayExtra("url")[2]);
        assertEquals(2, viewer.getIntExtra("index", -1));

        activity.findViewById(R.id.title_bar_right_imageview).performClick();
        Circle.settle();
        DialogFragment share = (DialogFragment) activity.getFragmentManager().findFragmentByTag("shareDialog");
        share.getView().findViewById(R.id.btn_share_friend).performClick();
        Circle.settle();
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("shareDialog"));
    }

    @Test
    public void likesTheTopicAndACommentAndRepliesByTextAndByVoice() throws Exception {
        TextView likeCount = activity.findViewById(R.id.reply_like_count);
        assertEquals("2", likeCount.getText().toString());
        activity.findViewById(R.id.reply_like_layout).performClick();
        StubServer.waitFor(() -> "3".equals(likeCount.getText().toString()));

        CheckBox lilyLike = Circle.rows(list).get(0).findViewById(R.id.btn_like);
        lilyLike.performClick();
        StubServer.waitFor(() -> "1".equals(((CheckBox) Circle.rows(list).get(0).findViewById(R.id.btn_like)).getText().toString()));
        assertTrue(((CheckBox) Circle.rows(list).get(0).findViewById(R.id.btn_like)).isChecked());

        ((EditText) activity.findViewById(R.id.reply_edit)).setText("Thanks everyone!");
        activity.findViewById(R.id.reply_send).performClick();
        StubServer.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("共5条回复", text(header, R.id.txt_follow_count));
        assertEquals("小明|刚刚|Thanks everyone!|", Circle.texts(Circle.rows(list).get(0)));

        activity.findViewById(R.id.reply_mic).performClick();
        Circle.settle();
        View hold = activity.findViewById(R.id.reply_record_button);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        Circle.waitAbout(Duration.ofSeconds(3));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        StubServer.waitFor(() -> "共6条回复".equals(text(header, R.id.txt_follow_count)));

        JSONObject voice = server.api.store.where("circle_comments", "topic_id", "1").stream()
                .filter(c -> !c.optString("voice_url").isEmpty() && Circle.ME.equals(c.optString("uid"))).findFirst().get();
        assertEquals(1, voice.optInt("level"));
        assertEquals(3, voice.optInt("voice_time"));
        assertTrue(voice.optString("voice_url").startsWith(server.api.url() + "files/"));
        assertEquals(View.VISIBLE, Circle.rows(list).get(0).findViewById(R.id.ly_sound).getVisibility());
        assertEquals(3, server.api.store.where("circle_likes", "target_id", "1").size());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

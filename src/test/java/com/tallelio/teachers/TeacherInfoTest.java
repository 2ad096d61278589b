/*
 * Covers TeacherInfoActivity's header, evaluation tags and chat button, and the voice intro played
 * from TeacherProfileActivity's card. Both screens fetch from the StubServer rule after setup, so
 * each test first waits until the views it reads are filled. The evaluation count is checked
 * against the server's store rather than a fixed number. The voice test reaches the adapter's
 * private player through TeacherTesting.field and watches the audio cache file fill.
 */
package com.tallelio.teachers;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.AppConfig;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.TalkActivity;
import com.tallelio.ui.activity.TeacherInfoActivity;
import com.tallelio.ui.activity.TeacherProfileActivity;
import com.tallelio.ui.adapter.EvaluationListAdapter;
import com.tallelio.ui.adapter.TeacherProfileAdapter;
import com.tallelio.util.MP3Player;
import com.wefika.flowlayout.FlowLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older profile (TeacherInfoActivity) and the voice intro. */
@RunWith(RobolectricTestRunner.class)
public class TeacherInfoTest {
    @Rule
    public StubServer server = new StubServer();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void infoShowsTheTeacherWithEvaluationTagsAndOpensTheChat() {
        // The test logs in first because the send button at the end is expected to open the chat
        // rather than the login.
        Steps.login();
        Intent intent = new Intent().putExtra("uid", "10001").putExtra("name", "Emma Wilson").putExtra("avatar", "")
                .putExtra("voice_url", server.api.url() + "files/voice_intro.mp3");
        TeacherInfoActivity activity = Robolectric.buildActivity(TeacherInfoActivity.class, intent).setup().get();
        // Two separate replies have to land: the evaluation tags and the price label must both be
        // filled before anything is read.
        StubServer.waitFor(() -> ((FlowLayout) activity.findViewById(R.id.evalua_tags)).getChildCount() > 0
                && text(activity.getWindow().getDecorView(), R.id.btn_pirce).length() > 0);

        View root = activity.getWindow().getDecorView();
        assertEquals("女 29岁", text(root, R.id.txt_info));
        assertEquals("￥80", text(root, R.id.btn_pirce));
        assertEquals("评价(2)", text(root, R.id.tab_evalua));
        FlowLayout tags = (FlowLayout) activity.findViewById(R.id.evalua_tags);
        assertEquals("耐心(2)", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("发音标准(1)", ((TextView) tags.getChildAt(1)).getText().toString());
        // 评价 lists the evaluations, 资料 the profile again.
        ListView list = (ListView) activity.findViewById(R.id.listview);
        activity.findViewById(R.id.tab_evalua).performClick();
        // The expected count is taken from the store's evaluations whose receiver_uid is 10001, so
        // adding rows to the data keeps this in step.
        assertEquals(server.api.store.where("evaluations", "receiver_uid", "10001").size(),
                ((EvaluationListAdapter) TeacherTesting.adapter(list)).getCount());
        // btn_tab1 swaps the list's adapter back to a TeacherProfileAdapter.
        activity.findViewById(R.id.btn_tab1).performClick();
        assertTrue(TeacherTesting.adapter(list) instanceof TeacherProfileAdapter);

        activity.findViewById(R.id.btn_send).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10001", chat.getStringExtra("uid"));
    }

    @Test
    public void voiceIntroPlaysAndIsKeptForNextTime() {
        TeacherTesting.playableClips();
        Intent intent = new Intent().putExtra("uid", "10002").putExtra("name", "James Brown").putExtra("avatar", "");
        TeacherProfileActivity activity = Robolectric.buildActivity(TeacherProfileActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        TeacherProfileAdapter profile = (TeacherProfileAdapter) TeacherTesting.adapter(list);
        StubServer.waitFor(() -> profile.getDataSource().length() > 0);
        // The cache path is the audio folder plus the teacher's name. The file is deleted only
        // after the profile has loaded, so a later non-zero length can only come from this
        // playback.
        File cached = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + "James Brown");
        cached.delete();

        View card = profile.getView(0, null, list);
        // The card shows the clip length as 8 followed by a double quote.
        assertEquals("8\"", text(card, R.id.sound_time));
        card.findViewById(R.id.sound_view).performClick();
        MP3Player player = TeacherTesting.field(profile, "soundPlayer");
        // Both conditions must hold together: the player is playing and the cached file has bytes.
        StubServer.waitFor(() -> player.isPlaying() && cached.length() > 0);
    }
}

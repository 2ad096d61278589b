/*
 * Publishes and edits circle topics through the two publish screens against the stub server, then
 * checks the stored topic rows. Child screens such as the theme picker, image picker and crop are
 * not run for real. The test reads the intent the screen started and then either builds that
 * activity or feeds a result back with receiveResult. Recording is driven by two taps on record
 * around a looper advance, whose length sets voice_time.
 */
package com.tallelio.circle;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.CircleFollowActivity;
import com.tallelio.ui.circle.CirclePublishActivity;
import com.tallelio.ui.circle.fragment.CircleTabFragment;
import com.tallelio.ui.circle.v195.NewCirclePublishActivity;
import com.tallelio.ui.circle.v195.PublishTypeActivity;
import com.wefika.flowlayout.FlowLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Circle.TALL_SCREEN)
public class CirclePublishTest {
    @Rule
    public StubServer server = new StubServer();

    @Before
    public void signIn() {
        Steps.login();
        // Granted before each test, because the pickers read pictures from storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void publishesTitleTextPicturesVoiceAndThemeAndTheThemesTabShowsIt() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Hosts the themes tab for theme "2" in a bare FragmentActivity. Its two rows are the
        // baseline for seeing the new topic arrive later.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CircleTabFragment.getInstance("2")).commitNow();
        ListView tab = host.findViewById(R.id.listView);
        StubServer.waitFor(() -> Circle.rows(tab).size() == 2);

        ActivityController<NewCirclePublishActivity> controller = Robolectric.buildActivity(NewCirclePublishActivity.class).setup();
        NewCirclePublishActivity publish = controller.get();
        ((EditText) publish.findViewById(R.id.txt_title)).setText("My first post");
        ((EditText) publish.findViewById(R.id.txt_content)).setText("Hello circle, here are two pictures and a clip.");

        publish.findViewById(R.id.type_layout).performClick();
        // The theme picker is built from the intent the publish screen started with startActivity,
        // so no result comes back.
        PublishTypeActivity types = Robolectric.buildActivity(PublishTypeActivity.class,
                shadowOf(publish).getNextStartedActivity()).setup().get();
        FlowLayout themes = types.findViewById(R.id.addLayout);
        // Eight theme chips; index 1 is "英语学习", stored below as theme_id "2".
        StubServer.waitFor(() -> themes.getChildCount() == 8);
        themes.getChildAt(1).performClick();
        assertTrue(types.isFinishing());
        // The publish screen shows the chosen theme only after pause().resume() runs its resume
        // step again.
        controller.pause().resume();
        assertEquals("英语学习", ((TextView) publish.findViewById(R.id.type_text)).getText().toString());

        GridView grid = publish.findViewById(R.id.gv);
        Circle.frames();
        // Cell 0 opens the picker; its result lists two file paths under "select_result", and the
        // grid then has four cells.
        grid.getChildAt(0).findViewById(R.id.btn_show).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
        shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList(picture("a.png"), picture("b.png")))));
        Circle.frames();
        assertEquals(4, grid.getAdapter().getCount());

        // Cell 3 opens the recorder DialogFragment, which frames let attach.
        grid.getChildAt(3).findViewById(R.id.btn_show).performClick();
        Circle.frames();
        View recorder = ((DialogFragment) publish.getFragmentManager().findFragmentByTag("recordDialog")).getView();
        recorder.findViewById(R.id.btn_record).performClick();
        // 3500 ms between the two record taps is stored as voice_time 3; the last test's 2500 ms
        // gives 2.
        Circle.waitAbout(Duration.ofMillis(3500));
        recorder.findViewById(R.id.btn_record).performClick();
        recorder.findViewById(R.id.btn_submit).performClick();
        Circle.frames();

        publish.findViewById(R.id.title_bar_right_textview).performClick();
        StubServer.waitFor(() -> publish.isFinishing());

        JSONObject topic = server.api.store.find("circle_topics", "title", "My first post");
        assertEquals(Circle.ME, topic.optString("user_id"));
        assertEquals("2", topic.optString("theme_id"));
        assertEquals(2, topic.optJSONArray("pic").length());
        assertTrue(topic.optString("voice_url").startsWith(server.api.url() + "files/"));
        assertEquals(3, topic.optInt("voice_time"));
        // THEME_ID is empty again once the topic is sent.
        assertEquals("", AppContext.THEME_ID);

        // The hosted tab shows the new topic as its first row.
        StubServer.waitFor(() -> Circle.rows(tab).size() == 3);
        assertTrue(Circle.texts(Circle.rows(tab).get(0)).startsWith("My first post|Hello circle"));
    }

    @Test
    public void theOwnersEditKeepsUploadedPicturesAndChangesTheSameTopic() {
        // The same extras the detail screen's edit action sends, with picture URLs already on the
        // server.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NewCirclePublishActivity.class)
                .putExtra("imageArray", new ArrayList<>(Arrays.asList(server.api.url() + "files/circle_pic1.png",
                        server.api.url() + "files/circle_pic2.png")))
                .putExtra("title", "伦敦第一周").putExtra("content", "改一下内容").putExtra("topicId", "1")
                .putExtra("voice_url", server.api.url() + "files/circle_voice1.mp3").putExtra("profile_play_total_time", 6);
        NewCirclePublishActivity publish = Robolectric.buildActivity(NewCirclePublishActivity.class, edit).setup().get();
        ((EditText) publish.findViewById(R.id.txt_title)).setText("伦敦第一周（更新）");
        publish.findViewById(R.id.title_bar_right_textview).performClick();
        StubServer.waitFor(() -> publish.isFinishing());

        JSONObject topic = server.api.store.find("circle_topics", "topic_id", "1");
        assertEquals("伦敦第一周（更新）", topic.optString("title"));
        assertEquals("改一下内容", topic.optString("content"));
        assertEquals(server.api.url() + "files/circle_pic2.png", topic.optJSONArray("pic").optString(1));
        assertEquals(server.api.url() + "files/circle_voice1.mp3", topic.optString("voice_url"));
        // The topic count stays at 14, so the edit changed topic 1 instead of adding a topic.
        assertEquals(14, server.api.store.rows("circle_topics").size());
    }

    @Test
    public void followReadingsListAndPublishWithOnePhotoAndOneClip() throws Exception {
        // Mounted storage, so the follow and publish screens can write their files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleFollowActivity.class).putExtra("uid", Circle.ME);
        CircleFollowActivity follows = Robolectric.buildActivity(CircleFollowActivity.class, intent).setup().get();
        ListView list = follows.findViewById(R.id.listView);
        StubServer.waitFor(() -> Circle.rows(list).size() == 2);
        // The replacements drop the year and the seconds, so the time compares as "05-19 20:40".
        assertEquals("Daily speaking challenge|12\"|05-19 20:40|赞|3|",
                Circle.texts(Circle.rows(list).get(0)).replace("2024-", "").replace(":00|", "|"));

        follows.findViewById(R.id.title_bar_right_imageview).performClick();
        CirclePublishActivity publish = Robolectric.buildActivity(CirclePublishActivity.class,
                shadowOf(follows).getNextStartedActivity()).setup().get();
        ((EditText) publish.findViewById(R.id.txt_title)).setText("Morning reading");
        ((EditText) publish.findViewById(R.id.txt_content)).setText("Reading the first paragraph aloud.");

        // Opens the gallery; its answer is a file Uri for c.png, after which the screen starts a
        // crop.
        publish.findViewById(R.id.title_bar_right_imageview2).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(publish).getNextStartedActivityForResult();
        shadowOf(publish).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture("c.png")))));
        ShadowActivity.IntentForResult crop = shadowOf(publish).getNextStartedActivityForResult();
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop app runs, so the test writes d.png to the crop's EXTRA_OUTPUT itself before
        // returning OK.
        Files.copy(new File(picture("d.png")).toPath(), new File(out.getPath()).toPath());
        shadowOf(publish).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, publish.findViewById(R.id.photo).getVisibility());

        Circle.frames();
        // Opens the recorder; 2500 ms between the taps gives a 2-second clip.
        publish.findViewById(R.id.title_bar_right_imageview3).performClick();
        Circle.frames();
        View recorder = ((DialogFragment) publish.getFragmentManager().findFragmentByTag("recordDialog")).getView();
        recorder.findViewById(R.id.btn_record).performClick();
        Circle.waitAbout(Duration.ofMillis(2500));
        recorder.findViewById(R.id.btn_record).performClick();
        recorder.findViewById(R.id.btn_submit).performClick();
        Circle.frames();
        assertEquals(View.VISIBLE, publish.findViewById(R.id.circle_sound_view).getVisibility());

        // On this screen the left title-bar text sends the topic.
        publish.findViewById(R.id.title_bar_left_textview).performClick();
        StubServer.waitFor(() -> publish.isFinishing());
        JSONObject topic = server.api.store.find("circle_topics", "title", "Morning reading");
        assertEquals(1, topic.optJSONArray("pic").length());
        assertEquals(2, topic.optInt("voice_time"));
    }

    /** A picture on the device: one of the seed PNGs copied into the app's files. */
    static String picture(String name) throws Exception {
        // Copies the seed PNG into the app's files under name. Files.copy throws if that file
        // already exists, so each name can be used only once per test.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (InputStream in = CirclePublishTest.class.getResourceAsStream("/stub/files/circle_pic4.png")) {
            Files.copy(in, file.toPath());
        }
        return file.getAbsolutePath();
    }
}

/*
 * Drives the voice translation screen end to end against the stub server. The test waits for the
 * balance hint, records a clip, plays it, deletes it and records again. It then picks a field,
 * sets an amount and confirms, which finishes the screen and starts the waiting screen with the
 * clip's details as extras. Those extras are then fed to the waiting screen to check the order the
 * server receives and the draft kept locally. The record helper keeps the step order the screen
 * needs: start, wait for the timer, confirm.
 */
package com.tallelio.translation;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.SoundTransActivity;
import com.tallelio.ui.activity.WaitCallActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static com.tallelio.translation.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A voice translation order: record, play, delete, record again, then call. */
@RunWith(RobolectricTestRunner.class)
public class VoiceOrderTest {
    @Rule
    public StubServer server = new StubServer();

    @Rule
    public Screens screens = new Screens();

    @Before
    public void player() {
        // Every media source reports a 1000 ms duration, so a playback started in the test ends
        // within the two seconds idled later.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Records for a little over a second and stops. */
    private static void record(SoundTransActivity screen) {
        Screens.click(screen, R.id.btn_record);
        // A running recording leaves the record button disabled.
        assertFalse(screen.findViewById(R.id.btn_record).isEnabled());
        // Confirming only once the timer reads 00:01 fixes the clip length at one second, which
        // the soundtime extra later carries as "1".
        Screens.await(() -> text(screen, R.id.txt_record_time).equals("00:01"));
        Screens.click(screen, R.id.btn_record_confirm);
        Screens.await(() -> screen.findViewById(R.id.ly_play).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.ly_record).getVisibility());
        assertEquals("00:01", text(screen, R.id.txt_play_time));
    }

    @Test
    public void recordedQuestionIsUploadedAndATranslatorCalled() throws Exception {
        SoundTransActivity screen = screens.start(SoundTransActivity.class, new Intent());
        EditText money = (EditText) screen.findViewById(R.id.ed_money);
        Screens.await(() -> "账户余额128.50元".equals(String.valueOf(money.getHint())));

        record(screen);
        // Exactly one file in the save folder means the first recording is the only one written;
        // the same File object is checked again after the delete.
        File[] recorded = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH).listFiles();
        assertEquals(1, recorded.length);
        assertTrue(recorded[0].length() > 0);
        CheckBox play = (CheckBox) screen.findViewById(R.id.btn_play);
        Screens.click(play);
        assertTrue(play.isChecked());
        // With the 1000 ms duration set in player(), idling two seconds runs playback to its end,
        // which unticks the play box.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(play.isChecked());

        Screens.click(screen, R.id.btn_delete);
        // The delete goes through a confirm dialog; after it the file is gone and the record panel
        // is back, so the second recording can start.
        Screens.confirm("确定要删除录音么？");
        assertFalse(recorded[0].exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_record).getVisibility());

        record(screen);
        // The field picked at position 0 comes back as field_id "1" in the started intent.
        Fields.pick(screens, screen, 0);
        money.setText("15");
        Screens.click(screen, R.id.title_bar_right_textview);
        Screens.confirm("您确定要支付并呼叫在线翻译者吗?");
        // peek leaves the intent queued, so Steps.started can still read it.
        Screens.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent call = Steps.started(screen, WaitCallActivity.class);
        assertTrue(screen.isFinishing());
        // voice_url carries a JSON object whose url points at the stub server's API.
        JSONObject voice = new JSONObject(call.getStringExtra("voice_url"));
        assertTrue(voice.optString("url").startsWith(server.api.url()));
        assertEquals("1", call.getStringExtra("soundtime"));
        assertEquals("1", call.getStringExtra("field_id"));

        // The order reaches the server with the voice; the draft is kept under the voice key.
        screens.start(WaitCallActivity.class, call);
        Screens.await(() -> Screens.orders(server).size() == 3);
        JSONObject order = Screens.newestOrder(server);
        assertEquals(call.getStringExtra("voice_url"), order.optString("voice_url"));
        // The typed "15" reaches the server as "15.00", with two decimals.
        assertEquals("15.00", order.optString("money"));
        assertTrue(AppContext.get("20001_last_sound_translate", "").contains(call.getStringExtra("soundFileName")));
    }
}

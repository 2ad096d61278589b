/*
 * A Robolectric test of a full text-and-picture order, driven as the system would drive it. The
 * field is picked, and the gallery and crop results are faked by writing real PNG files. The send
 * is confirmed, and the waiting screen polls the stub server until teacher 10001 takes the order.
 * The chat then opens with the order as a message. Each step's intent is taken from the previous
 * screen and started through the Screens rule.
 */
package com.tallelio.translation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.activeandroid.query.Select;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.db.MessageModel;
import com.tallelio.ui.activity.ImageTextTransActivity;
import com.tallelio.ui.activity.TalkActivity;
import com.tallelio.ui.activity.WaitCallActivity;
import com.tallelio.ui.widget.ChoiceImageDialog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static com.tallelio.translation.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A text and picture translation order, from the order screen to the chat with the translator. */
@RunWith(RobolectricTestRunner.class)
public class TextOrderTest {
    @Rule
    public StubServer server = new StubServer();

    @Rule
    public Screens screens = new Screens();

    /** A picture in the album, as the gallery would hand it over. */
    private static File albumPicture() throws Exception {
        // Writes a 120×90 PNG into the app's default image folder. The file is handed back as the
        // gallery result and later copied into the crop output.
        File file = new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, "menu.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void textAndPictureOrderIsTakenByATranslatorAndPaidFromTheBalance() throws Exception {
        ImageTextTransActivity screen = screens.start(ImageTextTransActivity.class, new Intent());
        EditText money = (EditText) screen.findViewById(R.id.ed_money);
        // Waits for the hint to show the seeded balance of 128.50.
        Screens.await(() -> "账户余额128.50元".equals(String.valueOf(money.getHint())));
        assertEquals("中文-英语", text(screen, R.id.top_txt));

        // Position 1 is the field whose id "2" is checked in the call intent below.
        Fields.pick(screens, screen, 1);
        assertEquals("旅游出行", text(screen, R.id.txt_field));
        ((EditText) screen.findViewById(R.id.ed_trans)).setText("请问这道菜辣不辣？");

        // A picture from the album, cropped by the crop screen into the file the app names.
        Screens.click(screen, R.id.img_trans);
        // The choice dialog is a fragment, so pending transactions are run before it can be found
        // by tag.
        screen.getFragmentManager().executePendingTransactions();
        ChoiceImageDialog choice = (ChoiceImageDialog) screen.getFragmentManager().findFragmentByTag("choiceImageDialog");
        choice.getDialog().findViewById(R.id.btn_select_album).performClick();
        ShadowActivity.IntentForResult album = Screens.startedForResult(screen);
        // The album is opened with request code 2, and the picture's Uri returned to that request
        // makes the screen start the crop.
        assertEquals(2, album.requestCode);
        File picture = albumPicture();
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = Screens.startedForResult(screen);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop intent names its output file through EXTRA_OUTPUT. The test plays the crop
        // screen by copying the picture there and returning OK with an empty intent.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertNotNull(((ImageView) screen.findViewById(R.id.img_trans)).getDrawable());

        // A reward of 20 from 128.50 leaves 108.50, checked once a translator takes the order.
        money.setText("20");
        Screens.click(screen, R.id.title_bar_right_textview);
        Screens.confirm("您确定要支付并呼叫在线翻译者吗?");
        // The call screen starts only after the picture upload answers, so the test waits for the
        // start. The picture's relative_url points at the stub server.
        Screens.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent call = Steps.started(screen, WaitCallActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals("zh-CN", call.getStringExtra("source_language"));
        assertEquals("en", call.getStringExtra("target_language"));
        assertEquals("2", call.getStringExtra("field_id"));
        assertTrue(new JSONObject(call.getStringExtra("picture_url")).optString("relative_url").startsWith(server.api.url()));

        // Waiting: the countdown runs and the server is asked every five seconds until a translator takes it.
        WaitCallActivity waiting = screens.start(WaitCallActivity.class, call);
        // The draft is stored under the student-prefixed key as soon as the waiting screen starts.
        assertTrue(AppContext.get("20001_last_text_translate", "").contains("请问这道菜辣不辣？"));
        // The countdown must move off 120s first, then the test waits until a poll reports the
        // match and the chat starts.
        Screens.await(() -> !text(waiting, R.id.time_textview).equals("120s"));
        Screens.await(() -> shadowOf(waiting).peekNextStartedActivity() != null);
        Intent talk = Steps.started(waiting, TalkActivity.class);
        assertEquals("10001", talk.getStringExtra("uid"));
        assertEquals("Emma Wilson", talk.getStringExtra("name"));
        assertEquals("trans", talk.getStringExtra("trans"));
        assertTrue(waiting.isFinishing());
        // After the match the draft is cleared, the new third order is matched to teacher 10001,
        // and the reward is taken from the balance.
        assertEquals("", AppContext.get("20001_last_text_translate", ""));
        assertEquals(3, Screens.orders(server).size());
        JSONObject order = Screens.newestOrder(server);
        assertEquals("matched", order.optString("state"));
        assertEquals("10001", order.optString("teacher_uid"));
        assertEquals("108.50", Screens.find(server, "wallet_balances", "uid", "20001").optString("balance"));

        TalkActivity chat = screens.start(TalkActivity.class, talk);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.trans_topbar).getVisibility());
        // The order is the chat's message (1025), which the bar's evaluate and appeal act on.
        Screens.await(() -> new Select().from(MessageModel.class).where("type = ? and sender_uid = ? and receiver_uid = ?",
                1025, "20001", "10001").executeSingle() != null);
    }
}

/*
 * Exercises the chat screen end to end against the stub server: history loading and paging,
 * sending, failing and resending, recall, translation, pictures, voice, emoji and the
 * more-functions panel. open starts the screen with the same extras the conversation list passes,
 * and the helpers read the adapter's MessageModel objects directly. Tests keep a reference to a
 * sent model and poll its state or type, since the screen updates that same object as the server
 * answers. Most tests first wait for the six seeded messages, so a new message lands at position
 * 6.
 */
package com.tallelio.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.db.MessageModel;
import com.tallelio.ui.activity.ImageBowerActivity;
import com.tallelio.ui.activity.LearningRecordActivity;
import com.tallelio.ui.activity.RewardActivity;
import com.tallelio.ui.activity.SelectTranslateActivity;
import com.tallelio.ui.activity.TalkActivity;
import com.tallelio.ui.adapter.TalkAdapter;
import com.tallelio.util.AppUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chat with teacher 10001 as MessageActivity and the other callers open it. The seeded talk
 * (stub/messages.json) has six messages: texts, a picture and a voice from the teacher.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkActivityTest {
    @Rule
    public StubServer server = new StubServer();

    private TalkActivity activity;
    private ListView list;

    @Before
    public void signIn() {
        Steps.login();
        // Gives every media source a 2000 ms duration with no preparation delay. Robolectric's
        // media player can then prepare voice files, and playback does not report failure.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void settle() {
        StubServer.settle();
    }

    private TalkActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
        intent.putExtra("uid", ChatTestUser.TEACHER);
        intent.putExtra("name", "Emma Wilson");
        intent.putExtra("avatar", server.api.url() + "files/teacher_emma.png");
        intent.putExtra("userType", "1");
        // The activity and list are kept in fields because every helper below reads them, so open
        // must run before any of the helpers.
        activity = Robolectric.buildActivity(TalkActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.chat_listview);
        return activity;
    }

    private TalkAdapter adapter() {
        return (TalkAdapter) list.getAdapter();
    }

    private MessageModel row(int position) {
        // Reads the adapter's own data list. A test holding the returned model therefore sees the
        // state changes the screen makes later.
        return adapter().getDataSource().get(position);
    }

    private MessageModel last() {
        // The newest message is the last row. On an empty adapter this asks for index -1 and
        // fails.
        return row(adapter().getCount() - 1);
    }

    private View view(int position) {
        // Renders with no convertView, so each call reflects the row's current model, such as a
        // failed or recalled state.
        return adapter().getView(position, null, list);
    }

    private String text(int position) {
        return ((TextView) view(position).findViewById(R.id.chat_item_content_text)).getText().toString();
    }

    private void sendText(String text) {
        ((EditText) activity.findViewById(R.id.toolbox_et_message)).setText(text);
        // Sends with the Enter key. The keyboard test covers the send button.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private View popupButton(int id) {
        // Reads the most recent popup the application has shown. It only works right after the
        // long click that opens the message menu.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_ly);
        // SwipeRefreshLayout has no public getter for its listener. The private mListener field is
        // read by reflection and onRefresh is called directly, skipping the drag gesture. If the
        // support library renames the field, this throws NoSuchFieldException.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
    }

    private List<JSONObject> serverMessages(int type) {
        return server.api.store.where("messages", "type", String.valueOf(type));
    }

    @Test
    public void historyLoadsAndTheNewestMessagesShow() {
        open();
        // Six rows are the seeded conversation. The database check below shows that the history
        // was also saved on the device for the student.
        StubServer.waitFor(() -> adapter().getCount() == 6);

        assertEquals("Hello, teacher!", text(0));
        assertEquals("See you tomorrow.", text(5));
        assertEquals(6, new Select().from(MessageModel.class).where("userid = ?", ChatTestUser.STUDENT).execute().size());
    }

    @Test
    public void olderMessagesPageInFromTheServerThenFromTheDevice() throws Exception {
        long oldest = server.api.store.rows("messages").get(0).optLong("created_at");
        // Adds 40 older teacher texts, old 1 to old 40, each one minute further back than the
        // oldest seeded message, for 46 messages in all.
        for (int i = 1; i <= 40; i++) {
            server.api.store.table("messages").put(new JSONObject().put("chat_id", "8" + i)
                    .put("sender_uid", ChatTestUser.TEACHER).put("receiver_uid", ChatTestUser.STUDENT).put("type", 1001)
                    .put("content", AppUtil.buildTalkContent("old " + i)).put("created_at", oldest - i * 60000L));
        }
        open();
        StubServer.waitFor(() -> adapter().getCount() == 30);
        // The first page holds the 30 newest: the six seeded messages plus old 1 to old 24, so old
        // 24 is at the top.
        assertEquals("old 24", text(0));

        pullToRefresh();
        // This refresh fetches the remaining 16 from the server, 30 + 16 = 46, leaving old 40 as
        // the oldest. One more refresh finds nothing left and shows the no-more-messages toast.
        StubServer.waitFor(() -> adapter().getCount() == 46);
        assertEquals("old 40", text(0));
        pullToRefresh();
        StubServer.waitFor(() -> "没有更多消息了".equals(ShadowToast.getTextOfLatestToast()));
        activity.finish();

        // The chat opened again shows the 30 newest stored messages and pages the rest from the device.
        open();
        // Nothing is awaited here. The reopened chat reads its first 30 rows from the device, and
        // the refresh after it pages the other 16 from the device at once, so the counts are
        // checked directly.
        assertEquals(30, adapter().getCount());
        assertEquals("old 24", text(0));
        pullToRefresh();
        assertEquals(46, adapter().getCount());
        assertEquals("old 40", text(0));
    }

    @Test
    public void sentTextIsStoredOnTheServerAndConfirmed() {
        open();
        StubServer.waitFor(() -> adapter().getCount() == 6);
        sendText("Nice to meet you");
        MessageModel sent = last();
        // The model is added in the sending state before the server answers, and the test then
        // polls that same object until it turns to success.
        assertEquals(MessageModel.MSG_STATE_SENDING, sent.state);
        StubServer.waitFor(() -> sent.state == MessageModel.MSG_STATE_SUCCESS);

        JSONObject stored = server.api.store.find("messages", "chat_id", sent.chatId);
        assertEquals(ChatTestUser.STUDENT, stored.optString("sender_uid"));
        assertEquals(ChatTestUser.TEACHER, stored.optString("receiver_uid"));
        assertEquals("Nice to meet you", AppUtil.getTalkContent(stored.optString("content"), 1001));
        // The local model takes the server's created_at, and the input box is cleared after
        // sending.
        assertEquals(stored.optLong("created_at"), sent.created_at);
        assertEquals("", ((EditText) activity.findViewById(R.id.toolbox_et_message)).getText().toString());
    }

    @Test
    public void failedSendIsMarkedAndResentFromItsIcon() {
        open();
        StubServer.waitFor(() -> adapter().getCount() == 6);
        // The revoked token makes the send fail. The token is reset before the fail icon resends
        // the same model.
        AppContext.setToken("revoked");
        sendText("Are you there?");
        MessageModel sent = last();
        StubServer.waitFor(() -> sent.state == MessageModel.MSG_STATE_FAIL);
        // Position 6 is the new message, right after the six seeded ones.
        View failed = view(6).findViewById(R.id.chat_item_fail);
        assertEquals(View.VISIBLE, failed.getVisibility());

        AppContext.setToken("");
        failed.performClick();
        StubServer.waitFor(() -> sent.state == MessageModel.MSG_STATE_SUCCESS);
        // Exactly one server row carries the chat id, so the resend does not add a second message.
        assertEquals(1, server.api.store.where("messages", "chat_id", sent.chatId).size());
        assertEquals(View.GONE, view(6).findViewById(R.id.chat_item_fail).getVisibility());
    }

    @Test
    public void messageLeftSendingWhenTheChatClosedShowsAsFailed() {
        // A message saved in the sending state before the chat opens must be marked failed on
        // opening, both on screen and in the database.
        MessageModel pending = new MessageModel(ChatTestUser.STUDENT, ChatTestUser.TEACHER, 1001, MessageModel.MSG_STATE_SENDING,
                AppUtil.buildTalkContent("lost"), System.currentTimeMillis());
        pending.save();
        open();

        // Nothing is awaited, so the adapter holds only what the device had stored, and the saved
        // message is row 0.
        assertEquals(MessageModel.MSG_STATE_FAIL, row(0).state);
        assertEquals(View.VISIBLE, view(0).findViewById(R.id.chat_item_fail).getVisibility());
        assertEquals(MessageModel.MSG_STATE_FAIL,
                ((MessageModel) new Select().from(MessageModel.class).where("Id = ?", pending.getId()).executeSingle()).state);
    }

    @Test
    public void ownMessageIsRecalledWithinAMinuteOnly() {
        open();
        StubServer.waitFor(() -> adapter().getCount() == 6);
        sendText("Oops");
        MessageModel sent = last();
        StubServer.waitFor(() -> sent.state == MessageModel.MSG_STATE_SUCCESS);

        // The long click on the text bubble opens the menu that popupButton reads.
        view(6).findViewById(R.id.chat_item_content_text).performLongClick();
        popupButton(R.id.btn_recall).performClick();
        StubServer.waitFor(() -> sent.type == MessageModel.MSG_TYPE_RECALL);
        assertEquals("你撤回了一条消息", ((TextView) view(6).findViewById(R.id.tv_chatcontent)).getText().toString());
        assertEquals(MessageModel.MSG_TYPE_RECALL, server.api.store.find("messages", "chat_id", sent.chatId).optInt("type"));

        sendText("Too late");
        MessageModel late = last();
        StubServer.waitFor(() -> late.state == MessageModel.MSG_STATE_SUCCESS);
        // Moves the local send time 61 seconds into the past, just beyond the one-minute limit.
        // The recall is then refused with a toast, and the type stays 1001.
        late.local_create_at -= 61 * 1000;
        view(7).findViewById(R.id.chat_item_content_text).performLongClick();
        popupButton(R.id.btn_recall).performClick();
        assertEquals("发出的消息超出1分钟无法撤回", ShadowToast.getTextOfLatestToast());
        assertEquals(1001, late.type);
    }

    @Test
    public void receivedMessageAndDraftAreTranslated() {
        open();
        StubServer.waitFor(() -> adapter().getCount() == 6);
        view(1).findViewById(R.id.chat_item_content_text).performLongClick();
        popupButton(R.id.btn_translate).performClick();
        // Polls the row model's transVisible flag, which is set once the translation has come
        // back.
        StubServer.waitFor(() -> row(1).transVisible);
        TextView translation = (TextView) view(1).findViewById(R.id.chat_item_content_text2);
        assertEquals(View.VISIBLE, translation.getVisibility());
        assertEquals("早上好! 你好吗今天?", translation.getText().toString());

        EditText box = (EditText) activity.findViewById(R.id.toolbox_et_message);
        CheckBox translate = (CheckBox) activity.findViewById(R.id.btn_trans);
        box.setText("谢谢老师，明天见");
        // Checking the translate box replaces the draft with its translation, and unchecking it
        // restores the text typed before.
        translate.performClick();
        StubServer.waitFor(() -> "thank teacher， see you tomorrow".equals(box.getText().toString()));
        translate.performClick();
        assertEquals("谢谢老师，明天见", box.getText().toString());
    }

    @Test
    public void wordLookupOpensWithTheMessageText() {
        open();
        StubServer.waitFor(() -> adapter().getCount() == 6);
        // Row 5 is the newest seeded message, and its text is passed to SelectTranslateActivity as
        // content.
        view(5).findViewById(R.id.chat_item_content_text).performLongClick();
        popupButton(R.id.btn_sel_translate).performClick();

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectTranslateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("See you tomorrow.", next.getStringExtra("content"));
    }

    @Test
    public void pictureFromTheAlbumIsCroppedUploadedAndSent() throws Exception {
        // The picture flow needs mounted external storage. The picked file is written under the
        // image folder before its result is delivered.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        StubServer.waitFor(() -> adapter().getCount() == 6);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        activity.findViewById(R.id.btn_photo).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The album pick is started for result with request code 2, and its result leads to a crop
        // started with code 0.
        assertEquals(2, pick.requestCode);

        File picked = png(new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, "picked.png"));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(0, crop.requestCode);
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop result carries no data intent, so a PNG is first written at the crop's
        // EXTRA_OUTPUT path for the screen to upload.
        png(new File(cropped.getPath()));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);

        MessageModel sent = last();
        assertEquals(MessageModel.MSG_TYPE_PHOTO, sent.type);
        StubServer.waitFor(() -> sent.state == MessageModel.MSG_STATE_SUCCESS);
        JSONObject stored = new JSONObject(server.api.store.find("messages", "chat_id", sent.chatId).optString("content"));
        // After upload, the stored photo content holds a relative_url on the stub server's files
        // path.
        assertTrue(stored.optJSONObject("data").optString("relative_url").startsWith(server.api.url() + "files/"));
    }

    @Test
    public void syncedPictureOpensInTheViewer() {
        open();
        StubServer.waitFor(() -> adapter().getCount() == 6);
        // Row 2 is the seeded picture. The viewer gets a one-element url array and index 0, so its
        // counter reads 1/1.
        view(2).findViewById(R.id.chat_item_content_image).performClick();

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageBowerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.api.url() + "files/chat_photo.png", next.getStringArrayExtra("url")[0]);
        assertEquals(0, next.getIntExtra("index", -1));
        ImageBowerActivity viewer = Robolectric.buildActivity(ImageBowerActivity.class, next).setup().get();
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.image_index)).getText().toString());
    }

    @Test
    public void heldRecordButtonSendsAVoiceMessageThatPlays() throws Exception {
        open();
        StubServer.waitFor(() -> adapter().getCount() == 6);
        // Holding the record button sends a voice message. The stored voice reports a time of 1
        // and a url on the stub server's files path.
        Steps.holdToTalk(activity);

        MessageModel sent = last();
        assertEquals(MessageModel.MSG_TYPE_SOUND, sent.type);
        StubServer.waitFor(() -> sent.state == MessageModel.MSG_STATE_SUCCESS);
        JSONObject stored = new JSONObject(server.api.store.find("messages", "chat_id", sent.chatId).optString("content"));
        assertEquals("1", stored.optString("time"));
        assertTrue(stored.optString("url").startsWith(server.api.url() + "files/"));

        View bubble = view(6).findViewById(R.id.sound_view);
        bubble.performClick();
        ImageView icon = (ImageView) bubble.findViewById(R.id.chat_item_sound_icon);
        // Tapping the bubble starts the sound icon's animation with no playback-failure toast,
        // which relies on the media info set in signIn.
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        assertNotEquals("播放语音失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receivedVoicePlaysAndIsKeptOnTheDevice() {
        open();
        StubServer.waitFor(() -> adapter().getCount() == 6);
        view(3).findViewById(R.id.sound_view).performClick();

        File kept = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + "teacher_voice.mp3");
        // Tapping row 3, the seeded voice, saves it into the audio folder. The test waits for the
        // file to reach its full 8064 bytes, not merely to exist.
        StubServer.waitFor(() -> kept.length() == 8064);
        assertNotEquals("播放语音失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardButtonOpensTheRewardForThisTeacher() {
        open();
        // No wait for history is needed: the reward button works as soon as the screen is set up,
        // and it passes the teacher's uid as teacher_id.
        activity.findViewById(R.id.btn_reward).performClick();

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ChatTestUser.TEACHER, next.getStringExtra("teacher_id"));
    }

    @Test
    public void messageFromTheTeacherShowsInTheOpenChatAndARecallReplacesIt() throws Exception {
        // connectIm must come before open, so the teacher's message reaches the screen while it is
        // showing and adds a seventh row.
        Steps.connectIm();
        open();
        StubServer.waitFor(() -> adapter().getCount() == 6);
        JSONObject sent = Steps.teacherSends(ChatTestUser.TEACHER, 1001, AppUtil.buildTalkContent("Are you ready?"));
        StubServer.waitFor(() -> adapter().getCount() == 7);
        assertEquals("Are you ready?", text(6));

        Steps.relay(ChatTestUser.TEACHER, 1029, "", 0, new JSONObject().put("chat_id", sent.optString("chat_id")).toString());
        // The recall is checked without waiting, and the row shows the recall text for a message
        // from the other side.
        assertEquals("对方撤回了一条消息", ((TextView) view(6).findViewById(R.id.tv_chatcontent)).getText().toString());
    }

    @Test
    public void keyboardSendsEmojiDrawnAsImagesAndOpensMoreFunctions() {
        open();
        StubServer.waitFor(() -> adapter().getCount() == 6);
        EditText box = (EditText) activity.findViewById(R.id.toolbox_et_message);
        box.setText("Hi ");
        // Puts the cursor after "Hi ", so the emoji picked next is inserted there.
        box.setSelection(3);
        activity.findViewById(R.id.btn_face).performClick();
        // Lets the main looper run for 100 ms, so work posted by the face button runs before the
        // panel's grid is searched.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((AdapterView<?>) findGrid(activity.findViewById(R.id.toolbox_pagers_face))).performItemClick(null, 2, 2);
        // Item 2 of the first grid inserts the token [ttw_emoji_03]. The token text is what is
        // sent and stored, and the chat row draws it as a single ImageSpan.
        assertEquals("Hi [ttw_emoji_03]", box.getText().toString());
        activity.findViewById(R.id.toolbox_btn_send).performClick();
        MessageModel sent = last();
        StubServer.waitFor(() -> sent.state == MessageModel.MSG_STATE_SUCCESS);
        assertEquals("Hi [ttw_emoji_03]", AppUtil.getTalkContent(server.api.store.find("messages", "chat_id", sent.chatId).optString("content"), 1001));
        Spanned shown = (Spanned) ((TextView) view(6).findViewById(R.id.chat_item_content_text)).getText();
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

        // The more button fills the same toolbox_pagers_face pager, and its item 0 opens
        // LearningRecordActivity.
        activity.findViewById(R.id.btn_more).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((AdapterView<?>) findGrid(activity.findViewById(R.id.toolbox_pagers_face))).performItemClick(null, 0, 0);
        assertEquals(LearningRecordActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search returning the first GridView in child order, so inside a pager it finds
     * the first page's grid. Returns null if there is none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes a 40 by 30 ARGB_8888 bitmap as PNG, creating any missing parent folders first, and
     * returns the same file. The quality argument has no effect on lossless PNG.
     */
    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

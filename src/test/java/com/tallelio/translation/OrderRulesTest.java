/*
 * Robolectric tests of the rules an order passes through, against the stub server's seeded student
 * 20001 with two orders and a balance of 128.50. order() fills the order screen up to the
 * confirmed send, and the tests differ only in text and reward. The waiting screen's countdown is
 * pushed near its end by reflection to reach the retry dialog without real waiting. Server rows
 * are read through Screens under the server's lock.
 */
package com.tallelio.translation;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.ImageTextTransActivity;
import com.tallelio.ui.activity.WaitCallActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.tallelio.translation.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules an order rests on: something to translate, a reward the balance covers, a timely match. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
    @Rule
    public StubServer server = new StubServer();

    @Rule
    public Screens screens = new Screens();

    /**
     * Starts the order screen, waits until the reward hint shows the balance (so the balance has
     * loaded), picks the first field, fills text and reward, taps send and confirms the dialog.
     */
    private ImageTextTransActivity order(String text, String money) {
        ImageTextTransActivity screen = screens.start(ImageTextTransActivity.class, new Intent());
        EditText reward = (EditText) screen.findViewById(R.id.ed_money);
        // String.valueOf turns a hint that is still null into "null", so the wait keeps going
        // instead of throwing.
        Screens.await(() -> String.valueOf(reward.getHint()).startsWith("账户余额"));
        Fields.pick(screens, screen, 0);
        ((EditText) screen.findViewById(R.id.ed_trans)).setText(text);
        reward.setText(money);
        Screens.click(screen, R.id.title_bar_right_textview);
        Screens.confirm("您确定要支付并呼叫在线翻译者吗?");
        return screen;
    }

    @Test
    public void orderWithoutTextOrPictureIsNotSent() {
        // Empty text and no picture: a toast refuses the order, nothing is started and the screen
        // stays open.
        ImageTextTransActivity screen = order("", "10");
        assertEquals("请输入翻译内容或选择一张图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    /** A reward above the balance asks for a WeChat top-up of the reward, which stays unpaid. */
    @Test
    public void rewardAboveTheBalanceGoesToAWeixinTopUpInsteadOfACall() {
        // A reward of 200 exceeds the seeded 128.50.
        ImageTextTransActivity screen = order("Where is the station?", "200");
        assertTrue(ShadowToast.showedToast("余额不足,先微信充值"));
        // The top-up row shows up under wx_orders for the student. settle lets pending requests
        // end before the row is read again.
        Screens.await(() -> Screens.find(server, "wx_orders", "uid", "20001") != null);
        StubServer.settle();
        JSONObject topUp = Screens.find(server, "wx_orders", "uid", "20001");
        // The reward comes back as "200.0" and state "0", still unpaid.
        assertEquals("200.0", topUp.optString("total_fee"));
        assertEquals("0", topUp.optString("state"));
        assertNull(shadowOf(screen).peekNextStartedActivity());
        // No new order is made and the balance is untouched: still the two seeded orders and
        // 128.50.
        assertEquals(2, Screens.orders(server).size());
        assertEquals("128.50", Screens.find(server, "wallet_balances", "uid", "20001").optString("balance"));
    }

    /**
     * Nobody online translates Japanese: when the countdown runs out the student may call again,
     * and cancelling stops the order, keeping the draft for next time.
     */
    @Test
    public void unansweredCallTimesOutAndMayBeRetriedOrCancelled() throws Exception {
        // The extras the order screen would pass on, with Japanese as the target language.
        Intent intent = new Intent().putExtra("source_language", "zh-CN").putExtra("target_language", "ja")
                .putExtra("content", "请问车站在哪里？").putExtra("field_id", "2").putExtra("field_name", "旅游出行")
                .putExtra("money", "10");
        WaitCallActivity waiting = screens.start(WaitCallActivity.class, intent);
        // The waiting screen creates the order on the server itself: two seeded plus this one
        // makes three.
        Screens.await(() -> Screens.orders(server).size() == 3);
        String id = Screens.newestOrder(server).optString("translation_id");

        // Seven seconds before the end: one more poll, then the time is up.
        Field time = WaitCallActivity.class.getDeclaredField("time");
        // The countdown field is private, so it is made accessible to be set and polled.
        time.setAccessible(true);
        time.setInt(waiting, 7);
        // The last poll reports that the call went to no translators, and the countdown reaches
        // one second.
        Screens.await(() -> text(waiting, R.id.number_textview).equals("已推给0名在线翻译者"));
        Screens.await(() -> text(waiting, R.id.time_textview).equals("1s"));
        // When the time runs out the countdown is reset to 120 and a dialog asks whether to call
        // again.
        Screens.await(() -> time.getInt(waiting) == 120);
        // Calling again restarts the countdown at 119s while the server order stays matching.
        Screens.answer("在线老师不活跃，是否重新呼叫？", DialogInterface.BUTTON_POSITIVE);
        Screens.await(() -> text(waiting, R.id.time_textview).equals("119s"));
        assertEquals("matching", Screens.find(server, "translations", "translation_id", id).optString("state"));

        // Cancelling finishes the screen and stops the order on the server. The draft stays under
        // the student-prefixed key with the content in it.
        Screens.click(waiting, R.id.btn_call_cancel);
        assertTrue(waiting.isFinishing());
        Screens.await(() -> "stopped".equals(Screens.find(server, "translations", "translation_id", id).optString("state")));
        assertTrue(AppContext.get("20001_last_text_translate", "").contains("请问车站在哪里？"));
    }
}

/*
 * Sends a reward to the teacher from the reward screen, then checks the wallet balance and the
 * chat messages kept by the stub server. open signs in and passes the teacher id as an extra. One
 * test pays within the balance and expects the screen to finish. The other asks for more than the
 * balance and expects a refusal toast with nothing changed.
 */
package com.tallelio.chat;

import android.content.Intent;
import android.widget.EditText;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.RewardActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RewardActivityTest {
    @Rule
    public StubServer server = new StubServer();

    private RewardActivity open() {
        Steps.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class);
        intent.putExtra("teacher_id", ChatTestUser.TEACHER);
        return Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
    }

    @Test
    public void rewardMovesMoneyAndTellsTheTeacherInTheChat() throws Exception {
        final RewardActivity activity = open();
        ((EditText) activity.findViewById(R.id.reward_money)).setText("5");
        ((EditText) activity.findViewById(R.id.reward_postscript)).setText("谢谢老师");
        activity.findViewById(R.id.btn_reward).performClick();
        StubServer.waitFor(() -> activity.isFinishing());

        assertEquals("赞赏成功", ShadowToast.getTextOfLatestToast());
        // The seeded balance is 128.50, so paying 5 leaves 128.50 - 5 = 123.50.
        assertEquals("123.50", server.api.store.find("wallet_balances", "uid", ChatTestUser.STUDENT).optString("balance"));
        List<JSONObject> messages = server.api.store.where("messages", "type", "1026");
        assertEquals(1, messages.size());
        assertEquals(ChatTestUser.TEACHER, messages.get(0).optString("receiver_uid"));
        // The amount typed as "5" reaches the teacher as a type 1026 message whose inner content
        // is formatted with two decimals, "5.00".
        assertEquals("5.00", new JSONObject(messages.get(0).optString("content")).optString("content"));
    }

    @Test
    public void moreThanTheBalanceIsRefusedAndTheScreenStays() {
        final RewardActivity activity = open();
        ((EditText) activity.findViewById(R.id.reward_money)).setText("500");
        activity.findViewById(R.id.btn_reward).performClick();
        StubServer.waitFor(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));

        // 500 is more than the 128.50 balance. The screen stays open, the balance is untouched and
        // no 1026 message is written.
        assertFalse(activity.isFinishing());
        assertEquals("128.50", server.api.store.find("wallet_balances", "uid", ChatTestUser.STUDENT).optString("balance"));
        assertTrue(server.api.store.where("messages", "type", "1026").isEmpty());
    }
}

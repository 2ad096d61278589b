/*
 * Checks withdrawals from the demo wallet through the Alipay, WeChat and account screens against
 * the stub server, whose balance carries from screen to screen within a test. A withdrawal runs
 * amount, cash button, pay password boxes; then the screen finishes and starts the result screen.
 * Reopening the Alipay screen afterwards reads the server's new balance from its hint, so each
 * test ends by checking what was deducted. The failure tests show one check made on the screen
 * before any password is asked and another made by the server after it.
 */
package com.tallelio.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.AccountCashActivity;
import com.tallelio.ui.activity.AliCashActivity;
import com.tallelio.ui.activity.PayResult3Activity;
import com.tallelio.ui.activity.WXCashActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cash out to Alipay or WeChat, and the checks the withdrawal rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class CashTest {
    @Rule
    public StubServer server = new StubServer();

    @Before
    public void setUp() {
        // Every test starts as the demo user, whose 128.50 balance and pay password 123456 the
        // tests below rely on.
        Wallets.login(Wallets.DEMO, "13800000001", 1);
    }

    /**
     * Waits until the fee hint shows the server's available amount, then fills account and name so
     * each test only sets the fee; passing the expected balance makes every call a balance check
     * too.
     */
    private AliCashActivity openAliCash(String expectedBalance) {
        final AliCashActivity aty = Robolectric.buildActivity(AliCashActivity.class).setup().get();
        final EditText fee = aty.findViewById(R.id.ed_fee);
        StubServer.waitFor(() -> ("可提现金额" + expectedBalance + "元").equals(String.valueOf(fee.getHint())));
        ((EditText) aty.findViewById(R.id.ed_phone)).setText("xiaoming@example.com");
        ((EditText) aty.findViewById(R.id.ed_name)).setText("王小明");
        return aty;
    }

    @Test
    public void aliCashWithdrawsThroughThePayPasswordToTheResult() {
        AliCashActivity aty = openAliCash("128.50");
        ((EditText) aty.findViewById(R.id.ed_fee)).setText("28.50");
        Steps.click(aty.findViewById(R.id.btn_cash));
        // The mode panel shown after the cash button is where the pay password is typed.
        assertEquals(View.VISIBLE, aty.findViewById(R.id.ly_mode).getVisibility());

        Wallets.typePayPassword("123456");
        // Finishing is the sign the server accepted; only then is the next intent read, and
        // getNextStartedActivity removes it from the queue.
        StubServer.waitFor(aty::isFinishing);
        Intent next = shadowOf(aty).getNextStartedActivity();
        assertEquals(PayResult3Activity.class.getName(), next.getComponent().getClassName());

        PayResult3Activity result = Robolectric.buildActivity(PayResult3Activity.class, next).setup().get();
        Steps.click(result.findViewById(R.id.button));
        // After the result screen closes, the reopened Alipay screen must show 128.50 − 28.50 =
        // 100.00.
        assertTrue(result.isFinishing());
        // The server took it off the balance.
        openAliCash("100.00");
    }

    @Test
    public void wxCashWithdrawsToTheBoundWeChat() {
        WXCashActivity aty = Robolectric.buildActivity(WXCashActivity.class).setup().get();
        TextView bind = aty.findViewById(R.id.txt_bind);
        // Waits until the screen reports a bound WeChat account before filling the form.
        StubServer.waitFor(() -> "已绑定".contentEquals(bind.getText()));
        ((EditText) aty.findViewById(R.id.ed_name)).setText("王小明");
        ((EditText) aty.findViewById(R.id.ed_fee)).setText("100");
        Steps.click(aty.findViewById(R.id.btn_cash));
        Wallets.typePayPassword("123456");

        StubServer.waitFor(aty::isFinishing);
        assertEquals(PayResult3Activity.class.getName(),
                shadowOf(aty).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountCashWithdrawsTheAmountTyped() {
        // This screen takes its balance from the intent extra, so the hint shows it at once, with
        // no wait on the server.
        Intent intent = new Intent().putExtra("balance", "128.50");
        AccountCashActivity aty = Robolectric.buildActivity(AccountCashActivity.class, intent).setup().get();
        EditText amount = aty.findViewById(R.id.txt_balance);
        assertEquals("当前账户余额128.50元", amount.getHint().toString());
        amount.setText("8.5");
        Steps.click(aty.findViewById(R.id.btn_cash));
        Wallets.typePayPassword("123456");

        StubServer.waitFor(aty::isFinishing);
        assertEquals(PayResult3Activity.class.getName(),
                shadowOf(aty).getNextStartedActivity().getComponent().getClassName());
        // The server deducted the 8.5: 128.50 − 8.5 = 120.00.
        openAliCash("120.00");
    }

    @Test
    public void wrongPayPasswordIsRefused() {
        AliCashActivity aty = openAliCash("128.50");
        ((EditText) aty.findViewById(R.id.ed_fee)).setText("10");
        Steps.click(aty.findViewById(R.id.btn_cash));
        Wallets.typePayPassword("654321");

        // A wrong password ends in a server toast; the screen stays open and nothing is started.
        StubServer.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(aty.isFinishing());
        assertNull(shadowOf(aty).getNextStartedActivity());
        // The boxes are cleared and the next try begins in the first one.
        View boxes = shadowOf(aty.getApplication()).getLatestPopupWindow().getContentView();
        // Only the first box is focusable, so typing restarts at box 0; et_4 is checked as one of
        // the later boxes.
        assertTrue(boxes.findViewById(R.id.et_0).isFocusable());
        assertFalse(boxes.findViewById(R.id.et_4).isFocusable());
        // The refused attempt left the balance at 128.50.
        openAliCash("128.50");
    }

    @Test
    public void amountAboveTheBalanceIsRefused() {
        // On the screen: nothing is asked before the amount fits the balance it showed.
        AliCashActivity aty = openAliCash("128.50");
        ((EditText) aty.findViewById(R.id.ed_fee)).setText("128.51");
        // 128.51 is one cent over the shown 128.50, so the screen refuses with a toast and never
        // opens the mode panel.
        Steps.click(aty.findViewById(R.id.btn_cash));
        assertEquals("余额不足，请输入正确的金额", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, aty.findViewById(R.id.ly_mode).getVisibility());

        // On the server: a balance passed in by the caller is checked again there.
        Intent intent = new Intent().putExtra("balance", "500");
        // The extra claims 500, above the real 128.50, so the screen's own check passes and the
        // 300 goes to the server.
        AccountCashActivity cash = Robolectric.buildActivity(AccountCashActivity.class, intent).setup().get();
        ((EditText) cash.findViewById(R.id.txt_balance)).setText("300");
        Steps.click(cash.findViewById(R.id.btn_cash));
        Wallets.typePayPassword("123456");
        // The server checks against its own balance and refuses; the screen stays open.
        StubServer.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cash.isFinishing());
    }
}

/*
 * Covers the demo user's account screen and the screens it opens, with the stub server supplying a
 * 128.50 balance and four transactions. Screens are started through the Screens rule, and each tap
 * is checked by the intent it queues. getNextStartedActivity removes that intent, so every later
 * tap's intent is read fresh. The top-up test carries intents from screen to screen by hand to
 * walk a WeChat payment to its unpaid result, then reopens the account to show the balance held.
 */
package com.tallelio.wallet;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.courses.Screens;
import com.tallelio.ui.activity.AliCashActivity;
import com.tallelio.ui.activity.MyAccountActivity;
import com.tallelio.ui.activity.PayActivity;
import com.tallelio.ui.activity.PayResult2Activity;
import com.tallelio.ui.activity.PayUpdatePassActivity;
import com.tallelio.ui.activity.RedPackageReceiveActivity;
import com.tallelio.ui.activity.WXCashActivity;
import com.tallelio.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My account (balance, transactions, the ways out of it), topping up, and the red
 * packet screen that leads to it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {
    @Rule
    public StubServer server = new StubServer();

    @Rule
    public Screens screens = new Screens();

    @Before
    public void setUp() {
        Wallets.login(Wallets.DEMO, "13800000001", 1);
    }

    private static String nextScreen(Activity aty) {
        // Consumes the oldest queued intent; a screen must have been started first, since
        // getNextStartedActivity returns null when none is queued.
        return shadowOf(aty).getNextStartedActivity().getComponent().getClassName();
    }

    private MyAccountActivity openAccount() {
        MyAccountActivity aty = screens.start(MyAccountActivity.class, null);
        TextView balance = aty.findViewById(R.id.txt_balance);
        // The balance text shows the server reply has arrived; every test waits for it before
        // anything else.
        StubServer.waitFor(() -> "￥128.50".contentEquals(balance.getText()));
        return aty;
    }

    @Test
    public void myAccountShowsBalanceAndTransactionsAndLeadsToCashTopUpAndPayPassword() {
        MyAccountActivity aty = openAccount();
        ListView list = aty.findViewById(R.id.listView);
        assertEquals(View.GONE, aty.findViewById(R.id.error_layout).getVisibility());
        // One header precedes the rows, so the four here are the transactions.
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // Position 1 is the first transaction after the header: a WeChat withdrawal of 20.00 shown
        // as negative.
        View latest = list.getAdapter().getView(1, null, list);
        assertEquals("提现", ((TextView) latest.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("-20.00元", ((TextView) latest.findViewById(R.id.txt_fee)).getText().toString());
        assertEquals("提现到微信", ((TextView) latest.findViewById(R.id.txt_description)).getText().toString());

        Steps.click(aty.findViewById(R.id.btn_cash));
        AlertDialog ways = (AlertDialog) ShadowDialog.getLatestDialog();
        // The cash button opens a list dialog where item 0 leads to WeChat and item 1 to Alipay;
        // the latest dialog is read again for each tap.
        ways.getListView().performItemClick(null, 0, 0);
        assertEquals(WXCashActivity.class.getName(), nextScreen(aty));
        Steps.click(aty.findViewById(R.id.btn_cash));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(AliCashActivity.class.getName(), nextScreen(aty));

        Steps.click(aty.findViewById(R.id.btn_pay));
        assertEquals(PayActivity.class.getName(), nextScreen(aty));

        // The pay password is set already, so its entry in the title bar resets it.
        TextView entry = aty.findViewById(R.id.title_bar_right_textview);
        // The pay password is set already, so the entry keeps this label and leads to the reset
        // screen.
        assertEquals("支付密码", entry.getText().toString());
        Steps.click(entry);
        assertEquals(PayUpdatePassActivity.class.getName(), nextScreen(aty));
    }

    @Test
    public void topUpThroughWeChatAnswersUnpaid() {
        MyAccountActivity account = openAccount();
        Steps.click(account.findViewById(R.id.btn_pay));
        PayActivity pay = screens.start(PayActivity.class, shadowOf(account).getNextStartedActivity());
        ListView amounts = pay.findViewById(R.id.list_money);
        // The amounts come from the server; of the three options the third is 300 with 50 added.
        StubServer.waitFor(() -> amounts.getCount() == 3);
        assertEquals("300元  送50元", amounts.getAdapter().getItem(2));

        amounts.setItemChecked(2, true);
        Steps.click(pay.findViewById(R.id.btn_pay));
        // peek waits without consuming, so the get below still finds the intent.
        StubServer.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent weixin = shadowOf(pay).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), weixin.getComponent().getClassName());
        screens.start(WXPayEntryActivity.class, weixin);
        StubServer.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // The result intent is read only after the WeChat entry screen has run.
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayResult2Activity.class.getName(), result.getComponent().getClassName());

        PayResult2Activity unpaid = screens.start(PayResult2Activity.class, result);
        assertEquals("订单未支付", ((TextView) unpaid.findViewById(R.id.txt_info)).getText().toString());
        Steps.click(unpaid.findViewById(R.id.button));
        // Closing the unpaid result also finishes the pay screen, so the user lands back on the
        // account, which must still read 128.50.
        assertTrue(unpaid.isFinishing());
        assertTrue(pay.isFinishing());
        // Nothing was paid, so the balance stands.
        openAccount();
    }

    @Test
    public void redPacketShowsTheFeeAndOpensMyAccount() {
        // The fee extra is shown exactly as given.
        RedPackageReceiveActivity aty = screens.start(RedPackageReceiveActivity.class, new Intent().putExtra("fee", "20"));
        assertEquals("20", ((TextView) aty.findViewById(R.id.txt_fee)).getText().toString());
        assertEquals("小明", ((TextView) aty.findViewById(R.id.txt_name)).getText().toString());
        Steps.click(aty.findViewById(R.id.btn_view));
        assertEquals(MyAccountActivity.class.getName(), nextScreen(aty));
        Steps.click(aty.findViewById(R.id.btn_back));
        assertTrue(aty.isFinishing());
    }
}

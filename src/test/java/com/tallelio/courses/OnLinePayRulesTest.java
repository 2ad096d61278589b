/*
 * Runs the course order screen as student 20001 and checks how payment lands in the stub server's
 * store: the wallet balance, the coupon's state, and whether the order ends in purchases or stays
 * in course_orders. Each test builds the screen through order(), which sets the extras and holds
 * until the discounted fee and the balance label are filled. The test then acts on the screen and
 * reads store rows through order(String) and balance(). The Screens rule takes the screens down
 * after each test.
 */
package com.tallelio.courses;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.circle.MyCouponActivity;
import com.tallelio.ui.circle.v195.OnLinePayActivity;
import com.tallelio.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying for a course on the order screen: coupons, a short balance, WeChat's unpaid answer. */
@RunWith(RobolectricTestRunner.class)
public class OnLinePayRulesTest {
    @Rule
    public StubServer server = new StubServer();

    @Rule
    public Screens screens = new Screens();

    @Before
    public void logIn() {
        // Set before any screen is built, so the order screen and the store lookups below refer to
        // the same student uid.
        AppContext.set("user.uid", "20001");
    }

    /** The order screen as CourseDetailsActivity opens it for James's 雅思口语冲刺 (120, 99 after discount). */
    private ActivityController<OnLinePayActivity> order() {
        // Fees are float extras while is_discount is the string "1"; with it, the screen is
        // expected to show the discount fee 99 rather than 120.
        Intent intent = new Intent().putExtra("courseFee", 120f).putExtra("discountFee", 99f).putExtra("is_discount", "1")
                .putExtra("courseName", "雅思口语冲刺").putExtra("teacherName", "James Brown").putExtra("courseNo", "C2002")
                .putExtra("type", 2).putExtra("uid", "10002");
        ActivityController<OnLinePayActivity> controller = screens.controller(OnLinePayActivity.class, intent);
        TextView balance = (TextView) controller.get().findViewById(R.id.rb_balance);
        // Both must hold: the fee label shows the discounted ￥99.00 and the balance radio button
        // already carries an amount, so no test acts before both loads are answered.
        StubServer.waitFor(() -> text(controller.get(), R.id.txt_course_fee).equals("￥99.00")
                && balance.getText().toString().contains("￥"));
        return controller;
    }

    private static String text(OnLinePayActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The student's order of the course in a table: course_orders (unpaid) or purchases (bought). */
    private JSONObject order(String table) {
        for (JSONObject row : server.api.store.where(table, "course_no", "C2002")) {
            if ("20001".equals(row.optString("student_uid"))) {
                return row;
            }
        }
        return null;
    }

    private String balance() {
        // Read as a string so the exact two-decimal form held in the store is compared.
        return server.api.store.find("wallet_balances", "uid", "20001").optString("balance");
    }

    @Test
    public void couponTakesItsValueOffWhatTheBalancePays() {
        ActivityController<OnLinePayActivity> controller = order();
        OnLinePayActivity screen = controller.get();
        // A balance of 128.50 covers the 99.00 fee, so paying goes ahead without the recharge
        // prompt.
        assertEquals("账户余额（￥128.50）", text(screen, R.id.rb_balance));
        assertEquals("实付：￥99.00", text(screen, R.id.txt_pay_fee));

        // The coupon row opens the student's coupons; picking the 15 yuan one brings it back.
        screen.findViewById(R.id.layout_coupon).performClick();
        // The coupon screen is started from the intent the order screen fired, so it gets the same
        // extras as on a real tap.
        MyCouponActivity coupons = screens.start(MyCouponActivity.class, Steps.started(screen, MyCouponActivity.class));
        ListView list = (ListView) coupons.findViewById(R.id.fragment_two_listView);
        StubServer.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        // Picking the first coupon must finish the coupon screen; the order screen is then paused
        // and resumed, as on coming back, before its labels are checked.
        list.performItemClick(null, 0, 0);
        assertTrue(coupons.isFinishing());
        controller.pause().resume();
        assertEquals("-￥15.00", text(screen, R.id.txt_coupon));
        // 99.00 - 15.00 = 84.00 left to pay.
        assertEquals("实付：￥84.00", text(screen, R.id.txt_pay_fee));

        screen.findViewById(R.id.btn_pay).performClick();
        StubServer.waitFor(screen::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // 128.50 - 84.00 = 44.50: only the amount after the coupon leaves the wallet. Coupon Q1001
        // turns to state "1" and the purchase records 84.00 paid.
        assertEquals("44.50", balance());
        assertEquals("1", server.api.store.find("wallet_tickets", "ticket_no", "Q1001").optString("state"));
        assertEquals("84.00", order("purchases").optString("paid_fee"));
    }

    @Test
    public void shortBalanceOffersWeixinWhichAnswersUnpaidSoNothingIsBought() throws Exception {
        // The stored balance is cut to 50.00 before the screen loads, so 50 < 99 and paying raises
        // the recharge question.
        server.api.store.find("wallet_balances", "uid", "20001").put("balance", "50.00");
        OnLinePayActivity screen = order().get();

        screen.findViewById(R.id.btn_pay).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("余额不足是否充值", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Accepting the recharge makes the screen start WXPayEntryActivity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StubServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // WXPayEntryActivity is started with the intent the order screen fired. On its unpaid
        // answer, the failure toast shows and the order screen stays open. No purchase row exists,
        // the course_orders row keeps fee 99.00, and the balance stays 50.00.
        screens.start(WXPayEntryActivity.class, Steps.started(screen, WXPayEntryActivity.class));
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(order("purchases"));
        assertEquals("99.00", order("course_orders").optString("fee"));
        assertEquals("50.00", balance());
    }
}

/*
 * Runs logged in and starts screens through the Screens rule. course() builds the Intent that the
 * course lists would send, from the course row and its teacher row in server.api.store. The single
 * test sets the wallet balance of uid 20001 to 188.90 and spends it through three purchases: a
 * 9.90 trial, a 99.00 course and an 80.00 platform course with one teacher. payFromBalance builds
 * the OnLinePayActivity each detail starts, checks its name and fee, and pays. balance() reads the
 * store back, so every deduction is checked on the server side and not only on screen.
 */
package com.tallelio.courses;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.CourseDetailsActivity;
import com.tallelio.ui.activity.MaterialPdfActivity;
import com.tallelio.ui.activity.PlatformCourseDetailsActivity;
import com.tallelio.ui.activity.TalkActivity;
import com.tallelio.ui.circle.v195.OnLinePayActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A teacher course's and a platform course's detail, sharing, a trial and buying from the balance. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailsTest {
    @Rule
    public StubServer server = new StubServer();

    @Rule
    public Screens screens = new Screens();

    @Before
    public void logIn() {
        // Runs before each test, so every purchase below is made as a logged-in user.
        Steps.login();
    }

    /** A course of the stand-in opened as the course lists open it. */
    private Intent course(String no) throws Exception {
        // find returns the row whose course_no equals no. An unknown number leaves row null, and
        // the next line fails on it.
        JSONObject row = server.api.store.find("course_systems", "course_no", no);
        JSONObject teacher = server.api.store.find("teachers", "uid", row.optString("uid"));
        // A course without a teacher row still gets name and avatar extras, because optString on
        // an empty JSONObject gives "".
        teacher = teacher == null ? new JSONObject() : teacher;
        // Every extra is the optString text of its field, so numeric fields such as course_fee
        // arrive as strings.
        return new Intent().putExtra("course_fee", row.optString("course_fee")).putExtra("discount_fee", row.optString("discount_fee"))
                .putExtra("courseNo", no).putExtra("uid", row.optString("uid")).putExtra("name", teacher.optString("name"))
                .putExtra("avatar", teacher.optString("profile_image_url")).putExtra("shareImage", row.optString("pic_url_1"))
                .putExtra("shareTitle", row.optString("course_name")).putExtra("lessonTime", row.optString("lesson_time"))
                .putExtra("enrollmentCount", row.optString("enrollment_count")).putExtra("courseIntroduce", row.optString("introduce"))
                .putExtra("is_discount", row.optString("is_discount")).putExtra("pic_url_1", row.optString("pic_url_1"))
                .putExtra("pic_url_2", row.optString("pic_url_2")).putExtra("pic_url_3", row.optString("pic_url_3"));
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Pays the order screen the detail opened from the balance; back on the detail when it closes. */
    private OnLinePayActivity payFromBalance(android.app.Activity detail, String name, String fee) {
        // Steps.started takes the Intent the detail started for OnLinePayActivity, and
        // screens.start builds the order screen from it.
        OnLinePayActivity order = screens.start(OnLinePayActivity.class, Steps.started(detail, OnLinePayActivity.class));
        // Lets the order's requests answer before the name and fee are read.
        StubServer.settle();
        assertEquals(name, text(order.getWindow().getDecorView(), R.id.txt_course_name));
        assertEquals(fee, text(order.getWindow().getDecorView(), R.id.txt_course_fee));
        Steps.click(order, R.id.btn_pay);
        // Paying from the balance finishes the order screen at once; the caller settles afterwards
        // so the detail can refresh.
        assertTrue(order.isFinishing());
        return order;
    }

    private String balance() {
        // The balance is read from the store after each payment. For example, after the trial,
        // 188.90 − 9.90 gives 179.00.
        return server.api.store.find("wallet_balances", "uid", "20001").optString("balance");
    }

    @Test
    public void courseDetailsShareAndSellATrialTheCourseAndAPlatformCourseFromTheBalance() throws Exception {
        // 188.90 is exactly 9.90 + 99.00 + 80.00, so the balance ends at 0.00.
        server.api.store.find("wallet_balances", "uid", "20001").put("balance", "188.90");
        CourseDetailsActivity detail = screens.start(CourseDetailsActivity.class, course("C2002"));
        View screen = detail.getWindow().getDecorView();
        StubServer.settle();
        assertEquals("雅思口语冲刺", text(screen, R.id.txt_course_name));
        assertEquals("99.0元", text(screen, R.id.txt_course_price));
        assertEquals("雅思口语 Part 1-3", text(screen, R.id.txt_course_type));
        assertEquals("James，英式英语，前雅思考官。", text(screen, R.id.txt_teacher_info));
        assertEquals("15分钟/9.9元", text(screen, R.id.txt_tip));
        assertEquals("购买课程", text(screen, R.id.btn_buy_course));

        // Share to a WeChat friend once the picture and the link have come.
        StubServer.waitFor(() -> {
            // The click sits inside the poll, so it is retried until the sheet's fragment exists.
            Steps.click(detail, R.id.title_bar_right_imageview);
            return detail.getFragmentManager().findFragmentByTag("shareDialog") != null;
        });
        // Runs the pending transaction so the DialogFragment has its dialog before its button is
        // looked up.
        detail.getFragmentManager().executePendingTransactions();
        DialogFragment sheet = (DialogFragment) detail.getFragmentManager().findFragmentByTag("shareDialog");
        sheet.getDialog().findViewById(R.id.btn_share_friend).performClick();
        detail.getFragmentManager().executePendingTransactions();
        // Sharing to a friend removes the sheet's fragment.
        assertEquals(null, detail.getFragmentManager().findFragmentByTag("shareDialog"));

        // The trial, paid from the balance, can then be started: it opens the chat with the teacher.
        Steps.click(detail, R.id.btn_buy_try);
        payFromBalance(detail, "雅思口语冲刺", "￥9.90");
        StubServer.settle();
        assertEquals("179.00", balance());
        // Once the trial is bought, the unbought layout is GONE and the bought one shows.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_try_unbuy).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_try_buy).getVisibility());
        assertEquals("开始试听", text(screen, R.id.btn_start_try_txt));

        // The course at its discount price; bought, its button leads to the teacher.
        Steps.click(detail, R.id.btn_buy_course2);
        payFromBalance(detail, "雅思口语冲刺", "￥99.00");
        StubServer.settle();
        // 179.00 − 99.00 gives 80.00: the course sells at its discount price, the same 99 shown on
        // the detail.
        assertEquals("80.00", balance());
        assertEquals("开始学习", text(screen, R.id.btn_buy_course2));
        Steps.click(detail, R.id.btn_buy_course2);
        assertEquals("10002", Steps.started(detail, TalkActivity.class).getStringExtra("uid"));
        // Opening the chat with the teacher also finishes the detail screen.
        assertTrue(detail.isFinishing());

        // A platform course: its teachers and their prices; one row buys the course with that teacher.
        PlatformCourseDetailsActivity platform = screens.start(PlatformCourseDetailsActivity.class, course("P1002"));
        StubServer.settle();
        ListView teachers = (ListView) platform.findViewById(R.id.listView);
        // The header is rendered through the adapter at position 0, because the list is never laid
        // out.
        View header = teachers.getAdapter().getView(0, null, teachers);
        assertEquals("￥80-￥120", text(header, R.id.txt_course_price));
        assertEquals("60分钟 | 已售36份", text(header, R.id.txt_course_time));
        // Removing the header and footer from the adapter count leaves the two teacher rows.
        assertEquals(2, teachers.getAdapter().getCount() - teachers.getHeaderViewsCount() - teachers.getFooterViewsCount());
        header.findViewById(R.id.btn_material).performClick();
        assertEquals("日常英语口语讲义", Steps.started(platform, MaterialPdfActivity.class).getStringExtra("title"));

        // Emma's row buys the course with her, at her hour price; then it leads to her.
        View emma = teachers.getAdapter().getView(1, null, teachers);
        // Position 1 is the first teacher row after the header.
        assertEquals("购买", text(emma, R.id.btn_state_txt));
        emma.findViewById(R.id.btn_state).performClick();
        payFromBalance(platform, "日常英语口语", "￥80.00");
        StubServer.settle();
        // 80.00 − 80.00 leaves 0.00; the purchase is charged at that teacher's price.
        assertEquals("0.00", balance());
        // The row is rendered again from the adapter so that it reflects the purchase.
        emma = teachers.getAdapter().getView(1, null, teachers);
        assertEquals("联系老师", text(emma, R.id.btn_state_txt));
        // Only the bought teacher's row changes; the row at position 2 still offers to buy.
        assertEquals("购买", text(teachers.getAdapter().getView(2, null, teachers), R.id.btn_state_txt));
        emma.findViewById(R.id.btn_state).performClick();
        assertEquals("10001", Steps.started(platform, TalkActivity.class).getStringExtra("uid"));
    }
}

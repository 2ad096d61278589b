/*
 * Robolectric tests of the orders screen and the lesson list against the stub server. Each test
 * starts a screen, waits for its list to load, taps buttons in rows, and checks both the row
 * labels and what reached the server's store. The @Before method seeds one extra purchase that has
 * not been started, which is why the lesson lists hold three rows. Robolectric only records
 * requests for a result, so resultOf starts the evaluation and appeal screens by hand and handBack
 * delivers their results to the orders screen.
 */
package com.tallelio.lessons;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.AppConfig;
import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.AppealActivity;
import com.tallelio.ui.activity.EvaluationActivity;
import com.tallelio.ui.activity.LessonListActivity;
import com.tallelio.ui.activity.OrderActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The orders screen. Lesson orders are the student's bought one-to-one courses (P900001
 * being learnt; a course bought and not begun is added here) and the lessons paid from the balance
 * (900102, over); translation orders are the translation area's (stub/translations.json).
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private final StubServer server = new StubServer();
    private final Lessons lessons = new Lessons();

    /**
     * RuleChain runs the stub server's setup before the Lessons rule's setup and its teardown
     * after it, so screens and login always find the server running.
     */
    @Rule
    public RuleChain chain = RuleChain.outerRule(server).around(lessons);

    @Before
    public void bought() throws Exception {
        // Seeds purchase P900010 with complete_state 0. This is the row 1 the first test finds not
        // begun, and the one it then deletes.
        server.api.store.table("purchases").put(new JSONObject().put("purchase_no", "P900010")
                .put("student_uid", Lessons.STUDENT).put("course_no", "C2002").put("class_type", "2")
                .put("teacher_uid", "10002").put("fee", "99.00").put("complete_time", "0").put("complete_state", "0"));
    }

    private static TextView button(ListView list, int row, int id) {
        // Passes no view to recycle, so each call binds the row from the adapter's current data
        // and later label checks are not read from a stale view.
        return (TextView) Lessons.rows(list).getView(row, null, list).findViewById(id);
    }

    /** Starts the screen the orders screen asked a result of, and hands that result back. */
    private <T extends Activity> T resultOf(ActivityController<OrderActivity> orders, Class<T> screen) {
        // The intent recorded by startActivityForResult is checked against the expected screen,
        // then started by the Lessons rule.
        ShadowActivity.IntentForResult asked = shadowOf(orders.get()).getNextStartedActivityForResult();
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        return lessons.start(screen, asked.intent);
    }

    private void handBack(ActivityController<OrderActivity> orders, Activity from) {
        // The result code and data are read only after the screen calls finish. receiveResult
        // matches from's starting intent against the requests the orders screen made, so from must
        // have been started with that same intent.
        StubServer.waitFor(from::isFinishing);
        shadowOf(orders.get()).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void lessonOrdersAreDeletedEvaluatedAndAppealed() {
        ActivityController<OrderActivity> orders = lessons.controller(OrderActivity.class, new Intent());
        ListView list = (ListView) orders.get().findViewById(R.id.listView);
        // The list fills from the stub server after the screen opens. The wait ends only once all
        // three rows are bound: the balance-paid lesson, the seeded P900010 and P900001.
        StubServer.waitFor(() -> Lessons.rows(list).getCount() == 3);
        assertEquals("余额支付，上课25分钟", button(list, 0, R.id.txt_content).getText().toString());
        assertEquals("已学完", button(list, 0, R.id.txt_state).getText().toString());
        assertEquals("未开始学习", button(list, 1, R.id.txt_state).getText().toString());

        button(list, 1, R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.waitFor(() -> server.api.store.find("lesson_orders_deleted", "order_id", "P900010") != null);
        // The row is gone from the adapter as well, so the course being learnt moves up from row 2
        // to row 1.
        assertEquals(2, Lessons.rows(list).getCount());

        // Row 0, the finished balance-paid lesson, is rated five stars. Its label is checked only
        // after the result has been handed back.
        button(list, 0, R.id.btn_evalua).performClick();
        EvaluationActivity evaluation = resultOf(orders, EvaluationActivity.class);
        ((android.widget.RatingBar) evaluation.findViewById(R.id.start_raing)).setRating(5);
        evaluation.findViewById(R.id.title_bar_right_textview).performClick();
        handBack(orders, evaluation);
        assertEquals("已评价", button(list, 0, R.id.btn_evalua).getText().toString());

        // The course being learnt is appealed.
        assertEquals("学习中", button(list, 1, R.id.txt_state).getText().toString());
        button(list, 1, R.id.btn_appeal).performClick();
        AppealActivity appeal = resultOf(orders, AppealActivity.class);
        ((EditText) appeal.findViewById(R.id.appeal_content)).setText("老师迟到了");
        appeal.findViewById(R.id.btn_appeal).performClick();
        handBack(orders, appeal);
        assertEquals("申诉中", button(list, 1, R.id.btn_appeal).getText().toString());
        // Lesson appeals are stored with classify 1 and the order number as appealed_id.
        // Translation appeals carry classify 2, as the next test checks.
        assertEquals("P900001", server.api.store.where("appeals", "classify", "1").get(0).optString("appealed_id"));
    }

    @Test
    public void translationOrdersPlayTheirVoiceAndAreEvaluatedAndAppealed() throws Exception {
        // Removing any cached copy first means the wait below passes only if the tap saves the
        // voice file again.
        new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + "voice_intro.mp3").delete();
        ActivityController<OrderActivity> orders = lessons.controller(OrderActivity.class, new Intent());
        // The second radio button switches to the translation orders, whose list has its own view
        // id.
        orders.get().findViewById(R.id.RadioButton_two).performClick();
        ListView list = (ListView) orders.get().findViewById(R.id.fragment_two_listView);
        StubServer.waitFor(() -> Lessons.rows(list).getCount() == 2);
        View row = Lessons.rows(list).getView(0, null, list);
        assertEquals("Emma Wilson", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("8\"", ((TextView) row.findViewById(R.id.sound_time)).getText().toString());
        row.findViewById(R.id.content_sound).performClick();
        StubServer.waitFor(() -> new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + "voice_intro.mp3").exists());

        row.findViewById(R.id.btn_evalua).performClick();
        // Evaluating a translation is started without asking for a result, and the order kind
        // travels as type trans.
        Intent asked = shadowOf(orders.get()).getNextStartedActivity();
        assertEquals("trans", asked.getStringExtra("type"));
        EvaluationActivity evaluation = lessons.start(EvaluationActivity.class, asked);
        ((android.widget.RatingBar) evaluation.findViewById(R.id.start_raing)).setRating(4);
        evaluation.findViewById(R.id.title_bar_right_textview).performClick();
        StubServer.waitFor(evaluation::isFinishing);
        // The rating is stored under translation_id T9002, the id of the first translation row.
        assertNotNull(server.api.store.find("evaluations", "translation_id", "T9002"));

        // Back on the orders, the list is read again from its first page: evaluated, no row twice.
        orders.pause().resume();
        // The wait ends only once the reloaded data has been bound with the evaluated button
        // showing. The count then shows that the reload replaced the rows rather than adding to
        // them.
        StubServer.waitFor(() -> button(list, 0, R.id.btn_evalua2).getVisibility() == View.VISIBLE);
        assertEquals(2, Lessons.rows(list).getCount());

        button(list, 0, R.id.btn_appeal).performClick();
        // The appeal for a translation is also started without a result request. Its extras carry
        // the translation id and classify 2.
        Intent appeal = shadowOf(orders.get()).getNextStartedActivity();
        assertEquals(AppealActivity.class.getName(), appeal.getComponent().getClassName());
        assertEquals("T9002", appeal.getStringExtra("appealedId"));
        assertEquals("2", appeal.getStringExtra("classify"));
    }

    @Test
    public void theLessonListShowsTheSameOrders() {
        // The lesson list screen reads the same orders, so the seeded purchase that has not been
        // started shows at row 1 here as well.
        LessonListActivity list = lessons.start(LessonListActivity.class, new Intent());
        ListView rows = (ListView) list.findViewById(R.id.listView);
        StubServer.waitFor(() -> Lessons.rows(rows).getCount() == 3);
        assertEquals("未开始学习", button(rows, 1, R.id.txt_state).getText().toString());
    }
}

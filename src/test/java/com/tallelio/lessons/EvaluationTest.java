/*
 * Checks evaluating a lesson and a translation against the stub server's store. RuleChain makes
 * StubServer the outer rule, so it is set up before Lessons and torn down after it; swapping them
 * would reverse that order. Each test fills the evaluation screen through rate(), then checks the
 * evaluation rows the student sent and the lesson's is_student_eval flag.
 */
package com.tallelio.lessons;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.EvaluateDialogActivity;
import com.tallelio.ui.activity.EvaluationActivity;
import com.tallelio.ui.activity.MyEvaluationActivity;
import com.wefika.flowlayout.FlowLayout;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Evaluating a lesson (the prompt after it, then the evaluation screen with its tags) and
 * seeing it under my evaluations; the evaluation screen's rules. Lesson 900102 (stub/lessons.json)
 * is over and not yet evaluated.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {
    /**
     * Not rules on their own; both run only through the chain below.
     */
    private final StubServer server = new StubServer();
    private final Lessons lessons = new Lessons();

    @Rule
    public RuleChain chain = RuleChain.outerRule(server).around(lessons);

    private static final String LESSON = "900102";

    /**
     * Sets the stars and text, then taps the title bar's right text, which submits. The screen is
     * returned cast to EvaluationActivity, so passing any other screen fails with a
     * ClassCastException.
     */
    private EvaluationActivity rate(Activity evaluation, int stars, String text) {
        ((RatingBar) evaluation.findViewById(R.id.start_raing)).setRating(stars);
        ((EditText) evaluation.findViewById(R.id.ed_content)).setText(text);
        evaluation.findViewById(R.id.title_bar_right_textview).performClick();
        return (EvaluationActivity) evaluation;
    }

    /**
     * All evaluations the test student has sent, in store order, so the last element is the newest
     * write.
     */
    private List<JSONObject> given() {
        return server.api.store.where("evaluations", "sender_uid", Lessons.STUDENT);
    }

    @Test
    public void lessonPromptLeadsToAnEvaluationWithTagsThatMyEvaluationsThenShow() {
        Intent prompt = new Intent().putExtra("lesson_id", LESSON).putExtra("teacher_uid", Lessons.TEACHER)
                .putExtra("course_name", "余额支付").putExtra("purchase_no", "0").putExtra("class_type", "0")
                .putExtra("type", "lesson");
        // The prompt's course_name extra is shown as the dialog's title.
        EvaluateDialogActivity dialog = lessons.start(EvaluateDialogActivity.class, prompt);
        assertEquals("余额支付", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.evaluate).performClick();
        assertTrue(dialog.isFinishing());
        // Tapping evaluate finishes the dialog, and the evaluation screen is opened from the
        // intent it started.
        EvaluationActivity evaluation = lessons.follow(dialog, EvaluationActivity.class);

        FlowLayout tags = (FlowLayout) evaluation.findViewById(R.id.fy_tags);
        // Four tags come from the server. The first and third are ticked, and the third is read by
        // its text since only the first one's text is fixed here.
        StubServer.waitFor(() -> tags.getChildCount() == 4);
        assertEquals("耐心", ((CheckBox) tags.getChildAt(0)).getText().toString());
        ((CheckBox) tags.getChildAt(0)).setChecked(true);
        ((CheckBox) tags.getChildAt(2)).setChecked(true);
        String third = ((CheckBox) tags.getChildAt(2)).getText().toString();
        rate(evaluation, 4, "讲得很清楚");
        // Four stars set the rating label at once, before the submit is answered.
        assertEquals("较好", ((TextView) evaluation.findViewById(R.id.txt_evalua)).getText().toString());
        StubServer.waitFor(evaluation::isFinishing);

        JSONObject written = given().get(given().size() - 1);
        assertEquals(LESSON, written.optString("lesson_id"));
        assertEquals(4, written.optInt("evaluate_type"));
        // Tags are stored as a JSON array in list order: the first tag, then the third.
        assertEquals("[\"耐心\",\"" + third + "\"]", written.optJSONArray("tags").toString());
        assertEquals(1, server.api.store.find("lessons", "lesson_id", LESSON).optInt("is_student_eval"));

        MyEvaluationActivity mine = lessons.start(MyEvaluationActivity.class, new Intent());
        ListView list = (ListView) mine.findViewById(R.id.listView);
        // The list is complete when its row count equals the student's stored evaluations; row 0
        // must be the newest, with the text just sent and the teacher's name.
        StubServer.waitFor(() -> Lessons.rows(list).getCount() == given().size());
        View newest = Lessons.rows(list).getView(0, null, list);
        assertEquals("讲得很清楚", ((TextView) newest.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Emma Wilson", ((TextView) newest.findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void theLessonListsIntTypeStillSendsALessonEvaluationAndReturnsTheRow() {
        // Here type is the int 1 with index "lesson" and a position; the screen must still send a
        // lesson evaluation and return position 3 in a RESULT_OK intent.
        Intent fromList = new Intent().putExtra("chat_id", "").putExtra("teacher_uid", Lessons.TEACHER)
                .putExtra("lesson_id", LESSON).putExtra("position", 3).putExtra("index", "lesson").putExtra("type", 1);
        EvaluationActivity evaluation = lessons.start(EvaluationActivity.class, fromList);
        // Five stars with empty text is accepted.
        rate(evaluation, 5, "");
        StubServer.waitFor(evaluation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(evaluation).getResultCode());
        assertEquals(3, shadowOf(evaluation).getResultIntent().getIntExtra("position", -1));
        assertEquals(1, server.api.store.find("lessons", "lesson_id", LESSON).optInt("is_student_eval"));
    }

    @Test
    public void noStarsSendsNothingAndALessonIsEvaluatedOnce() {
        Intent intent = new Intent().putExtra("teacher_uid", Lessons.TEACHER).putExtra("lesson_id", LESSON)
                .putExtra("type", "lesson");
        int before = given().size();
        EvaluationActivity unrated = lessons.start(EvaluationActivity.class, intent);
        // Zero stars: a toast asks for a rating, nothing is sent and the screen stays open.
        rate(unrated, 0, "还行");
        assertEquals("给老师打个评分吧！", ShadowToast.getTextOfLatestToast());
        assertTrue(!unrated.isFinishing());

        // Three stars with empty text goes through.
        rate(unrated, 3, "");
        StubServer.waitFor(unrated::isFinishing);
        // A second screen for the same lesson is refused by the server with a toast, so the store
        // ends with exactly one more evaluation than before the test.
        EvaluationActivity again = lessons.start(EvaluationActivity.class, intent);
        rate(again, 5, "");
        StubServer.waitFor(() -> "已经评价过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, given().size());
    }

    @Test
    public void aTranslationEvaluationSendsItsTags() throws Exception {
        // Uses translation_id with type "trans" instead of lesson_id; this time there are two
        // tags.
        Intent intent = new Intent().putExtra("teacher_uid", Lessons.TEACHER).putExtra("translation_id", "T9001")
                .putExtra("type", "trans");
        EvaluationActivity evaluation = lessons.start(EvaluationActivity.class, intent);
        FlowLayout tags = (FlowLayout) evaluation.findViewById(R.id.fy_tags);
        StubServer.waitFor(() -> tags.getChildCount() == 2);
        ((CheckBox) tags.getChildAt(1)).setChecked(true);
        rate(evaluation, 5, "很快");
        StubServer.waitFor(evaluation::isFinishing);
        JSONObject written = server.api.store.find("evaluations", "translation_id", "T9001");
        // Only the ticked second tag is sent.
        assertEquals("速度快", written.getJSONArray("tags").getString(0));
    }
}

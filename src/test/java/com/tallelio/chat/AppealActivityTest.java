/*
 * Files appeals through the appeal screen and checks what lands in the stub server's appeals
 * table. Both tests go through submit, which signs in, types the same content, taps the appeal
 * button and waits until the screen finishes. The tests differ only in the extras they pass and in
 * what they read back: the stored row, or the activity's result.
 */
package com.tallelio.chat;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.AppealActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppealActivityTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * The tests treat finishing as the sign that submission completed. The returned activity is
     * therefore already finishing, and callers only read its stored row or its result.
     */
    private AppealActivity submit(Intent intent) {
        Steps.login();
        final AppealActivity activity = Robolectric.buildActivity(AppealActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.appeal_content)).setText("翻译不准确");
        activity.findViewById(R.id.btn_appeal).performClick();
        StubServer.waitFor(() -> activity.isFinishing());
        return activity;
    }

    @Test
    public void translationAppealIsFiled() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppealActivity.class);
        intent.putExtra("teacher_uid", ChatTestUser.TEACHER);
        intent.putExtra("appealedId", "7001");
        intent.putExtra("classify", "2");
        submit(intent);

        List<JSONObject> appeals = server.api.store.rows("appeals");
        assertEquals(1, appeals.size());
        assertEquals("7001", appeals.get(0).optString("appealed_id"));
        assertEquals("2", appeals.get(0).optString("classify"));
        assertEquals("翻译不准确", appeals.get(0).optString("content"));
    }

    @Test
    public void lessonAppealReturnsTheCallersPosition() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppealActivity.class);
        intent.putExtra("lesson_id", "8001");
        intent.putExtra("teacher_uid", ChatTestUser.TEACHER);
        intent.putExtra("position", 3);
        // No classify extra is passed here, yet the stored row must say "1", and the lesson id
        // becomes appealed_id. The position extra must come back unchanged in the result intent,
        // with RESULT_OK.
        ShadowActivity shadow = Shadows.shadowOf(submit(intent));

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(3, shadow.getResultIntent().getIntExtra("position", -1));
        JSONObject appeal = server.api.store.rows("appeals").get(0);
        assertEquals("8001", appeal.optString("appealed_id"));
        assertEquals("1", appeal.optString("classify"));
    }
}

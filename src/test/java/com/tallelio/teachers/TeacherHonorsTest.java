/*
 * Checks that the info card built by TeacherInfoAdapter launches the honors and résumé screens,
 * and that each lists the teacher's entries. A TeacherHonorActivity started with an empty "data"
 * list serves only as the adapter's host context. Robolectric captures each click on the card as a
 * started intent, and that intent is then used to build the real screen. The teacher row comes
 * straight from the server's store, so the expected rows follow the stored data.
 */
package com.tallelio.teachers;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.TeacherHonorActivity;
import com.tallelio.ui.activity.TeacherResumeActivity;
import com.tallelio.ui.adapter.TeacherInfoAdapter;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A teacher's honors and résumé, opened from the info card. */
@RunWith(RobolectricTestRunner.class)
public class TeacherHonorsTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * Reads the text of the TextView with this id under root. A missing view, or one that is not a
     * TextView, fails the test with an exception.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void honorsAndResumesOpenFromTheInfoCardWithEveryEntry() throws Exception {
        TeacherHonorActivity host = Robolectric.buildActivity(TeacherHonorActivity.class,
                new Intent().putExtra("data", new ArrayList<Map<String, String>>())).setup().get();
        TeacherInfoAdapter info = new TeacherInfoAdapter(host);
        // The stored teacher row is turned into text and parsed into a fresh JSONObject before the
        // adapter gets it.
        info.setDataSource(new JSONObject(server.api.store.find("teachers", "uid", "10001").toString()));
        View card = info.getView(0, null, null);

        card.findViewById(R.id.person_glory).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        TeacherHonorActivity honors = Robolectric.buildActivity(TeacherHonorActivity.class, intent).setup().get();
        ListView list = (ListView) honors.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1, the second of the two honors, is the one checked.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2017-12", text(row, R.id.txt_time));
        assertEquals("Teaching Star", text(row, R.id.txt_title));

        card.findViewById(R.id.person_experience).performClick();
        intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TeacherResumeActivity.class.getName(), intent.getComponent().getClassName());
        TeacherResumeActivity resumes = Robolectric.buildActivity(TeacherResumeActivity.class, intent).setup().get();
        list = (ListView) resumes.findViewById(R.id.list);
        row = list.getAdapter().getView(0, null, list);
        // A résumé row shows its start and end joined by " 至 ".
        assertEquals("2015-09 至 2018-06", text(row, R.id.txt_time));
        assertEquals("Teacher at a language school in San Francisco", text(row, R.id.txt_content));
    }
}

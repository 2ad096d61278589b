/*
 * Robolectric tests of the teacher search screen, run against the stub server. A keyword typed
 * into the filter box and sent with the keyboard's search action fills the teacher list. A course
 * tag does the same, and a row's sound icon plays that teacher's clip. A blank entry is turned
 * away with a toast. Each test builds its own activity and waits with StubServer.waitFor, because
 * results arrive from the stub server after the action returns.
 */
package com.tallelio.teachers;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.TeacherInfoActivity;
import com.tallelio.ui.activity.TeacherSearchActivity;
import com.tallelio.ui.adapter.TeacherListAdapter;
import com.tallelio.ui.widget.LoadMoreListView;
import com.tallelio.util.MP3Player;
import com.wefika.flowlayout.FlowLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Teacher search (TeacherSearchActivity). */
@RunWith(RobolectricTestRunner.class)
public class TeacherSearchTest {
    /**
     * The rule runs the stub server around each test, so every search is answered from its seeded
     * data.
     */
    @Rule
    public StubServer server = new StubServer();

    /**
     * Builds and resumes a fresh activity, then submits the keywords by firing IME_ACTION_SEARCH
     * on the filter box, as the keyboard's search key would. It returns before any answer has
     * arrived, so callers must wait for the list themselves.
     */
    private TeacherSearchActivity search(String keywords) {
        TeacherSearchActivity activity = Robolectric.buildActivity(TeacherSearchActivity.class).setup().get();
        EditText edit = (EditText) activity.findViewById(R.id.filter_edittext);
        edit.setText(keywords);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return activity;
    }

    /**
     * The list may wrap its adapter for a footer. TeacherTesting.adapter unwraps it so the cast to
     * TeacherListAdapter holds.
     */
    private static TeacherListAdapter list(TeacherSearchActivity activity) {
        return (TeacherListAdapter) TeacherTesting.adapter((LoadMoreListView) activity.findViewById(R.id.listView));
    }

    @Test
    public void keywordFindsTheTeacherAndATapOpensHim() {
        TeacherSearchActivity activity = search("商务");
        // The count stays zero until the reply lands, so the test waits for the first row before
        // asserting there is exactly one.
        StubServer.waitFor(() -> list(activity).getCount() > 0);
        assertEquals(1, list(activity).getCount());
        assertEquals("Emma Wilson", list(activity).getDataSource().get(0).name);
        LoadMoreListView listView = (LoadMoreListView) activity.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, listView.getVisibility());
        // While results are shown, the tag panel is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ly_tags).getVisibility());

        // Passing the row's own view with position 0 and id 0 runs the list's item-click listener
        // the way a tap would.
        listView.performItemClick(list(activity).getView(0, null, listView), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10001", intent.getStringExtra("uid"));
    }

    @Test
    public void courseTagSearchesByThatCourse() {
        // The tags depend on the learner's language, so the local user row learning English must
        // exist before the activity starts.
        TeacherTesting.loginLearningEnglish();
        TeacherSearchActivity activity = Robolectric.buildActivity(TeacherSearchActivity.class).setup().get();
        FlowLayout tags = (FlowLayout) activity.findViewById(R.id.fy_tags);
        // Waits for all four tags to be laid out, then checks the fourth (index 3) by its text
        // before tapping it.
        StubServer.waitFor(() -> tags.getChildCount() == 4);
        TextView kids = (TextView) tags.getChildAt(3);
        assertEquals("少儿英语", kids.getText().toString());

        kids.performClick();
        StubServer.waitFor(() -> list(activity).getCount() == 1);
        assertEquals("James Brown", list(activity).getDataSource().get(0).name);
    }

    @Test
    public void soundIconPlaysTheSample() {
        // Robolectric's media player only plays sources it has information for, so every clip is
        // made known before the tap.
        TeacherTesting.playableClips();
        TeacherSearchActivity activity = search("英语");
        StubServer.waitFor(() -> list(activity).getCount() == 2);
        LoadMoreListView listView = (LoadMoreListView) activity.findViewById(R.id.listView);

        list(activity).getView(0, null, listView).findViewById(R.id.sound_imageView).performClick();
        // The player is private to the activity and is read by reflection.
        MP3Player player = TeacherTesting.field(activity, "player");
        StubServer.waitFor(() -> player.isPlaying());
        assertTrue(player.getPlayName().endsWith("voice_intro.mp3"));
    }

    @Test
    public void blankSearchSendsNothing() {
        // Spaces only: a toast refuses the search and the tag panel stays visible.
        TeacherSearchActivity activity = search("  ");
        assertEquals("输入框不能是空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_tags).getVisibility());
    }
}

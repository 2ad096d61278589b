/*
 * Drives the one-to-one hub's learning records and materials against the stub server. The Lessons
 * rule supplies screens, the student and teacher ids, and row lookups. A test opens a screen,
 * polls until the stub data has loaded, then clicks through to the next screen. It checks the
 * server's stored state, downloaded files and intent extras along the way. The records test also
 * checks that reading lessons clears the hub's unread badge once the hub is shown again.
 */
package com.tallelio.lessons;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.AppConfig;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.ImageBowerActivity;
import com.tallelio.ui.activity.LearningMaterialActivity;
import com.tallelio.ui.activity.LearningRecordActivity;
import com.tallelio.ui.activity.LearningRecordDetailActivity;
import com.tallelio.ui.activity.MaterialHtmlActivity;
import com.tallelio.ui.activity.MaterialPdfActivity;
import com.tallelio.ui.activity.OneToOneActivity;
import com.tallelio.ui.widget.pinnedheaderlistview.SectionedBaseAdapter;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The learning records (stub/learning_records.json) and materials (stub/learning_materials.json)
 * reached from the one-to-one hub.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {
    private final StubServer server = new StubServer();
    private final Lessons lessons = new Lessons();

    /**
     * The server is the outer rule, so it is running before the Lessons rule sets up and is torn
     * down after it.
     */
    @Rule
    public RuleChain chain = RuleChain.outerRule(server).around(lessons);

    @Test
    public void recordsListTeachersThenOneTeachersLessonsWithVoiceAndPicture() {
        // The controller is kept so the hub can be stopped and restarted at the end of the test to
        // re-read its unread state.
        ActivityController<OneToOneActivity> hubScreen = lessons.controller(OneToOneActivity.class, new Intent());
        OneToOneActivity hub = hubScreen.get();
        View unread = hub.findViewById(R.id.txt_record_unread);
        // The badge showing means the hub's unread check has come back, so the stub has unread
        // records at the start.
        StubServer.waitFor(() -> unread.getVisibility() == View.VISIBLE);
        hub.findViewById(R.id.layout_one).performClick();
        LearningRecordActivity records = lessons.follow(hub, LearningRecordActivity.class);
        ListView teachers = (ListView) records.findViewById(R.id.listView);
        StubServer.waitFor(() -> Lessons.rows(teachers).getCount() == 2);
        View emma = Lessons.rows(teachers).getView(0, null, teachers);
        assertEquals("Emma Wilson", ((TextView) emma.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("[句型][][]", ((TextView) emma.findViewById(R.id.txt_title)).getText().toString());

        shadowOf(teachers).performItemClick(0);
        Intent open = Steps.started(records, LearningRecordDetailActivity.class);
        assertEquals(Lessons.TEACHER, open.getStringExtra("teacher_id"));
        LearningRecordDetailActivity detail = lessons.start(LearningRecordDetailActivity.class, open);
        ListView list = (ListView) detail.findViewById(R.id.listView);
        SectionedBaseAdapter sections = (SectionedBaseAdapter) Lessons.rows(list);
        // The sectioned adapter counts each lesson's header row as well as its entries, so this
        // teacher's stub lessons make eight rows.
        StubServer.waitFor(() -> sections.getCount() == 8);
        // Newest lesson first: its header, then its three entries (a pattern, a voice, a picture).
        assertEquals("点餐", ((TextView) sections.getView(0, null, list).findViewById(R.id.name)).getText().toString());
        // Row 0 is the newest lesson's header, then come the pattern at 1, the voice at 2 and the
        // picture at 3.
        View voice = sections.getView(2, null, list).findViewById(R.id.content_sound);
        assertEquals("6\"", ((TextView) voice.findViewById(R.id.sound_time)).getText().toString());
        // Tapping the voice entry saves the clip under the audio save path, and the test waits for
        // the file to appear.
        voice.performClick();
        File saved = new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH + "record_voice_intro.mp3");
        StubServer.waitFor(saved::exists);

        sections.getView(3, null, list).findViewById(R.id.content_img).performClick();
        Intent picture = Steps.started(detail, ImageBowerActivity.class);
        // Picture URLs are built on the stub server's own base URL.
        assertEquals(server.api.url() + "files/record_menu.png", picture.getStringArrayExtra("url")[0]);
        // Reading them marks Emma's lessons read; the other teacher's stays unread.
        StubServer.waitFor(() -> server.api.store.find("learning_records", "record_id", "R2").optBoolean("read"));
        assertTrue(!server.api.store.find("learning_records", "record_id", "R3").optBoolean("read"));
        // Reading the other teacher's lessons too leaves nothing unread on the hub.
        LearningRecordDetailActivity other = lessons.start(LearningRecordDetailActivity.class,
                new Intent().putExtra("teacher_id", "10002"));
        ListView otherList = (ListView) other.findViewById(R.id.listView);
        StubServer.waitFor(() -> Lessons.rows(otherList).getCount() == 2);
        // Cycling the hub back to resumed makes it ask for unread records again, and with both
        // teachers read the badge hides.
        hubScreen.pause().stop().restart().resume();
        StubServer.waitFor(() -> unread.getVisibility() == View.GONE);
    }

    /**
     * The third teacher's only record is the one added below, so the teacher list grows to three
     * rows.
     */
    @Test
    public void aTeacherWhoseLessonsHaveNoTitlesShowsNoneOnARecycledRow() throws Exception {
        server.api.store.table("learning_records").put(new JSONObject().put("record_id", "R9")
                .put("student_uid", Lessons.STUDENT).put("teacher_uid", "10003").put("title", "试听")
                .put("created_at", "2024-01-01 10:00").put("read", true));
        LearningRecordActivity records = lessons.start(LearningRecordActivity.class, new Intent());
        ListView teachers = (ListView) records.findViewById(R.id.listView);
        StubServer.waitFor(() -> Lessons.rows(teachers).getCount() == 3);
        View row = Lessons.rows(teachers).getView(0, null, teachers);
        assertEquals("[句型][][]", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());

        // The first row is passed back as the view to reuse. A row whose lessons carry no titles
        // must clear the old text instead of keeping it.
        row = Lessons.rows(teachers).getView(2, row, teachers);
        assertEquals("", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void materialsOpenAWebPageOrDownloadAPdfThatCanBeCancelledAndResumed() throws Exception {
        LearningMaterialActivity library = lessons.start(LearningMaterialActivity.class, new Intent());
        ListView list = (ListView) library.findViewById(R.id.listView);
        // The stub has three materials: row 0 opens as a web page and row 1 as a PDF.
        StubServer.waitFor(() -> Lessons.rows(list).getCount() == 3);

        shadowOf(list).performItemClick(0);
        MaterialHtmlActivity page = lessons.follow(library, MaterialHtmlActivity.class);
        assertEquals(server.api.url() + "files/material_greetings.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("日常问候 100 句", ((TextView) page.findViewById(R.id.title_bar_title)).getText().toString());

        shadowOf(list).performItemClick(1);
        Intent open = Steps.started(library, MaterialPdfActivity.class);
        // The size extra comes from the stub's material entry and is handed on to the PDF screen.
        assertEquals(1171, open.getLongExtra("size", 0));
        // Deleting any earlier copy forces the PDF screen to download the file instead of opening
        // a saved one.
        new File(AppConfig.DEFAULT_SAVE_FILE_PATH + "material_phonics.pdf").delete();
        MaterialPdfActivity pdf = lessons.start(MaterialPdfActivity.class, open);
        // Cancelling the download swaps in the resume control, which restarts the download.
        pdf.findViewById(R.id.btn_cancel_download).performClick();
        View resume = pdf.findViewById(R.id.resume_download);
        assertEquals(View.VISIBLE, resume.getVisibility());
        resume.performClick();
        TextView pageNumber = (TextView) pdf.findViewById(R.id.txt_page);
        // The page counter showing the first of three pages means the PDF was fully downloaded and
        // rendered, after which the download layout hides.
        StubServer.waitFor(() -> "1/3".equals(pageNumber.getText().toString()));
        assertEquals(View.GONE, pdf.findViewById(R.id.ly_download).getVisibility());
    }
}

/*
 * Robolectric tests of the home screen's translate tab, reached through Screens.translateTab with
 * the stub server running. The rolling tips change every three seconds of looper time and wrap
 * after six. Each entry starts its order screen, or the login screen when no user id is set. A
 * stored draft is offered again through a two-item dialog, and a running lesson blocks the entries
 * with a toast.
 */
package com.tallelio.translation;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.db.MessageModel;
import com.tallelio.ui.activity.HomeActivity;
import com.tallelio.ui.activity.ImageTextTransActivity;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.activity.SoundTransActivity;
import com.tallelio.ui.view.UpDownTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The translate tab of the home screen: rolling tips and the two order entries. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTabTest {
    @Rule
    public StubServer server = new StubServer();

    @Rule
    public Screens screens = new Screens();

    /**
     * The tip showing now is the current child of the rolling view.
     */
    private static String tip(UpDownTextView tips) {
        return ((TextView) tips.getCurrentView()).getText().toString();
    }

    @Test
    public void tipsRollAndTheEntriesOpenTheirOrderScreens() {
        HomeActivity home = screens.translateTab();
        UpDownTextView tips = (UpDownTextView) home.findViewById(R.id.content_text);
        assertEquals("问路时，帮你了解怎样的路线规划最效率", tip(tips));
        // Moving the looper three seconds rolls to the next tip.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("点餐时，帮你知道每道菜的烹饪方法和口味", tip(tips));
        // Each of the six tips in turn, then the first again.
        Set<String> shown = new HashSet<>();
        // Trace: the second tip is showing on entry. Each round records the current tip and rolls
        // once, so the set gets tips two to six (five distinct) and the sixth roll wraps back to
        // the first.
        for (int i = 0; i < 5; i++) {
            shown.add(tip(tips));
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        assertEquals(5, shown.size());
        assertEquals("问路时，帮你了解怎样的路线规划最效率", tip(tips));

        // Screens.click draws a frame before each tap, so the second tap is accepted after the
        // first.
        Screens.click(home, R.id.tuwen_translate);
        Steps.started(home, ImageTextTransActivity.class);
        Screens.click(home, R.id.yuyin_translate);
        Steps.started(home, SoundTransActivity.class);
    }

    @Test
    public void loggedOutStudentIsSentToLogIn() {
        // An empty user id counts as logged out, so the entry leads to the login screen.
        AppContext.set("user.uid", "");
        HomeActivity home = screens.translateTab();
        Screens.click(home, R.id.yuyin_translate);
        Steps.started(home, LoginActivity.class);
    }

    /** A call that found no translator left its draft: the student may go on with it or start afresh. */
    @Test
    public void draftOfAnUnansweredCallIsOfferedAgain() {
        // A draft under the student-prefixed key is what makes the text entry offer its dialog.
        AppContext.set("20001_last_text_translate", "{\"content\":\"请问车站在哪里？\",\"money\":\"10\"}");
        HomeActivity home = screens.translateTab();
        Screens.click(home, R.id.tuwen_translate);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog has two items. The second one starts afresh: it clears the draft and opens an
        // empty order screen.
        assertEquals(2, dialog.getListView().getCount());
        assertEquals("重新编辑", dialog.getListView().getItemAtPosition(1));
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("", AppContext.get("20001_last_text_translate", ""));
        Steps.started(home, ImageTextTransActivity.class);
    }

    @Test
    public void aLessonInProgressBlocksTheOrders() {
        // A charging-start message for lesson "1" is saved and the lesson timer is started from
        // it, so the home screen sees a lesson in progress.
        MessageModel start = new MessageModel("10001", "20001", MessageModel.MSG_TYPE_CHARING_START,
                MessageModel.MSG_STATE_SUCCESS, "{\"lesson_id\":\"1\"}", System.currentTimeMillis());
        start.save();
        AppContext.getInstance().startLessonTimer(start);
        HomeActivity home = screens.translateTab();
        Screens.click(home, R.id.tuwen_translate);
        // The entry only shows a toast and starts no screen.
        assertEquals("您正在上课中，请下课后使用此功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}

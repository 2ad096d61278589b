/*
 * Drives the conversation screens through their shared list. open builds a screen and waits for
 * its three rows, row and field render an adapter row on demand, badge digs the unread counter out
 * of a row, and click taps a row and returns the intent that tap started. Each test signs in
 * first, and the After hook settles the stub server once the test ends.
 */
package com.tallelio.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.AccountListActivity;
import com.tallelio.ui.activity.MainNoficationActivity;
import com.tallelio.ui.activity.MessageActivity;
import com.tallelio.ui.activity.TalkActivity;
import com.tallelio.ui.circle.CircleNoticeActivity;
import com.tallelio.ui.fragment.MainMessageFragment;
import com.tallelio.ui.widget.BadgeView;
import com.tallelio.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The conversation lists (MainNoficationActivity, MessageActivity and the MainMessageFragment tab)
 * for the seeded student: teacher Emma Wilson, the account notices (the wallet's transactions) and
 * the circle notices.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * These are set by open or by the tab test, and row, field and click all read them. One of
     * those two must therefore run before the helpers are used.
     */
    private Activity activity;
    private ListView list;

    @Before
    public void signIn() {
        Steps.login();
    }

    @After
    public void settle() {
        StubServer.settle();
    }

    private void open(Class<? extends Activity> screen) {
        activity = Robolectric.buildActivity(screen).setup().get();
        list = (ListView) activity.findViewById(R.id.listView);
        // The three rows are the chat with the teacher, the account notices and the circle
        // notices. Waiting for exactly three keeps a half-loaded list from being asserted.
        StubServer.waitFor(() -> list.getAdapter().getCount() == 3);
    }

    private View row(int position) {
        // Renders a fresh view on every call with no convertView, so the result reflects the
        // adapter's current data rather than a recycled row.
        return list.getAdapter().getView(position, null, list);
    }

    private String field(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first BadgeView met in child order, or null if the tree
     * has none. Callers dereference the result, so a row without a badge fails with a
     * NullPointerException.
     */
    private static BadgeView badge(View view) {
        if (view instanceof BadgeView) {
            return (BadgeView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BadgeView found = badge(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Intent click(int position) {
        list.performItemClick(row(position), position, position);
        // Returns the next started intent the shadow recorded and removes it from the queue, or
        // null if the tap started nothing.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void conversationsShowNewestFirstWithLastMessageAndUnreadCount() {
        open(MainNoficationActivity.class);

        assertEquals("Emma Wilson", field(0, R.id.txt_name));
        assertEquals("See you tomorrow.", field(0, R.id.txt_title));
        // Builds the expected date with the same MM-dd pattern in the default time zone, so the
        // check holds in whatever zone the tests run.
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date(1714529040000L)), field(0, R.id.txt_price));
        BadgeView unread = badge(row(0));
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());
        assertEquals("账户通知", field(1, R.id.txt_name));
        assertEquals("提现 -20.00元", field(1, R.id.txt_title));
        assertEquals("圈子通知", field(2, R.id.txt_name));
        assertEquals(View.GONE, badge(row(2)).getVisibility());
    }

    @Test
    public void rowsOpenTheChatTheAccountNoticesAndTheCircleNotices() {
        open(MainNoficationActivity.class);

        Intent chat = click(0);
        assertEquals(TalkActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ChatTestUser.TEACHER, chat.getStringExtra("uid"));
        assertEquals("Emma Wilson", chat.getStringExtra("name"));
        assertEquals(server.api.url() + "files/teacher_emma.png", chat.getStringExtra("avatar"));
        assertEquals("1", chat.getStringExtra("userType"));
        assertEquals(AccountListActivity.class.getName(), click(1).getComponent().getClassName());
        assertEquals(CircleNoticeActivity.class.getName(), click(2).getComponent().getClassName());
    }

    @Test
    public void longPressDeletesTheConversation() {
        open(MainNoficationActivity.class);
        // Calls the long-click listener directly, then presses the positive button of the newest
        // dialog it opened.
        list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.waitFor(() -> list.getAdapter().getCount() == 2);

        assertEquals("账户通知", field(0, R.id.txt_name));
        // After the deletion, no relation from the student may still point at the teacher in the
        // server store.
        for (org.json.JSONObject relation : server.api.store.where("relations", "uid1", ChatTestUser.STUDENT)) {
            assertEquals(false, ChatTestUser.TEACHER.equals(relation.optString("uid2")));
        }
    }

    @Test
    public void messageListOpensChatsAndRefreshesWhenAMessageArrives() {
        Steps.connectIm();
        open(MessageActivity.class);
        assertEquals(TalkActivity.class.getName(), click(0).getComponent().getClassName());

        // This depends on connectIm above. The arriving message moves the teacher's row to the top
        // with the new text and raises its unread count from 1 to 2.
        Steps.teacherSends(ChatTestUser.TEACHER, 1001, AppUtil.buildTalkContent("Are you free?"));
        StubServer.waitFor(() -> "Are you free?".equals(field(0, R.id.txt_title)));
        assertEquals("Emma Wilson", field(0, R.id.txt_name));
        assertEquals("2", badge(row(0)).getText().toString());
    }

    @Test
    public void messageTabListsTheConversations() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainMessageFragment()).commitNow();
        // The fragment is hosted in a bare FragmentActivity, so clicks start activities from the
        // host. That is why the host is stored as activity.
        activity = host;
        list = (ListView) host.findViewById(R.id.listView);
        StubServer.waitFor(() -> list.getAdapter().getCount() == 3);

        assertEquals("对话", ((TextView) host.findViewById(R.id.title_bar_title)).getText().toString());
        assertEquals("Emma Wilson", field(0, R.id.txt_name));
        assertEquals(TalkActivity.class.getName(), click(0).getComponent().getClassName());
        // click already took the one started intent, so an empty queue shows that the tap started
        // exactly one activity.
        assertNull(Shadows.shadowOf(host).getNextStartedActivity());
    }
}

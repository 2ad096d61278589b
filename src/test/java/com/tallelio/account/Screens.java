package com.tallelio.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.api.ApiHttpClient;
import com.tallelio.ui.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Moves through the account screens the way a user does. */
class Screens {

    /** Starts the screen that from started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view; the binders' clicks are taken again only once the main looper has run. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.shadowMainLooper().idle();
    }

    /** Waits until every request sent has been answered and the answers handled (quiet for 50 ms). */
    static void settle() {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ApiHttpClient.getHttpClient().getThreadPool();
        final int[] quiet = {0};
        StubServer.waitFor(() -> {
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && ShadowLooper.shadowMainLooper().isIdle();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] >= 5;
        });
    }

    /** Chooses the item with this text in the list dialog shown last. */
    static void pick(String item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.equals(String.valueOf(adapter.getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Presses OK in the confirm dialog shown last. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Logs in through the login screen. */
    static void logIn(String phone, String password) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        StubServer.waitFor(() -> login.isFinishing());
    }
}

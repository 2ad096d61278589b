/*
 * Static helpers that the account tests share to move through screens as a user would: open the
 * screen the previous one started, set and read text views, choose from or confirm the latest
 * dialog, and log in. The dialog helpers act on ShadowDialog.getLatestDialog, so each one must be
 * called right after the click that opened its dialog.
 */
package com.tallelio.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Moves through the account screens the way a user does. */
class Screens {

    /** Starts the screen that from started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Steps.started supplies the intent that from started toward type. setup() then brings the
        // new screen up to resumed so its views can be used at once.
        return Robolectric.buildActivity(type, Steps.started(from, type)).setup().get();
    }

    /**
     * Sets the text directly with no key events. The view must be a TextView or a subclass, or the
     * cast throws.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Chooses the item with this text in the list dialog shown last. */
    static void pick(String item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are matched by String.valueOf, that is by their toString. The first match
            // wins, and no match ends in an AssertionError.
            if (item.equals(String.valueOf(adapter.getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** Presses OK in the confirm dialog shown last, then lets what it does run. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Works only when the latest dialog is the support AlertDialog type cast to here.
        Steps.click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Logs in through the login screen. */
    static void logIn(String phone, String password) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        Steps.click(login, R.id.btn_login);
        StubServer.waitFor(() -> login.isFinishing());
    }
}

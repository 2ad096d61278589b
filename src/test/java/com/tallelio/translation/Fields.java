/*
 * One helper for the order screens: it taps the field button, runs the field picker with the very
 * intent the order screen started, picks a row and hands the picker's result back to the order
 * screen as the system would.
 */
package com.tallelio.translation;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tallelio.R;
import com.tallelio.ui.activity.GetFieldsActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

final class Fields {
    private Fields() {
    }

    /** Picks a field on GetFieldsActivity as an order screen opens it, and hands it back. */
    static void pick(Screens screens, Activity order, int position) {
        Screens.click(order, R.id.btn_select_field);
        // The intent is taken from the order screen's for-result queue and reused to start the
        // picker, so the picker sees what the order sent and the result goes back against the same
        // request.
        Intent intent = Screens.startedForResult(order).intent;
        GetFieldsActivity fields = screens.start(GetFieldsActivity.class, intent);
        ListView list = (ListView) fields.findViewById(R.id.listview);
        // The rows come from the server, so the test waits until the requested position exists.
        Screens.await(() -> list.getCount() > position);
        shadowOf(list).performItemClick(position);
        // Picking a row finishes the picker with its result set.
        assertTrue(fields.isFinishing());
        // Delivers the picker's result code and data to the order screen's onActivityResult.
        shadowOf(order).receiveResult(intent, shadowOf(fields).getResultCode(), shadowOf(fields).getResultIntent());
    }
}

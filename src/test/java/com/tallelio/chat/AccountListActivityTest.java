/*
 * Signs in, opens the account record list against the stub server and checks that it shows four
 * records. The newest withdrawal comes first, and the error layout stays hidden. The list fills
 * asynchronously, so the test polls the adapter before asserting.
 */
package com.tallelio.chat;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.AccountListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AccountListActivityTest {
    @Rule
    public StubServer server = new StubServer();

    @Test
    public void showsTheAccountRecordsNewestFirst() {
        Steps.login();
        AccountListActivity activity = Robolectric.buildActivity(AccountListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // Loading is asynchronous. Without waiting for a first row the count would still be zero,
        // and the assertions below would race the server's response.
        StubServer.waitFor(() -> list.getAdapter().getCount() > 0);

        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("提现", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("-20.00元", ((TextView) row.findViewById(R.id.txt_fee)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());
    }
}

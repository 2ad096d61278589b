/*
 * Loads a page from the StubServer into H5Activity and drives its WebViewClient through the
 * shadow, calling shouldOverrideUrlLoading with built links. true means the activity handled the
 * link itself; false lets the WebView load it. Share links open the shareDialog, and the recharge
 * link starts PayActivity, whose amounts come from the server. Paying starts WXPayEntryActivity,
 * after which the pay screen starts PayResult2Activity with the server's answer.
 */
package com.tallelio.courses;

import android.app.DialogFragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.H5Activity;
import com.tallelio.ui.activity.PayActivity;
import com.tallelio.ui.activity.PayResult2Activity;
import com.tallelio.wxapi.WXPayEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets its own server and screen rules.
 */
@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {
    @Rule
    public StubServer server = new StubServer();

    @Rule
    public Screens screens = new Screens();

    @Test
    public void pageSharesAndItsRechargeLinkTopsUpThroughWeixinWhichAnswersUnpaid() {
        // Sets the uid in AppContext directly instead of going through Steps.login.
        AppContext.set("user.uid", "20001");
        String page = server.api.url() + "files/learn_invite.html";
        H5Activity h5 = screens.start(H5Activity.class, new Intent().putExtra("url", page).putExtra("title", "邀请好友"));
        WebView webView = (WebView) h5.findViewById(R.id.webview);
        // The url extra is loaded unchanged.
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertEquals("邀请好友", ((TextView) h5.findViewById(R.id.title_bar_title)).getText().toString());

        // The page's invite link opens the WeChat share sheet; sharing to a friend closes it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page + "?action=inviteUser&title=hi"));
        // The share sheet is a DialogFragment added by a transaction, so that transaction is run
        // before the sheet is looked up.
        h5.getFragmentManager().executePendingTransactions();
        DialogFragment sheet = (DialogFragment) h5.getFragmentManager().findFragmentByTag("shareDialog");
        sheet.getDialog().findViewById(R.id.btn_share_friend).performClick();
        h5.getFragmentManager().executePendingTransactions();
        assertEquals(null, h5.getFragmentManager().findFragmentByTag("shareDialog"));
        // A link with open_flag=2 shares as well; a plain link after it loads in the page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page + "?share=1&open_flag=2"));
        // false: a link with no action is left for the WebView to load.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page + "?page=2"));

        // Its recharge link opens the top-up screen, which lists the amounts on offer.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page + "?action=showRecharge"));
        // The recharge link only queues an Intent; PayActivity is built from it.
        PayActivity pay = screens.start(PayActivity.class, Steps.started(h5, PayActivity.class));
        ListView amounts = (ListView) pay.findViewById(R.id.list_money);
        // The amounts arrive by request, so the test polls the count until it reaches 3.
        StubServer.waitFor(() -> amounts.getCount() == 3);
        // Item 1 is the second of the three amounts offered.
        assertEquals("100元  送10元", amounts.getAdapter().getItem(1));

        // WeChat answers unpaid; the server confirms the order is not paid.
        amounts.setItemChecked(1, true);
        // The pay button uses the amount checked at position 1, which was checked without a click.
        pay.findViewById(R.id.btn_pay).performClick();
        // peekNextStartedActivity leaves the Intent queued for Steps.started to take.
        StubServer.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        screens.start(WXPayEntryActivity.class, Steps.started(pay, WXPayEntryActivity.class));
        // The second wait is for the result screen, which pay starts only after asking the server
        // about the order.
        StubServer.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent result = Steps.started(pay, PayResult2Activity.class);
        assertEquals("订单未支付", result.getStringExtra("info"));
    }
}

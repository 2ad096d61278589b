/*
 * Exercises the coupon screens as the demo user against the stub server. The picked coupon lives
 * in the static AppContext.ticketNo and ticketFee. The list screen writes them on a tap and reads
 * them back to tick a row when reopened. Row helpers build views straight from each list's adapter
 * and count rows without footers, and every server-driven change is awaited by its row count or
 * toast. The gift test first fetches the gift detail through the API and hands it to the gift
 * screen as an extra.
 */
package com.tallelio.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.ui.activity.CouponActivity;
import com.tallelio.ui.circle.HistoryCouponsActivity;
import com.tallelio.ui.circle.MyCouponActivity;
import com.tallelio.ui.widget.LoadMoreListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My coupons (list, redeem a code, pick one for payment), the used and expired ones, and
 * the gift coupons.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    @Rule
    public StubServer server = new StubServer();

    @Before
    public void setUp() {
        Wallets.login(Wallets.DEMO, "13800000001", 1);
        // The ticket fields are static and outlive a test, so a pick left by another test would
        // otherwise tick a row here.
        AppContext.ticketNo = "";
        AppContext.ticketFee = "";
    }

    /** The list's rows without its footers. */
    private static int rows(ListView list) {
        // Footers follow the data rows in the adapter, so subtracting them leaves the coupon
        // count; for example 4 entries with 2 footers give 2 coupons.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Builds a fresh view with no recycled one, so it reflects the adapter's current data and
        // check state.
        return adapter.getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private MyCouponActivity openMyCoupons(int expectedRows) {
        MyCouponActivity aty = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        ListView list = aty.findViewById(R.id.fragment_two_listView);
        // Waiting for the given count also checks how many coupons the server holds at that
        // moment.
        StubServer.waitFor(() -> rows(list) == expectedRows);
        return aty;
    }

    private void redeem(MyCouponActivity aty, String code) {
        ((EditText) aty.findViewById(R.id.ed_duihuan)).setText(code);
        // The submit reads the code field at click time, so the text must be set first.
        Steps.click(aty.findViewById(R.id.btn_submit));
    }

    @Test
    public void myCouponsListRedeemAndPickOneForPayment() {
        MyCouponActivity aty = openMyCoupons(2);
        ListView list = aty.findViewById(R.id.fragment_two_listView);
        assertEquals("￥15", text(row(list, 0), R.id.jiage));
        assertEquals("2030-06-30", text(row(list, 0), R.id.date));

        redeem(aty, "WELCOME25");
        // The redeemed coupon is appended as the third row, index 2, and the code field is
        // emptied.
        StubServer.waitFor(() -> rows(list) == 3);
        assertEquals("￥25", text(row(list, 2), R.id.jiage));
        assertEquals("", ((EditText) aty.findViewById(R.id.ed_duihuan)).getText().toString());

        // performItemClick takes view, position and id; here both numbers are 2, the redeemed
        // coupon.
        list.performItemClick(row(list, 2), 2, 2);
        // In the default mode a tap stores the coupon's number and fee and closes the list.
        assertEquals("WELCOME25", AppContext.ticketNo);
        assertEquals("25", AppContext.ticketFee);
        assertTrue(aty.isFinishing());

        // Opened again, the chosen coupon is ticked; "不使用优惠券" clears the choice.
        MyCouponActivity again = openMyCoupons(3);
        ListView list2 = again.findViewById(R.id.fragment_two_listView);
        // The reopened list ticks only the row matching the stored choice.
        assertTrue(((CheckBox) row(list2, 2).findViewById(R.id.check_wx)).isChecked());
        assertFalse(((CheckBox) row(list2, 0).findViewById(R.id.check_wx)).isChecked());
        // top_layout is the no-coupon entry; it empties both fields and closes the list.
        Steps.click(again.findViewById(R.id.top_layout));
        assertEquals("", AppContext.ticketNo);
        assertEquals("", AppContext.ticketFee);
        assertTrue(again.isFinishing());

        // Picked, then tapped again while ticked: the choice is dropped as well.
        MyCouponActivity picking = openMyCoupons(3);
        ListView list3 = picking.findViewById(R.id.fragment_two_listView);
        list3.performItemClick(row(list3, 2), 2, 2);
        assertEquals("WELCOME25", AppContext.ticketNo);
        MyCouponActivity ticked = openMyCoupons(3);
        ListView list4 = ticked.findViewById(R.id.fragment_two_listView);
        // Tapping the row that is already ticked clears both fields instead of keeping the pick.
        list4.performItemClick(row(list4, 2), 2, 2);
        assertEquals("", AppContext.ticketNo);
        assertEquals("", AppContext.ticketFee);
    }

    @Test
    public void lookModeOnlyShowsTheCoupons() {
        // The "look" extra opens the list read-only: head_layout is hidden, rows have no check
        // box, and a tap neither stores a choice nor closes the screen.
        Intent intent = new Intent().putExtra("index", "look");
        MyCouponActivity aty = Robolectric.buildActivity(MyCouponActivity.class, intent).setup().get();
        ListView list = aty.findViewById(R.id.fragment_two_listView);
        StubServer.waitFor(() -> rows(list) == 2);
        assertEquals(View.GONE, aty.findViewById(R.id.head_layout).getVisibility());
        assertTrue(row(list, 0).findViewById(R.id.check_wx) == null);

        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("", AppContext.ticketNo);
        assertFalse(aty.isFinishing());
    }

    @Test
    public void redeemCodesAreRefusedWhenUnknownTakenOrExpired() {
        MyCouponActivity aty = openMyCoupons(2);
        redeem(aty, "");
        // The empty code gets its toast at once, so unlike the later codes no wait is needed.
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());

        redeem(aty, "NOSUCHCODE");
        StubServer.waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        redeem(aty, "OLDCODE10");
        StubServer.waitFor(() -> "兑换码已过期".equals(ShadowToast.getTextOfLatestToast()));
        redeem(aty, "WELCOME25");
        ListView list = aty.findViewById(R.id.fragment_two_listView);
        StubServer.waitFor(() -> rows(list) == 3);
        // A code this user already redeemed is refused, and the list stays at three rows.
        redeem(aty, "WELCOME25");
        StubServer.waitFor(() -> "兑换码已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, rows(list));
    }

    @Test
    public void historyShowsUsedAndExpiredAndLoadingMoreAddsNoCopies() {
        MyCouponActivity coupons = openMyCoupons(2);
        ListView couponList = coupons.findViewById(R.id.fragment_two_listView);
        // Position rows + 1 is the second entry after the coupons; clicking it starts the history
        // screen.
        Steps.click(couponList.getAdapter().getView(rows(couponList) + 1, null, couponList));
        Intent next = shadowOf(coupons).getNextStartedActivity();
        assertEquals(HistoryCouponsActivity.class.getName(), next.getComponent().getClassName());

        HistoryCouponsActivity aty = Robolectric.buildActivity(HistoryCouponsActivity.class, next).setup().get();
        LoadMoreListView list = aty.findViewById(R.id.fragment_two_listView);
        // History holds two coupons, used then expired, each shown with its own state image.
        StubServer.waitFor(() -> rows(list) == 2);
        View used = row(list, 0);
        assertEquals("使用期限 2030-03-31", text(used, R.id.date));
        assertEquals(R.mipmap.used_state,
                shadowOf(((ImageView) used.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.expire_state,
                shadowOf(((ImageView) row(list, 1).findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());

        // Scrolled to the end: the next page is empty and the two rows stay two.
        int total = list.getAdapter().getCount();
        // onScroll with first 0 and visible equal to total mimics a list showing its last row; the
        // idle state change that follows starts the next page load.
        list.onScroll(list, 0, total, total);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // isLoading is read directly: true while the page request runs, false once it ends.
        assertTrue(list.isLoading);
        StubServer.waitFor(() -> !list.isLoading);
        // The next page is empty, so the count stays at two and no row appears twice.
        assertEquals(2, rows(list));
    }

    @Test
    public void giftCouponsAreReceivedOnce() {
        // A one-element array lets the anonymous callback hand back the response, since a local
        // captured by an inner class must be effectively final.
        final JSONObject[] detail = new JSONObject[1];
        HttpApi.coupon.detail(RuntimeEnvironment.getApplication(), Wallets.DEMO, new ApiJsonResponse() {
            @Override
            public void onApiSuccess(JSONObject response) {
                detail[0] = response;
            }
        });
        StubServer.waitFor(() -> detail[0] != null);
        // The gift list is passed as the JSON array string the gift screen reads from its
        // coupon_detail extra.
        String gifts = detail[0].optJSONArray("coupon_detail").toString();

        Intent intent = new Intent().putExtra("coupon_detail", gifts);
        CouponActivity aty = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
        ListView list = aty.findViewById(R.id.listview);
        // No wait is needed here because the rows come from the extra, not the server.
        assertEquals(2, rows(list));
        View gift = row(list, 0);
        assertEquals("新人体验券", text(gift, R.id.txt_title));
        assertEquals("￥10", text(gift, R.id.txt_coupon));
        Steps.click(gift.findViewById(R.id.btn_receive));
        StubServer.waitFor(() -> "成功领取".equals(ShadowToast.getTextOfLatestToast()));
        View received = row(list, 0);
        // The redrawn row shows the gift as received, with its button disabled.
        assertEquals("已领取", text(received, R.id.btn_receive));
        assertFalse(received.findViewById(R.id.btn_receive).isEnabled());
        // The gift is now one of my coupons (the one expiring first of three).
        openMyCoupons(3);

        // A screen opened with the old detail can't take it a second time.
        CouponActivity stale = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
        ListView staleList = stale.findViewById(R.id.listview);
        // The stale screen still offers the gift, so the tap reaches the server, which refuses a
        // second receipt.
        Steps.click(row(staleList, 0).findViewById(R.id.btn_receive));
        StubServer.waitFor(() -> "已领取过".equals(ShadowToast.getTextOfLatestToast()));
    }
}

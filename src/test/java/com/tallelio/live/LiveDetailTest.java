/*
 * Robolectric tests of the live course detail screen, opened from a row on the live list. One test
 * logs in, checks the fields loaded from the server, pays through the payment screen and then
 * enters the room. Another opens the share dialog, and a third tries to buy while logged out. All
 * of them open the detail through travelDetail, which waits for the text filled in by the server.
 * The purchases table in the store shows whether a buy reached the server.
 */
package com.tallelio.live;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.courses.Screens;
import com.tallelio.ui.activity.LiveDetailActivity;
import com.tallelio.ui.activity.LivePlayerActivity;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.circle.v195.OnLinePayActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A live course's detail (from the list and the server), buying it, then going live; sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDetailTest {
    @Rule
    public StubServer server = new StubServer();
    @Rule
    public Screens screens = new Screens();

    /** Emma's travel English class, not bought yet, opened from the live list. */
    private ActivityController<LiveDetailActivity> travelDetail() {
        // Taps the row on the live page, then starts the detail with the intent the tap produced.
        // The controller is kept so the test can pause and resume the same screen later.
        Intent intent = Live.fromLiveList(screens, "1", "旅行英语直播课", LiveDetailActivity.class);
        ActivityController<LiveDetailActivity> controller = screens.controller(LiveDetailActivity.class, intent);
        LiveDetailActivity detail = controller.get();
        // Teacher info and the introduction are filled in by the server after the screen starts.
        // Waiting for both keeps later assertions from reading blank text.
        StubServer.waitFor(() -> !Live.text(detail, R.id.txt_teacher_info).isEmpty()
                && !Live.text(detail, R.id.course_introduce).isEmpty());
        return controller;
    }

    private JSONObject purchase(String courseNo) {
        // Rows are matched by course and then by student, so other students' purchases of the same
        // course are ignored. Null means this student has not bought it.
        for (JSONObject row : server.api.store.where("purchases", "course_no", courseNo)) {
            if (Live.STUDENT.equals(row.optString("student_uid"))) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void detailThenBuyThenGoLive() {
        Steps.login();
        ActivityController<LiveDetailActivity> controller = travelDetail();
        LiveDetailActivity detail = controller.get();
        assertEquals("直播课详情", Live.text(detail, R.id.title_bar_title));
        assertEquals("旅行英语直播课", Live.text(detail, R.id.txt_course_name));
        assertEquals("￥ 99.0", Live.text(detail, R.id.txt_course_price));
        assertEquals("Emma Wilson", Live.text(detail, R.id.txt_teacher_name));
        assertEquals("机场、酒店、点餐，一次学会。", Live.text(detail, R.id.txt_course_type));
        assertEquals("准备出国旅行的学员", Live.text(detail, R.id.course_introduce));
        assertEquals("Emma，来自旧金山，教龄8年。", Live.text(detail, R.id.txt_teacher_info));
        // The course is not bought yet, so only the buy button shows.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_buy_live).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_go_live).getVisibility());

        Steps.click(detail.findViewById(R.id.btn_buy_live));
        Intent order = Steps.started(detail, OnLinePayActivity.class);
        // The payment screen is asked for type 3 and course L1001, the course behind the tapped
        // row.
        assertEquals(3, order.getIntExtra("type", 0));
        assertEquals("L1001", order.getStringExtra("courseNo"));
        OnLinePayActivity pay = screens.start(OnLinePayActivity.class, order);
        // The screen creates the order and reads the balance as it opens: pay once both are answered.
        StubServer.settle();
        Steps.click(pay.findViewById(R.id.btn_pay));
        StubServer.waitFor(pay::isFinishing);
        // paid_fee in the store shows that the payment reached the server at the full 99.00.
        assertEquals("99.00", purchase("L1001").optString("paid_fee"));

        // Once the payment screen has finished, the detail is paused and resumed as on return to
        // it, and then the buttons are checked again.
        controller.pause().resume();
        assertEquals(View.GONE, detail.findViewById(R.id.btn_buy_live).getVisibility());
        Steps.click(detail.findViewById(R.id.btn_go_live));
        Intent room = Steps.started(detail, LivePlayerActivity.class);
        // The room intent carries room id gg1001. The detail finishes, so leaving the room does
        // not return to it.
        assertEquals("gg1001", room.getStringExtra("roomId"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void shareWaitsForThePictureThenOffersWeixin() {
        Steps.login();
        LiveDetailActivity detail = travelDetail().get();
        // The click is repeated inside the wait because the dialog does not open until the share
        // picture is ready. An early click opens nothing.
        StubServer.waitFor(() -> {
            Steps.click(detail.findViewById(R.id.title_bar_right_imageview));
            return detail.getFragmentManager().findFragmentByTag("shareDialog") != null;
        });
        Fragment share = detail.getFragmentManager().findFragmentByTag("shareDialog");
        Steps.click(share.getView().findViewById(R.id.btn_share_friend));
        // Choosing the friend share dismisses the dialog; the wait ends once the fragment is no
        // longer added.
        StubServer.waitFor(() -> !share.isAdded());
    }

    @Test
    public void buyingLoggedOutAsksToLogIn() {
        // No login is done here, so AppContext.getUid() stays empty, as the last assertion checks.
        LiveDetailActivity detail = travelDetail().get();
        Steps.click(detail.findViewById(R.id.btn_buy_live));
        // Buying while logged out opens the login screen instead of payment, and no purchase row
        // is created.
        assertNotNull(Steps.started(detail, LoginActivity.class));
        assertNull(purchase("L1001"));
        assertEquals("", AppContext.getUid());
    }
}

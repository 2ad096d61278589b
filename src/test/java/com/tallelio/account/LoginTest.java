/*
 * Robolectric tests of signing in. They cover the login screen's phone-and-password path and its
 * checks, the WeChat button's hand-off to WXEntryActivity, and the home screen before and after
 * login. Each test drives the screens through their views and waits on the stub server. It then
 * checks AppContext, toasts, started activities and the local UserModel table.
 */
package com.tallelio.account;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.db.UserModel;
import com.tallelio.ui.activity.FogetPass1Activity;
import com.tallelio.ui.activity.HomeActivity;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.activity.RegiestActivity;
import com.tallelio.ui.activity.UpdateProfileActivity;
import com.tallelio.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * Builds a fresh, fully set-up login screen, fills both fields and taps login without waiting,
     * so each caller chooses what to wait for.
     */
    static LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void logsInWithPhoneAndPasswordAndGoesBack() {
        final LoginActivity activity = login("13800000001", "123456");
        // The screen finishes once the login succeeded.
        StubServer.waitFor(() -> activity.isFinishing());

        assertEquals("20001", AppContext.getUid());
        assertEquals("小明", AppContext.getName());
        // The avatar is the stub's URL plus the file path, so it changes with each test's server
        // address.
        assertEquals(server.api.url() + "files/user_xiaoming.png", AppContext.getAvatar());
        assertEquals("13800000001", AppContext.getLastPhone());
        // The login also writes a local row for uid 20001 carrying the profile fields.
        UserModel row = new Select().from(UserModel.class).where("userid = ?", "20001").executeSingle();
        assertEquals("en", row.learn_language);
        assertEquals(1, row.is_bindTel);
        // A delta of 0 makes this an exact float match.
        assertEquals(128.5f, row.balance, 0f);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        final LoginActivity activity = login("13800000001", "654321");
        // The toast carries the server's message.
        StubServer.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(AppContext.isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldsSendNothing() {
        // Neither call waits, because the empty-field checks show their toast on the tap itself,
        // before any request.
        login("", "123456");
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        login("13800000001", "");
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheLastPhoneAndLinksToRegisterAndReset() {
        // Saved before the screen is built, so setup fills the phone field from it.
        AppContext.getInstance().setLastPhone("13800000002");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000002", ((EditText) activity.findViewById(R.id.et_phone)).getText().toString());

        activity.findViewById(R.id.txt_regiest).performClick();
        // Each tap's intent is taken off as it comes, so the second check sees the reset screen
        // and not the register one.
        assertEquals(RegiestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.txt_forget).performClick();
        assertEquals(FogetPass1Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weixinButtonAsksWeChatForASignInAndACancelEndsInWXEntry() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_weixin).performClick();

        // The answer is read from the application, with the SendAuth.Resp in its extras: state
        // marks a login, and errCode a cancel.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tallelio.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        SendAuth.Resp resp = new SendAuth.Resp(answer.getExtras());
        assertEquals("talkworld_login", resp.state);
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, resp.errCode);
        // Given that cancelled answer, WXEntryActivity must close at once, start nothing and leave
        // the user logged out.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(entry).peekNextStartedActivity());
        assertFalse(AppContext.isLogin());
    }

    @Test
    public void aLoggedOutTapOnMeOpensOneLoginAndTheTabsAreSetUpOnceLoggedIn() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        StubServer.settle();
        // Empty body: each call takes off one intent that home started during setup, so only the
        // launches from the tab switch are counted below.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        // Tab 5, opened while logged out, must start exactly one login screen even after the
        // looper settles.
        home.setCurrentTab(5);
        StubServer.settle();
        int logins = 0;
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            // Counts only login screens among everything started.
            logins += LoginActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, logins);

        // Signs in, then cycles the lifecycle so home picks up the logged-in user before the tabs
        // are used.
        Screens.logIn("13800000001", "123456");
        controller.pause().stop().restart().resume();
        home.setCurrentTab(5);
        StubServer.settle();
        home.findViewById(R.id.img_avatar).performClick();
        assertEquals(UpdateProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Tab 4's list must hold rows once its requests settle.
        home.setCurrentTab(4);
        StubServer.settle();
        assertTrue(((ListView) home.findViewById(R.id.listView)).getAdapter().getCount() > 0);
    }
}

/*
 * Robolectric tests of the account security screen against the stub server. One covers a user with
 * phone and WeChat both bound unbinding and rebinding the phone. The other covers a user with only
 * the phone, who gets refusals and a hand-off to WeChat. Each step taps and lets the requests
 * settle, then checks the screen's texts and the user's record in the stub's store.
 */
package com.tallelio.account;

import android.content.Intent;

import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.AccountSecurityActivity;
import com.tallelio.ui.activity.BindPhoneActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.tallelio.Steps.click;
import static com.tallelio.account.Screens.confirm;
import static com.tallelio.account.Screens.logIn;
import static com.tallelio.account.Screens.next;
import static com.tallelio.account.Screens.text;
import static com.tallelio.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    @Rule
    public StubServer server = new StubServer();

    @Test
    public void unbindsThePhoneThenBindsItAgain() {
        // Phone 13800000002 signs in user 20002, whose record is read below; both bindings start
        // out bound.
        logIn("13800000002", "abcdef");
        ActivityController<AccountSecurityActivity> controller = Robolectric.buildActivity(AccountSecurityActivity.class).setup();
        AccountSecurityActivity security = controller.get();
        assertEquals("解除绑定", text(security, R.id.txt_phone_bind));
        assertEquals("解除绑定", text(security, R.id.txt_wx_bind));
        // Taken once, before the changes, and read again afterwards, so these checks rely on the
        // store updating this same object.
        JSONObject lily = server.api.store.find("users", "uid", "20002");

        click(security, R.id.btn_bind_phone);
        // Answers the unbind confirmation dialog.
        confirm();
        // The result toast comes with the server's answer, so the test waits for its text.
        StubServer.waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未绑定", text(security, R.id.txt_phone_bind));
        assertEquals("0", lily.optString("is_bindTel"));

        // WeChat is now the only way in, so it can't be unbound.
        click(security, R.id.btn_bind_wx);
        assertEquals("因涉及到登录，请先绑定手机后解除微信绑定", ShadowToast.getTextOfLatestToast());

        click(security, R.id.btn_bind_phone);
        BindPhoneActivity bind = next(security, BindPhoneActivity.class);
        type(bind, R.id.et_phone, "13600000006");
        click(bind, R.id.txt_check);
        // A wrong code first, which the bind screen must reject with a toast.
        type(bind, R.id.et_token, "0000");
        type(bind, R.id.et_password, "lily666");
        click(bind, R.id.btn_next);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The real code is read from the stub's captchas table for the new number; the txt_check
        // tap asked for it.
        type(bind, R.id.et_token, server.api.store.find("captchas", "tel", "13600000006").optString("captcha"));
        click(bind, R.id.btn_next);
        StubServer.waitFor(() -> bind.isFinishing());
        assertEquals("13600000006", lily.optString("tel"));

        // Cycling the lifecycle makes the screen show the rebound phone again.
        controller.pause().stop().restart().resume();
        assertEquals("解除绑定", text(security, R.id.txt_phone_bind));
    }

    @Test
    public void withoutWeChatThePhoneStaysAndBindingAsksWeChat() {
        // Signs in user 20001, who has the phone bound and no WeChat.
        logIn("13800000001", "123456");
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        assertEquals("未绑定", text(security, R.id.txt_wx_bind));

        click(security, R.id.btn_bind_phone);
        assertEquals("因涉及到登录，请先绑定微信后解除绑定手机", ShadowToast.getTextOfLatestToast());

        click(security, R.id.btn_bind_wx);
        // The WeChat hand-off shows up as an activity started on the application, with a SendAuth
        // response in its extras. Its state marks the bind flow.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tallelio.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        assertEquals("talkworld_weixin_bind", new SendAuth.Resp(answer.getExtras()).state);
        assertEquals("未绑定", text(security, R.id.txt_wx_bind));
        // The bind stores nothing on the user.
        assertFalse(server.api.store.find("users", "uid", "20001").has("weixin_open_id"));
    }
}

/*
 * Runs the WeChat path. A screen started with an openid binds a phone by captcha, which creates a
 * user keyed by weixin_open_id and logs it in. WXRegiestActivity then saves the birthday and
 * languages and leads to HomeActivity. The same stored user object is asserted on both before and
 * after the profile save, so the test relies on the store updating it in place.
 */
package com.tallelio.account;

import android.app.DatePickerDialog;
import android.content.Intent;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.HomeActivity;
import com.tallelio.ui.activity.WXRegiestActivity;
import com.tallelio.ui.activity.WinxinBindPhoneActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.tallelio.Steps.click;
import static com.tallelio.Steps.started;
import static com.tallelio.account.Screens.next;
import static com.tallelio.account.Screens.pick;
import static com.tallelio.account.Screens.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WeixinTest {
    private static final String PHONE = "13500000005";

    @Rule
    public StubServer server = new StubServer();

    @Test
    public void bindsAPhoneAfterWeChatAndFillsTheProfile() {
        // The "openid" extra is what the bound user is later found by, under weixin_open_id.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WinxinBindPhoneActivity.class).putExtra("openid", "wx_open_new");
        WinxinBindPhoneActivity bind = Robolectric.buildActivity(WinxinBindPhoneActivity.class, start).setup().get();
        type(bind, R.id.et_phone, PHONE);
        click(bind, R.id.btn_next);
        // No code has been sent yet, so the empty token is refused.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        click(bind, R.id.txt_check);
        type(bind, R.id.et_token, server.api.store.find("captchas", "tel", PHONE).optString("captcha"));
        click(bind, R.id.btn_next);
        // Binding both stores the user and logs it in; AppContext's uid is checked against the
        // stored record.
        StubServer.waitFor(() -> bind.isFinishing());
        JSONObject user = server.api.store.find("users", "weixin_open_id", "wx_open_new");
        assertEquals(PHONE, user.optString("tel"));
        assertEquals(user.optString("uid"), AppContext.getUid());

        WXRegiestActivity regiest = next(bind, WXRegiestActivity.class);
        click(regiest, R.id.btn_sel_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so (2000, 5, 1) is June 1 and is stored as "2000-06-01".
        date.updateDate(2000, 5, 1);
        click(date.getButton(DatePickerDialog.BUTTON_POSITIVE));
        click(regiest, R.id.btn_sel_lan1);
        pick("韩语");
        click(regiest, R.id.btn_sel_lan2);
        pick("中文");
        click(regiest, R.id.btn_save);
        StubServer.waitFor(() -> regiest.isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2000-06-01", user.optString("birthday"));
        // The first pick sets mother_language to "ko", and the second sets learn_language_id to
        // "2".
        assertEquals("ko", user.optString("mother_language"));
        assertEquals("2", user.optString("learn_language_id"));
        started(regiest, HomeActivity.class);
    }
}

/*
 * Covers password reset against the StubServer rule: the three-screen flow with a code resend, the
 * one-screen form, and the refusal of an unregistered phone. Codes are read from the store's
 * captchas record for PHONE, so sms() only works after some step has sent one. Both success paths
 * end on LoginActivity, where logInWith checks that the new password logs in as the existing user
 * 20001.
 */
package com.tallelio.account;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.FogetPass1Activity;
import com.tallelio.ui.activity.FogetPass2Activity;
import com.tallelio.ui.activity.FogetPass3Activity;
import com.tallelio.ui.activity.FogetPasswordActivity;
import com.tallelio.ui.activity.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.tallelio.Steps.click;
import static com.tallelio.account.Screens.next;
import static com.tallelio.account.Screens.text;
import static com.tallelio.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    /**
     * PHONE belongs to a stored user whose uid is 20001, as logInWith asserts.
     */
    private static final String PHONE = "13800000001";

    @Rule
    public StubServer server = new StubServer();

    private String sms() {
        return server.api.store.find("captchas", "tel", PHONE).optString("captcha");
    }

    private void logInWith(LoginActivity login, String password) {
        // The phone field is only prefilled because the test set the last phone in AppContext
        // before starting.
        assertEquals(PHONE, text(login, R.id.et_phone));
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        StubServer.waitFor(() -> login.isFinishing());
        assertEquals("20001", AppContext.getUid());
    }

    @Test
    public void resetsInThreeStepsAndLogsInWithTheNewPassword() {
        // Set so that the login screen reached at the end shows PHONE, which logInWith asserts.
        AppContext.getInstance().setLastPhone(PHONE);
        FogetPass1Activity pass1 = Robolectric.buildActivity(FogetPass1Activity.class).setup().get();
        type(pass1, R.id.et_phone, PHONE);
        // Step one sends the code itself, with no txt_check click, so sms() already has a value on
        // the second screen.
        click(pass1, R.id.btn_next);
        StubServer.waitFor(() -> pass1.isFinishing());

        FogetPass2Activity pass2 = next(pass1, FogetPass2Activity.class);
        assertEquals("+86 " + PHONE, text(pass2, R.id.txt_phone));
        String first = sms();
        // Once the countdown has run out, the resend button sends a new code; only that one is taken.
        assertEquals("59s 后重发", text(pass2, R.id.txt_check));
        // Advances the main looper by 61 seconds, past the 59-second countdown shown, so the
        // button goes back to its send label and can be clicked.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("获取验证码", text(pass2, R.id.txt_check));
        click(pass2, R.id.txt_check);
        // A resend replaces the stored code, so sms() now returns a new value and the first code
        // is refused.
        assertNotEquals(first, sms());
        type(pass2, R.id.et_token, first);
        click(pass2, R.id.btn_next);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(pass2, R.id.et_token, sms());
        click(pass2, R.id.btn_next);

        FogetPass3Activity pass3 = next(pass2, FogetPass3Activity.class);
        type(pass3, R.id.ed_password, "12345");
        click(pass3, R.id.btn_submit);
        assertEquals("密码长度不得少于6位", ShadowToast.getTextOfLatestToast());
        type(pass3, R.id.ed_password, "newpass1");
        click(pass3, R.id.btn_submit);
        StubServer.waitFor(() -> pass3.isFinishing());
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());

        logInWith(next(pass3, LoginActivity.class), "newpass1");
    }

    @Test
    public void resetsOnOneScreen() {
        AppContext.getInstance().setLastPhone(PHONE);
        FogetPasswordActivity reset = Robolectric.buildActivity(FogetPasswordActivity.class).setup().get();
        type(reset, R.id.et_phone, PHONE);
        type(reset, R.id.ed_password, "newpass2");
        // Before any code is requested, submitting reports a wrong code even though the phone and
        // password are filled in.
        click(reset, R.id.title_bar_right_textview);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        click(reset, R.id.txt_check);
        type(reset, R.id.et_token, sms());
        // The code holds only for the phone it was sent to.
        type(reset, R.id.et_phone, "13800000002");
        // Clears the earlier identical toast so the next assertion proves that a new toast was
        // shown.
        ShadowToast.reset();
        click(reset, R.id.title_bar_right_textview);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_phone, PHONE);
        click(reset, R.id.title_bar_right_textview);
        StubServer.waitFor(() -> reset.isFinishing());

        logInWith(next(reset, LoginActivity.class), "newpass2");
    }

    @Test
    public void anUnknownPhoneGetsNoCode() {
        FogetPass1Activity pass1 = Robolectric.buildActivity(FogetPass1Activity.class).setup().get();
        // This number is not a stored user. The refusal comes back from the server and the first
        // screen stays open.
        type(pass1, R.id.et_phone, "13700000000");
        click(pass1, R.id.btn_next);
        StubServer.waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pass1.isFinishing());
    }
}

/*
 * Tests the pay password screens against the stub server, reading the stored password straight
 * from the server's store. setPassword fixes the order: type the boxes, submit, wait for the
 * screen to finish, then check the toast and the stored value. A new user sets a password from the
 * account's title-bar entry, after which the same entry leads to the reset screen instead. The
 * reset screen first sends a phone code, and only the right code for the registered phone opens
 * the set screen.
 */
package com.tallelio.wallet;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.courses.Screens;
import com.tallelio.db.UserModel;
import com.tallelio.ui.activity.MyAccountActivity;
import com.tallelio.ui.activity.PaySetPassActivity;
import com.tallelio.ui.activity.PayUpdatePassActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay password: set it from my account, reset it with a phone code.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {
    @Rule
    public StubServer server = new StubServer();

    @Rule
    public Screens screens = new Screens();

    private String serverPassword(String uid) {
        // Looks up the user's wallet_balances row in the stub store, where the pay password is
        // kept as typed.
        return server.api.store.find("wallet_balances", "uid", uid).optString("pay_password");
    }

    private void setPassword(PaySetPassActivity aty, String password) {
        // The boxes are found from the whole decor view.
        Wallets.typeBoxes(aty.getWindow().getDecorView(), password);
        Steps.click(aty.findViewById(R.id.btn_pay));
        StubServer.waitFor(aty::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(password, serverPassword(AppContext.getUid()));
    }

    @Test
    public void aNewUserSetsAPayPasswordFromMyAccount() {
        // User 20002 starts with no pay password, so the title-bar entry opens the set screen.
        Wallets.login("20002", "13800000002", 0);
        MyAccountActivity account = screens.start(MyAccountActivity.class, null);
        TextView entry = account.findViewById(R.id.title_bar_right_textview);
        Steps.click(entry);
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(PaySetPassActivity.class.getName(), next.getComponent().getClassName());

        PaySetPassActivity set = screens.start(PaySetPassActivity.class, next);
        // Submit stays disabled until a password is typed.
        assertFalse(set.findViewById(R.id.btn_pay).isEnabled());
        setPassword(set, "246810");
        // Setting it also updates the local user row, which the account screen reads to choose set
        // or reset.
        UserModel model = new Select().from(UserModel.class).where("userid = ?", "20002").executeSingle();
        assertEquals(1, model.has_pay_password);

        // Back on my account, the same entry now resets it.
        Steps.click(entry);
        // The same TextView is clicked again and now opens the reset screen.
        assertEquals(PayUpdatePassActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePayPasswordIsResetWithAPhoneCode() {
        Wallets.login(Wallets.DEMO, "13800000001", 1);
        PayUpdatePassActivity reset = screens.start(PayUpdatePassActivity.class, null);
        ((EditText) reset.findViewById(R.id.et_phone)).setText("13800000001");
        Steps.click(reset.findViewById(R.id.txt_check));
        // The captcha field fills once the code request returns.
        StubServer.waitFor(() -> !reset.captcha.isEmpty());
        // The code is read from the stub store, as a user would read it from the text message.
        String sms = server.api.store.find("captchas", "tel", "13800000001").optString("captcha");
        ((EditText) reset.findViewById(R.id.et_pwd)).setText(sms);
        Steps.click(reset.findViewById(R.id.btn_submit));
        Intent next = shadowOf(reset).getNextStartedActivity();
        assertEquals(PaySetPassActivity.class.getName(), next.getComponent().getClassName());

        setPassword(screens.start(PaySetPassActivity.class, next), "135790");
        // Once the new password is set, the reset screen has finished too.
        assertTrue(reset.isFinishing());
    }

    @Test
    public void resetNeedsTheRegisteredPhoneAndTheRightCode() {
        Wallets.login(Wallets.DEMO, "13800000001", 1);
        PayUpdatePassActivity reset = screens.start(PayUpdatePassActivity.class, null);
        ((EditText) reset.findViewById(R.id.et_phone)).setText("13800000002");
        Steps.click(reset.findViewById(R.id.txt_check));
        // A phone other than the registered one is refused before any code is requested.
        assertEquals("与当前注册手机号不匹配", ShadowToast.getTextOfLatestToast());

        ((EditText) reset.findViewById(R.id.et_phone)).setText("13800000001");
        Steps.click(reset.findViewById(R.id.txt_check));
        StubServer.waitFor(() -> !reset.captcha.isEmpty());
        ((EditText) reset.findViewById(R.id.et_pwd)).setText("0000".equals(reset.captcha) ? "1111" : "0000");
        Steps.click(reset.findViewById(R.id.btn_submit));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reset).getNextStartedActivity());
        // After the refused code the demo password is still 123456.
        assertEquals("123456", serverPassword(Wallets.DEMO));
    }
}

package com.tallelio.wallet;

import android.widget.TextView;

import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.db.UserModel;
import com.tallelio.ui.activity.PaySetPassActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 1, the pay password: set it (PaySetPassActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {
    @Rule
    public StubServer server = new StubServer();

    @Test
    public void aNewUserSetsAPayPassword() {
        Wallets.login("20002", "13900139000", 0);
        PaySetPassActivity aty = Robolectric.buildActivity(PaySetPassActivity.class).setup().get();
        TextView ok = aty.findViewById(R.id.btn_pay);
        assertFalse(ok.isEnabled());
        Wallets.typeBoxes(aty.getWindow().getDecorView(), "246810");
        assertTrue(ok.isEnabled());
        Wallets.click(ok);

        StubServer.waitFor(aty::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        UserModel model = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
        assertEquals(1, model.has_pay_password);
        assertEquals("246810", server.api.store.find("wallet_balances", "uid", "20002").optString("pay_password"));
    }
}

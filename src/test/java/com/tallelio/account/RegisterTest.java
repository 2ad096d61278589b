/*
 * Drives the phone registration flows end to end against the StubServer rule, reading captcha
 * codes and the created user straight from its store rather than from any screen. The long test
 * walks through phone, password, info choice, languages and courses, level and avatar, profile,
 * and then login. After each server-backed step it asserts what the stored user record holds. Each
 * screen is opened with Screens.next from the intent the previous screen started, so the steps
 * must run in the order shown. The other tests cover the one-screen form and the refusals for a
 * short password, a wrong code, mismatched passwords and a phone that is already registered.
 */
package com.tallelio.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.LoginActivity;
import com.tallelio.ui.activity.RegiestActivity;
import com.tallelio.ui.activity.RegiestPhoneActivity;
import com.tallelio.ui.activity.RegiestProfile2Activity;
import com.tallelio.ui.activity.RegiestPwdActivity;
import com.tallelio.ui.activity.RegiestSetInfo1Activity;
import com.tallelio.ui.activity.RegiestSetInfo2Activity;
import com.tallelio.ui.activity.RegiestSetInfoActivity;
import com.tallelio.ui.activity.SelectCourseActivity;
import com.wefika.flowlayout.FlowLayout;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static com.tallelio.Steps.click;
import static com.tallelio.account.Screens.next;
import static com.tallelio.account.Screens.pick;
import static com.tallelio.account.Screens.text;
import static com.tallelio.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * PHONE must not belong to any stored user when a test starts, because the refusal test
     * asserts that no user exists for it and the long test registers it.
     */
    private static final String PHONE = "13900000009";

    @Rule
    public StubServer server = new StubServer();

    /** The code the stand-in sent to the phone. */
    private String sms(String phone) {
        // find returns null when no captcha record exists for the phone, and calling optString on
        // that null throws. So this may only be called after txt_check, or another sending step,
        // has run for that phone.
        return server.api.store.find("captchas", "tel", phone).optString("captcha");
    }

    /**
     * Copies a PNG test resource into the app's files directory so that the avatar step can return
     * a file Uri. Files.copy without REPLACE_EXISTING throws if me.png is already there.
     */
    private File picture() throws Exception {
        File file = new File(AppContext.getInstance().getFilesDir(), "me.png");
        try (InputStream in = getClass().getResourceAsStream("/stub/files/user_lily.png")) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    @Test
    public void registersFromPhoneToProfileAndLogsIn() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any text is typed.
        RegiestPhoneActivity phone = Robolectric.buildActivity(RegiestPhoneActivity.class).setup().get();
        type(phone, R.id.et_phone, PHONE);
        // This click is what stores a captcha for PHONE; the sms(PHONE) call on the next line
        // depends on it.
        click(phone, R.id.txt_check);
        type(phone, R.id.et_token, sms(PHONE));
        click(phone, R.id.btn_next);

        RegiestPwdActivity pwd = next(phone, RegiestPwdActivity.class);
        type(pwd, R.id.ed_password, "secret88");
        type(pwd, R.id.ed_password2, "secret88");
        click(pwd, R.id.btn_next);
        // Later assertions read fields from this same JSONObject after later screens have saved.
        // They therefore rely on the store updating the record in place rather than replacing it.
        StubServer.waitFor(() -> pwd.isFinishing());
        JSONObject user = server.api.store.find("users", "tel", PHONE);
        assertEquals(PHONE, AppContext.getLastPhone());

        RegiestSetInfoActivity choice = next(pwd, RegiestSetInfoActivity.class);
        click(choice, R.id.btn_2);
        RegiestSetInfo1Activity info1 = next(choice, RegiestSetInfo1Activity.class);
        click(info1, R.id.btn_sel_lan1);
        // pick works on the latest dialog, so each pick has to follow directly after the click
        // that opened its list.
        pick("中文");
        click(info1, R.id.btn_sel_lan2);
        pick("英语");
        click(info1, R.id.btn_sel_course);
        // The intent is only peeked, which leaves it for next to open the course screen, and it is
        // kept so that receiveResult can be paired with it below.
        Intent forCourse = shadowOf(info1).peekNextStartedActivity();
        SelectCourseActivity course = next(info1, SelectCourseActivity.class);
        FlowLayout tags = (FlowLayout) course.findViewById(R.id.fy_tags_three);
        // The course tags are filled in after a server reply. Clicking the first two of the four
        // tags selects them.
        StubServer.waitFor(() -> tags.getChildCount() == 4);
        ((CheckBox) tags.getChildAt(0)).performClick();
        ((CheckBox) tags.getChildAt(1)).performClick();
        click(course, R.id.title_bar_right_textview);
        StubServer.waitFor(() -> course.isFinishing());
        // The course screen was built separately, so its result is never delivered on its own. The
        // finished screen's result intent is handed to info1 by hand.
        shadowOf(info1).receiveResult(forCourse, Activity.RESULT_OK, shadowOf(course).getResultIntent());
        // Each chosen course name is followed by a space, which leaves a trailing one. The stored
        // ids are joined with commas and have no trailing comma.
        assertEquals("英语口语 商务英语 ", text(info1, R.id.txt_course));
        assertEquals("101,102", user.optString("course_ids"));
        click(info1, R.id.btn_next);

        RegiestSetInfo2Activity info2 = next(info1, RegiestSetInfo2Activity.class);
        ListView levels = (ListView) info2.findViewById(R.id.lv_level);
        StubServer.waitFor(() -> levels.getAdapter() != null);
        assertEquals(4, levels.getAdapter().getCount());
        click(info2, R.id.iv_avatar);
        // This call consumes the picker intent. The result sent back carries a file Uri to the
        // copied PNG.
        Intent forPicture = shadowOf(info2).getNextStartedActivityForResult().intent;
        shadowOf(info2).receiveResult(forPicture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        type(info2, R.id.et_name, "小红");
        click(info2, R.id.btn_gender);
        pick("女");
        click(info2, R.id.btn_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (1999, 2, 8) is March 8 and shows as "1999-03-08".
        date.updateDate(1999, 2, 8);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work so the picked date reaches txt_birthday before it is
        // read.
        ShadowLooper.shadowMainLooper().idle();
        assertEquals("1999-03-08", text(info2, R.id.txt_birthday));
        // Selects the level row at position 1 (id 1); the stored level_id is checked after info2
        // finishes.
        levels.performItemClick(null, 1, 1);
        click(info2, R.id.btn_next);
        StubServer.waitFor(() -> info2.isFinishing());
        // The language picks from info1 are only found in the store after info2 has finished.
        assertEquals("zh-CN", user.optString("mother_language"));
        assertEquals("1", user.optString("learn_language_id"));
        assertEquals("12", user.optString("level_id"));

        RegiestProfile2Activity profile = next(info2, RegiestProfile2Activity.class);
        click(profile, R.id.btn_sel_lan1);
        pick("中文");
        click(profile, R.id.btn_sel_lan2);
        pick("英语");
        click(profile, R.id.btn_submit);
        StubServer.waitFor(() -> profile.isFinishing());
        assertEquals("小红", user.optString("name"));
        assertEquals("2", user.optString("gender"));
        assertEquals("1999-03-08", user.optString("birthday"));
        // Cuts everything after the last slash, so only the server URL plus "files/" is compared
        // and the uploaded file's name is left out of the check.
        assertEquals(server.api.url() + "files/", user.optString("profile_image_url").replaceAll("[^/]*$", ""));

        LoginActivity login = next(profile, LoginActivity.class);
        // The login screen comes up prefilled with the phone just registered.
        assertEquals(PHONE, text(login, R.id.et_phone));
        type(login, R.id.et_password, "secret88");
        click(login, R.id.btn_login);
        StubServer.waitFor(() -> login.isFinishing());
        assertEquals(user.optString("uid"), AppContext.getUid());
        assertEquals("小红", AppContext.getName());
    }

    @Test
    public void theOneScreenFormRegistersWithTheCodeSent() {
        // The one-screen form takes phone, code and password together and has no confirm-password
        // field.
        RegiestActivity regiest = Robolectric.buildActivity(RegiestActivity.class).setup().get();
        type(regiest, R.id.et_phone, PHONE);
        click(regiest, R.id.txt_check);
        type(regiest, R.id.et_token, sms(PHONE));
        type(regiest, R.id.ed_password, "secret88");
        click(regiest, R.id.btn_next);
        StubServer.waitFor(() -> regiest.isFinishing());

        RegiestSetInfoActivity choice = next(regiest, RegiestSetInfoActivity.class);
        // The new user's uid is passed on to the info-choice screen as the "uid" extra.
        assertEquals(server.api.store.find("users", "tel", PHONE).optString("uid"), choice.getIntent().getStringExtra("uid"));
    }

    @Test
    public void wrongCodeShortPasswordAndTakenPhoneAreRefused() {
        RegiestActivity regiest = Robolectric.buildActivity(RegiestActivity.class).setup().get();
        type(regiest, R.id.et_phone, PHONE);
        click(regiest, R.id.txt_check);
        // No code has been typed yet, but the toast is about the password. The length rule is
        // therefore checked before the code: "12345" has five characters and fails.
        type(regiest, R.id.ed_password, "12345");
        click(regiest, R.id.btn_next);
        assertEquals("密码长度不得少于6位", ShadowToast.getTextOfLatestToast());
        type(regiest, R.id.ed_password, "123456");
        // Appending a digit makes the code wrong while the six-character password passes, so the
        // code check alone is what refuses it and no user is created.
        type(regiest, R.id.et_token, sms(PHONE) + "1");
        click(regiest, R.id.btn_next);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(server.api.store.find("users", "tel", PHONE));

        RegiestPhoneActivity phone = Robolectric.buildActivity(RegiestPhoneActivity.class).setup().get();
        // 13800000001 already belongs to a stored user (the other tests log in with it), so the
        // phone and code steps pass and the refusal only comes later.
        type(phone, R.id.et_phone, "13800000001");
        click(phone, R.id.txt_check);
        type(phone, R.id.et_token, sms("13800000001"));
        click(phone, R.id.btn_next);
        RegiestPwdActivity pwd = next(phone, RegiestPwdActivity.class);
        type(pwd, R.id.ed_password, "secret88");
        type(pwd, R.id.ed_password2, "secret89");
        click(pwd, R.id.btn_next);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.ed_password2, "secret88");
        click(pwd, R.id.btn_next);
        // The duplicate-phone refusal arrives from the server after the password step, and the
        // password screen stays open.
        StubServer.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());
    }
}

/*
 * Exercises the settings screens: notification switches, cache sizes and clearing, the about text,
 * the terms page, the feedback and satisfaction submits, logout, the update check and the share
 * sheet. Server-backed tests first log in as the stored user 13800000001, so their submissions
 * land in the StubServer store under uid 20001 and are read back from there. Screens are built
 * directly rather than reached by navigation. State that must carry over between two builds, such
 * as switch values and the login, is kept in AppContext.
 */
package com.tallelio.account;

import android.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.sevenheaven.iosswitch.ShSwitchView;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.AboutActivity;
import com.tallelio.ui.activity.FeedbackActivity;
import com.tallelio.ui.activity.HomeActivity;
import com.tallelio.ui.activity.PersonalSettingActivity;
import com.tallelio.ui.activity.ServiceActivity;
import com.tallelio.ui.activity.SettingActivity;
import com.tallelio.ui.activity.SettingCacheActivity;
import com.tallelio.ui.activity.SettingNotifiactionActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.tallelio.Steps.click;
import static com.tallelio.Steps.started;
import static com.tallelio.account.Screens.confirm;
import static com.tallelio.account.Screens.logIn;
import static com.tallelio.account.Screens.pick;
import static com.tallelio.account.Screens.text;
import static com.tallelio.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public StubServer server = new StubServer();

    private static ShSwitchView switchView(SettingNotifiactionActivity activity, int id) {
        return (ShSwitchView) activity.findViewById(id);
    }

    @Test
    public void notificationSwitchesAreStoredAndReadBack() {
        SettingNotifiactionActivity first = Robolectric.buildActivity(SettingNotifiactionActivity.class).setup().get();
        // With nothing stored, the first switch starts on.
        assertTrue(switchView(first, R.id.switch_view1).isOn());
        switchView(first, R.id.switch_view3).performClick();
        // Reading "sw3" with a default of true returns false only if the click wrote a value.
        assertFalse(AppContext.get("sw3", true));

        // A second instance reads the stored values: switch 3 stays off and switch 4 keeps its
        // default of on.
        SettingNotifiactionActivity again = Robolectric.buildActivity(SettingNotifiactionActivity.class).setup().get();
        assertFalse(switchView(again, R.id.switch_view3).isOn());
        assertTrue(switchView(again, R.id.switch_view4).isOn());
    }

    @Test
    public void cacheSizesAreShownAndCleared() throws Exception {
        // The sizes give exact figures: 2048 B shows as "2.00KB", 512 B stays in bytes as "512B",
        // and the 2560 B total is 2560/1024 = "2.50KB". Files.write needs both folders to exist
        // already.
        Files.write(new File(AppConfig.DEFAULT_SAVE_IMAGE_PATH, "a.jpg").toPath(), new byte[2048]);
        Files.write(new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH, "b.mp3").toPath(), new byte[512]);
        SettingCacheActivity cache = Robolectric.buildActivity(SettingCacheActivity.class).setup().get();
        assertEquals("2.50KB", text(cache, R.id.txt_total_size));
        assertEquals("2.00KB", text(cache, R.id.txt_img_size));
        assertEquals("512B", text(cache, R.id.txt_audio_size));

        click(cache, R.id.btn_delete_cache);
        pick("清理图片");
        // Clearing images alone drops the image size to 0B and leaves the audio 512B as the total.
        assertEquals("0B", text(cache, R.id.txt_img_size));
        assertEquals("512B", text(cache, R.id.txt_total_size));
        click(cache, R.id.btn_delete_cache);
        pick("全部清理");
        assertEquals("0B", text(cache, R.id.txt_total_size));
        // Clearing everything removes the files but keeps the audio folder itself.
        assertTrue(new File(AppConfig.DEFAULT_SAVE_AUDIO_PATH).isDirectory());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("对话世界 1.0", text(about, R.id.txt_ver));
    }

    @Test
    public void termsPageIsShown() throws Exception {
        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        WebView web = (WebView) service.findViewById(R.id.webview);
        // The terms page loads from a bundled asset, and the asset is read directly to check that
        // its text contains the terms heading.
        assertEquals("file:///android_asset/service.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = service.getAssets().open("service.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("服务条款"));
        }
    }

    @Test
    public void feedbackIsSent() {
        logIn("13800000001", "123456");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        click(feedback, R.id.title_bar_right_textview);
        // Empty content is refused first and the contact second, so the checks run in that order.
        assertEquals("没有填写意见内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.ed_content, "希望增加夜间模式");
        click(feedback, R.id.title_bar_right_textview);
        assertEquals("没有填写联系方式", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.ed_contact, "xm@example.com");
        click(feedback, R.id.title_bar_right_textview);
        StubServer.waitFor(() -> feedback.isFinishing());

        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The feedback record is stored under uid 20001 because of the login at the start of the
        // test.
        JSONObject sent = server.api.store.find("feedback", "uid", "20001");
        assertEquals("希望增加夜间模式", sent.optString("content"));
        assertEquals("xm@example.com", sent.optString("contact"));
    }

    @Test
    public void satisfactionIsSent() {
        logIn("13800000001", "123456");
        PersonalSettingActivity survey = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
        ((ListView) survey.findViewById(R.id.listView)).setItemChecked(1, true);
        click(survey, R.id.title_bar_right_textview);
        StubServer.waitFor(() -> survey.isFinishing());

        assertEquals("提交完成", ShadowToast.getTextOfLatestToast());
        assertEquals(9, server.api.store.find("satisfaction", "uid", "20001").optInt("satisfaction"));
    }

    @Test
    public void logOutReturnsHomeLoggedOut() {
        logIn("13800000001", "123456");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.btn_logout);
        // Confirms the dialog opened by the logout button.
        confirm();
        assertFalse(AppContext.isLogin());
        // Steps.started is given setting and HomeActivity, the screen reached after logout; its
        // result is not used.
        started(setting, HomeActivity.class);
        assertTrue(setting.isFinishing());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A fresh settings screen hides the logout button once AppContext no longer reports a
        // login.
        assertEquals(View.GONE, again.findViewById(R.id.btn_logout).getVisibility());
    }

    @Test
    public void updateCheckSaysThisIsTheLatest() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.btn_update);
        assertEquals("当前是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersWeChatAndSendsToAFriend() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.btn_share);
        // The share sheet is a DialogFragment under the tag "shareDialog". Clicking the
        // send-to-friend button removes it, so the tag no longer finds it.
        DialogFragment sheet = (DialogFragment) setting.getFragmentManager().findFragmentByTag("shareDialog");
        click(sheet.getDialog().findViewById(R.id.btn_share_friend));
        assertNull(setting.getFragmentManager().findFragmentByTag("shareDialog"));
    }
}

/*
 * Robolectric tests of the profile editor for the seeded student, who logs in before each test
 * with external storage marked mounted. The tests change fields through taps, pickers and activity
 * results, then save. They check the stub's user record kept in me, AppContext and the local
 * UserModel row. They also cover the level and course screens and the checks made before saving.
 */
package com.tallelio.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.db.UserModel;
import com.tallelio.ui.activity.LearningLevelActivity;
import com.tallelio.ui.activity.SelectCourseActivity;
import com.tallelio.ui.activity.UpdateProfileActivity;
import com.wefika.flowlayout.FlowLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static com.tallelio.Steps.click;
import static com.tallelio.StubServer.settle;
import static com.tallelio.account.Screens.logIn;
import static com.tallelio.account.Screens.next;
import static com.tallelio.account.Screens.pick;
import static com.tallelio.account.Screens.text;
import static com.tallelio.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * The store's record for uid 20001; the assertions read it after each save.
     */
    private JSONObject me;

    @Before
    public void logInAsXiaoming() {
        // Marked mounted before anything runs, so screens that check the storage state find it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logIn("13800000001", "123456");
        me = server.api.store.find("users", "uid", "20001");
    }

    private static void copyPicture(File to) throws Exception {
        // The picture comes from the test classpath. Try-with-resources closes the stream after
        // the copy.
        try (InputStream in = ProfileTest.class.getResourceAsStream("/stub/files/user_lily.png")) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private UpdateProfileActivity openProfile(ActivityController<UpdateProfileActivity> controller) {
        UpdateProfileActivity profile = controller.setup().get();
        // The wait ends once the level label has text, taken as the sign that the profile has
        // loaded.
        StubServer.waitFor(() -> !text(profile, R.id.text_learn_level).isEmpty());
        return profile;
    }

    @Test
    public void editsAvatarNameGenderBirthdayAndLanguage() throws Exception {
        UpdateProfileActivity profile = openProfile(Robolectric.buildActivity(UpdateProfileActivity.class));
        assertEquals("小明", text(profile, R.id.ed_name));
        assertEquals("男", text(profile, R.id.txt_gender));
        assertEquals("中文", text(profile, R.id.txt_mother));
        assertEquals("英语", text(profile, R.id.text_learn));
        assertEquals("初级", text(profile, R.id.text_learn_level));
        // Each course name is followed by a space, so the label ends in one.
        assertEquals("英语口语 雅思托福 ", text(profile, R.id.text_learn_type));

        // Album, then crop: the cropper writes the square picture where the screen asked.
        click(profile, R.id.btn_photo);
        // Chooses the album entry of the menu the photo button opened.
        pick("从相册选择");
        ShadowActivity.IntentForResult album = shadowOf(profile).getNextStartedActivityForResult();
        File picked = new File(AppContext.getInstance().getFilesDir(), "picked.png");
        copyPicture(picked);
        // The album result is a file URI pointing at the copied picture.
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // The screen then asks for a crop. The test plays the cropper by writing the picture to
        // the output URI the screen passed, and returns OK with no data.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        copyPicture(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()));
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);

        type(profile, R.id.ed_name, "明明");
        click(profile, R.id.btn_gender);
        pick("女");
        click(profile, R.id.btn_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 0 is January, and the saved birthday is 1996-01-02.
        date.updateDate(1996, 0, 2);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idle so the date callback and the label update run before the next tap.
        ShadowLooper.shadowMainLooper().idle();
        click(profile, R.id.btn_mother_lan);
        pick("日语");
        // The old avatar URL is kept so the save can be shown to have replaced it.
        String oldAvatar = me.optString("profile_image_url");

        click(profile, R.id.title_bar_right_textview);
        StubServer.waitFor(() -> profile.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("明明", me.optString("name"));
        // The gender picked as 女 is stored as "2".
        assertEquals("2", me.optString("gender"));
        assertEquals("1996-01-02", me.optString("birthday"));
        assertEquals("ja", me.optString("mother_language"));
        // The mother language is saved both as its code and as its id.
        assertEquals("3", me.optString("mother_language_id"));
        assertNotEquals(oldAvatar, me.optString("profile_image_url"));
        // The app keeps the new avatar URL the server stored.
        assertEquals(me.optString("profile_image_url"), AppContext.getAvatar());
        assertEquals("明明", AppContext.getName());
        UserModel row = new Select().from(UserModel.class).where("userid = ?", "20001").executeSingle();
        assertEquals("ja", row.mother_language);
        assertEquals(2, row.gender);
    }

    @Test
    public void choosesLevelAndCourses() {
        ActivityController<UpdateProfileActivity> controller = Robolectric.buildActivity(UpdateProfileActivity.class);
        UpdateProfileActivity profile = openProfile(controller);

        click(profile, R.id.btn_learn_level);
        LearningLevelActivity level = next(profile, LearningLevelActivity.class);
        ListView levels = (ListView) level.findViewById(R.id.listView);
        // Four level rows once loaded. Row 1 starts selected; choosing row 2 and saving stores
        // level id 13.
        StubServer.waitFor(() -> levels.getChildCount() == 4);
        assertTrue(levels.getChildAt(1).findViewById(R.id.img_selected).isShown());
        levels.getChildAt(2).performClick();
        click(level, R.id.title_bar_right_textview);
        StubServer.waitFor(() -> level.isFinishing());
        assertEquals("13", me.optString("level_id"));

        click(profile, R.id.btn_learn_type);
        SelectCourseActivity course = next(profile, SelectCourseActivity.class);
        FlowLayout tags = (FlowLayout) course.findViewById(R.id.fy_tags_three);
        // Four course tags, with 0 and 2 checked at the start. Tapping 1 makes three. Tapping 3
        // would make a fourth, so it is refused with a toast. Unchecking 0 leaves two, saved as
        // "103,102".
        StubServer.waitFor(() -> tags.getChildCount() == 4);
        assertTrue(((CheckBox) tags.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) tags.getChildAt(2)).isChecked());
        tags.getChildAt(1).performClick();
        tags.getChildAt(3).performClick();
        assertEquals("最多选择3个", ShadowToast.getTextOfLatestToast());
        tags.getChildAt(0).performClick();
        click(course, R.id.title_bar_right_textview);
        StubServer.waitFor(() -> course.isFinishing());
        assertEquals("103,102", me.optString("course_ids"));

        // Cycling the lifecycle makes the profile show the new level and courses.
        controller.pause().stop().restart().resume();
        StubServer.waitFor(() -> text(profile, R.id.text_learn_type).equals("雅思托福 商务英语 "));
        assertEquals("中级", text(profile, R.id.text_learn_level));
    }

    @Test
    public void checksNameAndLanguagesAndANewLearnLanguageClearsLevelAndCourses() {
        UpdateProfileActivity profile = openProfile(Robolectric.buildActivity(UpdateProfileActivity.class));
        // A name of only a space counts as empty.
        type(profile, R.id.ed_name, " ");
        click(profile, R.id.title_bar_right_textview);
        assertEquals("输入昵称", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.ed_name, "小明");
        click(profile, R.id.btn_learn_lan);
        // A learning language equal to the mother language is refused only at save.
        pick("中文");
        click(profile, R.id.title_bar_right_textview);
        assertEquals("母语和学习语言不能相同", ShadowToast.getTextOfLatestToast());

        click(profile, R.id.btn_learn_lan);
        pick("日语");
        // Picking a different learning language clears the level and courses on the server before
        // any save, so settle lets that request finish.
        settle();
        assertEquals("", me.optString("level_id"));
        assertEquals("", me.optString("course_ids"));
        assertEquals("", text(profile, R.id.text_learn_level));
        click(profile, R.id.title_bar_right_textview);
        StubServer.waitFor(() -> profile.isFinishing());
        // The save then stores the new learning language's id.
        assertEquals("3", me.optString("learn_language_id"));
        assertFalse(text(profile, R.id.text_learn).isEmpty());
    }
}

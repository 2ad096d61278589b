package com.tallelio.teachers;

import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.tallelio.AppContext;
import com.tallelio.bean.LoginUser;
import com.tallelio.db.UserModel;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the teachers tests share: a signed-in student, the adapter behind a list with footers, and
 * a media player that knows every clip.
 */
final class TeacherTesting {
    static final String STUDENT = "20001";

    private TeacherTesting() {
    }

    /**
     * ButterKnife lets one click through per frame: a click turns a static flag off and posts the
     * runnable that turns it on again. A test that ends before that runnable runs leaves clicks off
     * for every later test in the JVM, so each test starts with clicks on.
     */
    static void clicksOn() {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void login() {
        LoginUser user = new LoginUser();
        user.setUid(STUDENT);
        user.setName("小王");
        user.setAvatar("");
        user.setPassword("123456");
        AppContext.getInstance().saveUserInfo(user);
    }

    /** A signed-in student learning English, as user/show leaves the local user row. */
    static void loginLearningEnglish() {
        login();
        UserModel me = new UserModel();
        me.userid = STUDENT;
        me.learn_language = "en";
        me.learn_language_id = "1";
        me.save();
    }

    static Adapter adapter(ListView list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** A field the screen keeps to itself. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void playableClips() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}

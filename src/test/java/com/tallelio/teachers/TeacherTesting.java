/*
 * Helpers shared by the teacher tests. They create a signed-in student's local user row learning
 * English and unwrap a list's adapter from its header/footer wrapper. They also read a private
 * field by reflection and make every media source known to Robolectric's player so clips can play.
 */
package com.tallelio.teachers;

import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.tallelio.Steps;
import com.tallelio.db.UserModel;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the teachers tests share: a student learning English, the adapter behind a list with
 * footers, and a media player that knows every clip.
 */
final class TeacherTesting {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private TeacherTesting() {
    }

    /** A signed-in student learning English, as user/show leaves the local user row. */
    static void loginLearningEnglish() {
        // Steps.login runs first, then a user row keyed by Steps.STUDENT is saved with language
        // code "en" and id "1", which the course-tag test depends on.
        Steps.login();
        UserModel me = new UserModel();
        me.userid = Steps.STUDENT;
        me.learn_language = "en";
        me.learn_language_id = "1";
        me.save();
    }

    static Adapter adapter(ListView list) {
        Adapter adapter = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added.
        // Unwrapping returns the caller's own adapter, and any other adapter is returned as is.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** A field the screen keeps to itself. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses. A
            // missing name fails with NoSuchFieldException, which becomes an AssertionError so the
            // test fails instead of erroring.
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void playableClips() {
        // Every data source gets a MediaInfo with a 1000 ms duration and no preparation delay, so
        // any clip starts playing without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}

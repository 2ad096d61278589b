/*
 * Starts the app the way a launcher would and checks the opening guide screen. Once the server's
 * pages arrive, it must show a three-second skip countdown. It must then open HomeActivity and
 * finish, either when the countdown ends or at once when the skip text is tapped.
 */
package com.tallelio.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.AppGuideActivity;
import com.tallelio.ui.activity.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher opens the opening pages, which count down to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public StubServer server = new StubServer();

    /**
     * Resolves the launcher entry from the manifest with queryIntentActivities instead of naming
     * it, then builds AppGuideActivity with that intent. found.get(0) throws if no launcher entry
     * is declared.
     */
    private AppGuideActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name));
        return (AppGuideActivity) Robolectric.buildActivity(AppGuideActivity.class, intent).setup().get();
    }

    private static String jump(AppGuideActivity guide) {
        return ((TextView) guide.findViewById(R.id.jump_text)).getText().toString();
    }

    @Test
    public void pagesFromTheServerCountDownToHome() {
        AppGuideActivity guide = launch();
        // Both tests start from this point, with the countdown text showing 3s.
        StubServer.waitFor(() -> jump(guide).equals("跳过 3s"));
        ConvenientBanner<?> banner = (ConvenientBanner<?>) guide.findViewById(R.id.convenientBanner);
        // The banner must hold at least two pages from the server.
        assertTrue(banner.getViewPager().getAdapter().getCount() >= 2);

        // peek leaves the intent queued, so the get on the next line can still read it.
        StubServer.waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void skipOpensHomeAtOnce() {
        AppGuideActivity guide = launch();
        StubServer.waitFor(() -> jump(guide).equals("跳过 3s"));
        // A tap on the skip text must start HomeActivity and finish the guide with no wait.
        guide.findViewById(R.id.jump_text).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}

package com.tallelio.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.tallelio.StubServer;
import com.tallelio.util.UpdateManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app update (UpdateManager, from the settings screen's "check for updates"): a newer release
 * is downloaded and handed to UpdateReceiver, which opens the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public StubServer server = new StubServer();

    private AppCompatActivity screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The server's latest release of the app (this build is version 1). */
    private void publish(int versionCode) throws Exception {
        server.api.store.table("app_version").put(new JSONObject().put("version_code", versionCode)
                .put("version_name", versionCode + ".0").put("update_log", "修复已知问题").put("is_force_update", 0)
                .put("apk_url", server.api.url() + "files/tallelio-2.0.apk"));
    }

    @Test
    public void aNewerReleaseIsDownloadedAndOpenedInTheInstaller() throws Exception {
        publish(2);
        UpdateManager.update(screen, true);
        StubServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StubServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getName().endsWith(".apk"));
        assertEquals(170, apk.length());
    }

    @Test
    public void noNewerReleaseOrNoWifiMeansNoDownload() throws Exception {
        publish(1);
        UpdateManager.update(screen, true);
        StubServer.waitFor(() -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        publish(2);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        UpdateManager.update(screen, true);
        StubServer.waitFor(() -> "建议您在wifi网络环境下更新".equals(ShadowToast.getTextOfLatestToast()));
    }
}

package com.tallelio.home;

import android.support.v4.app.FragmentTabHost;

import com.tallelio.StubServer;
import com.tallelio.ui.activity.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public StubServer server = new StubServer();

    @Test
    public void showsTheTabs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentTabHost host = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
        assertEquals(6, host.getTabWidget().getTabCount());
    }
}

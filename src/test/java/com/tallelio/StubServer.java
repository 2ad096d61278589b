package com.tallelio;

import com.tallelio.api.ApiHttpClient;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stub.server.ApiServer;

/**
 * Runs the API stand-in for one test and points the app's server setting at it.
 */
public class StubServer extends ExternalResource {
    public ApiServer api;

    @Override
    protected void before() throws Throwable {
        api = ApiServer.start();
        System.setProperty("tallelio.server", api.url());
    }

    @Override
    protected void after() {
        System.clearProperty("tallelio.server");
        api.stop();
        // The next test's application makes its own client.
        ApiHttpClient.getHttpClient().getThreadPool().shutdownNow();
    }

    /**
     * Runs the main looper until the condition holds, as the app's answers arrive from the server.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                ShadowLooper.shadowMainLooper().idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        ShadowLooper.shadowMainLooper().idle();
    }
}

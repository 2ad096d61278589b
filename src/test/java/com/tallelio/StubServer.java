/*
 * A JUnit rule that gives each test its own API stub and puts the app in a known state around it.
 * before narrows the app's HTTP client to one thread, starts ApiServer and publishes its URL in
 * the tallelio.server property. after drains that pool, stops the server and resets the singletons
 * that would carry over. waitFor and settle let background answers arrive by pumping the
 * Robolectric main looper, where their callbacks are posted.
 */
package com.tallelio;

import com.tallelio.api.ApiHttpClient;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;

import stub.server.ApiServer;

/**
 * Runs the API stand-in for one test and points the app's server setting at it.
 */
public class StubServer extends ExternalResource {
    /**
     * Public so tests can read and change the stub's store directly.
     */
    public ApiServer api;

    @Override
    protected void before() throws Throwable {
        // android-async-http keeps one HttpContext for all of a client's requests, so two requests at
        // once can read each other's connection from it ("Connection has been shut down"): one at a time.
        ApiHttpClient.getHttpClient().setThreadPool(Executors.newFixedThreadPool(1));
        api = ApiServer.start();
        // after clears this same property again before the server stops.
        System.setProperty("tallelio.server", api.url());
    }

    @Override
    protected void after() {
        // Requests the test left in flight end before the server goes, so none of them reaches
        // into the next test; a screen that polls for ever has its requests cut below.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ApiHttpClient.getHttpClient().getThreadPool();
        // Waits at most 3 s, polling every 10 ms, for no running task and an empty queue; an
        // interrupt ends the wait early.
        long end = System.currentTimeMillis() + 3000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        System.clearProperty("tallelio.server");
        // The server stops only after the wait, so requests still draining get answers.
        api.stop();
        // The next test's application makes its own client and its own event bus, so screens of
        // this test that were never destroyed keep no subscription.
        ApiHttpClient.getHttpClient().getThreadPool().shutdownNow();
        reset(EventBus.class, "defaultInstance", null);
        // Nor is the next test's app connected to IM until it connects.
        ECDevice.unInitial();
        // ButterKnife turns clicks back on from the main looper after each one; a test that ends
        // right after a click must not leave them off for the next.
        reset(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Writes a static field by reflection, private or not. A missing field fails with
     * IllegalStateException.
     */
    private static void reset(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, as the app's answers arrive from the server.
     */
    public static void waitFor(Callable<Boolean> condition) {
        // The 10 s limit counts from the start of the call, not from each poll.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Each round runs what is queued on the main looper, then sleeps 10 ms so the HTTP
                // thread can progress.
                ShadowLooper.shadowMainLooper().idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Timeouts pass through unchanged; other exceptions from the condition or the sleep
            // are wrapped in a RuntimeException.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // One more idle after the condition holds, so work posted together with the answer is
        // handled too.
        ShadowLooper.shadowMainLooper().idle();
    }

    /**
     * Waits until every request the app sent has been answered and the answers handled: the app's
     * HTTP pool has nothing running or queued and the main looper is idle, five polls in a row.
     */
    public static void settle() {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ApiHttpClient.getHttpClient().getThreadPool();
        final int[] quiet = {0};
        waitFor(() -> {
            // Any busy poll resets the count. If poll 3 is busy, polls 4 to 8 must all be quiet
            // before settle returns, which covers a request queued just after an earlier quiet
            // poll.
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && ShadowLooper.shadowMainLooper().isIdle();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] >= 5;
        });
    }
}

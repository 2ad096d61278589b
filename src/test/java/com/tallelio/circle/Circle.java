/*
 * openTopic fetches a topic through HttpApi and waits on StubServer until the callback has stored
 * the answer. It then starts CircleDetailActivity with that JSON, as the app's lists do. frames
 * and waitAbout advance the Robolectric main looper by a set amount of clock time, so queued
 * layout passes and dialogs run. rows and texts turn a ListView into its on-screen data rows and a
 * "|"-joined string, so a whole row can be checked in one assertion.
 */
package com.tallelio.circle;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.AppContext;
import com.tallelio.StubServer;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.ui.circle.CircleDetailActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the circle tests share: the seeds' student 20001 (小明) they sign in as, opening a topic the
 * way the lists do, and reading what lists show.
 */
final class Circle {
    static final String ME = "20001";
    /** A screen tall enough that the lists show all their rows. */
    static final String TALL_SCREEN = "w360dp-h4000dp";

    /** As the lists do: circle.circleDetail, then the detail screen with the answer as "data". */
    static ActivityController<CircleDetailActivity> openTopic(String topicId) {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals yet must hand the answer back.
        final JSONObject[] data = new JSONObject[1];
        HttpApi.circle.circleDetail(RuntimeEnvironment.getApplication(), AppContext.getUid(), topicId, new ApiJsonResponse() {
            @Override
            public void onApiSuccess(JSONObject response) {
                data[0] = response;
            }
        });
        // The intent is built only after the callback has filled data[0]; before that it is null.
        StubServer.waitFor(() -> data[0] != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class);
        intent.putExtra("data", data[0].toString());
        // setup() runs create, start and resume, so the returned controller holds a laid-out
        // screen.
        return Robolectric.buildActivity(CircleDetailActivity.class, intent).setup();
    }

    /** Lets pending frames run (100 ms on the clock) so lists lay out their rows and dialogs show. */
    static void frames() {
        waitAbout(Duration.ofMillis(100));
    }

    /** The rows a list shows now (headers and footers left out). */
    static List<View> rows(ListView list) {
        // Runs pending frames first, so the child views reflect the adapter's current data.
        frames();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // getChildAt counts only on-screen children, so the adapter position adds
            // getFirstVisiblePosition. With one header, two items and no footer, getCount is 3:
            // position 0 is skipped and positions 1 and 2 are kept.
            int position = list.getFirstVisiblePosition() + i;
            if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** Every text a view shows, in order, joined by "|". */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is INVISIBLE or GONE adds nothing, and neither does any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so "|" follows each non-empty text and a non-empty result
        // always ends with "|".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    static void waitAbout(Duration duration) {
        // idleMainLooper runs the main-looper tasks due within that span of the looper's clock; no
        // real time passes.
        ShadowLooper.idleMainLooper(duration.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private Circle() {
    }
}

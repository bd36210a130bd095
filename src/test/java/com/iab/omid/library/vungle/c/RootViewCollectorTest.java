/*
 * Robolectric tests of RootViewCollector built on real activity windows. Each window's decor view
 * gets a chosen translationZ, ad views are placed in the windows, and sessions wrapping those
 * views are passed to a static add call. The recording callback keeps every (view, processor,
 * state) call, so the tests can check which root views are handed on and in what order.
 */
package com.iab.omid.library.vungle.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.iab.omid.library.vungle.d.b;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RootViewCollectorTest {
    /**
     * Its state method returns an empty JSONObject and its four-argument method does nothing. One
     * test expects the collector to pass this same object to the callback.
     */
    private final a delegate = new a() {
        @Override
        public JSONObject a(View view) {
            return new JSONObject();
        }

        @Override
        public void a(View view, JSONObject state, a_2 callback, boolean z) {
        }
    };
    private final RootViewCollector collector = new RootViewCollector(delegate);
    private final List<com.iab.omid.library.vungle.adsession.a> sessions = new ArrayList<>();
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * Keeps the calls in arrival order, so entry i is the i-th root view handed on.
     */
    private final a.a_2 callback =
            (view, processor, state) -> calls.add(new Object[] {view, processor, state});

    /**
     * Sessions are added and removed through a static name, so any session left registered would
     * carry into later tests.
     */
    @After
    public void finishSessions() {
        for (com.iab.omid.library.vungle.adsession.a session : sessions) {
            com.iab.omid.library.vungle.b.a.remove(session);
        }
    }

    @Test
    public void handsEachShownRootViewOnceByAscendingZ() {
        // The Z values 8, 2, 5 and 1 are created out of order, so creation order alone cannot give
        // the expected low, middle, high sequence.
        FrameLayout high = newWindow(8f);
        FrameLayout low = newWindow(2f);
        FrameLayout middle = newWindow(5f);
        FrameLayout hidden = newWindow(1f);
        startSession(adViewIn(high));
        startSession(adViewIn(low));
        // A second ad view in an already used window: its root repeats, and the test expects that
        // root only once.
        startSession(adViewIn(high));
        startSession(adViewIn(middle));
        startSession(adViewIn(middle));
        View goneView = adViewIn(hidden);
        // The hidden window's only ad view is GONE, and the expected list leaves that window out.
        goneView.setVisibility(View.GONE);
        startSession(goneView);
        // A view never added to a layout and a null view are also registered; neither appears in
        // the expected list.
        startSession(new View(high.getContext()));
        startSession(null);
        JSONObject state = new JSONObject();

        collector.a(high, state, callback, true);

        View[] expected = {low.getRootView(), middle.getRootView(), high.getRootView()};
        assertEquals(expected.length, calls.size());
        for (int i = 0; i < expected.length; i++) {
            assertSame(expected[i], calls.get(i)[0]);
            assertSame(delegate, calls.get(i)[1]);
            assertSame(state, calls.get(i)[2]);
        }
    }

    @Test
    public void stateIsAnEmptyRectangle() {
        // JSONObject does not override equals, so the two objects are compared by their text.
        assertEquals(b.a(0, 0, 0, 0).toString(), collector.a(new View(RuntimeEnvironment.getApplication())).toString());
    }

    @Test
    public void noRegistryOrNoSessionsGivesNoRootViews() {
        collector.a(null, new JSONObject(), callback, false);
        assertTrue(calls.isEmpty());

        // This session is removed before the call, so the second check covers a registration that
        // came and went.
        com.iab.omid.library.vungle.adsession.a session = startSession(adViewIn(newWindow(0f)));
        com.iab.omid.library.vungle.b.a.remove(session);
        collector.a(null, new JSONObject(), callback, false);
        assertTrue(calls.isEmpty());
        assertTrue(collector.getRootViews().isEmpty());
    }

    private FrameLayout newWindow(float z) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        activity.getWindow().getDecorView().setTranslationZ(z);
        // Runs the work posted to the main looper while the activity and its window were set up.
        shadowOf(Looper.getMainLooper()).idle();
        return content;
    }

    private View adViewIn(FrameLayout content) {
        View adView = new View(content.getContext());
        content.addView(adView);
        shadowOf(Looper.getMainLooper()).idle();
        return adView;
    }

    private com.iab.omid.library.vungle.adsession.a startSession(View adView) {
        com.iab.omid.library.vungle.adsession.a session = new com.iab.omid.library.vungle.adsession.a(adView);
        sessions.add(session);
        com.iab.omid.library.vungle.b.a.add(session);
        return session;
    }
}

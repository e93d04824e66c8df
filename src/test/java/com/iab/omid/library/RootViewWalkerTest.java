/*
 * Registers sessions, each returning a chosen view, in the session lists of two copies of the omid
 * library. It then checks what the objects under test report for those views in real Robolectric
 * activities. The first test expects a single callback for the one root shared by several shown
 * views. The second expects the roots of two activities ordered by Z, lowest first.
 */
package com.iab.omid.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootViewWalkerTest {

    private static View shownChild(FrameLayout content) {
        // The view goes into the activity's content container, so its root view is the activity
        // window's root.
        View view = new View(content.getContext());
        content.addView(view);
        return view;
    }

    @Test
    public void amazonWalkerGivesEachShownRootOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        final View first = shownChild(content);
        final View second = shownChild(content);
        final View hidden = shownChild(content);
        hidden.setVisibility(View.GONE);
        // The list is cleared first, so only the sessions added below are in it.
        com.iab.omid.library.amazon.b.a_2.a().c().clear();
        // Two shown views share one root, and a GONE view and a null view are added too, yet only
        // one callback is expected.
        for (final View view : new View[] {first, second, hidden, null}) {
            com.iab.omid.library.amazon.b.a_2.a().c().add(new com.iab.omid.library.amazon.adsession.a_2() {
                @Override
                public View e() {
                    return view;
                }
            });
        }
        // inner is the object the callback must receive alongside the root.
        com.iab.omid.library.amazon.c.a_2 inner = new com.iab.omid.library.amazon.c.c(null);
        com.iab.omid.library.amazon.c.c walker = new com.iab.omid.library.amazon.c.c(inner);
        final ArrayList<Object> seen = new ArrayList<>();
        walker.a(first, new JSONObject(), new com.iab.omid.library.amazon.c.a_2.a_3() {
            @Override
            public void a(View view, com.iab.omid.library.amazon.c.a_2 next, JSONObject state, boolean includeMargins) {
                seen.add(view);
                seen.add(next);
            }
        }, true, false);
        assertEquals(2, seen.size());
        assertSame(first.getRootView(), seen.get(0));
        assertSame(inner, seen.get(1));
    }

    @Test
    public void appodealWalkerOrdersRootsByZ() throws Exception {
        Activity one = Robolectric.buildActivity(Activity.class).setup().get();
        Activity two = Robolectric.buildActivity(Activity.class).setup().get();
        final View high = shownChild((FrameLayout) one.findViewById(android.R.id.content));
        final View low = shownChild((FrameLayout) two.findViewById(android.R.id.content));
        // Raising the first activity's root to Z 2 must place it after the other root.
        high.getRootView().setZ(2);
        com.iab.omid.library.appodeal.b.a_2.a().c().clear();
        for (final View view : new View[] {high, low}) {
            com.iab.omid.library.appodeal.b.a_2.a().c().add(new com.iab.omid.library.appodeal.adsession.a_2() {
                @Override
                public View d() {
                    return view;
                }
            });
        }
        com.iab.omid.library.appodeal.c.c walker = new com.iab.omid.library.appodeal.c.c(null);
        ArrayList<View> roots = walker.a();
        assertEquals(2, roots.size());
        assertSame(low.getRootView(), roots.get(0));
        assertSame(high.getRootView(), roots.get(1));
        assertEquals(0, walker.a(high).getInt("width"));
    }
}

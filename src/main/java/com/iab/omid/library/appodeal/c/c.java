/*
 * Collects the root views of the session views from the b.a_2 instance, each root once, sorted by
 * the value f.a returns for it in ascending order. Each root is passed on to the callback with the
 * stored walker and the given JSON object. The view argument and isNativeView are not used.
 */
package com.iab.omid.library.appodeal.c;

import android.view.View;

import androidx.annotation.NonNull;

import com.iab.omid.library.appodeal.d.f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

public class c implements a_2
{
    private final a_2 a;

    public c(a_2 walker)
    {
        this.a = walker;
    }

    @NonNull
    public ArrayList<View> a()
    {
        ArrayList<View> rootViews = new ArrayList<>();

        com.iab.omid.library.appodeal.b.a_2 instance = com.iab.omid.library.appodeal.b.a_2.a();
        if (instance != null) {
            Collection<com.iab.omid.library.appodeal.adsession.a_2> sessions = instance.c();

            // Keys are matched by identity, not equals, and the capacity is sized as 2 times the
            // session count plus 3.
            IdentityHashMap<View, View> views = new IdentityHashMap<>(2 * sessions.size() + 3);
	
            for (com.iab.omid.library.appodeal.adsession.a_2 session : sessions) {
                View adView = session.d();
                // A session is dropped when d() gives no view or f.c rejects it.
                if (adView == null || !f.c(adView)) {
                    continue;
                }

                View rootView = adView.getRootView();
                if (rootView == null) {
                    continue;
                }

                if (!views.containsKey(rootView)) {
                    views.put(rootView, rootView);
                    float zIndex = f.a(rootView);
                    // insert keeping the list sorted by z order
                    int index;
                    // Walks left from the end past every root whose value is larger. With values
                    // [2, 5] and a new 5, it stops at index 2 and appends, so ties keep their
                    // insertion order.
                    for (index = rootViews.size(); index > 0 && f.a(rootViews.get(index - 1)) > zIndex; index--) ;
                    rootViews.add(index, rootView);
                }
            }
        }

        return rootViews;
    }

    @Override
    public JSONObject a(View view) {
        return com.iab.omid.library.appodeal.d.b_2.a(0,0,0,0);
    }

    @Override
    public void a(View ignored, JSONObject pad, a_2.a_3 callback, boolean isNativeView) {
        // The list is rebuilt on each call from the current sessions, so roots come and go as
        // sessions change.
        ArrayList<View> roots = a();

        for (View child : roots) {
            callback.a(child, a, pad);
        }
    }
}

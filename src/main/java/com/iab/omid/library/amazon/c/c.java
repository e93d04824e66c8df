/*
 * Gathers the distinct root views of the views held by sessions from the b.a_2 instance, ordered
 * by the value f.a gives each root, lowest first. Each root is then handed to the caller's
 * callback along with the stored walker. The view passed in for walking is not used.
 */
package com.iab.omid.library.amazon.c;

import android.view.View;

import androidx.annotation.NonNull;

import com.iab.omid.library.amazon.d.f;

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

        com.iab.omid.library.amazon.b.a_2 instance = com.iab.omid.library.amazon.b.a_2.a();
        if (instance != null) {
            Collection<com.iab.omid.library.amazon.adsession.a_2> sessions = instance.c();

            IdentityHashMap<View, View> views = new IdentityHashMap<>(2 * sessions.size() + 3);
	
            for (com.iab.omid.library.amazon.adsession.a_2 session : sessions) {
                View adView = session.e();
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
                    // Scans back from the end while the previous root's value is greater. For
                    // example, values [1, 3] and a new 2 stop at index 1, giving [1, 2, 3]. Equal
                    // values keep their arrival order.
                    for (index = rootViews.size(); index > 0 && f.a(rootViews.get(index - 1)) > zIndex; index--) ;
                    rootViews.add(index, rootView);
                }
            }
        }

        return rootViews;
    }

    @Override
    public JSONObject a(View view) {
        // Returns what b_2.a gives for four zeros, whatever view is passed.
        return com.iab.omid.library.amazon.d.b_2.a(0,0,0,0);
    }

    @Override
    public void a(View ignored, JSONObject pad, a_2.a_3 callback, boolean isParentSession, boolean includeMargins) {
        ArrayList<View> roots = a();

        for (View child : roots) {
            callback.a(child, a, pad, includeMargins);
        }
    }
}

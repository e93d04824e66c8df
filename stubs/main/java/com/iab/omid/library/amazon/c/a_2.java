// Stand-in for the OMID SDK (amazon build) view walker interface that c.c implements.
package com.iab.omid.library.amazon.c;

import android.view.View;

import org.json.JSONObject;

public interface a_2 {

    JSONObject a(View view);

    void a(View view, JSONObject state, a_3 callback, boolean isParentSession, boolean includeMargins);

    // Receives each child view with the walker that goes on below it.
    interface a_3 {
        void a(View view, a_2 walker, JSONObject state, boolean includeMargins);
    }
}

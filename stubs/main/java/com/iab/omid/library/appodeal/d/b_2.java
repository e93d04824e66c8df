// Stand-in for the OMID SDK (appodeal build) JSON helper: a view's position and size.
package com.iab.omid.library.appodeal.d;

import org.json.JSONException;
import org.json.JSONObject;

public final class b_2 {

    private b_2() {
    }

    public static JSONObject a(int x, int y, int width, int height) {
        JSONObject state = new JSONObject();
        try {
            state.put("x", x);
            state.put("y", y);
            state.put("width", width);
            state.put("height", height);
        } catch (JSONException e) {
            // keys are fixed and values are numbers
        }
        return state;
    }
}

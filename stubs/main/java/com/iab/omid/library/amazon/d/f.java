// Stand-in for the OMID SDK (amazon build) view helpers.
package com.iab.omid.library.amazon.d;

import android.view.View;

public final class f {

    private f() {
    }

    // The view's z order.
    public static float a(View view) {
        return view.getZ();
    }

    // Whether the view is shown (it and its parents visible and attached).
    public static boolean c(View view) {
        return view.isShown();
    }
}

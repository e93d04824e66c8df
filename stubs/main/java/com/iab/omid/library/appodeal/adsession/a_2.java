// Stand-in for the OMID SDK (appodeal build) ad session: gives the ad view it measures.
package com.iab.omid.library.appodeal.adsession;

import android.view.View;

public interface a_2 {
    View d();
}

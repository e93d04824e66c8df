// Stand-in for the OMID SDK (amazon build) ad session: gives the ad view it measures.
package com.iab.omid.library.amazon.adsession;

import android.view.View;

public interface a_2 {
    View e();
}

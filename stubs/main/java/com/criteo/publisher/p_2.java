// Stand-in for the Criteo SDK's ad event enum: the two events app.debug.CriteoResultReceiver reports.
package com.criteo.publisher;

public enum p_2 {
    CLICK,
    CLOSE
}

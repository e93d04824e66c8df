// Stand-in for the Criteo SDK's ad event listener that app.debug.CriteoResultReceiver forwards events to.
package com.criteo.publisher.m0;

import com.criteo.publisher.p_2;

public interface d {
    void a(p_2 event);
}

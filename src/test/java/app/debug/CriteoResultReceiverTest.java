/*
 * Sends result codes with Action bundles to CriteoResultReceiver and records what it passes to the
 * listener. Result 100 with action 202 gives CLICK and with 201 gives CLOSE. Action 200, and any
 * action under another result code, gives nothing, so exactly two events arrive in call order.
 */
package app.debug;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.criteo.publisher.m0.d;
import com.criteo.publisher.p_2;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CriteoResultReceiverTest {

    /**
     * Puts the code under "Action", the key whose int value the receiver maps.
     */
    private static Bundle action(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("Action", code);
        return bundle;
    }

    @Test
    public void mapsActionCodesOfResult100ToEvents() {
        final ArrayList<p_2> events = new ArrayList<>();
        CriteoResultReceiver receiver = new CriteoResultReceiver(new Handler(Looper.getMainLooper()), new d() {
            @Override
            public void a(p_2 event) {
                events.add(event);
            }
        });
        receiver.onReceiveResult(100, action(202));
        receiver.onReceiveResult(100, action(201));
        receiver.onReceiveResult(100, action(200));
        // A mappable action under result code 99 must still be ignored.
        receiver.onReceiveResult(99, action(202));
        assertEquals(2, events.size());
        assertEquals(p_2.CLICK, events.get(0));
        assertEquals(p_2.CLOSE, events.get(1));
    }
}

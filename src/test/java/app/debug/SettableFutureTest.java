/*
 * Checks SettableFuture's contract: only the first set counts, a completed future returns its
 * value and reports done, and a timed get with no value throws TimeoutException.
 */
package app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class SettableFutureTest {

    @Test
    public void keepsTheFirstValueOnly() throws Exception {
        SettableFuture<String> future = new SettableFuture<>();
        future.set("first");
        future.set("second");
        assertEquals("first", future.get());
        assertTrue(future.isDone());
        assertEquals("ready", SettableFuture.completed("ready").get());
    }

    /**
     * The 5-second limit fails the test, instead of hanging it, if get blocks past its 50 ms
     * timeout.
     */
    @Test(timeout = 5000)
    public void timedGetTimesOutWhenNoValueIsSet() throws Exception {
        try {
            new SettableFuture<String>().get(50, TimeUnit.MILLISECONDS);
            fail();
        } catch (TimeoutException expected) {
        }
    }
}

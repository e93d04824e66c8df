package app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class h_2Test {

    @Test
    public void keepsTheFirstValueOnly() throws Exception {
        h_2<String> future = new h_2<>();
        future.a("first");
        future.a("second");
        assertEquals("first", future.get());
        assertTrue(future.isDone());
        assertEquals("ready", h_2.b("ready").get());
    }

    @Test(timeout = 5000)
    public void timedGetTimesOutWhenNoValueIsSet() throws Exception {
        try {
            new h_2<String>().get(50, TimeUnit.MILLISECONDS);
            fail();
        } catch (TimeoutException expected) {
        }
    }
}

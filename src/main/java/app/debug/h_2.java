package app.debug;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Future whose value is set at most once through a(). get() runs the inner task on the calling
 * thread, and that task blocks until a value has been set.
 */
public class h_2<T> implements Future<T> {

    private final AtomicReference<c<T>> a = new AtomicReference<>();
    private final CountDownLatch b = new CountDownLatch(1);
    private final FutureTask<T> c = new FutureTask<>(new b_2());

    /**
     * Holds either a value or an exception. The shown constructor always leaves the exception
     * null.
     */
    public static final class c<T> {

        private final T a;
        private final Exception b;

        public c(T value) {
            this.a = value;
            this.b = null;
        }

        public T a() throws Exception {
            if (b != null) {
                throw b;
            } else {
                return a;
            }
        }
    }

    public class b_2 implements Callable<T> {

        private b_2() {
        }

        @Override
        public T call() throws Exception {
            // Waits for a() to count the latch down, so a.get() is non-null below.
            b.await();
            return a.get().a();
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return c.cancel(mayInterruptIfRunning);
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        // FutureTask.run() does work only on its first call. A later or concurrent caller returns
        // at once and waits in c.get() for that first run.
        c.run();
        return c.get();
    }

    @Override
    public boolean isCancelled() {
        return c.isCancelled();
    }

    @Override
    public boolean isDone() {
        return c.isDone();
    }

    @Override
    public T get(long timeout, @NonNull TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // The inner task waits for a value with no limit, so the wait for it is timed here first.
        if (!c.isDone() && !b.await(timeout, unit)) {
            throw new TimeoutException();
        }
        c.run();
        return c.get(timeout, unit);
    }

    /**
     * Returns a future that is already complete, so get() does not block.
     */
    public static <T> h_2<T> b(T value) {
        h_2<T> future = new h_2<>();
        future.a(value);
        return future;
    }

    public void a(T value) {
        // compareAndSet keeps only the first value and ignores later ones. Counting down an
        // already-zero latch does nothing, so repeat calls are harmless.
        this.a.compareAndSet(null, new c<>(value));
        b.countDown();
    }

}

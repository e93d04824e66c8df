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
 * Future whose value is set at most once through set(). get() runs the inner task on the calling
 * thread, and that task blocks until a value has been set.
 */
public class SettableFuture<T> implements Future<T> {

    private final AtomicReference<Result<T>> result = new AtomicReference<>();
    private final CountDownLatch valueSet = new CountDownLatch(1);
    private final FutureTask<T> task = new FutureTask<>(new WaitForValue());

    /**
     * Holds either a value or an exception. The shown constructor always leaves the exception
     * null.
     */
    public static final class Result<T> {

        private final T value;
        private final Exception exception;

        public Result(T value) {
            this.value = value;
            this.exception = null;
        }

        public T get() throws Exception {
            if (exception != null) {
                throw exception;
            } else {
                return value;
            }
        }
    }

    public class WaitForValue implements Callable<T> {

        private WaitForValue() {
        }

        @Override
        public T call() throws Exception {
            // Waits for set() to count the latch down, so result.get() is non-null below.
            valueSet.await();
            return result.get().get();
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        // FutureTask.run() does work only on its first call. A later or concurrent caller returns
        // at once and waits in task.get() for that first run.
        task.run();
        return task.get();
    }

    @Override
    public boolean isCancelled() {
        return task.isCancelled();
    }

    @Override
    public boolean isDone() {
        return task.isDone();
    }

    @Override
    public T get(long timeout, @NonNull TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // The inner task waits for a value with no limit, so the wait for it is timed here first.
        if (!task.isDone() && !valueSet.await(timeout, unit)) {
            throw new TimeoutException();
        }
        task.run();
        return task.get(timeout, unit);
    }

    /**
     * Returns a future that is already complete, so get() does not block.
     */
    public static <T> SettableFuture<T> completed(T value) {
        SettableFuture<T> future = new SettableFuture<>();
        future.set(value);
        return future;
    }

    public void set(T value) {
        // compareAndSet keeps only the first value and ignores later ones. Counting down an
        // already-zero latch does nothing, so repeat calls are harmless.
        this.result.compareAndSet(null, new Result<>(value));
        valueSet.countDown();
    }

}

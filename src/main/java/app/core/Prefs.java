package app.core;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A static class used to access the platform preferences.
 * <p>
 * Every operation acquires the {@link #lock} using {@link #acquireLock()} and releases it
 * using {@link #releaseLock()}, so {@link #init(PreferenceStore)} must be called first.
 */
public class Prefs {

    /**
     * Null until init(). acquireLock() dereferences it, so any access before init() throws
     * NullPointerException.
     */
    public static ReentrantLock lock;
    public static PreferenceStore store;

    /**
     * Instantiates the preferences lock and stores an instance of the {@link PreferenceStore}.
     * If this method is not called, then all retrieval or put operations will throw an exception.
     *
     * @param s The {@link PreferenceStore} instance
     */
    public static void init(PreferenceStore s) {

        // Later calls are ignored, so the first store passed in stays in use.
        if (isInitialized()) {
            return;
        }

        store = s;
        lock = new ReentrantLock();

        System.out.println("Initializing preferences...");
    }

    public static void remove(String key) {
        acquireLock();
        store.remove(key);
        releaseLock();
    }

    /**
     * Stores {@code value} in preferences with the {@code key}. All types that are given a put method
     * are locked and then unlocked in the respective method.
     *
     * @param key   The name used to store the value in preferences.
     *              Specifying a previously used key will result in the previous value being overwritten
     * @param value The updated value that will be persistently stored
     */
    public static void putBoolean(String key, boolean value) {
        acquireLock();
        store.putBoolean(key, value);
        releaseLock();
    }

    /**
     * Stores {@code value} in preferences with the {@code key}. All types that are given a put method
     * are locked and then unlocked in the respective method.
     *
     * @param key   The name used to store the value in preferences.
     *              Specifying a previously used key will result in the previous value being overwritten
     * @param value The updated value that will be persistently stored
     */
    public static void putLong(String key, long value) {
        acquireLock();
        store.putLong(key, value);
        releaseLock();
    }

    /**
     * <h1>Flag</h1>
     * Determines if this class is initialized.
     *
     * @return True if the {@link #store} is set
     */
    public static boolean isInitialized() {
        return store != null;
    }

    /**
     * Stores {@code value} in preferences with the {@code key}. All types that are given a put method
     * are locked and then unlocked in the respective method.
     *
     * @param key   The name used to store the value in preferences.
     *              Specifying a previously used key will result in the previous value being overwritten
     * @param value The updated value that will be persistently stored
     */
    public static void putString(String key, String value) {
        acquireLock();
        store.putString(key, value);
        releaseLock();
    }

    /**
     * Stores {@code value} in preferences with the {@code key}. All types that are given a put method
     * are locked and then unlocked in the respective method.
     *
     * @param key   The name used to store the value in preferences.
     *              Specifying a previously used key will result in the previous value being overwritten
     * @param value The updated value that will be persistently stored
     */
    public static void putInt(String key, int value) {
        acquireLock();
        store.putInteger(key, value);
        releaseLock();
    }

    /**
     * Flushes the preferences store.
     */
    public static void commit() {
        // Flushing also holds the lock, so it never overlaps a put or get made through Prefs.
        acquireLock();
        store.flush();
        releaseLock();
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        acquireLock();
        try {
            return store.getBoolean(name, defaultValue);
        } finally {
            releaseLock();
        }
    }

    public static long getLong(String name, long defaultValue) {
        acquireLock();
        try {
            return store.getLong(name, defaultValue);
        } finally {
            releaseLock();
        }
    }

    public static String getString(String name, String defaultValue) {
        acquireLock();
        try {
            return store.getString(name, defaultValue);
        } finally {
            releaseLock();
        }
    }

    /**
     * No default: a missing key yields whatever the store returns for it.
     */
    public static int getInt(String name) {
        acquireLock();
        try {
            return store.getInteger(name);
        } finally {
            releaseLock();
        }
    }

    public static int getIntOrDefault(String id, int defaultVal) {
        acquireLock();
        try {
            return store.getInteger(id, defaultVal);
        } finally {
            releaseLock();
        }
    }

    /**
     * Locks the preferences object. Fails if {@link #init(PreferenceStore)} was not called.
     */
    public static void acquireLock() {
        // Only a diagnostic. It fires whether this thread or another holds the lock; lock() then
        // re-enters or blocks.
        if (lock.isLocked()) {
            System.out.println("Trying to lock a locked lock!!!");
        }
        lock.lock();
    }

    /**
     * Releases the lock so that other threads can put or retrieve preferences.
     */
    public static void releaseLock() {
        // Must pair with one acquireLock() on the same thread; otherwise ReentrantLock.unlock()
        // throws IllegalMonitorStateException.
        lock.unlock();
    }

}

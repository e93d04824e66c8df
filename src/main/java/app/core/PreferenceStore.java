/*
 * Key-value store behind Prefs, which calls each method while holding its lock.
 */
package app.core;

/**
 * A class used as a facade for platform preferences
 */
public interface PreferenceStore {

    void putBoolean(String key, boolean value);

    void putLong(String key, long value);

    void putString(String key, String value);

    void putInteger(String key, int value);

    void remove(String key);

    boolean getBoolean(String key, boolean defValue);

    String getString(String key, String defValue);

    /**
     * AdManager passes -1 here to detect a missing LastInterstitialTime key.
     */
    long getLong(String key, long defValue);

    int getInteger(String key, int defValue);

    int getInteger(String key);

    /**
     * Prefs.commit() reaches this after puts.
     */
    void flush();
}

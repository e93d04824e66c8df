/*
 * Adapts a libGDX Preferences object to the app's PreferenceStore interface by forwarding each
 * call unchanged. The put and remove calls change only the in-memory values until flush is called,
 * which persists them.
 */
package app.platform;

import com.badlogic.gdx.Preferences;

import app.core.PreferenceStore;

public class PreferencesWrapper implements PreferenceStore {
    /**
     * Public and reassignable; every method reads this field at call time.
     */
    public Preferences preferences;

    public PreferencesWrapper(Preferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Writes all pending puts and removes to storage.
     */
    @Override
    public void flush() {
        preferences.flush();
    }
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
    @Override
    public int getInteger(String key, int defaultValue) {
        return preferences.getInteger(key, defaultValue);
    }
    @Override
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
    @Override
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
    @Override
    public void putBoolean(String key, boolean val) {
        preferences.putBoolean(key, val);
    }
    @Override
    public void putInteger(String key, int val) {
        preferences.putInteger(key, val);
    }
    @Override
    public void putLong(String key, long val) {
        preferences.putLong(key, val);
    }
    @Override
    public void putString(String key, String val) {
        preferences.putString(key, val);
    }
    @Override
    public void remove(String key) {
        preferences.remove(key);
    }
    /**
     * The overload without a default uses the libGDX default, which is 0 for a missing key.
     */
    @Override
    public int getInteger(String key) {
        return preferences.getInteger(key);
    }
}

/*
 * Supplies raw values that CommonRemoteConfig returns unless a debug override applies.
 */
package app.analytics;

public interface RemoteConfigSource {
    long getLong(CommonRemoteConfig.RemoteConfigKey key);
    boolean getBoolean(CommonRemoteConfig.RemoteConfigKey key);
    String getString(CommonRemoteConfig.RemoteConfigKey key);
}

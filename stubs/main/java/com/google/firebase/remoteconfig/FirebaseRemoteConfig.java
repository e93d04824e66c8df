// Stand-in for Firebase Remote Config. Keeps the app's defaults; fetch() reads the values from
// the local JSON file (a flat object, key -> value) that the setting -Dstubs.remoteconfig.file
// names (no setting: nothing new is fetched); activate() makes the fetched values current.
// Every Task completes at once (a failure when the file cannot be read).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
	public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
	public static final int LAST_FETCH_STATUS_SUCCESS = 1;
	public static final int LAST_FETCH_STATUS_FAILURE = 2;

	private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

	private final Map<String, String> defaults = new HashMap<String, String>();
	private Map<String, String> active = new HashMap<String, String>();
	private Map<String, String> fetched;
	private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;
	private FirebaseRemoteConfigSettings settings;

	public static FirebaseRemoteConfig getInstance() {
		return INSTANCE;
	}

	public synchronized FirebaseRemoteConfigInfo getInfo() {
		return new FirebaseRemoteConfigInfo(lastFetchStatus);
	}

	public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
		defaults.clear();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			defaults.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return Tasks.forResult(null);
	}

	public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
		this.settings = settings;
		return Tasks.forResult(null);
	}

	/**
	 * The interval is ignored here, and so are the settings kept by setConfigSettingsAsync, so
	 * each call reads the file again; Firebase instead serves a cached fetch that is younger than
	 * the interval.
	 */
	public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
		String path = System.getProperty("stubs.remoteconfig.file");
		Map<String, String> values = new HashMap<String, String>();
		// Without the setting, the fetch still succeeds with no values, so a later activate()
		// replaces every current value with none and only the defaults remain.
		if (path != null) {
			try {
				JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					values.put(key, json.get(key).toString());
				}
			} catch (Exception e) {
				lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
				return Tasks.forException(e);
			}
		}
		fetched = values;
		lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
		return Tasks.forResult(null);
	}

	/** True when fetched values were waiting and differ from the current ones. */
	public synchronized Task<Boolean> activate() {
		if (fetched == null) {
			return Tasks.forResult(false);
		}
		boolean changed = !fetched.equals(active);
		active = fetched;
		fetched = null;
		return Tasks.forResult(changed);
	}

	public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
		Map<String, FirebaseRemoteConfigValue> all = new HashMap<String, FirebaseRemoteConfigValue>();
		for (Map.Entry<String, String> e : defaults.entrySet()) {
			all.put(e.getKey(), new FirebaseRemoteConfigValue(e.getValue()));
		}
		for (Map.Entry<String, String> e : active.entrySet()) {
			all.put(e.getKey(), new FirebaseRemoteConfigValue(e.getValue()));
		}
		return all;
	}

	private synchronized FirebaseRemoteConfigValue getValue(String key) {
		String v = active.containsKey(key) ? active.get(key) : defaults.get(key);
		return new FirebaseRemoteConfigValue(v);
	}

	public String getString(String key) {
		return getValue(key).asString();
	}

	public long getLong(String key) {
		return getValue(key).asLong();
	}

	public boolean getBoolean(String key) {
		return getValue(key).asBoolean();
	}
}

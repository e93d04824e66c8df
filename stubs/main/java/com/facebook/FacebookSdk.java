// Stand-in for the Facebook SDK's FacebookSdk: records the switches the app sets.
package com.facebook;

public class FacebookSdk {
	public static boolean autoInitEnabled, autoLogAppEventsEnabled, fullyInitialized;

	public static void setAutoInitEnabled(boolean enabled) {
		autoInitEnabled = enabled;
	}

	public static void setAutoLogAppEventsEnabled(boolean enabled) {
		autoLogAppEventsEnabled = enabled;
	}

	public static void fullyInitialize() {
		fullyInitialized = true;
	}
}

// Stand-in for Firebase Crashlytics: keeps the recorded exceptions in memory while collection
// is enabled.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	public boolean collectionEnabled = true;
	public final List<Throwable> recorded = new ArrayList<Throwable>();

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}

	public synchronized void recordException(Throwable e) {
		if (collectionEnabled) {
			recorded.add(e);
		}
	}
}

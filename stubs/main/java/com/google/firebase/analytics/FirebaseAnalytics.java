// Stand-in for Firebase Analytics: keeps logged events in memory while collection is enabled;
// the app instance id is a random id kept in the app's SharedPreferences until reset.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	public boolean collectionEnabled = true;
	/** Logged events: name, then the parameters as "key=value". */
	public final List<String> events = new ArrayList<String>();
	private final SharedPreferences prefs;

	private FirebaseAnalytics(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("stub_firebase_analytics", Context.MODE_PRIVATE);
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null || instance.prefs != context.getApplicationContext().getSharedPreferences("stub_firebase_analytics", Context.MODE_PRIVATE)) {
			instance = new FirebaseAnalytics(context);
		}
		return instance;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}

	/**
	 * Unlike Firebase Analytics, which sends events to its servers, this stub only appends them to
	 * the events list in memory.
	 */
	public synchronized void logEvent(String name, Bundle params) {
		if (!collectionEnabled) return;
		StringBuilder s = new StringBuilder(name);
		if (params != null) {
			for (String key : params.keySet()) {
				s.append(' ').append(key).append('=').append(params.get(key));
			}
		}
		events.add(s.toString());
	}

	public Task<String> getAppInstanceId() {
		String id = prefs.getString("app_instance_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("app_instance_id", id).commit();
		}
		return Tasks.forResult(id);
	}

	public synchronized void resetAnalyticsData() {
		events.clear();
		prefs.edit().remove("app_instance_id").commit();
	}
}

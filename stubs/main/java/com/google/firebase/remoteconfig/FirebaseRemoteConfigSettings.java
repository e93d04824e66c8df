// Stand-in for Firebase Remote Config settings: the minimum fetch interval only.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
	final long minimumFetchIntervalInSeconds;

	FirebaseRemoteConfigSettings(long seconds) {
		minimumFetchIntervalInSeconds = seconds;
	}

	public static class Builder {
		private long seconds;

		public Builder setMinimumFetchIntervalInSeconds(long seconds) {
			this.seconds = seconds;
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings(seconds);
		}
	}
}

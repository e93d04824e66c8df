// Stand-in for a Firebase Remote Config value: a string read as a string, number or boolean.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
	private final String value;

	FirebaseRemoteConfigValue(String value) {
		this.value = value == null ? "" : value;
	}

	public String asString() {
		return value;
	}

	long asLong() {
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(value.trim());
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	boolean asBoolean() {
		String v = value.trim().toLowerCase();
		return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("y") || v.equals("on");
	}
}

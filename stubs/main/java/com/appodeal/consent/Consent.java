// Stand-in for the Appodeal consent SDK's Consent: a status and a regulation zone, kept as JSON
// ({"status": ..., "zone": ...}) so the app can store it and read it back.
package com.appodeal.consent;

import org.json.JSONException;
import org.json.JSONObject;

public class Consent {
	public enum Status { UNKNOWN, PERSONALIZED, PARTLY_PERSONALIZED, NON_PERSONALIZED }

	public enum Zone { GDPR, CCPA, NONE, UNKNOWN }

	private final Status status;
	private final Zone zone;

	public Consent(Status status, Zone zone) {
		this.status = status;
		this.zone = zone;
	}

	public Consent(JSONObject json) throws JSONException {
		this(Status.valueOf(json.getString("status")), Zone.valueOf(json.getString("zone")));
	}

	public Status getStatus() {
		return status;
	}

	public Zone getZone() {
		return zone;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("status", status.name());
			json.put("zone", zone.name());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}

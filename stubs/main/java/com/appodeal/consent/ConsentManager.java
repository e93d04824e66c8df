// Stand-in for the Appodeal consent SDK's ConsentManager. The regulation zone comes from the
// setting -Dstubs.consent.zone=GDPR|CCPA|NONE|UNKNOWN (ERROR makes the request fail); without it,
// from the device's country (EEA/UK/CH: GDPR, US: CCPA, none: UNKNOWN, else NONE). The status is
// the last choice made in the ConsentForm, kept in the app's SharedPreferences.
package com.appodeal.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentManager {
	static final String PREFS = "stub_appodeal_consent", KEY = "status";
	static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
			"DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI",
			"NO", "GB", "CH");

	public static void requestConsentInfoUpdate(final Context context, String appKey, final ConsentInfoUpdateListener listener) {
		final String setting = System.getProperty("stubs.consent.zone");
		final Consent.Zone zone = "ERROR".equalsIgnoreCase(setting) ? null : zone(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if ("ERROR".equalsIgnoreCase(setting)) {
					listener.onFailedToUpdateConsentInfo(new ConsentManagerError("Consent info request failed (stubs.consent.zone=ERROR)"));
				} else {
					listener.onConsentInfoUpdated(new Consent(savedStatus(context), zone));
				}
			}
		});
	}

	static Consent.Zone zone(Context context) {
		String setting = System.getProperty("stubs.consent.zone");
		if (setting != null && !setting.equalsIgnoreCase("ERROR")) {
			return Consent.Zone.valueOf(setting.toUpperCase(Locale.ROOT));
		}
		Locale locale = context.getResources().getConfiguration().getLocales().get(0);
		String country = locale.getCountry().toUpperCase(Locale.ROOT);
		if (country.equals("")) return Consent.Zone.UNKNOWN;
		if (GDPR_COUNTRIES.contains(country)) return Consent.Zone.GDPR;
		if (country.equals("US")) return Consent.Zone.CCPA;
		return Consent.Zone.NONE;
	}

	static Consent.Status savedStatus(Context context) {
		String s = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, Consent.Status.UNKNOWN.name());
		return Consent.Status.valueOf(s);
	}

	static void saveStatus(Context context, Consent.Status status) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, status.name()).commit();
	}
}

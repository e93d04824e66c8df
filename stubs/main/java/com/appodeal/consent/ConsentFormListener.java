// Stand-in for the Appodeal consent SDK's consent-form listener.
package com.appodeal.consent;

public interface ConsentFormListener {
	void onConsentFormLoaded(ConsentForm form);
	void onConsentFormError(ConsentManagerError error);
	void onConsentFormOpened();
	void onConsentFormClosed(Consent consent);
}

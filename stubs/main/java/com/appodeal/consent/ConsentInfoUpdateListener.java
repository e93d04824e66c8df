// Stand-in for the Appodeal consent SDK's consent-info listener.
package com.appodeal.consent;

public interface ConsentInfoUpdateListener {
	void onConsentInfoUpdated(Consent consent);
	void onFailedToUpdateConsentInfo(ConsentManagerError error);
}

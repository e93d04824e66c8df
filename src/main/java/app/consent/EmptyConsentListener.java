/*
 * Implements OptOutCallback with empty handlers, so do-not-sell, opt-in and dismissal events are
 * ignored while it holds the shared CcpaManager.instance.
 */
package app.consent;

import app.privacy.CcpaManager;
import app.privacy.OptOutCallback;

public class EmptyConsentListener implements OptOutCallback {

    public final CcpaManager manager= CcpaManager.instance;

    @Override
	public void onDoNotSell() {
	}

	@Override
	public void onOptedIn() {
		
	}

	@Override
	public void onPrivacyDismissed() {

	}
}

// Stand-in for the Appodeal consent SDK's consent form: an AlertDialog asking about personalised
// ads. Its choice becomes the Consent handed to onConsentFormClosed (cancelling gives UNKNOWN).
package com.appodeal.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {
	private final Activity activity;
	private final ConsentFormListener listener;

	public ConsentForm(Activity activity, ConsentFormListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * In this stub, load() fetches nothing and reports loaded on the next main-thread turn unless
	 * the activity is finishing, whereas the consent SDK downloads its form.
	 */
	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					listener.onConsentFormError(new ConsentManagerError("Activity is finishing"));
				} else {
					listener.onConsentFormLoaded(ConsentForm.this);
				}
			}
		});
	}

	public void show() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle("Your privacy")
						.setMessage("May our ad partners use your data to show you personalised ads?")
						.setPositiveButton("Yes, personalised ads", new Choice(Consent.Status.PERSONALIZED))
						.setNegativeButton("No, non-personalised ads", new Choice(Consent.Status.NON_PERSONALIZED))
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								close(Consent.Status.UNKNOWN);
							}
						})
						.show();
				listener.onConsentFormOpened();
			}
		});
	}

	private void close(Consent.Status status) {
		if (status != Consent.Status.UNKNOWN) {
			ConsentManager.saveStatus(activity, status);
		}
		listener.onConsentFormClosed(new Consent(status, ConsentManager.zone(activity)));
	}

	private class Choice implements DialogInterface.OnClickListener {
		private final Consent.Status status;

		Choice(Consent.Status status) {
			this.status = status;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			close(status);
		}
	}
}

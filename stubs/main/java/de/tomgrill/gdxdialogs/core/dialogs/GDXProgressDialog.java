// Stand-in for gdx-dialogs' progress dialog: an Android ProgressDialog with a title and message.
package de.tomgrill.gdxdialogs.core.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;

public class GDXProgressDialog {
	private final Activity activity;
	private String title, message;
	private ProgressDialog dialog;
	private volatile boolean dismissed;

	public GDXProgressDialog(Activity activity) {
		this.activity = activity;
	}

	public GDXProgressDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public GDXProgressDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	public GDXProgressDialog build() {
		return this;
	}

	public GDXProgressDialog show() {
		dismissed = false;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A dismiss that came first wins.
				if (dismissed) return;
				dialog = new ProgressDialog(activity);
				dialog.setTitle(title);
				dialog.setMessage(message);
				dialog.setCancelable(false);
				dialog.show();
			}
		});
		return this;
	}

	public GDXProgressDialog dismiss() {
		dismissed = true;
		if (dialog != null) dialog.dismiss();
		return this;
	}
}

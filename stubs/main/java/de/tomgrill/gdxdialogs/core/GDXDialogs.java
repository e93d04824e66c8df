// Stand-in for gdx-dialogs' GDXDialogs: makes the Android dialogs of the stand-in on one Activity.
package de.tomgrill.gdxdialogs.core;

import android.app.Activity;

import de.tomgrill.gdxdialogs.core.dialogs.GDXButtonDialog;
import de.tomgrill.gdxdialogs.core.dialogs.GDXProgressDialog;
import de.tomgrill.gdxdialogs.core.dialogs.GDXTextPrompt;

public class GDXDialogs {
	private final Activity activity;

	public GDXDialogs(Activity activity) {
		this.activity = activity;
	}

	public <T> T newDialog(Class<T> type) {
		if (type == GDXButtonDialog.class) return type.cast(new GDXButtonDialog(activity));
		if (type == GDXProgressDialog.class) return type.cast(new GDXProgressDialog(activity));
		if (type == GDXTextPrompt.class) return type.cast(new GDXTextPrompt(activity));
		throw new IllegalArgumentException("No dialog of type " + type);
	}
}

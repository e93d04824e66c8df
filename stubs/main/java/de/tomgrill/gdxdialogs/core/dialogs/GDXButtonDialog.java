// Stand-in for gdx-dialogs' button dialog: an Android AlertDialog with up to three buttons that
// reports the index of the pressed one (in addButton order) to the click listener.
package de.tomgrill.gdxdialogs.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import de.tomgrill.gdxdialogs.core.listener.ButtonClickListener;

import java.util.ArrayList;
import java.util.List;

public class GDXButtonDialog {
	private final Activity activity;
	private String title, message;
	private ButtonClickListener listener;
	private final List<String> buttons = new ArrayList<String>();
	private AlertDialog dialog;

	public GDXButtonDialog(Activity activity) {
		this.activity = activity;
	}

	public GDXButtonDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public GDXButtonDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	public GDXButtonDialog setClickListener(ButtonClickListener listener) {
		this.listener = listener;
		return this;
	}

	public GDXButtonDialog addButton(String label) {
		if (buttons.size() == 3) throw new IllegalStateException("At most three buttons");
		buttons.add(label);
		return this;
	}

	public GDXButtonDialog build() {
		return this;
	}

	/** One button is the positive one; with more, the first is negative, the second positive, the third neutral. */
	public GDXButtonDialog show() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false);
				for (int i = 0; i < buttons.size(); i++) {
					DialogInterface.OnClickListener click = new Click(i);
					if (i == 0 && buttons.size() == 1 || i == 1) b.setPositiveButton(buttons.get(i), click);
					else if (i == 0) b.setNegativeButton(buttons.get(i), click);
					else b.setNeutralButton(buttons.get(i), click);
				}
				dialog = b.show();
			}
		});
		return this;
	}

	public GDXButtonDialog dismiss() {
		if (dialog != null) dialog.dismiss();
		return this;
	}

	private class Click implements DialogInterface.OnClickListener {
		private final int index;

		Click(int index) {
			this.index = index;
		}

		@Override
		public void onClick(DialogInterface d, int which) {
			if (listener != null) listener.click(index);
		}
	}
}

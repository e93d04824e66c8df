// Stand-in for gdx-dialogs' text prompt: an Android AlertDialog with a text field; confirm hands
// the typed text to the listener, cancel (button or back) calls its cancel().
package de.tomgrill.gdxdialogs.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import de.tomgrill.gdxdialogs.core.listener.TextPromptListener;

public class GDXTextPrompt {
	private final Activity activity;
	private String title, message, value = "", confirmLabel = "OK", cancelLabel = "Cancel";
	private TextPromptListener listener;
	private AlertDialog dialog;

	public GDXTextPrompt(Activity activity) {
		this.activity = activity;
	}

	public GDXTextPrompt setTitle(String title) {
		this.title = title;
		return this;
	}

	public GDXTextPrompt setMessage(String message) {
		this.message = message;
		return this;
	}

	public GDXTextPrompt setValue(String value) {
		this.value = value == null ? "" : value;
		return this;
	}

	public GDXTextPrompt setConfirmButtonLabel(String label) {
		confirmLabel = label;
		return this;
	}

	public GDXTextPrompt setCancelButtonLabel(String label) {
		cancelLabel = label;
		return this;
	}

	public GDXTextPrompt setTextPromptListener(TextPromptListener listener) {
		this.listener = listener;
		return this;
	}

	public GDXTextPrompt build() {
		return this;
	}

	public GDXTextPrompt show() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText input = new EditText(activity);
				input.setSingleLine(true);
				input.setText(value);
				dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setView(input)
						.setPositiveButton(confirmLabel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								if (listener != null) listener.confirm(input.getText().toString());
							}
						})
						.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								if (listener != null) listener.cancel();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface d) {
								if (listener != null) listener.cancel();
							}
						})
						.show();
			}
		});
		return this;
	}

	public GDXTextPrompt dismiss() {
		if (dialog != null) dialog.dismiss();
		return this;
	}
}
